/*
 * Grid adapter that shows one thumbnail and title for each path in mPathList, plus a check mark in
 * mode 1. getView recycles item views through MyGridViewHolder and loads each thumbnail on the
 * calling thread through getBitmapFromUrl. That method first looks in the static
 * GameDetail.gridviewBitmapCaches map, which is shared with GameDetail. In mode 1 the image path
 * is built from the rom and entry names and every shown bitmap is stored in that cache; in other
 * modes the path is the entry plus ".png". The nested task and placeholder drawable pair a
 * background load with its target ImageView, so a late result reaches only the view still waiting
 * for it.
 */
package com.zenverex.emu.afba;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenverex.emu.common.BitmapUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class MyGridViewAdapter extends BaseAdapter
{
	private GameDetail mContext = null;
	private LayoutInflater mLayoutInflater = null;
	private List<String> mPathList = null;
	/**
	 * Size every thumbnail is reduced to through BitmapUtilities.
	 */
	private final int width = 192;
	private final int height = 112;
	/**
	 * Titles and check flags use the same positions as mPathList, so each array must be at least
	 * as long as the list.
	 */
	String[] strTitles;
	boolean[] bChecks;
	int iMode;

	public MyGridViewAdapter(GameDetail context, List<String> list,
			String[] titles, boolean[] checks, int mode)
	{
		mContext = context;
		mPathList = list;
		strTitles = titles;
		bChecks = checks;
		iMode = mode;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return mPathList.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		MyGridViewHolder viewHolder = null;
		// A fresh view gets its holder stored as its tag, and a recycled view reuses that holder.
		// Every field shown must therefore be reset below for each position.
		if (convertView == null)
		{
			viewHolder = new MyGridViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_grid_check,
					null);
			viewHolder.imageview_thumbnail = (ImageView) convertView
					.findViewById(R.id.item_image);
			viewHolder.textview_title = (TextView) convertView
					.findViewById(R.id.item_text);
			viewHolder.textview_check = (TextView) convertView
					.findViewById(R.id.item_check);

			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (MyGridViewHolder) convertView.getTag();
		}

		String url = mPathList.get(position);
		Bitmap bmp=getBitmapFromUrl(url, position);
		viewHolder.imageview_thumbnail.setImageBitmap(bmp);
		if(iMode==1)
			GameDetail.gridviewBitmapCaches.put(url, bmp);
		
		viewHolder.textview_title.setText(strTitles[position]);
		// The check mark is the left compound drawable taken from the owning GameDetail. Clearing
		// it matters because a recycled view may still show the mark of another position.
		if (iMode == 1)
		{
			if (bChecks[position])
				viewHolder.textview_check
						.setCompoundDrawablesWithIntrinsicBounds(
								mContext.drawableCheck, null, null, null);
			else
				viewHolder.textview_check
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								null, null);

		}
		return convertView;
	}

	private Bitmap getBitmapFromUrl(String url, int pos)
	{
		Bitmap bitmap = null;
		// A cache hit skips both the file read and the scaling.
		bitmap = GameDetail.gridviewBitmapCaches.get(url);
		if(bitmap != null)
		{
			System.out.println(url);
		}
		else
		{
			String s;
			if (iMode == 1)
			{
				// Mode 1 looks under IPS_PATH, in a folder named by AppConfig.getNameNoExt for the
				// rom path, for that method's result for the entry with ".png" added.
				String romName = AppConfig.getNameNoExt(mContext.romPath);
	
				String ipsName = AppConfig.getNameNoExt(url);
				s = AppConfig.IPS_PATH + romName + "/" + ipsName + ".png";
			} else
			{
				s = url + ".png";
			}
		
			File file = new File(s);
			// A missing image falls back to the bundled no_pic resource. A read error leaves
			// bitmap null before scaling.
			if (file.exists())
			{
				try
				{
					FileInputStream mReadFS = new FileInputStream(s);
					bitmap = BitmapFactory.decodeFileDescriptor(mReadFS.getFD());
					mReadFS.close();
				} catch (FileNotFoundException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			} else
			{
				bitmap = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.no_pic);
			}
			bitmap = BitmapUtilities.getBitmapThumbnail(bitmap, width, height);
		}
		return bitmap;
	}

	/**
	 * Returns true when the view has no pending task, or when its task loads a different url, in
	 * which case that task is cancelled. Returns false when the same url is already loading, so
	 * the caller need not start another load.
	 */
	private boolean cancelPotentialLoad(String url, ImageView imageview)
	{
		boolean is_cancel = true;
		AsyncLoadImageTask loadImageTask = getAsyncLoadImageTask(imageview);
		if (loadImageTask != null)
		{
			String bitmapUrl = loadImageTask.url;
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url)))
			{
				// isDone()为false表示任务尚未完成 返回true表示取消成功
				// isCancel()为false表示任务未完成前被取消 如果任务完成再cancel()无意义
				loadImageTask.cancel(true);
			} else
			{
				is_cancel = false;
			}
		}
		return is_cancel;
	}

	/**
	 * A view waiting on a load shows a LoadedDrawable; any other drawable, or a null view, means
	 * no task is pending.
	 */
	private AsyncLoadImageTask getAsyncLoadImageTask(ImageView imageview)
	{
		if (imageview != null)
		{
			Drawable drawable = imageview.getDrawable();
			if (drawable instanceof LoadedDrawable)
			{
				LoadedDrawable loadedDrawable = (LoadedDrawable) drawable;
				return loadedDrawable.getLoadImageTask();
			}
		}
		return null;
	}

	/**
	 * 加载中间图片，显示加载图片 后面加载到的图片会替换掉加载
	 *
	 */
	public static class LoadedDrawable extends ColorDrawable
	{
		/**
		 * Held weakly so the placeholder does not keep a finished or abandoned task alive.
		 */
		private final WeakReference<AsyncLoadImageTask> loadImageTaskReference;

		public LoadedDrawable(AsyncLoadImageTask loadImageTask)
		{
			super(Color.TRANSPARENT);
			this.loadImageTaskReference = new WeakReference<AsyncLoadImageTask>(
					loadImageTask);
		}

		public AsyncLoadImageTask getLoadImageTask()
		{
			return loadImageTaskReference.get();
		}
	}

	private class AsyncLoadImageTask extends AsyncTask<Integer, Void, Bitmap>
	{
		/**
		 * Held weakly so a pending load does not keep a discarded view alive.
		 */
		private final WeakReference<ImageView> imageViewReference;
		private String url = null;

		public AsyncLoadImageTask(ImageView imageview)
		{
			this.imageViewReference = new WeakReference<ImageView>(imageview);
		}

		@Override
		protected Bitmap doInBackground(Integer... params)
		{
			// params[0] is the position in mPathList, and the result is cached under that path for
			// later getView calls.
			url = mPathList.get(params[0]);
			Bitmap bitmap = getBitmapFromUrl(url, params[0]);
			GameDetail.gridviewBitmapCaches.put(mPathList.get(params[0]), bitmap);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap resultBitmap)
		{
			// A cancelled task still reaches this point, but its result is dropped.
			if (isCancelled())
			{
				resultBitmap = null;
			}
			if (imageViewReference != null)
			{
				ImageView imageview = imageViewReference.get();
				AsyncLoadImageTask loadImageTask = getAsyncLoadImageTask(imageview);
				// Sets the bitmap only if the view still holds this task's placeholder. A recycled
				// view now bound to another task, or a collected view that yields null, is left
				// alone.
				if (this == loadImageTask)
				{
					imageview.setImageBitmap(resultBitmap);
					imageview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}
			}
			super.onPostExecute(resultBitmap);
		}

	}

}
