/*
 * Moves a crowded marker onto a free grid cell. spiderfy turns the circle's pixel point, projected
 * from the marker's base position, into a cell. It then searches ever larger squares around that
 * cell for the first unmarked one. It marks that cell in the shared MarkersGrid, so later circles
 * skip it, and moves the wrapped marker to the cell's center. The search position and bounds are
 * fields, shared between spiderfy and the search loop. The split flag is set from outside and
 * decides whether spiderfy runs.
 */
package com.elvetor.utils.map;

import com.mapbox.mapboxsdk.views.util.Projection;

class CenterCircle extends Circle {

    private final MarkersGrid grid;
    private int centerX;
    private int centerY;
    private int radius;
    private int x;
    private int y;
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;
    private MarkerWrap markerWrap;
    private boolean split;

    public CenterCircle(MarkersGrid grid, Projection projection, MarkerWrap markerWrap) {
        super(projection, markerWrap.getBasePosition());
        this.grid = grid;
        this.markerWrap = markerWrap;
    }

    public boolean split() {
        return split;
    }

    public void setSplit(boolean split) {
        this.split = split;
    }

    public void spiderfy() {
        // Radius starts at 1, so the first square searched is the 3x3 block around the center
        // cell, center included.
        centerX = grid.toCell(getPoint().x);
        centerY = grid.toCell(getPoint().y);
        radius = 1;
        calculateMinMaxValues();
        x = minX;
        y = minY;
        putAroundCircle();
    }

    // Moves the marker into the first free cell, searching squares of growing radius around the center
    private void putAroundCircle() {
        // Stops once the radius exceeds both grid dimensions. If every cell was marked, the marker
        // keeps its point.
        while (radius <= grid.getWidth() || radius <= grid.getHeight()) {
            // Each pass rescans the whole square, inner cells included. Those cells were already
            // found marked, so only the new outer ring can yield a free cell.
            while (x <= maxX) {
                while (y <= maxY) {
                    if (!grid.isMarked(x, y)) {
                        grid.mark(x, y);
                        markerWrap.setPoint(grid.getCellCenter(x, y));
                        y++;
                        return;
                    }
                    y++;
                }
                y = minY;
                x++;
            }
            radius++;
            calculateMinMaxValues();
            x = minX;
            y = minY;
        }
    }

    /**
     * Clamps the square to the grid. For example, center (0,5) with radius 1 on a 10-column grid
     * gives x 0..1 and y 4..6.
     */
    private void calculateMinMaxValues() {
        minX = Math.max(centerX - radius, 0);
        minY = Math.max(centerY - radius, 0);
        maxX = Math.min(centerX + radius, grid.getWidth() - 1);
        maxY = Math.min(centerY + radius, grid.getHeight() - 1);
    }

}
