package com.elvetor.ui.decoration;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts padding pixels between neighbouring items, before every item except the first.
 */
public class PaddingItemDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int padding;

    public PaddingItemDecoration(int padding) {
        this(LinearLayoutManager.VERTICAL, padding);
    }

    public PaddingItemDecoration(int orientation, int padding) {
        this.orientation = orientation;
        this.padding = padding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) > 0) {
            if (orientation == LinearLayoutManager.VERTICAL) {
                outRect.top = padding;
            } else {
                outRect.left = padding;
            }
        }
    }
}
