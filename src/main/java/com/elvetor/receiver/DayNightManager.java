/*
 * Drives a day/night theme switch from the wall clock. init schedules the upcoming 06:00 and 18:00
 * broadcasts back to this receiver. onReceive calls init again on each firing, which keeps the
 * cycle going. Subscribers learn the mode from the posted event, whose flag comes from isNight.
 */
package com.elvetor.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elvetor.ui.RequestCodes;
import com.elvetor.utils.BusEvents;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Schedules alarms for the next 06:00 and for 18:00 today; each firing reschedules and posts a
 * DayNightEvent.
 */
public class DayNightManager extends BroadcastReceiver {

    /**
     * Repeat interval in hours for the pre-KitKat path; TimeUnit turns it into 86,400,000 ms.
     */
    private static final int DURATION_ONE_DAY = 24;

    public static void init(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, DayNightManager.class);
        PendingIntent alarmIntent;
        Calendar current = Calendar.getInstance();

        // Both alarms use the same Intent but different request codes, so they are separate
        // PendingIntents; scheduling the same one again replaces its earlier alarm instead of
        // adding another.
        alarmIntent = PendingIntent.getBroadcast(context,
                RequestCodes.NIGHT_TO_DAY_CHANGE,
                intent, 0);

        Calendar morning = Calendar.getInstance();
        morning.setTimeInMillis(System.currentTimeMillis());
        morning.set(Calendar.HOUR_OF_DAY, 6);
        morning.set(Calendar.MINUTE, 0);
        morning.set(Calendar.SECOND, 0);

        // Once today's 06:00 has passed, tomorrow's is set, so the 18:00 alarm's init sets the
        // next morning; the evening is set only while still ahead today (06:00's init sets it).
        if (!current.before(morning))
            morning.add(Calendar.DAY_OF_MONTH, 1);
        setupAlarm(alarmMgr, alarmIntent, morning);


        alarmIntent = PendingIntent.getBroadcast(context,
                RequestCodes.DAY_TO_NIGHT_CHANGE,
                intent, 0);

        Calendar evening = Calendar.getInstance();
        evening.setTimeInMillis(System.currentTimeMillis());
        evening.set(Calendar.HOUR_OF_DAY, 18);
        evening.set(Calendar.MINUTE, 0);
        evening.set(Calendar.SECOND, 0);

        // Examples: at 05:00 both 06:00 and 18:00 today are set; at 10:00, tomorrow's 06:00 and
        // today's 18:00; at 20:00, only tomorrow's 06:00.
        if (current.before(evening))
            setupAlarm(alarmMgr, alarmIntent, evening);
    }

    private static void setupAlarm(AlarmManager alarmMgr, PendingIntent alarmIntent,
                                   Calendar calendar) {
        // From KitKat on the alarm is exact and one-shot, so the next one depends on onReceive
        // calling init; older versions repeat daily on their own. RTC does not wake the device, so
        // an alarm due while it sleeps is delivered when it next wakes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmMgr.setExact(
                    AlarmManager.RTC
                    , calendar.getTimeInMillis(),
                    alarmIntent);
        } else {
            alarmMgr.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                    TimeUnit.HOURS.toMillis(DURATION_ONE_DAY), alarmIntent);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        init(context);
        EventBus.getDefault().post(new BusEvents.DayNightEvent(isNight()));
    }

    /**
     * @return true if day-night theme is "night", false otherwise
     */
    public static boolean isNight() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour < 6 || hour >= 18;
    }
}
