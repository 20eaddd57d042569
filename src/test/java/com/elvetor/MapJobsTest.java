package com.elvetor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elvetor.data.model.Event;
import com.elvetor.network.ApiModule;
import com.elvetor.ui.activity.EventDetailsActivity;
import com.elvetor.ui.activity.EventsMapActivity;
import com.elvetor.ui.activity.VenueDetailsActivity;
import com.elvetor.ui.adapter.EventsAdapter;
import com.elvetor.ui.view.RangePicker;
import com.mapbox.mapboxsdk.overlay.ItemizedIconOverlay;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs on the events map screen, from the launcher, against the backend stand-in (the start
 * itself is AppStartTest).
 * Around the fallback location (Los Angeles) the stand-in has 16 events in reach, 10 a page.
 */
@Config(shadows = MapJobsTest.DeviceGeocoder.class)
public class MapJobsTest extends AppTestCase {

    /**
     * The device's geocoder: on SDK 35 getFromLocationName(name, max) goes to the location service,
     * which ShadowGeocoder leaves unanswered (15 s, then IOException). Unset, it fails at once.
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        static List<Address> places;

        @Implementation
        protected void getFromLocationName(String name, int max, double lowLat, double lowLng,
                                           double upLat, double upLng, Geocoder.GeocodeListener listener) {
            if (places == null) listener.onError("no geocoder"); else listener.onGeocode(places);
        }
    }

    EventsMapActivity activity;

    @Before
    public void noPlaces() {
        DeviceGeocoder.places = null;
    }

    @Test
    public void browsePagerListMarkersNextPageAndEnd() throws Exception {
        activity = launch();
        EventsAdapter adapter = adapter();
        // The rows the list is told of are the rows there are, also once the closing row comes.
        int[] rows = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { rows[0] = adapter.getItemCount(); }
            @Override public void onItemRangeInserted(int start, int count) { rows[0] += count; }
            @Override public void onItemRangeRemoved(int start, int count) { rows[0] -= count; }
        });
        // From here covers download slowly, until the latch lets them through.
        CountDownLatch slow = new CountDownLatch(1);
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, new Picasso.Builder(activity).downloader(new OkHttpDownloader(new OkHttpClient()) {
            @Override
            public Response load(Uri uri, int policy) throws IOException {
                try {
                    slow.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                return super.load(uri, policy);
            }
        }).build());
        click(activity.findViewById(R.id.rightImg));
        assertPagerShows(1);
        assertEquals(adapter.get(1), selected().getRelatedObject());
        swipe(+100);
        assertPagerShows(0);
        // Event 2's cover, asked for while event 1 showed, arrives after the pager went back.
        ImageView cover = new ImageView(activity);
        Picasso.with(activity).load(adapter.get(2).getCoverUrl()).into(cover);
        slow.countDown();
        waitFor("event 2's cover", () -> cover.getDrawable() != null);
        swipe(-100);
        assertPagerShows(1);
        // Event 1 has no cover, so none shows.
        ViewGroup covers = (ViewGroup) pager().findViewById(R.id.backgroundContainer);
        assertNull(((ImageView) covers.getChildAt(2)).getDrawable());

        // The list opens at the pager's event, by a finger's tap even after a press that was
        // cancelled (no up); back on the map the pager shows the list's.
        View toggler = activity.findViewById(R.id.viewToggler);
        View window = activity.getWindow().getDecorView();
        int[] at = new int[2], bar = new int[2];
        toggler.getLocationInWindow(at);
        float tx = at[0] + toggler.getWidth() / 2f, ty = at[1] + toggler.getHeight() / 2f;
        touch(window, MotionEvent.ACTION_DOWN, tx, ty);
        touch(window, MotionEvent.ACTION_CANCEL, tx, ty);
        touch(window, MotionEvent.ACTION_DOWN, tx, ty);
        touch(window, MotionEvent.ACTION_UP, tx, ty);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.listContainer).getVisibility());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.eventsList);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        assertEquals(1, layout.findFirstVisibleItemPosition());
        assertEquals(adapter.get(1).getTitle(),
                text(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.nameTxt)));
        // Each card's map header has its own event's category colour.
        View header = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mapTopBackground);
        assertEquals(adapter.get(1).getCategory().getColor(activity),
                ((GradientDrawable) header.getBackground()).getColor().getDefaultColor());
        layout.scrollToPositionWithOffset(2, 0);
        idle();
        // "See map" shows below the tool bar, and a finger's tap on it goes back to the map.
        View toolbar = activity.findViewById(R.id.toolbar);
        toggler.getLocationInWindow(at);
        toolbar.getLocationInWindow(bar);
        assertTrue(at[1] >= bar[1] + toolbar.getHeight());
        touch(window, MotionEvent.ACTION_DOWN, at[0] + toggler.getWidth() / 2f, at[1] + toggler.getHeight() / 2f);
        touch(window, MotionEvent.ACTION_UP, at[0] + toggler.getWidth() / 2f, at[1] + toggler.getHeight() / 2f);
        idle();
        assertEquals(View.VISIBLE, pager().getVisibility());
        assertPagerShows(2);

        // A tap on a marker pages to its event; a tap on the shown event's marker opens it.
        tap(adapter.get(3));
        assertPagerShows(3);
        assertEquals(adapter.get(3), selected().getRelatedObject());
        tap(adapter.get(3));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(adapter.get(3), details.getParcelableExtra(EventDetailsActivity.EVENT_KEY));

        // Paging past the 10 loaded events fetches the next page, again after a failure; markers
        // follow the 12-item window.
        offline(true);
        for (int i = 3; i < 10; i++) {
            click(activity.findViewById(R.id.rightImg));
        }
        waitLoaded();
        offline(false);
        assertEquals("Error!", AccountJobsTest.dialog());
        click(activity.findViewById(R.id.leftImg));
        click(activity.findViewById(R.id.rightImg));
        waitLoaded();
        assertEquals(16, adapter.getEventsSize());
        assertEquals(adapter.getItemCount(), rows[0]);
        assertPagerShows(10);
        assertEquals(12, markers(true).size());
        click(activity.findViewById(R.id.rightImg));
        click(activity.findViewById(R.id.rightImg));
        assertPagerShows(12);
        assertEquals(4, markers(true).size());
        assertEquals(adapter.get(12), selected().getRelatedObject());
        for (int i = 12; i < 16; i++) {
            click(activity.findViewById(R.id.rightImg));
        }
        assertEquals(View.VISIBLE, pager().findViewById(R.id.messageTxt).getVisibility());
        assertEquals(activity.getString(R.string.nice_work), text(pager().findViewById(R.id.messageTxt)));
        click(activity.findViewById(R.id.leftImg));
        assertPagerShows(15);
    }

    @Test
    public void dateSliderAndCalendarReloadEvents() {
        activity = launch();
        RangePicker slider = (RangePicker) activity.findViewById(R.id.datePicker);
        TypedArray theme = activity.obtainStyledAttributes(new int[]{R.attr.rangeHandleDrawable});
        float x = slider.getPaddingLeft() + BitmapFactory.decodeResource(activity.getResources(),
                theme.getResourceId(0, 0)).getWidth() / 2;
        float stop = (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight()) / 19f;
        // A drag that a parent cancels changes nothing, and a drag begun off the handles then
        // moves none.
        drag(slider, x, stop, MotionEvent.ACTION_CANCEL);
        drag(slider, slider.getWidth() / 2f, stop, MotionEvent.ACTION_UP);
        assertEquals(0, slider.getLeftPosition());
        // The left handle dragged 1.4 stops right snaps to the first: from tomorrow on, today's 4
        // events go. Nudged 0.4 stop from there, it stays.
        drag(slider, x, 1.4f * stop, MotionEvent.ACTION_UP);
        waitLoaded();
        assertEquals(12, adapter().getItemsTotal());
        drag(slider, x + stop, 0.4f * stop, MotionEvent.ACTION_UP);
        assertEquals(1, slider.getLeftPosition());

        // The calendar's default range is today: its 4 events; clearing it goes back to the slider.
        click(activity.findViewById(R.id.calendarBtn));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.apply).performClick();
        waitLoaded();
        assertFalse(dialog.isShowing());
        assertEquals(4, adapter().getItemsTotal());
        // Over two days, the To time is marked AM or PM too.
        click(activity.findViewById(R.id.calendarBtn));
        dialog = ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) dialog.findViewById(R.id.dpTo)).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) dialog.findViewById(R.id.tpTo)).setCurrentHour(15);
        ((TimePicker) dialog.findViewById(R.id.tpTo)).setCurrentMinute(0);
        dialog.findViewById(R.id.apply).performClick();
        waitLoaded();
        assertTrue(text(activity.findViewById(R.id.label)).endsWith("-03:00PM"));
        click(activity.findViewById(R.id.clearFilter));
        waitLoaded();
        assertEquals(12, adapter().getItemsTotal());
    }

    @Test
    public void categoryTogglesReloadWithCheckedIds() {
        activity = launch();
        click(activity.findViewById(R.id.categoryBtn));
        // Arts (4 events near) off leaves 12; all off sends -1, which matches nothing.
        click(activity.findViewById(R.id.arts));
        waitLoaded();
        assertEquals(12, adapter().getItemsTotal());
        for (int id : new int[]{R.id.entertainment, R.id.music, R.id.sports, R.id.foods}) {
            click(activity.findViewById(id));
            waitLoaded();
        }
        assertEquals(0, adapter().getItemsTotal());
        assertEquals(activity.getString(R.string.no_events), text(pager().findViewById(R.id.messageTxt)));
        assertEquals(0, markers(true).size());
        click(activity.findViewById(R.id.music));
        waitLoaded();
        assertEquals(4, adapter().getItemsTotal());
        for (int i = 0; i < 4; i++) {
            assertEquals(3, adapter().get(i).getCategory().getId());
        }
    }

    @Test
    public void searchListsMatchesKeepsHistoryReloadsAndOpensResults() {
        Address place = new Address(Locale.US);
        place.setAddressLine(0, "Grand Canyon Village");
        place.setAddressLine(1, "AZ 86023");
        place.setLatitude(36.0544);
        place.setLongitude(-112.1401);
        DeviceGeocoder.places = Arrays.asList(place);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger works the screen
        activity = launch();
        EditText field = (EditText) activity.findViewById(R.id.searchField);
        RecyclerView results = (RecyclerView) activity.findViewById(R.id.searchList);
        click(activity.findViewById(R.id.searchBtn));
        // A mistake: the search action on the empty field searches nothing.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertFalse(activity.isLoading());

        // "grand": 5 events and 4 venues from the backend (soonest first), then the device's place;
        // the failed request of the keystroke before (no network then) adds nothing to them.
        ApiModule.getInstance().getOkHttpClient().interceptors().add(chain -> {
            if (chain.request().urlString().contains("keyword=gran&")) throw new IOException("offline");
            return chain.proceed(chain.request());
        });
        field.setText("gran");
        search(field, results);
        List<String> rows = rows(results);
        assertEquals("Foods - Street Food Night Market", rows.get(0));
        assertEquals("Venue - Walt Disney Concert Hall", rows.get(5));
        assertEquals("Location - Grand Canyon Village, AZ 86023", rows.get(9));
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitLoaded();
        assertEquals(5, adapter().getItemsTotal());
        // The submit leaves the map with its reloaded events, not the results list.
        assertFalse(activity.findViewById(R.id.searchResultContainer).isShown());
        field.setText("");
        idle();
        assertEquals(Arrays.asList("grand"), rows(results));
        click(activity.findViewById(R.id.cancelBtn));
        waitLoaded();
        assertEquals(16, adapter().getItemsTotal());

        // An event result opens its details, a venue its events, a place recentres the map.
        Intent started = pick(field, results, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.searchPanel).getVisibility());
        assertEquals(EventDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(5, started.getIntExtra(EventDetailsActivity.EVENT_ID_KEY, -1));
        started = pick(field, results, 5);
        assertEquals(VenueDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(101, started.getIntExtra("extra_venue_id", -1));
        assertNull(pick(field, results, 9));
        assertEquals(36.0544, map().getCenter().getLatitude(), 1e-3);
        assertEquals(-112.1401, map().getCenter().getLongitude(), 1e-3);
        waitFor("events there (none)", () -> adapter().getItemCount() == 0 && !activity.isLoading());
    }

    @Test
    public void myLocationAsksForAFixAndRecentres() {
        activity = launch();
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location known = new Location(LocationManager.NETWORK_PROVIDER);
        known.setLatitude(37.7857);
        known.setLongitude(-122.4011);
        known.setTime(System.currentTimeMillis() - 5 * 60 * 1000);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, known);
        click(activity.findViewById(R.id.myLocationBtn));
        // The old fix recentres the map at once, and a fresh one is asked for.
        assertEquals(37.7857, map().getCenter().getLatitude(), 1e-4);
        assertEquals(-122.4011, map().getCenter().getLongitude(), 1e-4);
        assertEquals(1, shadowOf(manager).getRequestLocationUpdateListeners().size());
        // The moved map loads the events near it, in San Francisco.
        waitFor("events near", () -> !activity.isLoading() && adapter().getEventsSize() > 0
                && adapter().get(0).getLocation().getLatitude() > 37);
    }

    // --- helpers ---

    /** The launcher's screen once its first events have loaded. */
    static EventsMapActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.elvetor");
        EventsMapActivity activity = Robolectric.buildActivity(EventsMapActivity.class, launch).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.eventsList);
        waitFor("events", () -> list.getAdapter().getItemCount() > 0 && !activity.isLoading());
        return activity;
    }

    private void waitLoaded() {
        waitFor("load", () -> !activity.isLoading());
    }

    EventsAdapter adapter() {
        return (EventsAdapter) ((RecyclerView) activity.findViewById(R.id.eventsList)).getAdapter();
    }

    private View pager() {
        return activity.findViewById(R.id.eventsPager);
    }

    void assertPagerShows(int position) {
        assertEquals(adapter().get(position).getTitle(), text(pager().findViewById(R.id.nameTxt)));
        assertEquals((position + 1) + " of " + adapter().getItemsTotal(), text(pager().findViewById(R.id.pageTxt)));
    }

    private void swipe(float dx) {
        float x = pager().getWidth() / 2f;
        touch(pager(), MotionEvent.ACTION_DOWN, x, 10);
        touch(pager(), MotionEvent.ACTION_MOVE, x + dx, 10);
        touch(pager(), MotionEvent.ACTION_UP, x + dx, 10);
        idle();
    }

    /** A finger on the drawn slider at x, moved by dx, then lifted or its gesture cancelled (end). */
    private static void drag(View slider, float x, float dx, int end) {
        slider.draw(new Canvas(Bitmap.createBitmap(slider.getWidth(), slider.getHeight(), Bitmap.Config.ARGB_8888)));
        touch(slider, MotionEvent.ACTION_DOWN, x, 0);
        touch(slider, MotionEvent.ACTION_MOVE, x + dx, 0);
        touch(slider, end, x + dx, 0);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    MapView map() {
        return (MapView) activity.findViewById(R.id.mapView);
    }

    /** The event markers on the map, or the others (the user's pin). */
    List<Marker> markers(boolean events) {
        List<Marker> markers = new ArrayList<>();
        for (ItemizedIconOverlay overlay : map().getItemizedOverlays()) {
            for (int i = 0; i < overlay.size(); i++) {
                if (overlay.getItem(i).getRelatedObject() instanceof Event == events) {
                    markers.add(overlay.getItem(i));
                }
            }
        }
        return markers;
    }

    /** A finger's tap on the event's marker. */
    private void tap(Event event) {
        for (Marker m : markers(true)) {
            if (m.getRelatedObject() == event) {
                PointF at = map().getProjection().toPixels(m.getPoint(), null);
                touch(map(), MotionEvent.ACTION_DOWN, at.x, at.y);
                touch(map(), MotionEvent.ACTION_UP, at.x, at.y);
                idle();
            }
        }
    }

    /** The highlighted marker: the one drawn with the big circle. */
    Marker selected() {
        Marker widest = null;
        for (Marker m : markers(true)) {
            if (widest == null || m.getWidth() > widest.getWidth()) {
                widest = m;
            }
        }
        return widest;
    }

    private static void search(EditText field, RecyclerView results) {
        field.setText("grand");
        waitFor("results", () -> results.getAdapter().getItemCount() == 10);
    }

    /** The rows' labels, each bound by the list's own adapter. */
    static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View label = holder(list, i).itemView.findViewById(R.id.label);
            if (label != null) {
                texts.add(((TextView) label).getText().toString());
            }
        }
        return texts;
    }

    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** Searches "grand" and taps result row; the screen it starts, if any. */
    private Intent pick(EditText field, RecyclerView results, int row) {
        click(activity.findViewById(R.id.searchBtn));
        search(field, results);
        holder(results, row).itemView.performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }
}
