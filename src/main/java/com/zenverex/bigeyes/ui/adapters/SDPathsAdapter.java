/*
 * Adapter for a list of storage paths that shows each path with a selection icon and its free and
 * total space. isDownloadPath chooses whether each path is compared with DldDataConfig's work path
 * or its game path. Space is read with StatFs every time a row is bound.
 */
package com.zenverex.bigeyes.ui.adapters;

import android.content.Context;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenverex.bigeyes.R;
import com.zenverex.sdk.utils.DldDataConfig;

import java.util.ArrayList;

public class SDPathsAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> sdcardPaths=new ArrayList<String>();
	private boolean isDownloadPath;
	/**
	 * The given list replaces the field's initial empty list and is held by reference. The Boolean
	 * is unboxed here, so passing null throws NullPointerException.
	 */
	public SDPathsAdapter(Context context,Boolean isDownloadPath,ArrayList<String> sdcardPaths) {
		this.isDownloadPath = isDownloadPath;
		mContext=context;
		this.sdcardPaths=sdcardPaths;
	}

	@Override
	public int getCount() {
		return sdcardPaths.size();
	}

	@Override
	public Object getItem(int position) {
		return sdcardPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {

		ViewHolder viewHolder=null;
		if (convertView==null) {
			viewHolder=new ViewHolder();
			convertView=View.inflate(mContext, R.layout.item_sdcardpaths, null);
			viewHolder.name=(TextView) convertView.findViewById(R.id.name);
			viewHolder.size=(TextView) convertView.findViewById(R.id.size);
			viewHolder.sdcard_choice_icon=(ImageView)convertView.findViewById(R.id.sdcard_choice_icon);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		if (isDownloadPath) {
			// A path counts as selected when it occurs anywhere in the configured path as a
			// substring. For example, "/storage/sdcard1" is marked when the work path is
			// "/storage/sdcard1/games".
			if (DldDataConfig.getWorkpath(mContext).indexOf(sdcardPaths.get(position))!=-1) {
				viewHolder.sdcard_choice_icon.setBackgroundResource(R.mipmap.sdpath_selected);
			}else {
				viewHolder.sdcard_choice_icon.setBackgroundResource(R.mipmap.sdpath_default);
			}
		} else {
			if (DldDataConfig.getGamepath(mContext).indexOf(sdcardPaths.get(position))!=-1) {
				viewHolder.sdcard_choice_icon.setBackgroundResource(R.mipmap.sdpath_selected);
			}else {
				viewHolder.sdcard_choice_icon.setBackgroundResource(R.mipmap.sdpath_default);
			}
		}
		// Sizes are block counts times block size: 1000 available blocks of 4096 bytes give
		// 4096000 bytes before formatting.
		StatFs statFs = new StatFs(sdcardPaths.get(position));
		long blockSize = statFs.getBlockSize();
		long blockNub = statFs.getBlockCount();
		long usableBlock = statFs.getAvailableBlocks();
		viewHolder.name.setText(sdcardPaths.get(position));
		// The label is the available-size string, free space, total-size string, then total space,
		// each formatted in short form.
		viewHolder.size.setText(mContext.getResources().getString(R.string.sdcard_available_size)+Formatter.formatShortFileSize(mContext, usableBlock*blockSize)
				+mContext.getResources().getString(R.string.sdcard_total_size)+
				Formatter.formatShortFileSize(mContext, blockNub*blockSize));
		return convertView;
	}

	class ViewHolder{
		TextView name;
		TextView size;
		ImageView sdcard_choice_icon;
	}
}
