/*
 * Lets the user pick a From and a To date and time, then reports both as epoch seconds, with a
 * readable label, to an OnApplyListener. Editing From copies its date or time into To. An edit
 * that puts To before From resets To to From's values. Apply builds the label, calls the listener
 * and closes the dialog.
 */
package com.elvetor.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TimePicker;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvetor.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePickerDialog extends Dialog {

    @Bind(R.id.dpFrom)
    DatePicker dpFrom;

    @Bind(R.id.tpFrom)
    TimePicker tpFrom;

    @Bind(R.id.dpTo)
    DatePicker dpTo;

    @Bind(R.id.tpTo)
    TimePicker tpTo;
    /**
     * Set once at construction and called once per Apply, before the dialog closes.
     */
    private final OnApplyListener onApplyListener;

    private DatePicker.OnDateChangedListener fromDateListener = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            dpTo.updateDate(year, monthOfYear, dayOfMonth);
        }
    };

    /**
     * If the new To date falls before From, both To's time and date are reset to From's, leaving a
     * zero-length range.
     */
    private DatePicker.OnDateChangedListener toDateListener = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (invalidRange()) {
                tpTo.setCurrentHour(tpFrom.getCurrentHour());
                tpTo.setCurrentMinute(tpFrom.getCurrentMinute());
                dpTo.updateDate(dpFrom.getYear(), dpFrom.getMonth(), dpFrom.getDayOfMonth());
            }
        }
    };

    public DatePickerDialog(Context context, int theme, OnApplyListener onApplyListener) {
        super(context, theme);
        this.onApplyListener = onApplyListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_date_picker);
        // Binding must follow setContentView so the pickers exist, and init needs the bound
        // fields.
        ButterKnife.bind(this);
        init();
    }

    @OnClick(R.id.cancel)
    void onCancelClick() {
        dismiss();
    }

    @OnClick(R.id.apply)
    void onApplyClick() {
        // Format example: From at 14:05 gives a time part of 02:05, with PM appended from tpFrom's
        // hour; the month name follows the default locale.
        DateFormat sdf = new SimpleDateFormat("MMM.dd.yyyy-hh:mm");
        Calendar fromCalendar = getCalendar(dpFrom, tpFrom);
        Calendar toCalendar = getCalendar(dpTo, tpTo);
        StringBuffer sb = new StringBuffer(sdf.format(fromCalendar.getTime()));
        sb.append(tpFrom.getCurrentHour() > 11 ? "PM" : "AM");
        sb.append(" to ");
        // On a single day the label shows only the To time, in 12-hour form with minutes padded:
        // 14:07 becomes "2:07PM".
        if (sameDay()) {
            int hour = tpTo.getCurrentHour();
            int min = tpTo.getCurrentMinute();
            sb.append(String.valueOf(hour % 12 == 0 ? 12 : hour % 12)).append(":")
                    .append(("" + min).length() > 1 ? min : ("0" + min))
                    .append(hour > 11 ? "PM" : "AM");
        } else {
            sb.append(sdf.format(toCalendar.getTime()));
            sb.append(tpTo.getCurrentHour() > 11 ? "PM" : "AM");
        }
        // Millisecond times are divided by 1000, so the listener gets whole epoch seconds.
        onApplyListener.onApply(fromCalendar.getTimeInMillis() / 1000,
                toCalendar.getTimeInMillis() / 1000,
                sb.toString());
        dismiss();
    }

    private boolean sameDay() {
        return dpFrom.getDayOfMonth() == dpTo.getDayOfMonth()
                && dpFrom.getMonth() == dpTo.getMonth()
                && dpFrom.getYear() == dpTo.getYear();
    }

    /**
     * Calendar.set leaves the seconds and milliseconds at the current moment, so two calls a
     * second apart can differ in those fields.
     */
    private Calendar getCalendar(DatePicker dp, TimePicker tp) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(),
                tp.getCurrentHour(), tp.getCurrentMinute());
        return calendar;
    }

    /**
     * Defaults cover all of today, 00:00 to 23:59. The times are set before the time listeners are
     * attached, so setting tpFrom to 00:00 does not copy into tpTo.
     */
    private void init() {
        tpFrom.setCurrentHour(0);
        tpFrom.setCurrentMinute(0);
        tpTo.setCurrentHour(23);
        tpTo.setCurrentMinute(59);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // init also attaches the date listeners along with today's date.
        dpFrom.init(year, month, day, fromDateListener);
        dpTo.init(year, month, day, toDateListener);

        // Moving From's time copies it to To, so the range becomes zero length until To is moved.
        tpFrom.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                tpTo.setCurrentHour(hourOfDay);
                tpTo.setCurrentMinute(minute);
            }
        });

        tpTo.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                if (invalidRange()) {
                    tpTo.setCurrentHour(tpFrom.getCurrentHour());
                    tpTo.setCurrentMinute(tpFrom.getCurrentMinute());
                }
            }
        });
    }

    /**
     * Only a From strictly later than To is invalid; equal From and To pass.
     */
    private boolean invalidRange() {
        Calendar fromCalendar = getCalendar(dpFrom, tpFrom);
        Calendar toCalendar = getCalendar(dpTo, tpTo);

        return fromCalendar.getTimeInMillis() > toCalendar.getTimeInMillis();
    }

    /**
     * from and to are epoch seconds; label is the text built in onApplyClick.
     */
    public interface OnApplyListener {
        void onApply(long from, long to, String label);
    }

}
