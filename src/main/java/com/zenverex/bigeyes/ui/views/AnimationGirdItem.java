/*
 * Relative layout that plays a press animation on touch down and a release animation on up, cancel
 * or outside, and delivers clicks itself from onTouchEvent. The click listener is kept in a field
 * rather than handed to the View, so the platform's own click handling never calls it. The click
 * flag links a down to its matching up.
 */
package com.zenverex.bigeyes.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.zenverex.bigeyes.R;

public class AnimationGirdItem extends RelativeLayout {

    /**
     * Set on ACTION_DOWN and cleared by up, cancel and outside, so a click needs a down before its
     * up.
     */
    boolean click = false;
    View.OnClickListener clickListener;
    private Animation downAnimation;
    private Animation upAnimation;

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    public AnimationGirdItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        downAnimation = AnimationUtils.loadAnimation(context, R.anim.backgroundanimdown);
        upAnimation = AnimationUtils.loadAnimation(context, R.anim.backgroundanimup);
    }

    public AnimationGirdItem(Context context) {
        this(context, null);
    }

    public AnimationGirdItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Returns true for every action so this view keeps receiving the whole gesture; moves are not
     * tracked, so lifting the finger anywhere after a down still counts as a click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                click = true;
                startAnimation(downAnimation);
                break;
            case MotionEvent.ACTION_UP:
                if (click && clickListener != null) {
                    clickListener.onClick(this);
                }
                click = false;
                startAnimation(upAnimation);
                break;
            // A cancel, such as a parent taking over the gesture, restores the look without
            // clicking.
            case MotionEvent.ACTION_CANCEL:
                click = false;
                startAnimation(upAnimation);
                break;
            case MotionEvent.ACTION_OUTSIDE:
                click = false;
                startAnimation(upAnimation);
                break;

        }

        return true;
    }
}
