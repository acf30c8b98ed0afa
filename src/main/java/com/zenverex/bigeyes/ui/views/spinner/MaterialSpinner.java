/*
 * Lets the user pick one item from a list. setItems copies the items, selects index 0 and shows
 * its text. A click runs showList, which builds a fresh ListView in a focusable PopupWindow below
 * the view. A pick there updates mSelectedIndex and the text, dismisses the popup, then calls the
 * listener if one is set. mPopupWindow is replaced on each open.
 */
package com.zenverex.bigeyes.ui.views.spinner;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenverex.bigeyes.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down choice shown as a text with an arrow. It shows the chosen item (the first one after
 * setItems); a tap opens the list of items under it, and picking one shows it and tells the
 * OnItemSelectedListener.
 */
public class MaterialSpinner extends TextView {

    /**
     * Gets the spinner, the picked position, the adapter's row id and the picked item itself.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(MaterialSpinner view, int position, long id, Object item);
    }

    /**
     * Never null: it starts empty, so a click before setItems opens nothing.
     */
    private List<Object> mItems = new ArrayList<>();
    private int mSelectedIndex;
    private OnItemSelectedListener mOnItemSelectedListener;
    private PopupWindow mPopupWindow;

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.views_spinner_arrow, 0);
        setCompoundDrawablePadding(pad);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });
    }

    public <T> void setItems(List<T> items) {
        // Copied so that adding or removing items in the caller's list later does not change the
        // items shown.
        mItems = new ArrayList<Object>(items);
        mSelectedIndex = 0;
        // An empty list shows no text; otherwise the first item's String.valueOf, the same text
        // ArrayAdapter shows for that row.
        setText(mItems.isEmpty() ? "" : String.valueOf(mItems.get(0)));
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    /** Takes the arrow away, for a choice with nothing else to pick. */
    public void setCompoundDrawablesWithIntrinsicBoundsNull() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    private void showList() {
        // An empty list opens no popup.
        if (mItems.isEmpty()) return;
        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<Object>(getContext(), android.R.layout.simple_list_item_1, mItems));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectedIndex = position;
                setText(String.valueOf(mItems.get(position)));
                mPopupWindow.dismiss();
                if (mOnItemSelectedListener != null) {
                    // Gets the item from mItems at the clicked position, so the listener receives
                    // the object itself, not its text.
                    mOnItemSelectedListener.onItemSelected(MaterialSpinner.this, position, id, mItems.get(position));
                }
            }
        });
        listView.setItemChecked(mSelectedIndex, true);
        // Matches the spinner's width once it is laid out; before that getWidth is 0 and the popup
        // sizes to its content. The last argument makes it focusable, so it takes input while
        // open.
        mPopupWindow = new PopupWindow(listView, getWidth() > 0 ? getWidth() : android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xFF1E3A4C));
        mPopupWindow.setOutsideTouchable(true);
        // Anchored below this view.
        mPopupWindow.showAsDropDown(this);
    }
}
