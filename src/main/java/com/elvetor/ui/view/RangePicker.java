/*
 * A horizontal slider over a list of text labels, with two draggable handles that select a left
 * index and a right index. Indices come from XML attributes or the setters. recomputeHandles turns
 * them into x positions once the view has a size. onDraw paints the track, the two handle bitmaps
 * and the labels, nudged apart so they don't overlap. onTouchEvent lets one or two pointers drag
 * the handles freely, and on ACTION_UP the x positions snap back to indices through getPosition,
 * with the listener told of any change. Labels and indices are saved and restored through
 * SavedState.
 */
package com.elvetor.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.SparseArrayCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elvetor.R;

import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import timber.log.Timber;

public class RangePicker extends View {
    /**
     * Theme attributes read by updateTheme. The INDEX_ constants below are positions in this
     * array, so their order must match it.
     */
    private static final int[] ATTRS = {
            R.attr.rangeLineColor,
            R.attr.rangeSelectedLineColor,
            R.attr.rangeHandleDrawable,
            R.attr.bloomTextColor};
    private static final int INDEX_RANGE_LINE = 0;
    private static final int INDEX_RANGE_SELECTED = 1;
    private static final int INDEX_RANGE_HANDLE = 2;
    private static final int INDEX_BLOOM_TEXT = 3;
    /**
     * Marks a handle that no pointer holds. It also serves as the bound for a found pointer index,
     * since findPointerIndex returns -1 when the id is not in the event.
     */
    private static final int INVALID_VALUE = -1;

    private final Paint linePaint;
    private final Paint selectedLinePaint;
    private final Paint handlePaint;
    private final Paint textPaint;
    private final Paint textInfinity;
    private final float labelPadding;
    private final String infinitySign;
    private Bitmap handleBitmap;
    private CharSequence[] rangeValues;
    private int leftValue;
    private int rightValue;
    /**
     * Pixel centre of each handle on the track. recomputeHandles sets them from the indices, and a
     * drag moves them freely between snaps.
     */
    private float leftX;
    private float rightX;
    private int lineY;
    private int textY;
    private int handleRadius;
    /**
     * Label centres and box widths from the last onDraw. onTouchEvent uses them as hit areas, so
     * before the first draw the left hit area has zero width.
     */
    private float leftTextX;
    private float rightTextX;
    private float leftTextWidth;
    private float rightTextWidth;
    /**
     * Handle x at the moment its pointer went down. A drag places the handle at this value plus
     * the distance the pointer has travelled.
     */
    private float downLeftX;
    private float downRightX;

    private int prevLeftValue;
    private int prevRightValue;
    /**
     * Ids of the pointers holding each handle. One pointer may hold both handles when it lands
     * inside both hit areas.
     */
    private int pointerLeft = INVALID_VALUE;
    private int pointerRight = INVALID_VALUE;
    /**
     * Touch-down x of each active pointer, keyed by pointer id.
     */
    private final SparseArrayCompat<Float> downX = new SparseArrayCompat<>();

    private RangeSelectedListener selectedListener;

    public RangePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = getResources();
        final float strokeWidth = resources.getDimension(R.dimen.range_line_width);
        // Two attribute sets are read: colours and the handle drawable from the app theme, and
        // text size, initial indices and labels from the view's own attributes.
        final TypedArray styleArray = context.obtainStyledAttributes(attrs, R.styleable.AppTheme, 0, 0);
        final TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.RangePicker, 0, 0);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setColor(styleArray.getColor(R.styleable.AppTheme_rangeLineColor, Color.YELLOW));
        linePaint.setStrokeWidth(strokeWidth);

        final int colorSelected = styleArray.getColor(R.styleable.AppTheme_rangeSelectedLineColor, Color.BLUE);
        selectedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedLinePaint.setColor(colorSelected);
        selectedLinePaint.setStyle(Paint.Style.STROKE);
        selectedLinePaint.setStrokeCap(Paint.Cap.ROUND);
        selectedLinePaint.setStrokeWidth(strokeWidth);

        handlePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        handleBitmap = BitmapFactory.decodeResource(resources,
                styleArray.getResourceId(R.styleable.AppTheme_rangeHandleDrawable, 0));
        // Half the bitmap width. Handle positions and track ends are inset by this, so a handle at
        // either end stays inside the padding.
        handleRadius = handleBitmap.getWidth() / 2;

        final int colorLabel = styleArray.getColor(R.styleable.AppTheme_bloomTextColor, Color.BLUE);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(colorLabel);
        textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(),
                context.getString(R.string.font_medium_circular)));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(array.getDimension(R.styleable.RangePicker_rangeLabelTextSize, 20));

        leftValue = array.getInteger(R.styleable.RangePicker_rangeLeftIndex, 0);
        rightValue = array.getInteger(R.styleable.RangePicker_rangeRightIndex, 1);
        rangeValues = array.getTextArray(R.styleable.RangePicker_rangeLabels);
        // Only the right index is checked here, and only when labels were given. With no labels,
        // drawing and touch stay off until setRangeValues is called.
        if (rangeValues != null && rightValue >= rangeValues.length) {
            throw new IllegalArgumentException("Right value cannot be bigger than range max");
        }
        array.recycle();
        styleArray.recycle();

        labelPadding = resources.getDimension(R.dimen.range_label_padding);
        infinitySign = DecimalFormatSymbols.getInstance().getInfinity();

        //Separate Paint with its own font for drawing the infinity sign
        textInfinity = new Paint(textPaint);
        textInfinity.setTypeface(Typeface.createFromAsset(context.getAssets(),
                context.getString(R.string.font_sans_regular)));
        textInfinity.setTextSize(resources.getDimension(R.dimen.text_normal));
    }

    public void setSelectedListener(RangeSelectedListener listener) {
        selectedListener = listener;
    }

    /**
     * Copies the collection into a new array and moves the right handle to the last label, keeping
     * the left index as it was. An empty collection makes setRightPosition throw, since the last
     * index is then -1.
     */
    public void setRangeValues(Collection<CharSequence> list) {
        rangeValues = new CharSequence[list.size()];
        list.toArray(rangeValues);
        setRightPosition(rangeValues.length - 1);
        recomputeHandles();
    }

    public List<CharSequence> getRangeValues() {
        return Arrays.asList(rangeValues);
    }

    /**
     * Bounds are checked against the current labels only. Whether left stays before right is not
     * checked.
     */
    public void setLeftPosition(int position) {
        if (position < 0 || position >= rangeValues.length) {
            throw new IllegalArgumentException("Left is out of bounds");
        }
        leftValue = position;
        recomputeHandles();
    }

    public void setRightPosition(int position) {
        if (position < 0 || position >= rangeValues.length) {
            throw new IllegalArgumentException("Right value is out of bounds");
        }
        rightValue = position;
        recomputeHandles();
    }

    public int getLeftPosition() {
        return leftValue;
    }

    public int getRightPosition() {
        return rightValue;
    }

    /**
     * No bounds check here, so an index outside the labels throws ArrayIndexOutOfBoundsException.
     */
    public String getRangeValue(int position) {
        return rangeValues[position].toString();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The track sits at 60% of the height and the label baselines at 30%, which puts the
        // labels above the handles. For example, h = 100 gives lineY 60 and textY 30.
        lineY = (int) (h * .6f);
        textY = (int) (h * .3f);

        // recomputeHandles skips placement while the view has no size, so any index set before
        // layout is placed now.
        recomputeHandles();
    }

    /**
     * Maps each index to x as index divided by the label count, times the usable width, shifted by
     * the left padding and one handle radius. Example: usable width 1000, no padding, 5 labels,
     * radius 10; index 2 gives 1000 × 0.4 + 10 = 410. Does nothing until the view is laid out and
     * labels exist.
     */
    private void recomputeHandles() {
        int width = getWidth();
        int height = getHeight();
        if (width > 0 && height > 0 && rangeValues != null) {
            //X coordinates of circles and labels
            float leftProportion = (1f * leftValue) / rangeValues.length;
            float rightProportion = (1f * rightValue) / rangeValues.length;
            int left = getPaddingLeft();
            int usefulWidth = width - getPaddingRight() - left;
            leftX = usefulWidth * leftProportion + left + handleRadius;
            rightX = usefulWidth * rightProportion + left + handleRadius;

            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing to draw until the values are set: the labels and handle places come from them.
        if (rangeValues == null) {
            return;
        }

        final int width = getWidth();
        final int left = getPaddingLeft();
        final int right = getPaddingRight();
        //First draw line

        //Paint the left non-selected segment of the line
        canvas.drawLine(left + handleRadius, lineY, leftX, lineY, linePaint);
        //Paint the selected segment of the line
        canvas.drawLine(leftX, lineY, rightX, lineY, selectedLinePaint);
        //Paint the right non-selected segment of the line
        canvas.drawLine(rightX, lineY, width - right - handleRadius, lineY, linePaint);

        //Then draw the pointers
        canvas.drawBitmap(handleBitmap, leftX - handleRadius, lineY - handleRadius, handlePaint);
        canvas.drawBitmap(handleBitmap, rightX - handleRadius, lineY - handleRadius, handlePaint);

        //Finally draw the labels
        leftTextX = leftX;
        rightTextX = rightX;

        // Labels are read back from the current handle x, not from the indices, so during a drag
        // each label shows the index its handle would snap to.
        final String leftTextValue = getLabel(leftX).toString();
        final String rightTextValue = getLabel(rightX).toString();
        // Each label box is its text width plus padding, rounded up to a whole pixel.
        leftTextWidth = (float) Math.ceil(textPaint.measureText(leftTextValue) + labelPadding);
        rightTextWidth = (float) Math.ceil(textPaint.measureText(rightTextValue) + labelPadding);

        float leftTextHalf = leftTextWidth / 2;
        float rightTextHalf = rightTextWidth / 2;
        float textSum = leftTextHalf + rightTextHalf;
        float textDistance = rightTextX - leftTextX;
        // When the boxes would overlap, each label moves outwards by its share of the gap,
        // weighted by its half-width, so the two end up just touching. Example: handles at 100 and
        // 130, widths 60 and 40, so halves are 30 and 20 and the distance 30 is below 50. The left
        // label moves by 30 − 30 × 0.6 = 12 to 88, the right by 20 − 30 × 0.4 = 8 to 138, leaving
        // them 50 apart.
        if (textDistance < textSum) {
            float weightLeft = leftTextHalf / textSum;
            float weightRight = rightTextHalf / textSum;
            leftTextX -= leftTextHalf - textDistance * weightLeft;
            rightTextX += rightTextHalf - textDistance * weightRight;
        }
        // Keeps the left label inside the left padding. If the left label had to move right, the
        // right label is pushed to sit just after it.
        float limit = left + leftTextHalf;
        if (leftTextX < limit) {
            leftTextX = limit;
            limit = left + leftTextWidth + rightTextHalf;
            if (rightTextX < limit)
                rightTextX = limit;
        }

        // Same rule at the right edge. Because it runs second, on a view too narrow for both
        // labels the right edge wins.
        limit = width - right - rightTextHalf;
        if (rightTextX > limit) {
            rightTextX = limit;
            limit = width - right - rightTextWidth - leftTextHalf;
            if (leftTextX > limit)
                leftTextX = limit;
        }

        canvas.drawText(leftTextValue, leftTextX, textY, textPaint);
        // Only the right label can switch to the infinity paint.
        canvas.drawText(rightTextValue, rightTextX, textY, getPaint(rightTextValue));
    }

    private Paint getPaint(String rightTextValue) {
        // Compares the uppercased label with the locale's infinity symbol from
        // DecimalFormatSymbols.
        return rightTextValue.equals(infinitySign) ? textInfinity : textPaint;
    }

    private CharSequence getLabel(float targetX) {
        return rangeValues[getPosition(targetX)].toString().toUpperCase();
    }

    /**
     * Inverse of recomputeHandles. It divides the x offset by the width of one label slot, rounds
     * to the nearest index, and caps the result at the last index. With the numbers above, x = 410
     * gives (410 − 10) / 200 = 2. The drag limits keep x at or above the left inset, so a dragged
     * handle never yields a negative index.
     */
    private int getPosition(float targetX) {
        int left = getPaddingLeft();
        float usefulRange = (1f * (getWidth() - getPaddingRight() - left)) / rangeValues.length;
        int selectedValue = Math.round((targetX - left - handleRadius) / usefulRange);
        return Math.min(selectedValue, rangeValues.length - 1);
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // MotionEvent.actionToString exists only from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Timber.d(MotionEvent.actionToString(event.getActionMasked()));
        }
        // Without values there is no index to pick, so the touch is left to the parent.
        if (rangeValues == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Committed indices at touch down, not moved by a handle already being dragged.
                // ACTION_UP compares against them to decide whether to notify.
                prevLeftValue = leftValue;
                prevRightValue = rightValue;
                // The pointer that caused this event; for ACTION_DOWN it is the first pointer.
                int pointerId = event.getPointerId(event.getActionIndex());
                int pointerIndex = event.findPointerIndex(pointerId);
                float down = event.getX(pointerIndex);
                downX.put(pointerId, down);
                // The left hit area is the label box, tested on x only. The right hit area is at
                // least a handle diameter wide. A handle that is already held keeps its pointer.
                float textHalf = leftTextWidth / 2;
                if ((down > (leftTextX - textHalf)) && (down < (leftTextX + textHalf)) &&
                        pointerLeft == INVALID_VALUE) {
                    downLeftX = leftX;
                    pointerLeft = pointerId;
                }
                textHalf = Math.max(rightTextWidth / 2, handleRadius);
                if ((down > (rightTextX - textHalf)) && (down < (rightTextX + textHalf)) &&
                        pointerRight == INVALID_VALUE) {
                    downRightX = rightX;
                    pointerRight = pointerId;
                }
                // Holding a handle stops parents such as scrolling containers from taking the
                // gesture. A touch that hits neither handle leaves them free to take it.
                if (pointerLeft != INVALID_VALUE || pointerRight != INVALID_VALUE) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }

                break;
            // One MOVE event carries every pointer, so both held handles are updated from the same
            // event.
            case MotionEvent.ACTION_MOVE:
                int left = getPaddingLeft();
                int right = getPaddingRight();
                int width = getWidth();
                if (pointerLeft != INVALID_VALUE) {
                    pointerIndex = event.findPointerIndex(pointerLeft);
                    // If the holding pointer is missing from this event, its handle stays where it
                    // is.
                    if (pointerIndex > INVALID_VALUE) {
                        float x = event.getX(pointerIndex);
                        float diffX = x - downX.get(pointerLeft);
                        leftX = downLeftX + diffX;

                        // The left handle is clamped to the left inset first, then capped at two
                        // radii before the right handle and at three radii from the right end. The
                        // upper cap is applied last, so it wins if the two limits conflict.
                        leftX = (leftX < (left + handleRadius)) ? left + handleRadius : leftX;
                        int maxAvailableSpace = (int) Math.min(width - right - handleRadius * 3,
                                rightX - handleRadius * 2);
                        leftX = (leftX > maxAvailableSpace) ? maxAvailableSpace : leftX;
                        postInvalidate();
                    }
                }
                if (pointerRight != INVALID_VALUE) {
                    pointerIndex = event.findPointerIndex(pointerRight);
                    if (pointerIndex > INVALID_VALUE) {
                        float x = event.getX(pointerIndex);
                        float diffX = x - downX.get(pointerRight);
                        rightX = downRightX + diffX;

                        // The right handle mirrors this: it is first capped at the right inset,
                        // then raised to at least two radii after the left handle and three radii
                        // from the left end. The lower limit wins on conflict.
                        int spaceEnd = width - right - handleRadius;
                        rightX = (rightX > spaceEnd) ? spaceEnd : rightX;
                        int minAvailableSpace = (int) Math.max(left + handleRadius * 3,
                                leftX + handleRadius * 2);
                        rightX = (rightX < minAvailableSpace) ? minAvailableSpace : rightX;
                        postInvalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Indices are committed here and the handles snap to them. The listener fires only
                // when a snapped index differs from the touch-down one.
                leftValue = getPosition(leftX);
                rightValue = getPosition(rightX);
                recomputeHandles();
                if (selectedListener != null &&
                        (leftValue != prevLeftValue || rightValue != prevRightValue)) {
                    selectedListener.onRangeSelected(leftValue, rightValue);
                }
            // ACTION_UP falls through to here so that the last pointer is released too. A pointer
            // lifted earlier only lets go of its handle, which stays where it was dragged until
            // the next ACTION_UP snaps it.
            case MotionEvent.ACTION_POINTER_UP: {
                pointerId = event.getPointerId(event.getActionIndex());
                downX.remove(pointerId);
                if (pointerLeft == pointerId) {
                    pointerLeft = INVALID_VALUE;
                }
                if (pointerRight == pointerId) {
                    pointerRight = INVALID_VALUE;
                }
            }
            break;
            case MotionEvent.ACTION_CANCEL:
                // No up follows a cancelled gesture: every pointer lets go of its handle, and the
                // handles go back to the committed indices.
                pointerLeft = INVALID_VALUE;
                pointerRight = INVALID_VALUE;
                downX.clear();
                recomputeHandles();
                break;
        }
        return true;
    }

    @SuppressWarnings("ResourceType")
    public void updateTheme() {
        Resources resources = getResources();
        // ATTRS is resolved against the current context theme, so this picks up a theme change.
        // Text size and fonts keep the values set in the constructor.
        TypedArray styleArray = getContext().obtainStyledAttributes(ATTRS);
        linePaint.setColor(styleArray.getColor(INDEX_RANGE_LINE, Color.YELLOW));
        selectedLinePaint.setColor(styleArray.getColor(INDEX_RANGE_SELECTED, Color.BLUE));
        handleBitmap = BitmapFactory.decodeResource(resources,
                styleArray.getResourceId(INDEX_RANGE_HANDLE, 0));
        handleRadius = handleBitmap.getWidth() / 2;
        final int colorLabel = styleArray.getColor(INDEX_BLOOM_TEXT, Color.BLUE);
        textPaint.setColor(colorLabel);
        textInfinity.setColor(colorLabel);
        styleArray.recycle();
        // Places the handles for the new radius and redraws in the new colours.
        recomputeHandles();
    }

    ////
    /// Saving and restoring State
    //

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.values = rangeValues;
        ss.leftValue = leftValue;
        ss.rightValue = rightValue;

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Only the fields are restored. Handle x positions come from the next recomputeHandles
        // call, such as the one in onSizeChanged.
        rangeValues = ss.values;
        leftValue = ss.leftValue;
        rightValue = ss.rightValue;
    }

    private static class SavedState extends BaseSavedState {
        private CharSequence[] values;
        private int leftValue;
        private int rightValue;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);

            // Read order must mirror writeToParcel: array, then left index, then right index. The
            // array is null when the state was saved before any values were set.
            Object[] objects = in.readArray(null);
            if (objects != null) {
                values = new CharSequence[objects.length];
                for (int i = 0, size = values.length; i < size; i++) {
                    // Parcel.readArray returns Object[], so each element is cast back to
                    // CharSequence.
                    values[i] = (CharSequence) objects[i];
                }
            }
            leftValue = in.readInt();
            rightValue = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            out.writeArray(values);
            out.writeInt(leftValue);
            out.writeInt(rightValue);
        }

        /**
         * Used by the framework to rebuild a SavedState from a Parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Receives the snapped indices on ACTION_UP, and only when either index differs from the one
     * at touch down.
     */
    public interface RangeSelectedListener {
        void onRangeSelected(int leftValue, int rightValue);
    }
}
