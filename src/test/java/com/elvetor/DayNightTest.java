/*
 * Checks DayNightManager's alarms and the screens' restyling when they fire. The hour is faked by
 * setLocalTime, which installs a default time zone whose offset makes the real clock read the
 * wanted local time; the @After restores the saved zone because the default is JVM-wide and later
 * tests would see a shifted clock. The alarms are read and fired through Robolectric's
 * ShadowAlarmManager on the app's AlarmManager. The restyling test sums up three open screens as
 * one string through looks() and compares it before and after each alarm; the other two tests
 * check which alarms init sets and where night begins and ends.
 */
package com.elvetor;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvetor.receiver.DayNightManager;
import com.elvetor.ui.activity.EventDetailsActivity;
import com.elvetor.ui.activity.EventsMapActivity;
import com.elvetor.ui.activity.VenueDetailsActivity;
import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.views.MapView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The day/night switch: the alarms at 06:00 and 18:00 restyle the open screens. The app reads the
 * real clock, so the hour is set through the default time zone.
 */
public class DayNightTest extends AppTestCase {
    /**
     * Read when JUnit builds the instance, before any test in it changes the zone.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    private final Context app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final ShadowAlarmManager alarms = shadowOf(alarmManager);

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    /** Makes the wall clock read hour:minute now, by choosing the default time zone's offset. */
    private static void setLocalTime(int hour, int minute) {
        // The offset is the wanted time of day minus the current UTC time of day, wrapped into
        // [-12h, +12h). Example: at 20:00 UTC, wanting 12:00 gives 43,200,000 - 72,000,000 =
        // -28,800,000 ms, so the zone is UTC-8. At 02:00 UTC, wanting 18:00 gives +16h, which
        // wraps to -8h, so the local date becomes the day before. The result fits in an int, and
        // the clock reads exactly hour:minute:00 at the call and runs on from there.
        long day = 86400000L, half = day / 2;
        long wanted = hour * 3600000L + minute * 60000L - System.currentTimeMillis() % day;
        TimeZone.setDefault(new SimpleTimeZone((int) ((wanted % day + day + half) % day - half), "test"));
    }

    @Test
    public void screensOpenedByDayTurnDarkAt18AndLightAt6() {
        // The alarms are already there from the Application's start, before this test sets any
        // hour.
        assertFalse("the start sets the alarms", alarms.getScheduledAlarms().isEmpty());
        setLocalTime(12, 0);
        DayNightManager.init(app); // again, at the test's hour: the start ran before it was set
        final Activity map = MapJobsTest.launch();
        final EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class,
                new Intent(app, EventDetailsActivity.class).putExtra(EventDetailsActivity.EVENT_ID_KEY, 1)).setup().get();
        // The wait lets the details and their markers load, so looks() has markers to inspect.
        waitFor("event details", () -> !details.isLoading());
        final VenueDetailsActivity venue = Robolectric.buildActivity(VenueDetailsActivity.class,
                new Intent(app, VenueDetailsActivity.class).putExtra("extra_venue_id", 101)
                        .putExtra("extra_venue_title", "Hall")).setup().get();
        waitFor("venue events", () -> !venue.isLoading());
        // Screens appear in the order map, details, venue, joined by " | ". The map gives its tile
        // key, profile, calendar, toggler, location icons, markers and root colour; details gives
        // its tile key, star, share icon, share text colour, markers and root colour; the venue
        // gives only its close icon and root colour.
        String day = "elvetor.map-day ic_profile ic_calendar toggler_up ic_my_location markers:day "
                + color(R.color.category_bar_bg_light) + " | elvetor.map-day star ic_share_text "
                + color(R.color.bloom_text_light) + " markers:day " + color(R.color.bloom_background_light)
                + " | ic_close " + color(R.color.event_list_bg_light);
        assertEquals(day, looks(map, details, venue));

        // At 12:00 the earliest alarm is today's 18:00.
        ScheduledAlarm evening = alarms.peekNextScheduledAlarm();
        assertEquals("18:00:00", time(evening));
        // Fired a minute late: within 18:00:00 itself, init may set the same alarm again.
        setLocalTime(18, 1);
        alarms.fireAlarm(evening);
        // Firing only sends the alarm's intent; running the looper lets the receiver restyle the
        // open screens before looks() reads them.
        ShadowLooper.idleMainLooper();
        assertEquals("elvetor.map-night ic_profile_dark ic_calendar_dark toggler_up_dark ic_my_location_dark"
                + " markers:night " + color(R.color.category_bar_bg_dark) + " | elvetor.map-night star_dark"
                + " ic_share_text_dark " + color(R.color.bloom_text_dark) + " markers:night "
                + color(R.color.bloom_background_dark) + " | ic_close_dark " + color(R.color.event_list_bg_dark),
                looks(map, details, venue));

        // After the evening alarm the earliest one left is the morning alarm, which must switch
        // the same three screens back to the day string.
        ScheduledAlarm morning = alarms.peekNextScheduledAlarm();
        assertEquals("06:00:00", time(morning));
        setLocalTime(6, 1);
        alarms.fireAlarm(morning);
        ShadowLooper.idleMainLooper();
        assertEquals(day, looks(map, details, venue));
    }

    /** Init sets the next 06:00 and today's 18:00 while it is still ahead (day 0 is today). */
    @Test
    public void alarmsSetFromTheCurrentTime() {
        // Each row is a local hour, always with minute 01, and the sorted alarms as "days ahead,
        // time". At 05:01 both alarms are today; at 12:01 today's 18:00 has not passed, so the
        // morning one is tomorrow; at 18:01 only tomorrow's 06:00 is set.
        String[][] cases = {{"5", "0 06:00:00, 0 18:00:00"}, {"12", "0 18:00:00, 1 06:00:00"},
                {"18", "1 06:00:00"}};
        for (String[] c : cases) {
            // The list is copied because cancelling removes alarms from the shadow's own list.
            // Clearing them leaves only what this round's init sets.
            for (ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
                alarmManager.cancel(alarm.operation);
            }
            setLocalTime(Integer.parseInt(c[0]), 1);
            DayNightManager.init(app);
            List<String> set = new ArrayList<>();
            // Read after setLocalTime, so "today" is the faked local date. Any other day,
            // including 1 January after the end of a year, counts as "1".
            long today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                Calendar at = Calendar.getInstance();
                at.setTimeInMillis(alarm.triggerAtTime);
                set.add((at.get(Calendar.DAY_OF_YEAR) == today ? "0 " : "1 ") + time(alarm));
            }
            // "0 ..." sorts before "1 ...", which puts the alarms in time order.
            Collections.sort(set);
            assertEquals("at " + c[0] + ":01", c[1], String.join(", ", set));
        }
    }

    @Test
    public void nightIsFrom18To6() {
        // Each row is hour, minute and 1 for night: 18:00 is already night and 06:00 is already
        // day.
        int[][] edges = {{5, 59, 1}, {6, 0, 0}, {17, 59, 0}, {18, 0, 1}};
        for (int[] edge : edges) {
            setLocalTime(edge[0], edge[1]);
            assertEquals(edge[0] + ":" + edge[1], edge[2] == 1, DayNightManager.isNight());
        }
    }

    /**
     * Formatted in the default zone, so it shows the faked local hour and not UTC.
     */
    private static String time(ScheduledAlarm alarm) {
        return new SimpleDateFormat("HH:mm:ss").format(alarm.triggerAtTime);
    }

    /**
     * Hex text in the same form name() gives for a ColorDrawable, so expected strings can be built
     * from the colour resources.
     */
    private String color(int res) {
        return Integer.toHexString(app.getResources().getColor(res));
    }

    /**
     * A plain colour is given as hex; any other drawable is named by the resource entry the shadow
     * recorded when it was loaded.
     */
    private static String name(Drawable drawable) {
        return drawable instanceof ColorDrawable ? Integer.toHexString(((ColorDrawable) drawable).getColor())
                : RuntimeEnvironment.getApplication().getResources()
                .getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
    }

    /** Per screen: map id, theme icons, share name colour, marker drawables, root background. */
    private static String looks(Activity... screens) {
        List<String> out = new ArrayList<>();
        for (Activity screen : screens) {
            List<String> parts = new ArrayList<>();
            // The events map uses a different view id for its map. A screen without a map gets
            // null and adds no tile key and no markers.
            MapView mapView = (MapView) screen.findViewById(
                    screen instanceof EventsMapActivity ? R.id.mapView : R.id.map);
            if (mapView != null) {
                // The tile source's cache key is what tells the day map style from the night one.
                parts.add(mapView.getTileProvider().getTileSource().getCacheKey());
            }
            // A screen without one of these ids gets null, which fails the instanceof test, so it
            // adds only the buttons it has.
            for (int id : new int[]{R.id.profileBtn, R.id.starBtn, R.id.closeBtn}) {
                View view = screen.findViewById(id);
                if (view instanceof ImageView) {
                    parts.add(name(((ImageView) view).getDrawable()));
                }
            }
            if (screen instanceof EventsMapActivity) {
                // Index 3 of the compound drawables is the bottom one.
                parts.add(name(((TextView) screen.findViewById(R.id.calendarBtn)).getCompoundDrawables()[3]));
                parts.add(name(screen.findViewById(R.id.viewToggler).getBackground()));
                parts.add(name(screen.findViewById(R.id.myLocationBtn).getBackground()));
            }
            ViewGroup share = (ViewGroup) screen.findViewById(R.id.shareText);
            if (screen instanceof EventDetailsActivity) {
                // The share row holds the icon as child 0 and the label as child 1.
                parts.add(name(((ImageView) share.getChildAt(0)).getDrawable()));
                parts.add(Integer.toHexString(((TextView) share.getChildAt(1)).getCurrentTextColor()));
            }
            if (mapView != null) {
                // Every marker (user pin, event circles) is a day or a night drawable, not a mix.
                StringBuilder kinds = new StringBuilder();
                for (ItemizedIconOverlay overlay : mapView.getItemizedOverlays()) {
                    for (int i = 0; i < overlay.size(); i++) {
                        // If one screen has both kinds, the result is "day+night", which matches
                        // neither expected string.
                        String kind = name(overlay.getItem(i).getMarker(0)).endsWith("_dark") ? "night" : "day";
                        if (kinds.indexOf(kind) < 0) {
                            kinds.append(kinds.length() > 0 ? "+" : "").append(kind);
                        }
                    }
                }
                // With no markers the part would read just "markers:", which would prove nothing
                // about the style.
                assertTrue("markers shown", kinds.length() > 0);
                parts.add("markers:" + kinds);
            }
            parts.add(name(screen.findViewById(R.id.rootView).getBackground()));
            out.add(String.join(" ", parts));
        }
        return String.join(" | ", out);
    }
}
