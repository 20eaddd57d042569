/*
 * Base for map items placed in pixels. The constructor projects a LatLng to a screen point, and
 * getPosition projects the current point back. Moving the point therefore changes the reported
 * position, while the stored position keeps the original LatLng. Equality and the hash use both
 * the original position and the current point.
 */
package com.elvetor.utils.map;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.views.util.Projection;

abstract class Circle {

    private PointF point;
    private LatLng position;
    private final Projection projection;

    public Circle(Projection projection, LatLng position) {
        this.position = position;
        point = projection.toPixels(position, null);
        this.projection = projection;
    }

    public LatLng getPosition() {
        return (LatLng) projection.fromPixels(point.x, point.y);
    }

    public PointF getPoint() {
        return point;
    }

    public void setPoint(PointF point) {
        this.point = point;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Circle circle = (Circle) o;

        // The point is mutable, so equality and the hash change after setPoint. A circle stored in
        // a hash-based collection must not be moved while it is there.
        return position.equals(circle.position) && point.equals(circle.point);
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + position.hashCode();
        result = 31 * result + point.hashCode();
        return result;
    }
}
