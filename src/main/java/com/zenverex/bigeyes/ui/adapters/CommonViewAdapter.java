/*
 * Base list adapter that inflates one item layout, reuses row views, and hands each row to the
 * subclass together with a holder that caches view lookups by id. The list of items is kept as
 * given and changed in place by the mutators. Methods without a suffix call notifyDataSetChanged.
 * The WithoutRefresh and WithNoRefresh variants leave the list view stale until the caller
 * notifies it.
 */
package com.zenverex.bigeyes.ui.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one item layout: subclasses name the layout and bind each item through a
 * ViewHolder that caches the views they look up.
 */
public abstract class CommonViewAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> data;

    public CommonViewAdapter(Context context, List<T> data) {
        this.context = context;
        // A null list is replaced with an empty ArrayList, so no later method meets a null list. A
        // non-null list is kept by reference, so the caller's list and the adapter's list are the
        // same object.
        if (data == null) {
            data = new ArrayList<>();
        }
        this.data = data;
    }

    /**
     * Layout inflated once for each new row view in getView.
     */
    public abstract int getItemResource();

    public abstract View getItemView(int position, View convertView, ViewHolder holder, T item);

    public void addAll(List<T> data) {
        this.data.addAll(data);
        this.notifyDataSetChanged();
    }

    public void add(int index, T data) {
        this.data.add(index, data);
        this.notifyDataSetChanged();
    }

    /**
     * Removes only the first element equal to t.
     */
    public void remove(T t) {
        data.remove(t);
        this.notifyDataSetChanged();
    }

    /**
     * The list view is not notified; call notifyDataSetChanged after a batch of these.
     */
    public void removeWithoutRefresh(int index) {
        data.remove(index);
    }

    public void removeWithoutRefresh(T t) {
        data.remove(t);
    }

    public void removeAllWithoutRefresh() {
        data.clear();
    }

    public boolean contains(T data) {
        return this.data.contains(data);
    }

    public void clear() {
        data.clear();
        this.notifyDataSetChanged();
    }

    public void clearWithNoRefresh() {
        data.clear();
    }

    /**
     * Returns the backing list itself.
     */
    public List<T> getAll() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes when items are inserted or removed
        // before it.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and tagged with its holder only when there is no view to recycle;
        // a recycled view brings its holder back through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getItemResource(), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        return getItemView(position, convertView, holder, data.get(position));
    }

    /**
     * Caches each findViewById result by id, so a recycled row looks each id up once.
     */
    public class ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();
        private final View convertView;

        public ViewHolder(View convertView) {
            this.convertView = convertView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = convertView.findViewById(id);
                views.put(id, view);
            }
            // The cast is unchecked, so asking for the wrong view type throws ClassCastException
            // at the caller's assignment.
            return (V) view;
        }
    }
}
