/*
 * Occupancy grid over the view, made of square pixel cells, where each cell turns true once
 * something claims it. Circles map to cells by dividing their pixel coordinates by the cell size.
 * markIntersected also claims the neighbours a circle overlaps. getWidth and getHeight return cell
 * counts, not pixels.
 */
package com.elvetor.utils.map;

import android.graphics.PointF;

import java.util.Arrays;

class MarkersGrid {

    private float error;
    private boolean[][] grid;
    private int width;
    private int cellSize;
    private int height;

    public MarkersGrid(int width, int height, int cellSize) {
        this.width = width;
        this.height = height;
        this.cellSize = cellSize;
        // Integer division drops the remainder. A view 1080 px wide with 100 px cells gives 10
        // columns, and points in the last 80 px fail inBounds. getHeight reads grid[0], so there
        // must be at least one column.
        grid = new boolean[width / cellSize][height / cellSize];
        // Tolerance for the neighbour checks in markIntersected: 0.5% of a cell, for example 0.2
        // px for 40 px cells.
        error = this.cellSize * 0.005f;
        clear();
    }

    public int getCellSize() {
        return cellSize;
    }

    public int getWidth() {
        return grid.length;
    }

    public int getHeight() {
        return grid[0].length;
    }

    public void clear() {
        for (int x = 0; x < grid.length; x++) {
            Arrays.fill(grid[x], false);
        }
    }

    /**
     * No bounds check; x must be in 0..getWidth()-1 and y in 0..getHeight()-1.
     */
    public boolean isMarked(int x, int y) {
        return grid[x][y];
    }

    public boolean isMarked(Circle circle) {
        return grid[toCell(circle.getPoint().x)][toCell(circle.getPoint().y)];
    }

    public void mark(int x, int y) {
        grid[x][y] = true;
    }

    public void mark(Circle circle) {
        grid[toCell(circle.getPoint().x)][toCell(circle.getPoint().y)] = true;
    }

    public boolean inBounds(Circle circle) {
        int x = toCell(circle.getPoint().x);
        int y = toCell(circle.getPoint().y);
        return x >= 0 && x < grid.length && y >= 0 && y < grid[0].length;
    }

    /**
     * The cast truncates toward zero, so coordinates just below 0 also map to cell 0. For example,
     * -10 with 40 px cells gives 0, which inBounds accepts.
     */
    public int toCell(float coordinate) {
        return (int) (coordinate / cellSize);
    }

    /**
     * Uses integer math. With 40 px cells, cell (2,3) has its center at (100,140), and an odd cell
     * size rounds the half down.
     */
    public PointF getCellCenter(int x, int y) {
        return new PointF((cellSize * x + cellSize / 2),
                (cellSize * y + cellSize / 2));
    }

    // Marks the circle's cell and the neighbouring cells it overlaps
    public void markIntersected(CenterCircle centerCircle) {
        PointF center = centerCircle.getPoint();
        int x = toCell(center.x);
        int y = toCell(center.y);
        PointF cellCenter = getCellCenter(x, y);
        mark(x, y);
        float dx = center.x - cellCenter.x;
        float dy = center.y - cellCenter.y;
        // A centre left of its cell's centre, or within the tolerance of it, also claims the left
        // neighbour. The next checks do the same upward, rightward and downward, so a centre on its
        // cell's centre claims all four.
        if (dx < error && x > 0) {
            mark(x - 1, y);
        }
        if (dy < error && y > 0) {
            mark(x, y - 1);
        }
        if (dx > -error && x < getWidth() - 1) {
            mark(x + 1, y);
        }
        if (dy > -error && y < getHeight() - 1) {
            mark(x, y + 1);
        }
        // A diagonal neighbour is claimed only when its center lies within one cell size of the
        // circle's center.
        markIfNeeded(center, x - 1, y - 1);
        markIfNeeded(center, x - 1, y + 1);
        markIfNeeded(center, x + 1, y - 1);
        markIfNeeded(center, x + 1, y + 1);
    }

    private void markIfNeeded(PointF center, int x, int y) {
        // The strict bounds exclude the outer row and column on every side, so diagonal cells on
        // the grid's edge are never marked here.
        if (x > 0 && y > 0 && x < getWidth() - 1 && y < getHeight() - 1) {
            PointF targetCellCenter = getCellCenter(x, y);
            if (MathUtil.getPointsDistance(targetCellCenter, center) < cellSize) {
                mark(x, y);
            }
        }
    }

}
