/*
 * Starts a FlipAnimator on the container itself to swap one child view for another, passing the
 * caller's listener and direction through.
 */
package com.elvetor.ui.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.elvetor.R;

public class RotateAnimator {

    private final ViewGroup container;
    private final int depthZ;

    public RotateAnimator(ViewGroup container) {
        this.container = container;
        depthZ = container.getResources().getDimensionPixelSize(R.dimen.rotate_depth_z);
    }

    public void animate(View toAppear, View toGone, Animation.AnimationListener listener, boolean forward) {
        // All three position arguments come from the container's current size. A 1080-pixel-wide
        // container with depthZ of 200 passes 540, half the height, and 740.
        FlipAnimator anim = new FlipAnimator(toGone, toAppear, container.getWidth() / 2, container.getHeight() / 2, container.getWidth() / 2 + depthZ, forward);
        anim.setAnimationListener(listener);
        container.startAnimation(anim);
    }
}
