/*
 * A date-range filter with two modes. A slider steps through labelled ranges (now, tomorrow,
 * weekdays, weeks, months, infinity), and a calendar dialog can replace the slider with a text
 * label until cleared. Slider labels map to second offsets from now, which getTime turns into
 * start-of-day or end-of-day epoch seconds, with 0 for an open end. Each change goes to the
 * OnDateChangedListener, and getFrom and getTo read the bounds back. init supplies that listener
 * and the dialog style.
 */
package com.elvetor.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvetor.R;
import com.elvetor.ui.DatePickerDialog;
import com.elvetor.utils.UiUtils;

import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;

public class DateFilterView extends FrameLayout implements RangePicker.RangeSelectedListener {

    /**
     * -1 marks both a bound not yet computed and the infinity label's offset.
     */
    private static final long INFINITY = -1;
    private static final int TIME_TYPE_START = 0;
    private static final int TIME_TYPE_END = 1;
    /**
     * These are lengths in seconds; MONTH is four weeks, 2,419,200 seconds.
     */
    private static final long DAY = 86400;
    private static final long WEEK = DAY * 7;
    private static final long MONTH = WEEK * 4;
    @Bind(R.id.datePicker) RangePicker datePicker;
    @Bind(R.id.label) TextView label;
    @Bind(R.id.clearFilter) ImageView clearFilterBtn;
    @Bind(R.id.calendarBtn) TextView calendarText;
    private OnDateChangedListener onDateChangedListener;
    private long from = INFINITY;
    private long to = INFINITY;
    private final Calendar now = Calendar.getInstance();
    private int style;
    private LinkedHashMap<CharSequence, Long> rangeLabelsMap;

    public DateFilterView(Context context) {
        this(context, null);
    }

    public DateFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateFilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.view_date_filter, this);
        ButterKnife.bind(this);
        datePicker.setRangeValues(getDateRangeValues());
        datePicker.setSelectedListener(this);
    }

    public void init(int style, OnDateChangedListener onDateChangedListener) {
        this.style = style;
        this.onDateChangedListener = onDateChangedListener;
    }

    /**
     * Computed lazily from the slider. Non-zero values are sent as local wall-clock seconds: they
     * get the zone's offset at that time, daylight saving included; UTC+2 adds 7200.
     */
    public long getFrom() {
        // Until a slider or dialog change stores a value, the bound comes from the slider's
        // current left position.
        if (from == INFINITY) {
            from = getTime(datePicker.getLeftPosition(), TIME_TYPE_START);
        }
        return from == 0 ? 0 : from + now.getTimeZone().getOffset(from * 1000) / 1000;
    }

    public long getTo() {
        if (to == INFINITY) {
            to = getTime(datePicker.getRightPosition(), TIME_TYPE_END);
        }
        return to == 0 ? 0 : to + now.getTimeZone().getOffset(to * 1000) / 1000;
    }

    /**
     * Looks up the label at the slider position, adds its seconds to the current time, then sets
     * hour and minute to 00:00 for a start or 23:59 for an end. The tomorrow label (86400) used as
     * an end gives tomorrow at 23:59, and the infinity label gives 0. Seconds and milliseconds
     * keep the current time's values.
     */
    private long getTime(int rangePickerPosition, int timeType) {
        long diffInSeconds = rangeLabelsMap.get(datePicker.getRangeValue(rangePickerPosition));

        Calendar date = Calendar.getInstance();
        long millis = date.getTimeInMillis();
        date.setTimeInMillis(millis + diffInSeconds * 1000);

        if (timeType == TIME_TYPE_START) {
            date.set(Calendar.HOUR_OF_DAY, 0);
            date.set(Calendar.MINUTE, 0);
        } else if (timeType == TIME_TYPE_END) {
            date.set(Calendar.HOUR_OF_DAY, 23);
            date.set(Calendar.MINUTE, 59);
        }
        return diffInSeconds == INFINITY ? 0 : date.getTimeInMillis() / 1000;
    }

    @OnClick(R.id.clearFilter)
    void onClearClick() {
        datePicker.setVisibility(VISIBLE);
        label.setVisibility(INVISIBLE);
        clearFilterBtn.setVisibility(INVISIBLE);
        //activate regular filter
        onRangeSelected(datePicker.getLeftPosition(), datePicker.getRightPosition());
    }

    @OnClick(R.id.calendarBtn)
    void onCalendarClick() {
        new DatePickerDialog(getContext(), style, new DatePickerDialog.OnApplyListener() {
            @Override
            public void onApply(long from, long to, String filterTitle) {
                datePicker.setVisibility(INVISIBLE);
                label.setVisibility(VISIBLE);
                clearFilterBtn.setVisibility(VISIBLE);
                label.setText(filterTitle);
                // The dialog's bounds are stored as given, and getFrom and getTo add the zone
                // offset to them too unless they are 0.
                DateFilterView.this.from = from;
                DateFilterView.this.to = to;
                if (onDateChangedListener != null) {
                    onDateChangedListener.onDateChanged(from, to);
                }
            }
        }).show();
    }

    private Collection<CharSequence> getDateRangeValues() {
        final Resources res = getResources();

        if (rangeLabelsMap == null) {
            rangeLabelsMap = new LinkedHashMap<>();

            // LinkedHashMap keeps insertion order, which becomes the slider's step order. A label
            // that repeats replaces the earlier value but keeps its place.
            rangeLabelsMap.put(res.getString(R.string.now), 0L);
            rangeLabelsMap.put(res.getString(R.string.tomorrow), DAY);

            Calendar now = Calendar.getInstance();
            int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);
            String[] days = res.getStringArray(R.array.week_days);

            // These are five labels for 2 to 6 days ahead. The name index starts one past today's
            // DAY_OF_WEEK value and wraps at the array length, so with DAY_OF_WEEK 7 and seven
            // names, i = 1 picks index 1.
            for (int i = 1; i < 6; i++) {
                int pos = (i + dayOfWeek) % days.length;
                long inSeconds = DAY * (i + 1);
                rangeLabelsMap.put(days[pos], inSeconds);
            }

            for (int i = 2; i < 8; i++) {
                rangeLabelsMap.put(res.getString(R.string.weeks, i), WEEK * i);
            }

            for (int i = 2; i < 7; i++) {
                rangeLabelsMap.put(res.getString(R.string.months, i), MONTH * i);
            }
            // The locale's infinity symbol is the last step and maps to -1, which getTime returns
            // as 0.
            rangeLabelsMap.put(DecimalFormatSymbols.getInstance().getInfinity(), INFINITY);
        }
        return rangeLabelsMap.keySet();
    }

    @Override
    public void onRangeSelected(int leftValue, int rightValue) {
        // Without a listener the bounds are not recomputed, so getFrom and getTo keep their
        // earlier values.
        if (onDateChangedListener != null) {
            from = getTime(leftValue, TIME_TYPE_START);
            to = getTime(rightValue, TIME_TYPE_END);
            onDateChangedListener.onDateChanged(from, to);
        }
    }

    public void updateTheme() {
        datePicker.updateTheme();
        int calendarIcon = UiUtils.getResourceId(getContext(), R.attr.calendarIcon);
        calendarText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, calendarIcon);
    }

    public interface OnDateChangedListener {

        void onDateChanged(long from, long to);
    }
}
