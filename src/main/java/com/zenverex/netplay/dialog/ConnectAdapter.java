/*
 * Adapts an array of ConnectItem to a list, showing each display name in a room_item row;
 * setConnectItems swaps the array and makes the list redraw.
 */
package com.zenverex.netplay.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenverex.netplay.R;
import com.zenverex.netplay.connection.ConnectItem;

public class ConnectAdapter extends BaseAdapter{


	private Context context;
	private ConnectItem[] connectItems;
	public ConnectAdapter(Context context,ConnectItem[] connectItems){
		this.context= context;
		this.connectItems = connectItems;
	}
	
	public void setConnectItems(ConnectItem[] connectItems){
		this.connectItems = connectItems;
		this.notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder vh;
		// Recycled rows reuse the TextView cached in their tag instead of inflating and searching
		// again.
		if(v==null){
			vh=new ViewHolder();
			v=View.inflate(context,R.layout.room_item,null);
			vh.txt=(TextView)v.findViewById(R.id.room_name);
			v.setTag(vh);
		}else{
			vh=(ViewHolder)v.getTag();
		}
		vh.txt.setText(connectItems[position].getDisplayName());
		
		return v;
	}
	
	class ViewHolder{
		TextView txt;
	}
	
	@Override
	public int getCount() {
		return connectItems.length;
	}
	
	@Override
	public ConnectItem getItem(int position) {
		return connectItems[position];
	}
	
	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id refers to another item after the array is replaced.
		return position;
	}
}
