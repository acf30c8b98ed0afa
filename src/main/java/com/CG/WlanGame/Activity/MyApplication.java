/*
 * Process-wide singleton, created lazily without locking, that keeps a list of activities so the
 * flow can finish several of them at once.
 */
package com.CG.WlanGame.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MyApplication {
	private static MyApplication application;
	private List<Activity> activityList=new LinkedList<Activity>();
	private MyApplication(){}
	public static MyApplication getInstance(){
		if(null==application){
			application=new MyApplication();
		}
		return application;
	}
	public void addActivity(Activity activity){
		// Before adding, destroyed activities (API 17 and up) or finishing ones (older) are
		// pruned; the same activity added twice appears twice.
		for(Iterator<Activity> it=activityList.iterator();it.hasNext();){
			Activity a=it.next();
			if(Build.VERSION.SDK_INT>=17?a.isDestroyed():a.isFinishing()){
				it.remove();
			}
		}
		activityList.add(activity);
	}
	public void exit(Context context){
		for(Activity activity:activityList){
			if(activity==context){
				activity.finish();
			}
		}
	}
	/**
	 * Entries are finished but not removed; they are pruned on the next addActivity.
	 */
	public void exitAll(){
		for(Activity activity:activityList){
			activity.finish();
		}
	}
	public void exitActivity(Context context){
		// Walks from newest to oldest, finishing each entry up to and including context; for
		// example [A,B,C] with B finishes C and B, and a context that is absent finishes all.
		for(int i=activityList.size()-1;i>=0;i--){
			if(activityList.get(i).equals(context)){
				activityList.get(i).finish();
				break;
			}else{
				activityList.get(i).finish();
			}
		}
	}
	public void exitToActivity(Context context){
		// Same walk, but it stops at context without finishing it: [A,B,C] with B finishes only C.
		for(int i=activityList.size()-1;i>=0;i--){
			if(activityList.get(i).equals(context)){
				break;
			}else{
				activityList.get(i).finish();
			}
		}
	}
}
