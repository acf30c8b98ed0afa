/*
 * Generic RecyclerView adapter that builds each item's ViewHolder by reflection from a layout id
 * and a ViewHolder class, then hands binding to the subclass through onBindingViewHolder with the
 * holder cast to VH. The item count is the size of the list given to the constructor, which is
 * held by reference, so later changes to that list show up here.
 */
package com.zenverex.bigeyes.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 通用RecyclerView适配器
 * @param <T> 数据类型
 * @param <VH> ViewHolder
 */
public abstract class CommonRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<T> datas;
	Class<VH> viewHolderClass;
	private int layout;
	private Context context;
	
	public CommonRecyclerViewAdapter(Context context, List<T> datas, int layout, Class clazz) {
		this.datas = datas;
		this.context = context;
		this.layout = layout;
		this.viewHolderClass = clazz;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast is unchecked, so it relies on every holder here having come from
		// onCreateViewHolder, which builds only instances of viewHolderClass.
		onBindingViewHolder((VH) holder, position);
	}

	@Override
	public VH onCreateViewHolder(ViewGroup parent, int viewType) {
		VH viewHolder = null;
	    View itemview;
		try {
			// Inflated against the parent for its layout params, but not attached here;
			// RecyclerView attaches it itself.
			itemview = LayoutInflater.from(context).inflate(layout, parent, false);
			// The ViewHolder class needs a public constructor taking a single View, since
			// getConstructor finds only public ones. Any reflection or inflation failure is
			// rethrown unchecked and names the class.
			viewHolder = viewHolderClass.getConstructor(View.class).newInstance(itemview);
	    } catch (Exception e) {
	    	throw new RuntimeException("Cannot create view holder " + viewHolderClass, e);
	    }
		return viewHolder;
	}
	
	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public int getItemCount() {
		return datas.size();
	}
	
	public abstract void onBindingViewHolder(VH holder, int position);
	
}
