/*
 * Slides the layout's first child in and out vertically. On attach or resize, the child is parked
 * one layout height above (down direction) or below (up direction), and show animates its y to 0
 * while hide animates it back. One flag drops calls while an animation runs, and the other records
 * the shown state only once an animation ends. consumesEvent reports whether a touch lies inside
 * the layout's on-screen bounds.
 */
package com.elvetor.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.elvetor.R;

public class BarAnimator extends FrameLayout {

    public static final int DIRECTION_DOWN = 0;
    public static final int DIRECTION_UP = 1;

    private boolean visible;
    private boolean inProgress;
    private int animDirection;
    private View wrappedView;

    public BarAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BarAnimator, 0, 0);
        // The direction comes from the barDirection XML attribute and defaults to DIRECTION_DOWN.
        animDirection = a.getInteger(R.styleable.BarAnimator_barDirection, DIRECTION_DOWN);
        a.recycle();
    }

    /**
     * hide uses the new direction at once, but the resting position moves only at the next attach
     * or size change.
     */
    public void setAnimDirection(int animDirection) {
        this.animDirection = animDirection;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setup();
    }

    private void setup() {
        if (wrappedView != null) {
            wrappedView.setY(getInitialY());
        }
    }

    /**
     * For a 120-pixel-tall layout this gives -120 for DIRECTION_DOWN and 120 for any other value.
     */
    private int getInitialY() {
        int height = getHeight();
        if (animDirection == DIRECTION_DOWN) {
            height = -height;
        }
        return height;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the first child is animated, and show and hide dereference it, so they must not run
        // before attach.
        wrappedView = getChildAt(0);
        setup();
    }

    public void show() {
        // A call made while an animation is running is dropped, not queued.
        if (!inProgress && !visible) {
            inProgress = true;
            wrappedView.animate().y(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    inProgress = false;
                    visible = true;
                }
            }).start();
        }
    }

    public void hide() {
        if (!inProgress && visible) {
            inProgress = true;
            wrappedView.animate().y(getInitialY()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    visible = false;
                    inProgress = false;
                }
            }).start();
        }
    }

    public boolean consumesEvent(MotionEvent event) {
        // The rectangle is in screen coordinates, so the event's x and y need to be on that same
        // basis for the test to hold.
        return getMyRect().contains(event.getX(), event.getY());
    }

    private RectF getMyRect() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        float x = location[0];
        float y = location[1];
        return new RectF(x, y, x + getWidth(), y + getHeight());
    }
}
