/*
 * Switches one content view among four exclusive states: content shown, loading, no data and no
 * network. It does this by toggling the visibility of the content view and three placeholder
 * layouts looked up by id. Any view that is null or not found is skipped, so a layout without some
 * placeholders still works. The last state applied is kept in start.
 */
package com.zenverex.netplay.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.zenverex.netplay.R;

public class UIStatusUtil {
	private LinearLayout loading_layout,nonetwork_layout,nodata_layout;
	private View listView;
	public final static int HIDDE = 0,LOADING = 1,NODATA = 2,NONETWORK = 3;
	/**
	 * Holds the last state constant applied, or -1 before any state method has run.
	 */
	private int start = -1;
	public UIStatusUtil(Activity activity,View listView){
		this.listView = listView;
		initUI(activity);
	}
	
	public UIStatusUtil(View parent,View listView){
		this.listView = listView;
		initUI(parent);
	}
	
	public LinearLayout getNonetwork_layout() {
		return nonetwork_layout;
	}

	/**
	 * Only fills layouts that are still null, so a second call with another root keeps the views
	 * already found.
	 */
	public void initUI(Activity activity){
		if(loading_layout == null){
			loading_layout = (LinearLayout) activity.findViewById(R.id.loading_layout);
		}
		if(nonetwork_layout == null){
			nonetwork_layout = (LinearLayout) activity.findViewById(R.id.nonetwork_layout);
		}
		if(nodata_layout == null){
			nodata_layout = (LinearLayout) activity.findViewById(R.id.nodata_layout);
		}
	}
	
	public void initUI(View activity){
		if(loading_layout == null){
			loading_layout = (LinearLayout) activity.findViewById(R.id.loading_layout);
		}
		if(nonetwork_layout == null){
			nonetwork_layout = (LinearLayout) activity.findViewById(R.id.nonetwork_layout);
		}
		if(nodata_layout == null){
			nodata_layout = (LinearLayout) activity.findViewById(R.id.nodata_layout);
		}
	}
	
	/**
	 * Hides the content and shows only the loading layout.
	 */
	public void loading(){
		if(listView != null){
			listView.setVisibility(View.GONE);
		}
		if(loading_layout != null){
			loading_layout.setVisibility(View.VISIBLE);
		}
		if(nonetwork_layout != null){
			nonetwork_layout.setVisibility(View.GONE);
		}
		if(nodata_layout != null){
			nodata_layout.setVisibility(View.GONE);
		}
		start = LOADING;
	}
	
	public void nodata(){
		if(listView != null){
			listView.setVisibility(View.GONE);
		}
		if(loading_layout != null){
			loading_layout.setVisibility(View.GONE);
		}
		if(nonetwork_layout != null){
			nonetwork_layout.setVisibility(View.GONE);
		}
		if(nodata_layout != null){
			nodata_layout.setVisibility(View.VISIBLE);
		}
		start = NODATA;
	}
	
	public void nonetwork(){
		if(listView != null){
			listView.setVisibility(View.GONE);
		}
		if(loading_layout != null){
			loading_layout.setVisibility(View.GONE);
		}
		if(nonetwork_layout != null){
			nonetwork_layout.setVisibility(View.VISIBLE);
		}
		if(nodata_layout != null){
			nodata_layout.setVisibility(View.GONE);
		}
		start = NONETWORK;
	}
	
	/**
	 * The only state that shows the content view; every placeholder is hidden.
	 */
	public void hidde(){
		if(listView != null){
			listView.setVisibility(View.VISIBLE);
		}
		if(loading_layout != null){
			loading_layout.setVisibility(View.GONE);
		}
		if(nonetwork_layout != null){
			nonetwork_layout.setVisibility(View.GONE);
		}
		if(nodata_layout != null){
			nodata_layout.setVisibility(View.GONE);
		}
		start = HIDDE;
	}
	
	/**
	 * Dispatches one of the four constants; any other value does nothing and leaves start
	 * unchanged.
	 */
	public void setStatus(int status){
		switch (status) {
		case HIDDE:
			hidde();
			break;
		case LOADING:
			loading();
			break;
		case NODATA:
			nodata();
			break;
		case NONETWORK:
			nonetwork();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns -1 until a state method has run, otherwise one of the four constants.
	 */
	public int getStart() {
		return start;
	}
	
	
}
