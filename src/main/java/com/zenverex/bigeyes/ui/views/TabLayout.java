/*
 * Builds one equally weighted text tab per page of a ViewPager's adapter and keeps one selection
 * in step with the pager. A tab tap moves the pager, the pager's page-change listener calls
 * select, and select recolours the tabs and requests a redraw so dispatchDraw paints the underline
 * below the selected tab. The tab count is read once, so setupWithViewPager has to come after the
 * pager has its adapter.
 */
package com.zenverex.bigeyes.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs named by a ViewPager's page titles. Tapping a tab shows its page, and the tab of the
 * page shown is highlighted and underlined.
 */
public class TabLayout extends LinearLayout {

    private static final int COLOR_NORMAL = 0xFF8DA9B2;
    private static final int COLOR_SELECTED = 0xFF16B0CC;

    private ViewPager mViewPager;
    private int mSelected;
    private Paint mIndicatorPaint;
    private int mIndicatorHeight;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        // 2 dp in pixels; at density 3.0 this gives a 6 px underline.
        mIndicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
        mIndicatorPaint = new Paint();
        mIndicatorPaint.setColor(COLOR_SELECTED);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager without an adapter gives no tabs; select then stores the current item, which has
        // no child to underline.
        int count = adapter == null ? 0 : adapter.getCount();
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            // Copied to a final for the anonymous listener, so each tab moves the pager to its own
            // page.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad, pad, pad);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 splits the row evenly: three tabs on a 900 px row get 300
            // px each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Page changes made on the pager itself, such as swipes, drive the highlight through
        // select.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Sets the first highlight, since no page-change event fires for the page already shown.
        select(viewPager.getCurrentItem());
    }

    /**
     * Matches tabs by child index, which equals page index because setupWithViewPager adds one tab
     * per page in order.
     */
    private void select(int position) {
        mSelected = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
            tab.setSelected(i == position);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Skips an index past the tabs, as with no adapter. Drawn after the children, the
        // underline spans the tab's horizontal bounds across the bottom mIndicatorHeight px of
        // this view.
        if (mSelected < getChildCount()) {
            View tab = getChildAt(mSelected);
            canvas.drawRect(tab.getLeft(), getHeight() - mIndicatorHeight, tab.getRight(), getHeight(), mIndicatorPaint);
        }
    }
}
