/*
 * A Cordova activity that loads the web app, binds InternetService, creates a notification channel
 * and forwards push parameters from the launching Uri to the push plugin. onCreate turns the query
 * parameters into onCreateJsonObject, chooses a URL hash by type, loads that page and posts the
 * message to PushPluginUtil.pushPlugin. onNewIntent swaps in the new intent so the following
 * onResume reads it, and onResume forwards the parameters only when they differ from the last
 * forwarded set. createViews draws the web view under a transparent status bar, and getResources
 * keeps the system font scale from applying.
 */
package com.gardafen.loodi;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cymenix.cordova.plugin.BackMessage;
import com.cymenix.cordova.plugin.PushPluginUtil;
import com.fanjun.keeplive.KeepLive;
import com.fanjun.keeplive.config.ForegroundNotification;
import com.fanjun.keeplive.config.ForegroundNotificationClickListener;
import com.fanjun.keeplive.config.KeepLiveService;

import java.util.Iterator;
import java.util.Set;

import org.apache.cordova.CordovaActivity;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity 
{
	/**
	 * Parameters of the message last forwarded to the push plugin. onCreate sets it, onResume's
	 * posted task replaces it, and onResume compares against it to skip repeats.
	 */
	JSONObject onCreateJsonObject;
	/**
	 * Parameters read by the latest onResume. It stays null until an intent carries query
	 * parameters, then keeps the last such set even when a later Uri has none.
	 */
	JSONObject jsonObject;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The cdvStartInBackground extra sends the task to the back at once, but the page below
        // still loads.
        if (extras != null && extras.getBoolean("cdvStartInBackground", false))
        {
            moveTaskToBack(true);
        }
        loadUrl(launchUrl);
		notifyChannel(); //创建通道
		
		// BIND_AUTO_CREATE starts the service if needed. mConnection publishes the instance to
		// PushPluginUtil.mService later and asynchronously, and onDestroy unbinds.
		Intent intent = new Intent(this, InternetService.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		
		
			// With no data Uri, as on a plain launcher start, getData() is null; the exception is
			// caught at the end and the whole push block is skipped.
			try {
				// 从启动 Uri 的查询参数中读取推送内容
				Set<String> set = getIntent().getData().getQueryParameterNames();
				
				
				 // Each query name maps to its decoded value, for example "?type=2&id=a%20b" gives
				 // {"type":"2","id":"a b"}. For a repeated name, getQueryParameter returns the
				 // first value.
				 if (set != null && set.size() > 0) {
						onCreateJsonObject = new JSONObject();
	                    for (Iterator<String> iterator = set.iterator(); iterator.hasNext();) {  
	                        String name = iterator.next();   
	                        System.out.println("name:"+name);
	                        onCreateJsonObject.put(name, getIntent().getData().getQueryParameter(name));  
	                    }
	                }
					if(onCreateJsonObject!=null){
						String type = "";
						String id = "";
						String data = "";
						// Each key is read on its own because getString throws on a missing key. A
						// missing key leaves its empty string and the other keys are still read.
						try {
							type = onCreateJsonObject.getString("type");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							id = onCreateJsonObject.getString("id");
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							data = onCreateJsonObject.getString("data");
							
							System.out.println("数据data1=========》："+data);
							System.out.println("数据data2=========》："+data);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						System.out.println("数据type=========》："+type);
						System.out.println("数据id=========》："+id);
						System.out.println("数据data=========》："+data);
						
						// The raw parameters go under "content" in the static
						// PushPluginUtil.tmpPushMsg.
						JSONObject tmpJSON = new JSONObject();
						tmpJSON.put("content", onCreateJsonObject);
						PushPluginUtil.tmpPushMsg = tmpJSON;
						// Type "ALarm_01" ends with the warnings-tab hash. Type "2" opens the news
						// item with an encoded id, so "a b" becomes "#/news/a%20b". Any other type
						// leaves PushPluginUtil.UrlHash unchanged.
						if(type.equals("ALarm_01")){
							PushPluginUtil.UrlHash = "#/log_detail/1";
							PushPluginUtil.UrlHash =  "#/tabb/tabs_warnings/warning/1";
						}else if(type.equals("2")){
							PushPluginUtil.UrlHash = "#/news/"+Uri.encode(id);
						}
						loadUrl(launchUrl+PushPluginUtil.UrlHash);
						// The forward is posted on the web view's handler with a 1 ms delay, so it
						// runs after onCreate returns. Exceptions inside are printed, not thrown.
						appView.getView().postDelayed(new Runnable() {
							@Override public void run() {
								try {
									PushPluginUtil.pushPlugin.pushMassegeAlarm(new BackMessage("", "",onCreateJsonObject.toString()).toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 1);
					}
					System.out.println("数据："+ onCreateJsonObject);  
			} catch (Exception e) {
				e.printStackTrace();
			}
    }

    @Override
    protected void createViews() {
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        appView.getView().setLayoutParams(p);
        p.topMargin = getStatusBarHeight();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            appView.getView().setFitsSystemWindows(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.parseColor("#834f9c"));
			// The translucent flag and LAYOUT_FULLSCREEN let content draw under the status bar,
			// and LIGHT_STATUS_BAR asks for dark icons. The transparent colour set last is the one
			// that stays.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        appView.getView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(appView.getView());
        
        // The preference is applied only when present. A value that fails to parse is caught, and
        // the default background stays.
        if (preferences.contains("BackgroundColor"))
        {
            try
            {
                int backgroundColor = preferences.getInteger("BackgroundColor", Color.BLACK);
                // Background of activity:
                appView.getView().setBackgroundColor(backgroundColor);
            }
            catch (NumberFormatException e){
                e.printStackTrace();
            }
        }

        appView.getView().requestFocusFromTouch();
    }
    /**
     * 获取状态栏高度
     */
	public static int getStatusBarHeight() {
		// This reads the platform dimen through system resources, not the app's. If the identifier
		// is not found, getIdentifier returns 0 and getDimensionPixelSize throws
		// Resources.NotFoundException.
		Resources resources = Resources.getSystem();
		int resourceId = resources.getIdentifier("status_bar_height","dimen", "android");
		return resources.getDimensionPixelSize(resourceId);
	}

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
      // For an activity that is already running, onNewIntent comes before onResume. Without
      // setIntent, onResume would still read the old Uri.
      setIntent(intent);
  }
    @Override
     protected void onResume()
    {
        super.onResume();
    	// onResume also runs right after onCreate with the same intent. The comparison with
    	// onCreateJsonObject keeps that first message from being forwarded twice.
    	try {
    		System.out.println("onResume数据333=========》：");
			Log.e("xxx",getIntent().getDataString());
			 // With no data Uri this throws, the catch below takes it, and nothing is forwarded.
			 Set<String> set = getIntent().getData().getQueryParameterNames(); 
             if (set != null && set.size() > 0) {
            	 jsonObject = new JSONObject();
                 for (Iterator<String> iterator = set.iterator(); iterator.hasNext();) {  
                     String name = iterator.next();   
                     jsonObject.put(name, getIntent().getData().getQueryParameter(name));  
                 }
             }
             
             System.out.println("onResume数据222=========》："+jsonObject); 
             if(jsonObject!=null){
	           		 // The task is posted with no delay, so it runs on the UI thread after
	           		 // onResume returns and reads both fields at that time.
	           		 appView.getView().postDelayed(new Runnable() {
					@Override public void run() {
						// 仅在参数与上次推送的不同时才转发
						if(onCreateJsonObject==null||!jsonObject.toString().equals(onCreateJsonObject.toString())){
							// Storing the parameters before forwarding makes the next resume with
							// the same Uri compare equal and be skipped.
							onCreateJsonObject =jsonObject;
							PushPluginUtil.pushPlugin.pushMassegeAlarm(new BackMessage("", "",jsonObject.toString()).toString());
					 	}
					}
				}, 0);
             }
            System.out.println("onResume数据111："+jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    @Override
    public void onDestroy() {
        // Unbinding here pairs with bindService in onCreate and must come before super.onDestroy.
        unbindService(mConnection);
        super.onDestroy();
    }

    @Override
    public Resources getResources() {//应用字体不受手机设置影响
    // updateConfiguration with a blank default Configuration sets fontScale to 1. A system font
    // scale of 1.3 therefore renders at 1.0, and because this runs on every call, later system
    // changes are overridden again.
    Resources res = super.getResources();
    Configuration config = new Configuration();
    config.setToDefaults();
    res.updateConfiguration(config,res.getDisplayMetrics()); 
    return res;
    }
    
    
    /**
     * Starts the keep-alive library in ROGUE mode with a foreground notification that uses the app
     * icon. The click listener and the service callbacks do nothing.
     */
    public void keepService3(){
        ForegroundNotification foregroundNotification = new ForegroundNotification("测试后台运行", "测试后台运行描述", R.mipmap.icon, new ForegroundNotificationClickListener() {
            @Override
            public void foregroundNotificationClick(Context context, Intent intent) {
            }
        });
        //启动保活服务
        KeepLive.startWork(this.getApplication(), KeepLive.RunMode.ROGUE, foregroundNotification,
              
                new KeepLiveService() {
                    /**
                     * 运行中
                     */
                    @Override
                    public void onWorking() {

                    }

                    /**
                     * 服务终止
                     */
                    @Override
                    public void onStop() {

                    }
                }
        );
    }
    
    /**
     * Passes package, class and count to a launcher content provider's "change_badge" method. Any
     * exception, such as a missing provider, is swallowed, so the call does nothing there.
     */
    public void setBadgeNum(int num) {

        try {

            Bundle bunlde = new Bundle();

            bunlde.putString("package", "com.gardafen.loodi");

            bunlde.putString("class", "com.gardafen.loodi.MainActivity");

            bunlde.putInt("badgenumber", num);

            this.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null,

                    bunlde);

        } catch (Exception e) {

        }

    }
    
  //服务连接
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        	// The platform calls this when the service process dies, not on unbindService.
        	PushPluginUtil.mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only for InternetService's local binder within the same process.
            InternetService.InterBinder binder = (InternetService.InterBinder) service;
            PushPluginUtil.mService = binder.getService();
        }
    };
	/**
     * 创建通道
     */
    private void notifyChannel() {
        // Notification channels exist only from API 26, so older versions skip this step.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        	createNotificationChannel("all", "appchannel",NotificationManager.IMPORTANCE_HIGH);
        }
    }
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName,Integer importance) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // This runs on every onCreate. Creating a channel whose id "all" already exists keeps that
        // channel's settings and can change only its name and description.
        NotificationChannel channel = new NotificationChannel(channelId, channelName,NotificationManager.IMPORTANCE_HIGH);
        //配置通知渠道的属性
        channel.setShowBadge(true);
        channel.enableLights(true);
        //设置Notification消亮、震动
        channel.enableVibration(true);
        channel.setShowBadge(true);
        //最后在notificationmanager中创建该通知渠道
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }
}
