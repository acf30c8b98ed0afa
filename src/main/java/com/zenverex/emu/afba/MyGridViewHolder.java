package com.zenverex.emu.afba;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one MyGridViewAdapter cell (item_grid_check).
 */
public class MyGridViewHolder {
	public ImageView imageview_thumbnail;
	public TextView textview_title;
	public TextView textview_check;
}
