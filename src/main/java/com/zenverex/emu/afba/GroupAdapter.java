/*
 * Supplies one TextView row per string of the given list to an adapter view, using the list
 * position as the item id.
 */
package com.zenverex.emu.afba;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of GameListAct's filter popup (game_catagory): one text row (game_catagory_item) per group.
 */
public class GroupAdapter extends BaseAdapter {
	private final Context context;
	private final List<String> list;

	public GroupAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		// A recycled row is reused as given, and a row is inflated only when none is passed in;
		// attachToRoot is false because the parent view attaches the row itself.
		if (convertView == null) {
			text = (TextView) LayoutInflater.from(context).inflate(R.layout.game_catagory_item, parent, false);
		} else {
			text = (TextView) convertView;
		}
		text.setText(list.get(position));
		return text;
	}
}
