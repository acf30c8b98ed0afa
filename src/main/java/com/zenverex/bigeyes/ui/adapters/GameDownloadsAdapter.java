/*
 * CursorAdapter for the download task list. The constructor looks up the column indices once, and
 * getView reads each row from the constructor's cursor by moving it to the position. It fills in
 * the icon, name, size text, speed, progress bar and a status button label. Delete and action
 * clicks are passed to the abstract onDelete and onOperation with the list position, so subclasses
 * decide what they do. newView and bindView are stubs, because getView replaces the usual
 * CursorAdapter binding path.
 */
package com.zenverex.bigeyes.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.ui.views.DownloadStatsusButton;

public abstract class GameDownloadsAdapter extends CursorAdapter {

	private LayoutInflater layoutInflater;
	private Context mContext;
	private int mStatusColumnId;
	private int mTotalBytesColumnId;
	private int mCurrentBytesColumnId;
	private int mGameNameColumnId;
    private final int mSpeedId;
	private int mIconId;
	private Cursor mCursor;

	/**
	 * Every named column must exist in the cursor, because getColumnIndexOrThrow throws
	 * IllegalArgumentException for a missing one.
	 */
	public GameDownloadsAdapter(Context context, Cursor c) {
		super(context, c);
		layoutInflater = LayoutInflater.from(context);
		mContext = context;
		mCursor = c;
		mStatusColumnId = c.getColumnIndexOrThrow("status");
		mTotalBytesColumnId = c
				.getColumnIndexOrThrow("total_size");
		mCurrentBytesColumnId = c
				.getColumnIndexOrThrow("bytes_so_far");
		mGameNameColumnId=c.getColumnIndexOrThrow("gamename");
        mIconId=c.getColumnIndexOrThrow("icon");
        mSpeedId=c.getColumnIndexOrThrow("speed");
	}

	/**
	 * Speed is multiplied by 1024 before formatting, so the stored value is read as kilobytes per
	 * second: 300 shows as the formatted size of 307200 bytes followed by "/S".
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.item_tasks_list, null, false);
			holder = new ViewHolder();
			bindingHolder(convertView, holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 移动光标
		mCursor.moveToPosition(position);
        //设置图标
        String icon=mCursor.getString(mIconId);
        holder.icon.setImageURI(Uri.parse(icon));
		// 设置游戏名称
		String gameName = mCursor.getString(mGameNameColumnId);
		holder.task_name_tv.setText(gameName);
		// 总字节
		long total = mCursor.getLong(mTotalBytesColumnId);
		// 已下载多少字节
		long current = mCursor.getLong(mCurrentBytesColumnId);
		// 设置下载量
		holder.task_size_tv.setText(getSize(current, total));
		// 设置速度
		holder.task_status_tv.setText(Formatter.formatFileSize(mContext,mCursor.getLong(mSpeedId)*1024)+"/S");
		// 设置进度
		setSpeed(current, total, holder.task_pb);
        // The handlers receive the adapter position captured at bind time, not a row id, so they
        // assume the cursor has not changed since this row was drawn.
        holder.btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDelete(position);
            }
        });
		// 设置按钮
		int status = mCursor.getInt(mStatusColumnId);
		// The status code from the row becomes the button label through getStatusBtnStr.
		holder.task_action_btn.setText(getStatusBtnStr(status));
		holder.task_action_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOperation(position);
            }
        });
		return convertView;
	}

	/**
	 * 已下载大小/文件大小 例如：3.2M/12.4M
	 * 
	 * @param current
	 *            已下载多少
	 * @param total
	 *            总共
	 */
	public String getSize(long current, long total) {
        // Negative byte counts show as "0M". Spaces are removed from the formatted text, so a
        // result such as "3.2 MB" becomes "3.2MB", giving strings like "3.2MB/12.4MB".
        String sCurrent;
        if (current >=0) {
    		sCurrent = Formatter.formatFileSize(mContext, current).replace(" ", "");
        } else {
            sCurrent ="0M";
        }
        String sTotal;
        if (total >=0) {
            sTotal = Formatter.formatFileSize(mContext, total).replace(" ", "");
        } else {
            sTotal = "0M";
        }
		return sCurrent + "/" + sTotal;
	}

	/**
	 * 设置progress
	 */
	public void setSpeed(long current, long total, ProgressBar taskPb) {
        // Runs only for a non-negative current count and leaves the bar unchanged otherwise. The
        // percentage is truncated, so 3 of 12 bytes gives 25.
        if (current >=0) {
            float ff = (float) current / (float) total;
            taskPb.setMax(100);
            taskPb.setProgress((int) (ff * 100));
        }
    }

	/**
	 * Never used, because getView is overridden and does its own inflation.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}

	/**
	 * 获取Button的状态字符串
	 */
	private String getStatusBtnStr(int status) {
		String statusBtnStr;
		// Codes 11 to 18 each have a label. Any other code falls back to the same downloadable
		// label as 16.
		switch (status) {
		case 11:
			statusBtnStr = mContext.getString(R.string.download_queued);
			break;
		case 12:
			statusBtnStr = mContext.getString(R.string.download_running);
			break;
		case 13:
			statusBtnStr = mContext.getString(R.string.download_paused);
			break;
		case 14:
			statusBtnStr = mContext.getString(R.string.download_success);
			break;
		case 15:
			statusBtnStr = mContext.getString(R.string.download_error);
			break;
		case 16:
			statusBtnStr = mContext.getString(R.string.download_downloadable);
			break;
		case 17:
			statusBtnStr = mContext.getString(R.string.status_install);
			break;
		case 18:
			statusBtnStr = mContext.getString(R.string.status_installing);
			break;
		default:
			statusBtnStr = mContext.getString(R.string.download_downloadable);
			break;
		}
		return statusBtnStr;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

	}

	/**
	 * 绑定holder
	 */
	private void bindingHolder(View convertView, ViewHolder holder) {
		holder.icon=(SimpleDraweeView)convertView.findViewById(R.id.icon);
        holder.btnDel=convertView.findViewById(R.id.btnDel);
		holder.task_name_tv = (TextView) convertView
				.findViewById(R.id.task_name_tv);
		holder.task_size_tv = (TextView) convertView
				.findViewById(R.id.task_size_tv);
		holder.task_status_tv = (TextView) convertView
				.findViewById(R.id.task_status_tv);
		holder.task_pb = (ProgressBar) convertView.findViewById(R.id.task_pb);
		holder.task_action_btn = (DownloadStatsusButton) convertView
				.findViewById(R.id.task_action_btn);
		convertView.setTag(holder);
	}

	/**
	 * 删除点击
	 */
	public abstract void onDelete(int position);
	
	/**
	 * 操作点击
	 */
	public abstract void onOperation(int position);

	private static final class ViewHolder {
		public SimpleDraweeView icon;
        public View btnDel;
		public TextView task_name_tv;
		public TextView task_size_tv;
		public TextView task_status_tv;
		public ProgressBar task_pb;
		public DownloadStatsusButton task_action_btn;
	}
}
