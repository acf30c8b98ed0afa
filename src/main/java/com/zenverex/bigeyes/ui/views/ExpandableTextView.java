package com.zenverex.bigeyes.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenverex.bigeyes.R;

/**
 * Text that shows its first lines only, with a "More" toggle under it when it is longer; the
 * toggle opens the whole text and turns into "Less". Used for the game
 * description and the changelog of the game detail.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final int COLLAPSED_LINES = 4;

    private TextView mContent;
    private TextView mToggle;
    private boolean mCollapsed = true;
    /** Set when the text or the state changes; only then are the lines counted again. */
    private boolean mRelayout;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mContent = new TextView(context);
        mContent.setTextColor(0xFF8DA9B2);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mToggle = new TextView(context);
        mToggle.setTextColor(0xFF16B0CC);
        mToggle.setText(R.string.views_expand_more);
        mToggle.setVisibility(GONE);
        mToggle.setOnClickListener(this);
        addView(mToggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        mCollapsed = true;
        mToggle.setText(R.string.views_expand_more);
        mContent.setText(text);
        mRelayout = true;
        requestLayout();
    }

    @Override
    public void onClick(View v) {
        mCollapsed = !mCollapsed;
        mToggle.setText(mCollapsed ? R.string.views_expand_more : R.string.views_expand_less);
        mRelayout = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mRelayout) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        mRelayout = false;
        // Measure the whole text first to learn whether it needs the toggle at all.
        mContent.setMaxLines(Integer.MAX_VALUE);
        mToggle.setVisibility(GONE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mContent.getLineCount() <= COLLAPSED_LINES) return;
        mToggle.setVisibility(VISIBLE);
        if (mCollapsed) mContent.setMaxLines(COLLAPSED_LINES);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
