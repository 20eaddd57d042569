package com.elvetor.ui.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 3D flip of a container around its vertical axis. Half-way, when the container is edge-on, the
 * two views swap their visibility, so the second half turns in the view that was hidden.
 */
public class FlipAnimator extends Animation {

    private static final long DURATION = 500;

    private final View toGone;
    private final View toAppear;
    private final float centerX;
    private final float centerY;
    private final float depthZ;
    private final boolean forward;
    private final Camera camera = new Camera();
    private boolean swapped;

    public FlipAnimator(View toGone, View toAppear, float centerX, float centerY, float depthZ, boolean forward) {
        this.toGone = toGone;
        this.toAppear = toAppear;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depthZ = depthZ;
        this.forward = forward;
        setDuration(DURATION);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = 180 * interpolatedTime;
        if (interpolatedTime >= 0.5f) {
            // The second half turns from -90 back to 0, so the new face is not mirrored.
            degrees -= 180;
            if (!swapped) {
                swapped = true;
                int visibility = toGone.getVisibility();
                toGone.setVisibility(toAppear.getVisibility());
                toAppear.setVisibility(visibility);
            }
        }
        if (!forward) {
            degrees = -degrees;
        }
        Matrix matrix = t.getMatrix();
        camera.save();
        // Pushed away most at the half-way point, so the edge does not come through the screen.
        camera.translate(0, 0, depthZ * (float) Math.sin(Math.PI * interpolatedTime));
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
