/*
 * Background service that keeps a socket.io connection to PushPluginUtil.URL and turns its "data"
 * messages into plugin calls and local notifications. socketLogin builds the socket and a one-shot
 * AMap location client; doMsg then routes each message by its "type", and alarms with coordinates
 * wait in tmpMsgs until the location listener delivers a fix, which execWarning compares against
 * the alarm's point before notifying. Other types go straight to the plugin, and some also raise a
 * notification through sendNotification and createNotificationChannel. Steps append timestamped
 * lines to a log file through writeData.
 */
package com.gardafen.loodi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.cymenix.cordova.plugin.PushPluginUtil;
import com.melvaren.plugins.alarm.Alarm;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InternetService extends Service implements Runnable {

    private Binder binder;
    private Socket socket;
    private Thread td;
    /**
     * Id for the next local notification; starts at 10 and each notification posted by
     * sendNotification raises it by one, so successive notifications get distinct ids and stack
     * instead of replacing each other.
     */
    int NOTIFACATION_ID = 10;

    public AMapLocationClient locationClientSingle;
    public AMapLocationClientOption locationClientSingleOption = null;
    /**
     * Alarms with coordinates waiting for the next fix, each handled once.
     */
    private final List<JSONObject> tmpMsgs = new CopyOnWriteArrayList<JSONObject>();
    /**
     * Text of the last message doMsg accepted; only the immediately preceding message is
     * remembered, so an identical message arriving after a different one is handled again.
     */
    private String tmpMsgString;

    public class InterBinder extends Binder {
        public InternetService getService() {
            return InternetService.this;
        }
    }

    public InternetService() {
    }

    @Override
    public void run() {

    }

    /**
     * Each bind makes a new InterBinder and starts a thread on this service's run, whose body is
     * empty, so the thread ends at once; the socket is opened by socketLogin, not here.
     */
    @Override
    public IBinder onBind(Intent intent) {

        binder = new InterBinder();
        td = new Thread(this);
        td.start();
        return binder;
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        Log.v("QLQ", "Service is on destroy");
    }

    /**
     * Each call builds a fresh socket and a fresh location client and replaces the fields; an
     * earlier socket is not disconnected here. Any exception during setup is reduced to a
     * "socket.err()" log line.
     */
    private void connectService() {
        try {
            writeData("connectService");
            IO.Options opts = new IO.Options();
            opts.reconnection = true;
            socket = IO.socket(PushPluginUtil.URL, opts);
            // On each connect event the handler sends a "login" message whose "data" holds
            // PushPluginUtil.UserId and DeviceId as read at that moment, not when the socket was
            // built.
            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener(){
                @Override
                public void call(Object[] args) {
                    try{
                        writeData("Socket.EVENT_CONNECT");
                        JSONObject jsObj = new JSONObject();
                        jsObj.put("userid", PushPluginUtil.UserId);
                        jsObj.put("devid", PushPluginUtil.DeviceId);
                        JSONObject loginJson = new JSONObject();
                        loginJson.put("data", jsObj);
                        loginJson.put("token", "YOUR_SOCKET_TOKEN");
                        socket.emit("login", loginJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).on("data", new Emitter.Listener() {
                @Override
                public void call(Object[] args) {
                    try {
                        writeData(args[0].toString());
                        Log.e("socket data", args[0].toString());
                        // The first event argument is parsed as JSON object text; a payload that
                        // is not an object throws here and only the exception text is logged.
                        JSONObject jsonObject = new JSONObject(args[0].toString());
                        Log.e("jsonObject data", jsonObject.toString());
                        doMsg(jsonObject);
                    } catch (Exception e) {
                        writeData(e.toString());
                        e.printStackTrace();
                    }

                }
            }).on("pong", new Emitter.Listener() {
                @Override
                public void call(Object[] args) {
                    try{
                        writeData("pong");
                        // The plugin receives the literal string "pong"; a failure there is caught
                        // so the log call below still runs.
                        PushPluginUtil.pushPlugin.pushMassegeSocket("pong");
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    Log.e("socket", "pong");
                }
            }).on(Socket.EVENT_DISCONNECT , new Emitter.Listener() {
                @Override
                public void call(Object[] args) {
                    writeData("EVENT_DISCONNECT");
                }
            }).on(Socket.EVENT_RECONNECT , new Emitter.Listener() {
                @Override
                public void call(Object[] args) {
                    writeData("EVENT_RECONNECT");
                }
            });
            socket.connect();
            writeData("socket.connect()");

            // The client must exist before doMsg runs, since doMsg restarts it for alarms with
            // coordinates.
            locationClientSingle = new AMapLocationClient(this);
            locationClientSingle.setLocationListener(locationSingleListener);
            if (locationClientSingleOption == null) {
                locationClientSingleOption = new AMapLocationClientOption();
            }
            locationClientSingleOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
            // One fix per start: the listener stops the client after each fix and doMsg starts it
            // again, and with the cache off each start takes a new reading.
            locationClientSingleOption.setOnceLocation(true);
            locationClientSingleOption.setOnceLocationLatest(true);
            locationClientSingleOption.setGpsFirst(true);
            locationClientSingleOption.setLocationCacheEnable(false);
            locationClientSingle.setLocationOption(locationClientSingleOption);
            // If tmpMsgs is empty when this first fix arrives, the listener only stops the client
            // and logs.
            locationClientSingle.startLocation();
        } catch (Exception e1) {
            writeData("socket.err()");
        }
    }

    private void closeSocket() {
        try {
            writeData("socket.closeSocket()");
            // If socketLogin was never called, socket is null and the resulting exception is only
            // printed.
            socket.disconnect();

        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public void socketLogin() {
        connectService();
    }

    public void socketLogout() {
        closeSocket();
    }

    /**
     * The fix is merged into each waiting alarm only when the error code is 0. A failed fix that is
     * not null is still passed to execWarning. Each alarm leaves tmpMsgs as it is handled, so a
     * later fix does not act on it again.
     */
    AMapLocationListener locationSingleListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // locationObject is shared by every waiting alarm, so all of them end up holding the
            // same fix.
            JSONObject locationObject = new JSONObject();
            if(aMapLocation != null) {
                if(aMapLocation.getErrorCode() == 0 && !tmpMsgs.isEmpty()) {
                    try {
                        locationObject.put("lat", aMapLocation.getLatitude());
                        locationObject.put("lon", aMapLocation.getLongitude());
                        locationObject.put("adCode", aMapLocation.getAdCode());
                        locationObject.put("address", aMapLocation.getAddress());
                        for (JSONObject tmpMsg : tmpMsgs) {
                            tmpMsg.put("location", locationObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            locationClientSingle.stopLocation();
            Log.e("location", String.valueOf(aMapLocation));
            Log.e("tmpMsg", String.valueOf(tmpMsgs));
            // CopyOnWriteArrayList iterates over a snapshot, so removing the current alarm inside
            // the loop is allowed and each alarm present when the loop began is handled once.
            for (JSONObject tmpMsg : tmpMsgs) {
                tmpMsgs.remove(tmpMsg);
                execWarning(tmpMsg, aMapLocation);
            }
        }
    };

    /**
     * Messages are routed by "type": "01" is handled here and acknowledged with "alarm_success",
     * "10" is acknowledged with "location_success" and notified, and every type other than "01"
     * goes straight to the plugin. Any failure, such as a missing "type" or "data", is swallowed
     * without a log.
     */
    public void doMsg (JSONObject msgJson) {
        try {
            String type = msgJson.getString("type");
            // Two messages count as duplicates only if their serialized text is identical.
            if(tmpMsgString != null && tmpMsgString.equals(msgJson.toString())){
                writeData("内容重复");
            } else {
                tmpMsgString = msgJson.toString();

                if (type.equals("01")) {
                    JSONObject dataObj = msgJson.getJSONObject("data");
                    String latitude = dataObj.getString("latitude");
                    // The latitude is compared as text, so only "0" means no position; "0.0" is
                    // treated as a real coordinate.
                    if (latitude.equals("0")) {
                        //1.如果消息内容中无经纬度，直接报警
                        execWarning(msgJson, null);
                    } else {
                        //2.如果消息内容中有经纬度，发起定位，判断距离，确定是否报警
                        tmpMsgs.add(msgJson);
                        locationClientSingle.startLocation();
                    }
                    // The acknowledgement is sent right away, before the location-based check
                    // decides whether to notify.
                    socket.emit("alarm_success", "y");
                } else {
                    if (type.equals("10")) {
                        //行程数据上传
                        socket.emit("location_success", "y");
                        sendNotification(msgJson);
                    }
                    PushPluginUtil.pushPlugin.pushMassegeSocket(msgJson.toString());
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * With a fix, the alarm's point is converted from GPS coordinates into AMap's system so both
     * points are measured alike; the plugin then receives the message whether or not a
     * notification was sent. A parsing error ends the method before the plugin call.
     */
    public void execWarning(JSONObject msgJson, AMapLocation myLocation) {
        Log.e("execWarning", msgJson.toString());
        if(myLocation == null) {
            //2.无经纬度，直接传送
            PushPluginUtil.pushPlugin.pushMassegeSocket(msgJson.toString());
            sendNotification(msgJson);
        } else {
            try {
                writeData(myLocation.toString());
                JSONObject dataObj = msgJson.getJSONObject("data");
                String latitude = dataObj.getString("latitude");
                String longtitude = dataObj.getString("longtitude");
                LatLng locationLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                CoordinateConverter converter  = new CoordinateConverter(this);
                converter.from(CoordinateConverter.CoordType.GPS);
                converter.coord(new DPoint(Double.parseDouble(latitude), Double.parseDouble(longtitude)));
                DPoint warningLatLng = converter.convert();

                //3，有经纬度，定位后验证距离
                float distance = AMapUtils.calculateLineDistance(new LatLng(warningLatLng.getLatitude(), warningLatLng.getLongitude()), locationLatLng);
                String desc = dataObj.getString("desc");

                // "desc" is read as semicolon-separated groups whose first group is
                // comma-separated, and its last value is the power value: "3,7,620;x" gives 620,
                // which exceeds 500 and notifies even when the distance is 10 m or less.
                String[] statusArray = desc.split(";");
                String[] statusValues = statusArray[0].split(",");
                int	powerValue = Integer.parseInt(statusValues[statusValues.length - 1]);
                Log.e("power value", statusValues[statusValues.length - 1]);

                Log.e("distance", String.valueOf(distance));
                writeData("distance:"+String.valueOf(distance));
                if (distance > 10 || powerValue > 500) {
                    //实际距离大于10米或能量值大于500，发送通知
                    sendNotification(msgJson);
                }
				PushPluginUtil.pushPlugin.pushMassegeSocket(msgJson.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same parsing as in execWarning but capped at 2000: "1,2500;x" gives 2000, "1,800" gives 800.
     * A non-numeric last value throws NumberFormatException to the caller.
     */
    static int getEnergyValue(String desc) {
        String[] statusArray = desc.split(";");
        String[] statusValues = statusArray[0].split(",");
        int val = Integer.parseInt(statusValues[statusValues.length - 1]);
        if (val > 2000) {
            return 2000;
        } else {
            return val;
        }
    }

    /**
     * Type "01" alarms notify only while Alarm.foreground is not "1", type "10" messages always
     * notify, and other types post nothing.
     */
    public void sendNotification(JSONObject msgJson) {
        Log.e("msg", msgJson.toString());
        writeData("准备发送本地通知");
        try {
            String type = msgJson.getString("type");
            JSONObject dataObj = msgJson.getJSONObject("data");
            if (type.equals("01")) {
                // hasPoint is false when the latitude is "0" or missing, and selects the grey
                // rather than the green large icon.
                boolean hasPoint = true;
                try {
                    String latitude = dataObj.getString("latitude");
                    if (latitude.equals("0")) {
                        hasPoint = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hasPoint = false;
                }
                String contentString = "";
                String title = dataObj.getString("prefix");
                // An empty "prefix" falls back to a fixed title; a missing one throws and ends the
                // method without a notification.
                if(title.isEmpty()){
                    title = "车身被触碰";
                }
                if (!Alarm.foreground.equals("1")) {
                    writeData("应用在后台，开始发送本地通知");
                    contentString = dataObj.getString("time");
                    createNotificationChannel(getApplicationContext(), NOTIFACATION_ID, title, contentString, dataObj.toString(), "ALarm_01", hasPoint);
                    NOTIFACATION_ID++;
                } else {
                    writeData("应用在前台，取消发送本地通知");
                }
            }
            if (type.equals("10")) {
                String title = "您本次行程数据已更新";
                String contentString = dataObj.getString("time");
                createNotificationChannel(getApplicationContext(), NOTIFACATION_ID, title, contentString, dataObj.toString(), "Location_01", true);
                NOTIFACATION_ID++;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * On Android O and later the notification is tied to channel "01", which is created on every
     * call; creating an existing channel id again does not add a second channel. Older versions
     * use default sound, vibration and lights instead. A tap opens MainActivity with a URI
     * carrying the encoded data and the type.
     */
    public void createNotificationChannel(Context context, int notifactionId, String title, String content, String data,String type,boolean hasPoint){
        writeData("createNotificationChannel");
        Notification.Builder mBuilder;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "01";
            CharSequence name = "Notification";
            String description = "Notification";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(description);
            mChannel.enableVibration(false);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationManager.createNotificationChannel(mChannel);
            mBuilder = new Notification.Builder(context);
            mBuilder.setChannelId(id);
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(content);
            if(type.equals("ALarm_01")) {

                if(hasPoint) {
                    mBuilder.setLargeIcon (BitmapFactory.decodeResource(getResources(), R.drawable.log_position_green));
                } else {
                    mBuilder.setLargeIcon (BitmapFactory.decodeResource(getResources(), R.drawable.log_position_grey));
                }
            }
            mBuilder.setSmallIcon(R.mipmap.icon).build();
        } else {
            mBuilder = new Notification.Builder(context);
            mBuilder.setAutoCancel(true)
                    .setContentText(content)
                    .setContentTitle(title)
                    .setSmallIcon(R.mipmap.icon)
                    .setDefaults(Notification.DEFAULT_ALL);
            if(type.equals("ALarm_01")) {

                if(hasPoint) {
                    mBuilder.setLargeIcon (BitmapFactory.decodeResource(getResources(), R.drawable.log_position_green));
                } else {
                    mBuilder.setLargeIcon (BitmapFactory.decodeResource(getResources(), R.drawable.log_position_grey));
                }
            }
        }
        Intent intent = new Intent(this, MainActivity.class);
        // Uri.encode keeps characters such as '&' and '=' in the JSON data from splitting the
        // query, so "type" can still be read as its own parameter.
        Uri uri = Uri.parse("intent://com.gardafen.loodi/push_detail?data="+Uri.encode(data) +"&type="+type);
        intent.setData(uri);
        // Request code 0 with FLAG_UPDATE_CURRENT: intents with the same URI share one
        // PendingIntent, while different data gives a separate one.
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pi);
        // 点击后自动清除通知
        mBuilder.setAutoCancel(true);
        notificationManager.notify(notifactionId, mBuilder.getNotification());
    }

    /**
     * Lines take the form "<date time>------------<msg>" and go to a_loodi_logs/log.txt under the
     * app's files directory.
     */
    private void writeData(String msg) {
        String filePath = getFilesDir().getPath() + "/a_loodi_logs/";
        String fileName = "log.txt";
        SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        Date date   =   new Date(System.currentTimeMillis());
        String line = sDateFormat.format(date)+"------------"+msg;
        writeTxtToFile(line, filePath, fileName);
    }

    // 将字符串写入到文本文件中
    private void writeTxtToFile(String strcontent, String filePath, String fileName) {
        //生成文件夹之后，再生成文件，不然会出错
        makeFilePath(filePath, fileName);

        String strFilePath = filePath+fileName;
        // 每次写入时，都换行写
        String strContent = strcontent + "\r\n";
        // Write failures are logged here rather than thrown to the caller.
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                Log.d("TestFile", "Create the file:" + strFilePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // "rwd" mode writes each change of file content straight to storage, and seeking to
            // the current length makes every write an append.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            raf.write(strContent.getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    // 生成文件
    private File makeFilePath(String filePath, String fileName) {
        // Makes the directory, then the file if absent; errors are printed and the file object is
        // returned even if it was not created.
        File file = null;
        makeRootDirectory(filePath);
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
    // 生成文件夹
    private static void makeRootDirectory(String filePath) {
        // mkdir creates only the last directory level, which suffices here because the parent is
        // the app's files directory returned by getFilesDir.
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e+"");
        }
    }

}
