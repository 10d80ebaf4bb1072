/*
 * A Cordova plugin that plays an alarm sound, a vibration or both, repeated a set number of times.
 * "play" stores its arguments and plays one round at once. A background thread then sends TIMER to
 * the handler every 3 s, and each message plays another round until the count is reached or the
 * static flag is cleared. Each sound round saves the STREAM_ALARM volume, raises it to a fraction
 * of the maximum, and restores it on completion or stop. Steps are appended with a timestamp to a
 * log file on external storage.
 */
package com.melvaren.plugins.alarm;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.gardafen.loodi.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Alarm extends CordovaPlugin {

    /**
     * The message code that the handler matches to play a round.
     */
    private static final int TIMER = 999;

    /**
     * Set only by the "set" action, from args 4 and 5.
     */
    public static String foreground="0";
    public static String allowNotification="1";
    /**
     * Static and true while an alarm runs. The timer loop checks it, and so do the sound and
     * vibration checks.
     */
    private static boolean flag = false;

    private String useSound = "1";
    private String useVibrate = "1";

    private String audioSrc = "";
    private String volume = "";

    private MediaPlayer player = null;

    /**
     * The timer thread of the current run. Stop, the last round and a new run each replace it, so
     * an older thread still asleep sends no more rounds.
     */
    private volatile Thread myTread = null;

    /**
     * Rounds requested and rounds played. With playTimes 3, rounds play at 0 s, about 3 s and
     * about 6 s, and the third round clears the flag, which ends the loop.
     */
    private int playTimes = 1;
    private int playedTimes = 0;

	/**
	 * The alarm stream volume saved before each sound raises it, restored on completion or stop.
	 */
	int mCurrentVolume=1;

    /**
     * Uses the looper of the thread that creates the plugin, so rounds started by the timer thread
     * play on that thread.
     */
    private Handler mHanler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case TIMER:
                    playSoundAndVibrate();
                    break;
            }
        }
    };

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        Log.e("action",action);

        if("vibrate".equals(action)){
            // A non-numeric duration throws NumberFormatException out of execute.
            int duration = Integer.parseInt(args.getString(0));
            vibrate(duration, callbackContext);
        }

        if("play".equals(action)){

            writeData("准备播放 execute");

            // Arguments in order are round count, sound "1", vibrate "1", sound number and volume
            // label.
            playTimes = Integer.parseInt(args.getString(0));
            useSound = args.getString(1);
            useVibrate = args.getString(2);
            audioSrc = args.getString(3);
            volume = args.getString(4);

            Log.e("playTimes",""+playTimes);
            Log.e("useSound",useSound);
            Log.e("useVibrate",useVibrate);
            Log.e("audioSrc",audioSrc);
            Log.e("volume",volume);

            // During a run, "play" only resets the count. The alarm then plays playTimes more
            // rounds using the newly stored settings, without a restart.
            if(!flag){
                playAlarm(callbackContext);
            }else{
                playedTimes=0;
            }
        }

        if("stop".equals(action)){
            stopAlarm(callbackContext);
        }

        if("set".equals(action)){
            foreground = args.getString(4);
            allowNotification = args.getString(5);
        }

        // Returns true for every action, including unknown ones, which receive no callback.
        return true;
    }

    public void playAlarm(CallbackContext callbackContext){
    	// Calling stop first releases any previous player and restores the volume. It also reports
    	// success on the same callback.
    	stopAlarm(callbackContext); // 停止上次播放过的
    	writeData("播放报警 playAlarm");
        flag = true; //开始

        playedTimes=0;

        playSoundAndVibrate();

        //每3秒 不断播放
        setTimer();

        if(callbackContext!=null) callbackContext.success("1");
    }

    public void stopAlarm(CallbackContext callbackContext){
        flag = false; //停止
        if(player!=null){
            try{
                player.stop();
                player.release();
				AudioManager mAudioManager = (AudioManager) cordova.getActivity().getApplication().getSystemService(Context.AUDIO_SERVICE);
 				if (mAudioManager != null) { 
					mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, mCurrentVolume, 0);
				}
				myTread =null;
            }catch (Exception e){}
        }

        callbackContext.success("1");
    }

    public void playSoundAndVibrate(){
    	writeData("播放报警 playSoundAndVibrate");
        Log.e("playSoundAndVibrate","playSoundAndVibrate");
            // Both checks read flag, so a TIMER that arrives after a stop plays nothing but still
            // counts a round.
            if("1".equals(useSound) && flag){
                Log.e("useSound22",useSound);
				playSound();
            }

            if("1".equals(useVibrate) && flag){
                playVibrate();
            }

        playedTimes++;

        Log.e("playedTimes",""+playedTimes);
        Log.e("playTimes",""+playTimes);

        // Clearing myTread along with flag lets the timer thread exit its loop on the next check.
        if(playedTimes>=playTimes){
            Log.e("playTimes","playedTimes>=playTimes");
            flag = false;
            myTread =null;
        }
    }

    public void vibrate(int duration, CallbackContext callbackContext){
        Vibrator vibrator = (Vibrator) cordova.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(duration);
        callbackContext.success("1");
    }

    public void playVibrate(){
        Vibrator vibrator = (Vibrator) cordova.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(1 * 1000);  //设置震动1s
    }

    public void playSound() {
	
        if (player != null) {
            try{
				if (player.isPlaying()) {
					player.stop();
					// Cut short before completion could restore the volume, so restore it before
					// it is saved again below.
					((AudioManager) cordova.getActivity().getApplication().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, mCurrentVolume, 0);
				}
                player.reset();
                player.release();
				player =null;
            }catch (Exception e){}
        }
		
		Log.e("playsound","ssss");

		// audioSrc "1" to "5" select alarm1 to alarm5, and any other value keeps alarm0.
		int audioID=R.raw.alarm0;  // 默认使用第一个声音
		
        if(audioSrc.equals("1")){
            audioID=R.raw.alarm1;
        }
        if(audioSrc.equals("2")){
            audioID=R.raw.alarm2;
        }
        if(audioSrc.equals("3")){
            audioID=R.raw.alarm3;
        }
        if(audioSrc.equals("4")){
            audioID=R.raw.alarm4;
        }
		if(audioSrc.equals("5")){
			Log.e("audiID","alarm5");
			audioID=R.raw.alarm5;
		}

        player = new MediaPlayer();

        try {
			AudioManager mAudioManager = (AudioManager) cordova.getActivity().getApplication().getSystemService(Context.AUDIO_SERVICE);
			// 记住当前闹钟音量，播放结束后恢复
			mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
			int maxStreamVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
			Log.e("volume",String.valueOf(maxStreamVolume));
            player.setDataSource(cordova.getActivity().getApplication(), Uri.parse("android.resource://com.gardafen.loodi/" + audioID));
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.prepare();
			// With a maximum of 7, the label "四级" gives round(4.9) = 5. An unmatched label keeps
			// 0.5 and gives round(3.5) = 4.
			float setVolume =0.5f;
            if(volume.equals("一级")){
				setVolume = 0.2f;
            }
            if(volume.equals("二级")){
				setVolume =0.4f;
            }
            if(volume.equals("四级")){
				setVolume = 0.7f;
            }
            if(volume.equals("五级")){
				setVolume =1f;
            }
			// The volume is saved before it is raised, so completion or stop can restore it.
			// prepare() is synchronous, so start follows immediately.
			mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, Math.round(maxStreamVolume*setVolume), 0);
            player.start();
        } catch (Exception e) {

            e.printStackTrace();
        }

        // This restores the saved volume when playback ends on its own.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mp) {
				AudioManager mAudioManager = (AudioManager) cordova.getActivity().getApplication().getSystemService(Context.AUDIO_SERVICE);
 				if (mAudioManager != null) { 
					mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, mCurrentVolume, 0);
				}
            }

        });
    }

    /**
     * 定时器
     */
    private void setTimer(){

        Log.e("setTimer","11111111");
        Log.e("setTimer","222222222");
        myTread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A stop without a player keeps myTread, so one more TIMER may arrive after it.
                // playSoundAndVibrate keeps that round silent.
                while(flag && myTread == Thread.currentThread()){
                    Log.e("setTimer","4444444444");
                    try {
                        //每隔几秒播放
                        Thread.sleep(3000);
                        if(myTread == Thread.currentThread()) mHanler.sendEmptyMessage(TIMER);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

            }
        });

        myTread.start();

        Log.e("setTimer","33333333");
    }

    private void writeData(String text){
    	// A fixed directory on external storage, created one level deep by mkdir.
    	String filePath = "/sdcard/a_loodi_logs/";
    	String fileName = "log.txt";
    	
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		Date curDate =  new Date(System.currentTimeMillis());//获取当前时间
    	String time = sdf.format(curDate);
    	
    	String line = time + "------------"+text;
    	writeTxtToFile(line, filePath, fileName);
    }

    //生成文件
    private void writeTxtToFile(String strcontent, String filePath, String fileName) {
        //生成文件夹之后，再生成文件，不然会出错
        makeFilePath(filePath, fileName);

        String strFilePath = filePath+fileName;
        // 每次写入时，都换行写
        String strContent = strcontent + "\r\n";
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                Log.d("TestFile", "Create the file:" + strFilePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Seeking to the current length appends, and "rwd" writes the content to storage
            // synchronously on each write.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            raf.write(strContent.getBytes());
            raf.close();
        } catch (Exception e) {
            // Errors are only logged, so logging never stops an alarm.
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    //生成文件
    private File makeFilePath(String filePath, String fileName) {
        File file = null;
        // Creates the directory and an empty file first. writeTxtToFile checks again and creates
        // parent directories if they are still missing.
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

    //生成文件夹
    private static void makeRootDirectory(String filePath) {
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
