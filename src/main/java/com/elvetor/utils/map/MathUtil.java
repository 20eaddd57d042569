package com.elvetor.utils.map;

import android.graphics.PointF;

public final class MathUtil {

    private MathUtil() {
    }

    /**
     * Straight-line distance between two screen points, in pixels.
     */
    public static double getPointsDistance(PointF a, PointF b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }
}
