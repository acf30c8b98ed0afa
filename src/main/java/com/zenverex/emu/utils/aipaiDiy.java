/*
 * Wraps the RecNow recording base class in static state that tracks whether the recorder has been
 * started and whether a recording is stopped, running or paused. initializeWithApplication only
 * stores the Application and class name. The real start-up waits for the first isSupport or
 * startRecord call, which goes through Invoker_aipaiDiy and then hides the toolbar after a
 * one-second delay. isRecordState, together with startTime and sumTime, drives the elapsed-time
 * text. stopRecord(String, String) broadcasts the finished video path, and every caller shares
 * this static state.
 */
package com.zenverex.emu.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.aipai.recnow.RecNow;
import com.zenverex.emu.ui.aipaiViewActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.appplus.sdk.FancyInvoker;
import net.appplus.sdk.Invoker;

public class aipaiDiy extends RecNow{
	//broadcast
	public static final String REC_ACTION = "REC_ACTION";
	public static final String REC_GAMEID = "REC_GAMEID";
	public static final String REC_GAME_PATH = "REC_GAME_PATH";
	public static final String REC_VIDEO_PATH = "REC_VIDEO_PATH";
	public static final String REC_SUPPORT = "REC_SUPPORT";
	
	private static Application recApp;
	private static String recClassName;
	private static boolean isOpen = false;
	private static String videoPath;
	/**
	 * 0 means stopped, 1 recording, 2 paused; isRecording treats both 1 and 2 as recording.
	 */
	private static int isRecordState = 0;
	
	/**
	 * startTime marks the start of the current running stretch, and sumTime holds the milliseconds
	 * of stretches already counted.
	 */
	public static long startTime = 0;
	public static long sumTime = 0;
	
    /**
     * Must run before isSupport or startRecord, which otherwise return false and -1 without
     * starting anything.
     */
    public static void initializeWithApplication(Application localApplication,String className){
    	recApp = localApplication;
    	recClassName = className;
    	isOpen = false;
    	isRecordState = 0;	
    }
    
    /**
     * Starts the recorder at once but leaves isOpen false, so a later isSupport or startRecord
     * call runs the initialization again.
     */
    public static void initializeWithApplication_allshow(Application localApplication,String className){
    	Invoker_aipaiDiy.initializeWithApplication(localApplication,className);
    	disableToolbar();
    }
    
    public static class Invoker_aipaiDiy extends Invoker
    {
        protected Invoker_aipaiDiy(Context context, Class<?> cls, Bundle bundle)
        {
            super(context, cls, bundle);
        }

        
        public static FancyInvoker initializeWithApplication(Application application, String classname)
        {
            FancyInvoker fancyinvoker = null;
            // A null application or a null bundle gives a null result, and with a null bundle
            // RecNow.initializeWithApplication has already run.
            if (application != null)
            {
            	Log.d("fff", "initializeWithApplication real");
                RecNow.initializeWithApplication(application, null, null);
                Bundle bundle = net.appplus.sdk.shareplus.util.a.a(application);
                if (bundle != null)
                {
                    bundle.putString("game-activity", classname);
                    fancyinvoker = initialize(application, bundle);
                }
            }
            return fancyinvoker;
        }

    }

    public static boolean isSupport(){
    	// Only API levels below 23 are handled; from 23 on this returns false without
    	// initializing.
    	if(Build.VERSION.SDK_INT<23){
    		Log.d("fff", "aipai isSupport");
    		if(!isOpen){
    			if(recApp!=null && recClassName!=null){
    				Invoker_aipaiDiy.initializeWithApplication(recApp, recClassName);
    				isOpen = true;	
    				disableToolbar();
    			}else {
    				return false;
    			}
    		}
    		return isEnabled();
    	}else {
    		return false;
    	}

    }

    public static void showVideoStore(Context mContext){
    	Intent intent = new Intent(mContext, aipaiViewActivity.class);
    	intent.putExtra("Type", 0);
    	mContext.startActivity(intent);
    }

    public static void showPlayerClub(Context mContext){
    	Intent intent = new Intent(mContext, aipaiViewActivity.class);
    	intent.putExtra("Type", 1);
    	mContext.startActivity(intent);
    }
 
    public static void showWelfareCenter(Context mContext){
    	Intent intent = new Intent(mContext, aipaiViewActivity.class);
    	intent.putExtra("Type", 2);
    	mContext.startActivity(intent);
    }
    
    /**
     * Returns -1 when no application was stored, otherwise the code from RecNow.startRecord, where
     * 0 sets the state to recording. While already recording it returns 0 without starting again;
     * from the paused state it starts afresh and clears sumTime.
     */
    public static int startRecord() {
    	int code = 0;
    	if(!isOpen){
			if(recApp!=null && recClassName!=null){
				Invoker_aipaiDiy.initializeWithApplication(recApp, recClassName);
				disableToolbar();
				isOpen = true;	
			}else {
				return -1;
			}
		}
    	if(isRecordState != 1){
    		code = RecNow.startRecord();
        	if(code == 0)isRecordState = 1;
        	startTime = System.currentTimeMillis();
        	sumTime = 0;
    	}
    	
    	return code;
    }
    
    public static boolean isRecording(){
    	return isRecordState != 0;
    }
    
    /**
     * Only acts while recording. For example, starting at 10000 ms and pausing at 25000 ms adds
     * 15000 to sumTime.
     */
    public static void pauseRecord() {  	
    	if(isRecordState == 1){
    		isRecordState = 2;
    		RecNow.pauseRecord();
    		sumTime += (System.currentTimeMillis() - startTime);
    	}
    }
    
    /**
     * Sets the recording state whatever the previous state was, and restarts the running stretch
     * from now.
     */
    public static void resumeRecord(){
    	isRecordState = 1;
    	RecNow.resumeRecord();
    	startTime = System.currentTimeMillis();
    }

    /**
     * Reads the video path before stopping and sends no broadcast, unlike the overload below.
     */
    public static void stopRecord() {
    	isRecordState = 0;
    	videoPath = RecNow.getVideoPath();
    	RecNow.stopRecord();
    	sumTime = 0;
    }
    
    /**
     * Returns false with no broadcast when nothing is recording. The path is read again after
     * stopping, and that later value is the one broadcast; recApp must have been set.
     */
    public static boolean stopRecord(String gameId,String gamePath){
    	if(isRecordState != 0){
        	isRecordState = 0;
        	videoPath = RecNow.getVideoPath();
        	Log.d("fff", "getVideoPath1:" + videoPath + " " + gameId);
        	RecNow.stopRecord();
        	videoPath = RecNow.getVideoPath();
        	Log.d("fff", "getVideoPath2:" + videoPath + " " + gameId);
        	Intent intent = new Intent();
        	intent.setAction(REC_ACTION);
        	intent.putExtra(REC_GAMEID, gameId);
        	
        	intent.putExtra(REC_VIDEO_PATH, videoPath);
        	intent.putExtra(REC_GAME_PATH, gamePath);
        	recApp.sendBroadcast(intent);
    		sumTime = 0;
        	return true;
    	}else {
    		return false;
    	}	
    }

    /**
     * Clearing isOpen makes the next isSupport or startRecord initialize the recorder again.
     */
    public static void closeAipai(){
    	isOpen = false;
    	stopRecord();
    }
    
    public static boolean isAipaiOpen(){
    	return isOpen;
    }
    
    public static int isAipaiRecording(){
    	return isRecordState;
    }
    
    /**
     * While running, each call folds the stretch since startTime into sumTime and moves startTime
     * to now, so the total stays right across repeated calls. UTC formatting stops the local time
     * zone from shifting the milliseconds. For example, 75000 ms gives "01:15", and minutes wrap
     * after 59, so 3660000 ms gives "01:00".
     */
    public static String getVideoTimes(){
    	Date date;
    	if(isRecordState == 0){
    		return "00:00";
    	}else {
    		long now = System.currentTimeMillis();
    		if(isRecordState != 2) {
    			sumTime += (now - startTime);
    			startTime = now;
    		}
    		date = new Date(sumTime);
    	}
    	SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
    	formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    	return formatter.format(date);
    }
    
    public static void shareVideo(String path){
    	fastShare(path);
    }
    
	/**
	 * The background task only sleeps for one second, and onPostExecute then calls RecNow on the
	 * main thread. The AsyncTask API expects execute to be called from the main thread.
	 */
	public static void disableToolbar() {
		AsyncTask<Integer, Integer, Integer> asyncTask = new AsyncTask<Integer, Integer, Integer>() {
			@Override
			protected Integer doInBackground(Integer... params) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Integer result) {
				RecNow.disableToolbar();
				RecNow.hideToolbar();
				super.onPostExecute(result);
			}
		};
		asyncTask.execute();
	}
  
}
