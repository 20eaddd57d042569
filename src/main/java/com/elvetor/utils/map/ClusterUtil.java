/*
 * Spreads out markers that overlap on screen. split wraps every marker and marks the cell of each
 * on-screen marker on a grid sized to the map view. It then flags on-screen markers lying closer
 * than one cell to another marker. Markers that are not flagged keep their place and also claim
 * the neighbouring cells they overlap. Flagged markers, taken nearest the top-left corner first,
 * each move to the nearest free cell. The grid and projection are set up for a single split call,
 * and the result list is handed back and then cleared from the field.
 */
package com.elvetor.utils.map;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;
import com.mapbox.mapboxsdk.views.util.Projection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ClusterUtil {

    private final int cellSize;

    private MarkersGrid grid;
    private Projection projection;

    /**
     * Working list for the current split call; it is null between calls.
     */
    List<MarkerWrap> result;

    public ClusterUtil(int cellSize) {
        this.cellSize = cellSize;
    }

    public List<MarkerWrap> split(MapView mapView, List<Marker> markerList) {
        result = new ArrayList<>();
        // An empty marker list skips building the grid and returns an empty list.
        if (markerList.size() > 0) {
            grid = new MarkersGrid(mapView.getMeasuredWidth(), mapView.getMeasuredHeight(), cellSize);
            projection = mapView.getProjection();
            spiderfy(markerList);
            // Clears the cells; each call builds a new grid anyway.
            grid.clear();
            projection = null;
        }
        List<MarkerWrap> splited = result;
        result = null;
        return splited;
    }

    private void spiderfy(List<Marker> markerList) {

        for (Marker marker : markerList) {
            MarkerWrap markerWrap = new MarkerWrap(projection, marker);
            result.add(markerWrap);
            // Markers projected outside the view stay in the result, unmoved, and never occupy a
            // cell.
            if (grid.inBounds(markerWrap)) {
                grid.mark(markerWrap);
            }
        }

        // Every on-screen marker's cell is marked before any circle searches, so a crowded marker
        // never lands back in its own starting cell.
        List<CenterCircle> centerCircleList = getCenterCircles();

        for (CenterCircle centerCircle : centerCircleList) {
            if (centerCircle.split()) {
                centerCircle.spiderfy();
            }
        }

    }

    private List<CenterCircle> getCenterCircles() {

        List<CenterCircle> centerCircleList = new ArrayList<>();

        for (MarkerWrap markerWrap : result) {
            if (grid.inBounds(markerWrap)) {
                // The circle is projected from the marker's base position, not from any point it
                // was moved to earlier.
                CenterCircle centerCircle = new CenterCircle(grid, projection, markerWrap);
                centerCircleList.add(centerCircle);
            }
        }

        int count = centerCircleList.size();

        double distance;

        // Compares each pair once, and any pair closer than one cell flags both. For example, with
        // 40 px cells, points 30 px apart split, while points 40 px apart do not. The work grows
        // with the square of the number of on-screen markers.
        for (int i = 0; i < count; i++) {
            for (int j = i + 1; j < count; j++) {
                distance = MathUtil.getPointsDistance(centerCircleList.get(i).getPoint(),
                        centerCircleList.get(j).getPoint());
                if (distance < grid.getCellSize()) {
                    centerCircleList.get(i).setSplit(true);
                    centerCircleList.get(j).setSplit(true);
                }
            }
        }

        // Uncrowded circles reserve their cell and the neighbours they overlap before any crowded
        // circle searches, so moved markers avoid them.
        for (Iterator<CenterCircle> iterator = centerCircleList.iterator(); iterator.hasNext(); ) {
            CenterCircle cc = iterator.next();
            if (!cc.split()) {
                grid.markIntersected(cc);
                iterator.remove();
            }
        }
        Collections.sort(centerCircleList, new Comparator<CenterCircle>() {
            @Override
            public int compare(CenterCircle lhs, CenterCircle rhs) {
                // Circles nearest the top-left corner pick cells first.
                return Double.compare(MathUtil.getPointsDistance(new PointF(0, 0), lhs.getPoint()),
                        MathUtil.getPointsDistance(new PointF(0, 0), rhs.getPoint()));
            }
        });
        return centerCircleList;
    }

}
