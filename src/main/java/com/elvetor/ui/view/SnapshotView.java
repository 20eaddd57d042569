/*
 * Captures its children into a bitmap for a one-shot listener. takeSnapshot only asks for a
 * redraw. The next dispatchDraw renders the children into a new ARGB_8888 bitmap the size of the
 * view, hands it to the listener, and then drops the listener, so each snapshot needs
 * setSnapshotListener again.
 */
package com.elvetor.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SnapshotView extends FrameLayout {
    private SnapshotListener listener;

    public SnapshotView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setWillNotDraw(false);
    }

    public void setSnapshotListener(SnapshotListener listener) {
        this.listener = listener;
    }

    public void takeSnapshot() {
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A new bitmap is allocated on every draw, whether or not a listener is waiting.
        Bitmap snapshotBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas snapshotCanvas = new Canvas(snapshotBitmap);
        // Children are drawn into the bitmap's canvas, not into the canvas passed in.
        super.dispatchDraw(snapshotCanvas);

        if (listener != null) {
            listener.onSnapshot(snapshotBitmap);
            listener = null;
        }
    }

    public interface SnapshotListener {
        void onSnapshot(Bitmap bitmap);
    }
}
