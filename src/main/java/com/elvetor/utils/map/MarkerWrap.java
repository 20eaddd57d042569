/*
 * Wraps a map marker together with its starting LatLng and a pixel point. Setting the point also
 * moves the marker to the LatLng under that point and sets changed, so callers can tell which
 * markers were moved. basePosition keeps the original location after any number of moves.
 */
package com.elvetor.utils.map;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.clustering.ClusterItem;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.util.Projection;

public class MarkerWrap extends Circle implements ClusterItem {


    private final LatLng basePosition;

    private Marker marker;
    private boolean changed;

    public MarkerWrap(Projection projection, Marker marker) {
        super(projection, marker.getPosition());
        this.marker = marker;
        basePosition = marker.getPosition();
    }

    public boolean changed() {
        return changed;
    }

    @Override
    public void setPoint(PointF point) {
        super.setPoint(point);
        // getPosition projects the new pixel point back, so the marker receives the LatLng under
        // it.
        marker.setPoint(getPosition());
        changed = true;
    }

    public LatLng getBasePosition() {
        return basePosition;
    }

    public Marker getMarker() {
        return marker;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        MarkerWrap that = (MarkerWrap) o;

        // Besides Circle's position and point, two wraps must also hold equal markers to be equal.
        return marker.equals(that.marker);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + marker.hashCode();
        return result;
    }


}
