/*
 * Horizontally scrolling strip of image tiles, each with a caption, built from a list of IWantType
 * entries, with one tile highlighted as selected. Callers first pass the entries and listeners to
 * init. The tiles are then built in onLayout whenever the view's width changes, so their size
 * follows the width. refreshView copies changed names, colors and bitmaps onto the existing tiles
 * without rebuilding them. selectItem, selectNext and selectPrev move the highlight, which is a
 * background resource on the chosen image and is tracked by selectedItemIndex.
 */
package com.zenverex.emu.afba;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MyGallery extends HorizontalScrollView
{
	/**
	 * Width the tiles were last built for; it starts at 0, so the first layout with a real width
	 * triggers a build.
	 */
	private int mWidth;
	private Context mContext;
	private int itemWidth;
	private LayoutInflater mInflater;
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<TextView> textViews = new ArrayList<TextView>();
	/**
	 * Index of the highlighted image, or -1 when none is highlighted; each rebuild resets it.
	 */
	private int selectedItemIndex = -1;
	/**
	 * Number of tiles that share the visible width.
	 */
	private int displayNum = 4;
	private int defaultIndex = 0;
	private int adjust = -5;

	private View.OnClickListener itemClickListener;
	private View.OnLongClickListener longClickListener;
	private Handler handler;
	private List<IWantType> typeList;

	public MyGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
	}

	public MyGallery(Context context)
	{
		super(context);
		mContext = context;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// Rebuilding only when the width changes keeps ordinary relayouts cheap. init must have
		// run before the first layout with a non-zero width, because initImages reads typeList and
		// mInflater. Example: a width of 1280 with displayNum 4 gives an itemWidth of 320.
		if (mWidth != this.getWidth())
		{
			mWidth = this.getWidth();
			itemWidth = mWidth / displayNum;
			initImages();
		}
	}
	public void refreshView()
	{
		// Runs only after tiles exist. It indexes the views by typeList position, so typeList must
		// not have grown past the number of tiles last built.
		if(typeList!=null&&textViews!=null&&imageViews!=null&&imageViews.size()!=0&&textViews.size()!=0)
		{
			for (int i = 0; i < typeList.size(); i++)
			{
				IWantType iWantType = typeList.get(i);
				textViews.get(i).setText(iWantType.name);
				textViews.get(i).setTextColor(iWantType.color);
				imageViews.get(i).setImageBitmap(iWantType.bmp);
				imageViews.get(i).setScaleType(ImageView.ScaleType.FIT_XY);
			}
			requestLayout();
			invalidate();
		}
	}

	public void init(Context context,  List<IWantType> typeList,
			 View.OnClickListener itemClickListener,
			 View.OnLongClickListener longClickListener, int defaultIndex)
	{
		this.typeList=typeList;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.defaultIndex = defaultIndex;
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.itemClickListener = itemClickListener;
		this.longClickListener = longClickListener;
	}

	/**
	 * Each rebuild discards all child views and both view lists, so indexes taken from an earlier
	 * build no longer point at live views.
	 */
	private void initImages()
	{
		this.removeAllViews();
		imageViews.clear();
		textViews.clear();
		selectedItemIndex = -1;
		LinearLayout ll = new LinearLayout(mContext);
		ll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		for (int i = 0; i < typeList.size(); i++)
		{
			final IWantType iWantType = typeList.get(i);
			FrameLayout llitem = (FrameLayout) mInflater.inflate(
					R.layout.mygallery_item, null);
			// Tiles keep a 16:9 shape: with an itemWidth of 320 the height is 320 * 9 / 16 = 180.
			llitem.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemWidth
					* 9 / 16));
			ImageView image = (ImageView) llitem.findViewById(R.id.image);
			// The tag carries the position, so the shared click listeners can tell which tile was
			// pressed.
			image.setTag(i);
			image.setOnClickListener(itemClickListener);
			image.setOnLongClickListener(longClickListener);
			TextView textView = (TextView) llitem.findViewById(R.id.text);
			textView.setText(iWantType.name);
			textView.setTextColor(iWantType.color);
			image.setImageBitmap(iWantType.bmp);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			ll.addView(llitem);
			imageViews.add(image);
			textViews.add(textView);
			// Moving the highlight on each pass leaves it on the last tile until the call after
			// the loop moves it to defaultIndex.
			selectItem(i);
		}
		this.addView(ll);
		selectItem(defaultIndex);
	}

	public ImageView getItemView(int postion)
	{
		return imageViews.get(postion);
	}

	public void selectItem(Integer position)
	{
		// Reselecting the current index does nothing; otherwise the old highlight is cleared
		// before the new one is set.
		if (position.intValue()!=selectedItemIndex)
		{
			if (selectedItemIndex != -1)
			{
				imageViews.get(selectedItemIndex).setBackgroundResource(0);
			}
			imageViews.get(position).setBackgroundResource(R.drawable.select_effect);
			selectedItemIndex = position;
		}
	}

	public int selectNext()
	{
		// Stops at the last tile. Either way it returns the index selected afterwards, which is
		// unchanged at the end of the strip.
		if(selectedItemIndex+1<imageViews.size())
		{
			selectItem(selectedItemIndex+1);
		}
		return selectedItemIndex;
	}
	public int selectPrev()
	{
		if(selectedItemIndex>0)
		{
			selectItem(selectedItemIndex-1);
		}
		return selectedItemIndex;
	}

	/**
	 * Grows the view from normal size to scale around its center, and fill-after keeps it
	 * enlarged; scaleIn shrinks it back without holding the end state.
	 */
	private Animation scaleOut(long time)
	{
		Animation animation = new ScaleAnimation(1.0f, scale, 1.0f, scale,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(time);
		animation.setFillAfter(true);
		return animation;
	}
	private int inoutTime = 200;
	private float scale=1.2f;
	private Animation scaleIn(long time)
	{
		Animation animation = new ScaleAnimation(scale, 1.0f, scale,
				1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(time);
		return animation;
	}
}
