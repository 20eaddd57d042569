/*
 * Checks the outputs the map screen's parts produce against values recomputed inside each test:
 * request signatures, the date filter's bounds, category ids, the search history, place search
 * results and where crowded markers get moved. Widgets are built on the themed context from
 * themed(), while the place and marker tests launch the whole events map activity through
 * MapJobsTest.launch(). One test swaps the JVM default time zone and restores it in a finally
 * block, so later tests see the zone they started with. The search-history test shows that history
 * outlives a ToolBar instance, so queries typed in one test can be seen by another ToolBar built
 * later.
 */
package com.elvetor;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elvetor.network.RequestSigner;
import com.elvetor.ui.activity.EventsMapActivity;
import com.elvetor.ui.view.CategoryBar;
import com.elvetor.ui.view.CategoryView;
import com.elvetor.ui.view.DateFilterView;
import com.elvetor.ui.view.RangePicker;
import com.elvetor.ui.view.ToolBar;
import com.elvetor.utils.map.ClusterUtil;
import com.elvetor.utils.map.MarkerWrap;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the map screen's jobs rest on. */
@Config(shadows = MapJobsTest.DeviceGeocoder.class)
public class MapRulesTest extends AppTestCase {

    /**
     * Views under test are built on this wrapper so they take their attributes from
     * R.style.AppTheme_Light on the Robolectric application.
     */
    private static Context themed() {
        return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme_Light);
    }

    @Test
    public void requestSignatureCoversMethodPathSaltAndGmtDate() throws Exception {
        RequestSigner signer = new RequestSigner();
        // All four forms must sign exactly like "GETapi/events/". So the signer adds the "api/"
        // prefix only when it is missing, adds a trailing slash and drops the query:
        // "events?page=1&x=2" signs as "api/events/".
        for (String uri : new String[]{"events", "api/events", "events/", "events?page=1&x=2"}) {
            signer.generateSignature(RequestSigner.RequestType.GET, uri);
            // The expected value uses the signer's own date string, so the check does not depend
            // on the second in which it runs.
            assertEquals(uri, sign("GETapi/events/", signer.getDateTime()), signer.getSignature());
        }
        signer.generateSignature(RequestSigner.RequestType.POST, "stories");
        assertEquals(sign("POSTapi/stories/", signer.getDateTime()), signer.getSignature());
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        // The date must parse with this US-locale pattern and lie within 5 seconds of the test
        // clock. A date in another locale or a wrong zone would fail here.
        assertEquals(System.currentTimeMillis(), format.parse(signer.getDateTime()).getTime(), 5000);
    }

    /**
     * Rebuilds the signature independently: the method and path, then the MD5 of the salt string
     * as hex, then the date, all put through HMAC-SHA1 with the secret string and encoded as
     * standard Base64.
     */
    private static String sign(String methodAndPath, String date) throws Exception {
        byte[] salt = MessageDigest.getInstance("MD5").digest("YOUR_APP_SALT".getBytes("UTF-8"));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("YOUR_HMAC_SECRET".getBytes("UTF-8"), "HmacSHA1"));
        // BigInteger with signum 1 reads the digest as positive, so no minus sign appears. %032x
        // pads back the leading zeros BigInteger drops, so a digest starting with byte 0x0a gives
        // "0a…" and the hex is always 32 characters.
        String text = methodAndPath + String.format("%032x", new BigInteger(1, salt)) + date;
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes("UTF-8")));
    }

    @Test
    public void dateFilterSendsLocalDayBoundsOfEachStop() {
        // In a zone on daylight saving time now (one of these two is, at any date).
        TimeZone zone = TimeZone.getDefault();
        TimeZone local = TimeZone.getTimeZone("Europe/Berlin");
        // A zone with a non-zero, daylight-shifted offset makes a bound computed as true UTC epoch
        // seconds differ from the wall-clock value that minutes() expects.
        local = local.inDaylightTime(new Date()) ? local : TimeZone.getTimeZone("Australia/Sydney");
        // Set before the view is built, so every date the view computes uses this zone.
        TimeZone.setDefault(local);
        try {
            DateFilterView filter = new DateFilterView(themed());
            filter.init(R.style.AppTheme_Light, (from, to) -> { });
            List<CharSequence> stops = ((RangePicker) filter.findViewById(R.id.datePicker)).getRangeValues();
            LocalDate today = LocalDate.now(local.toZoneId());
            assertEquals(19, stops.size());
            // Unmoved: from today's start to no end.
            assertEquals(minutes(today, 0, 0), filter.getFrom() / 60);
            // A "to" of 0 means the window is open-ended.
            assertEquals(0, filter.getTo());
            // Tomorrow; the weekday stops name the day they stand for; 2 weeks to 2 months.
            int[][] stopDays = {{1, 1}, {2, 6}, {7, 13}};
            int[] days = {1, 2, 14};
            int[] endDays = {1, 6, 56};
            for (int i = 0; i < stopDays.length; i++) {
                filter.onRangeSelected(stopDays[i][0], stopDays[i][1]);
                assertEquals(minutes(today.plusDays(days[i]), 0, 0), filter.getFrom() / 60);
                // The end is the last minute of the final day. The /60 also accepts a bound at
                // 23:59:59.
                assertEquals(minutes(today.plusDays(endDays[i]), 23, 59), filter.getTo() / 60);
            }
            for (int i = 2; i <= 6; i++) {
                // Stop i is labelled with the full US English name of the weekday i days ahead: if
                // today is Monday, stop 2 reads "Wednesday".
                assertEquals(today.plusDays(i).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US), stops.get(i));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static long minutes(LocalDate day, int hour, int minute) {
        // Treats the local date and time as UTC, which gives wall-clock seconds, then divides by
        // 60 to get whole minutes.
        return day.atTime(hour, minute).toEpochSecond(ZoneOffset.UTC) / 60;
    }

    @Test
    public void categoryBarSendsTheIdOfEachCheckedCategory() {
        CategoryBar bar = new CategoryBar(themed());
        // By default all five categories are checked and ids come in the children's order, not in
        // id order.
        assertArrayEquals(new Integer[]{1, 4, 3, 2, 5}, bar.getSelectedCategories());
        // A name's index in this list is its category id. The empty entry only fills index 0.
        List<String> names = Arrays.asList("", "Arts", "Entertainment", "Music", "Sports", "Foods");
        for (int i = 0; i < bar.getChildCount(); i++) {
            for (int j = 0; j < bar.getChildCount(); j++) {
                ((CategoryView) bar.getChildAt(j)).setChecked(i == j);
            }
            String name = ((TextView) bar.getChildAt(i).findViewById(R.id.name)).getText().toString();
            // With only child i checked, the bar sends exactly that child's id, looked up by its
            // displayed name.
            assertArrayEquals(name, new Integer[]{names.indexOf(name)}, bar.getSelectedCategories());
        }
        ((CategoryView) bar.getChildAt(4)).setChecked(false);
        // After the loop only the last child is checked. Unchecking it leaves nothing checked,
        // which the bar sends as {-1} and not as an empty array.
        assertArrayEquals(new Integer[]{-1}, bar.getSelectedCategories());
    }

    @Test
    public void searchHistoryKeepsTheLastThreeNewQueriesNewestFirst() {
        ToolBar toolBar = new ToolBar(themed());
        EditText field = (EditText) toolBar.findViewById(R.id.searchField);
        // After "a" to "d" the history reads d, c, b. The repeated "b" does not move to the front,
        // and the empty query is not stored, so the expected list stays d, c, b.
        for (String query : new String[]{"a", "b", "c", "d", "b", ""}) {
            field.setText(query);
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        // A fresh ToolBar still shows the queries, so the history outlives the view that recorded
        // it.
        ToolBar next = new ToolBar(themed());
        ((EditText) next.findViewById(R.id.searchField)).setText("");
        assertEquals(Arrays.asList("d", "c", "b"), MapJobsTest.rows((RecyclerView) next.findViewById(R.id.searchList)));
    }

    @Test
    public void placesComeFromGeocoderplusWhenTheDeviceHasNoGeocoder() {
        EventsMapActivity activity = MapJobsTest.launch();
        EditText field = (EditText) activity.findViewById(R.id.searchField);
        RecyclerView results = (RecyclerView) activity.findViewById(R.id.searchList);
        activity.findViewById(R.id.searchBtn).performClick();
        // Typing alone, with no IME search action, is enough to start the place lookup.
        field.setText("venice");
        waitFor("results", () -> results.getAdapter().getItemCount() == 1);
        // Exactly one row, shown as the full address after the "Location - " prefix.
        assertEquals(Arrays.asList("Location - Venice Beach, Los Angeles, CA 90291, USA"), MapJobsTest.rows(results));
    }

    @Test
    public void clusterSplitMovesOnlyCrowdedOnScreenMarkersToFreeCells() {
        MapView map = (MapView) MapJobsTest.launch().findViewById(R.id.mapView);
        int cell = map.getResources().getDimensionPixelSize(R.dimen.marker_cell_size);
        // The first three points crowd one cell near (100, 100): two are identical and one sits a
        // third of a cell to the right. (250, 300) is alone, (-50, 100) is off screen, and the
        // last point lies one cell right of the fourth.
        float[][] points = {{100, 100}, {100, 100}, {100 + cell / 3f, 100}, {250, 300}, {-50, 100}, {250 + cell, 300}};
        List<Marker> markers = new ArrayList<>();
        for (float[] p : points) {
            markers.add(new Marker(map, null, null, (LatLng) map.getProjection().fromPixels(p[0], p[1])));
        }
        // Returns one wrap per marker, in input order. The loop below checks this with
        // getMarker().
        List<MarkerWrap> split = new ClusterUtil(cell).split(map, markers);
        Set<String> cells = new HashSet<>();
        for (int i = 0; i < points.length; i++) {
            PointF at = split.get(i).getPoint();
            assertEquals(markers.get(i), split.get(i).getMarker());
            assertEquals(i < 3, split.get(i).changed());
            // Every marker, moved or not, must end up in a cell of its own.
            assertTrue(cells.add((int) at.x / cell + "," + (int) at.y / cell));
            if (i < 3) {
                // A moved marker lands on a cell's horizontal centre and stays within two cells of
                // the crowded spot.
                assertEquals(cell / 2, at.x % cell, 0.01);
                assertTrue(Math.abs(at.x - 100) <= 2 * cell && Math.abs(at.y - 100) <= 2 * cell);
                // Moving also changes the marker's geographic point: projecting it back gives the
                // new pixel to within half a pixel.
                PointF moved = map.getProjection().toPixels(markers.get(i).getPoint(), null);
                assertEquals(at.x, moved.x, 0.5);
                assertEquals(at.y, moved.y, 0.5);
            }
        }
        // A marker on its cell's centre keeps its right neighbour free of moved markers too.
        markers.clear();
        for (float[] p : new float[][] {{2.5f * cell, 2.5f * cell}, {4.5f * cell, 3.5f * cell}, {4.5f * cell, 3.5f * cell}}) {
            markers.add(new Marker(map, null, null, (LatLng) map.getProjection().fromPixels(p[0], p[1])));
        }
        split = new ClusterUtil(cell).split(map, markers);
        // Of the two markers sharing cell (4,3), the second is moved one cell left, to (3,3).
        assertEquals("3,3", (int) split.get(1).getPoint().x / cell + "," + (int) split.get(1).getPoint().y / cell);
        // A hundred markers within 3 pixels, their distances from the corner a fraction apart.
        markers.clear();
        for (int i = 0; i < 100; i++) {
            // 13 and 37 are coprime with 100, so i*13%100 and i*37%100 each take all 100 values
            // from 0 to 99. Scaled by 0.03, this gives 100 distinct offsets under 3 pixels.
            markers.add(new Marker(map, null, null, (LatLng) map.getProjection().fromPixels(100 + i * 13 % 100 * 0.03f, 100 + i * 37 % 100 * 0.03f)));
        }
        // Even this dense crowd keeps all 100 markers in the result, with none dropped.
        assertEquals(100, new ClusterUtil(cell).split(map, markers).size());
    }
}
