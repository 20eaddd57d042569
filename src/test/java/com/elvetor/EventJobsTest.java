/*
 * Runs the event jobs end to end against the backend that AppTestCase starts, each from the screen
 * a user starts it on. The static helpers here are shared with other test classes: screens come
 * from MapJobsTest.launch, taps from click, follow-on screens from open, and backend answers from
 * call, which runs the looper until the callback returns. Before each test the EventBus default
 * instance is dropped, so activities left from earlier tests no longer receive posts.
 * venueEventsPageByPage starts a second backend with extra data and puts the main endpoint back in
 * its finally block.
 */
package com.elvetor;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvetor.controller.EventsController;
import com.elvetor.data.model.Event;
import com.elvetor.network.ApiModule;
import com.elvetor.network.response.EventsResponse;
import com.elvetor.ui.activity.EventDetailsActivity;
import com.elvetor.ui.activity.EventsMapActivity;
import com.elvetor.ui.activity.MoreDetailsActivity;
import com.elvetor.ui.activity.VenueDetailsActivity;
import com.elvetor.ui.adapter.EventsListAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import backend.BackendStandIn;
import de.greenrobot.event.EventBus;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static com.elvetor.AccountJobsTest.signUp;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs on events, each from the screen a person starts it on: event details, venue events,
 * star, hide/decline, share.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventJobsTest extends AppTestCase {

    /** Activities left from earlier tests stay on the static bus; each test starts with a new one. */
    @Before
    public void setUpEvents() throws Exception {
        newBusAndInternet();
    }

    /**
     * Clearing the static field through reflection means the next EventBus.getDefault() builds a
     * new bus with no subscribers.
     */
    static void newBusAndInternet() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    static EventsListAdapter events(Activity activity) {
        // The cast holds for both the map screen's list and a venue's list.
        return (EventsListAdapter) ((RecyclerView) activity.findViewById(R.id.eventsList)).getAdapter();
    }

    /** The card at that adapter position, after opening the map screen's list if needed. */
    static View card(Activity activity, int position) {
        // On the map screen the list stays hidden behind the pager until the toggler switches
        // views.
        if (activity instanceof EventsMapActivity && !activity.findViewById(R.id.eventsList).isShown()) {
            activity.findViewById(R.id.viewToggler).performClick();
        }
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.eventsList);
        list.scrollToPosition(position);
        // The 600 ms pass lets the RecyclerView lay out the scrolled rows. A row that is not laid
        // out has no view holder, and reading its itemView would throw. Scrolling to the last row
        // can also start a page load, which the venue test relies on.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Sends one request and waits for its answer. */
    @SuppressWarnings("unchecked")
    static <T> T call(Consumer<Callback<T>> request) {
        // An array holds the answer because the anonymous callback can only write to an
        // effectively final variable.
        Object[] answer = {null};
        request.accept(new Callback<T>() {
            public void success(T t, Response response) { answer[0] = t; }
            // A failed request ends the test with an assertion error.
            public void failure(RetrofitError error) { throw new AssertionError(error); }
        });
        // A success with a null body never ends the wait, so it fails on waitFor's 20 second
        // timeout.
        waitFor("answer", () -> answer[0] != null);
        return (T) answer[0];
    }

    /** The event as the backend now sends it to the signed-in user. */
    static Event stored(int id) {
        // The request carries the signed-in session, so getMe() shows that user's star.
        return call((Callback<Event> cb) -> new EventsController(RuntimeEnvironment.getApplication()).getEventDetails(id, cb));
    }

    /** Installs the device's messaging and email apps. */
    static void installMessagingApps() throws Exception {
        ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // There are three apps: an SMS app and a Twitter app that take image sends, and a mail app
        // that takes mailto SENDTO. The share tests pick them out by package.
        ComponentName sms = new ComponentName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        // The mail app declares only this mailto filter, yet the email share in shareFromEachBar
        // arrives as ACTION_SEND addressed to its package.
        sendTo.addDataScheme("mailto");
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        apps.addActivityIfNotPresent(sms);
        apps.addIntentFilterForActivity(sms, new IntentFilter(Intent.ACTION_SEND, "image/*"));
        apps.addActivityIfNotPresent(mail);
        apps.addIntentFilterForActivity(mail, sendTo);
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.Composer");
        apps.addActivityIfNotPresent(twitter);
        apps.addIntentFilterForActivity(twitter, new IntentFilter(Intent.ACTION_SEND, "image/*"));
    }

    /**
     * Waits for a share to end in a started app or the "no app" dialog, drawing the snapshot view
     * each time it is invalidated, as the display would (the snapshot is taken in a draw pass).
     */
    static Object awaitShare(Activity activity) {
        View snapshot = activity.findViewById(R.id.eventsSnapshotView);
        // The bitmap takes the view's laid-out size; a view not yet laid out has width 0, which
        // createBitmap rejects.
        Bitmap frame = Bitmap.createBitmap(snapshot.getWidth(), snapshot.getHeight(), Bitmap.Config.ARGB_8888);
        Object[] result = {null};
        waitFor("share", () -> {
            // The snapshot is drawn only after an invalidation, as a display would, so the app's
            // draw-pass capture runs.
            if (shadowOf(snapshot).wasInvalidated()) {
                shadowOf(snapshot).clearWasInvalidated();
                snapshot.draw(new Canvas(frame));
            }
            // getNextStartedActivity takes the intent off the shadow's queue, so it is returned
            // only once.
            result[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An AlertDialog means no app could take the share. The reset stops the same dialog
            // from being found again by a later share.
            if (result[0] == null && ShadowDialog.getLatestDialog() instanceof AlertDialog) {
                result[0] = ShadowDialog.getLatestDialog();
                ShadowDialog.reset();
            }
            return result[0] != null;
        });
        return result[0];
    }

    static boolean hasMarker(EventsMapActivity map, Event event) {
        // A bare MapJobsTest is used only to hold the screen for its marker lookup. markers(true)
        // gives the event markers, without the user's pin.
        MapJobsTest screen = new MapJobsTest();
        screen.activity = map;
        return screen.markers(true).stream().anyMatch(m -> event.equals(m.getRelatedObject()));
    }

    @Test
    @Config(shadows = MapJobsTest.DeviceGeocoder.class)
    public void eventDetailsFromCardAndFromSearchResult() {
        EventsMapActivity map = MapJobsTest.launch();
        Event event = events(map).get(0); // with a cover photo
        click(card(map, 0));
        EventDetailsActivity details = open(EventDetailsActivity.class).get();
        assertEquals(event.getTitle(), text(details.findViewById(R.id.titleTv)));
        // The venue line shows the event author's name.
        assertEquals(event.getAuthor().getName(), text(details.findViewById(R.id.venueTv)));
        assertEquals(event.getLocation().getAddress(), text(details.findViewById(R.id.addressLabel)));
        waitFor("photo", () -> !details.isLoading());
        View photo = details.findViewById(R.id.photo);
        View place = details.findViewById(R.id.map);
        assertTrue(photo.isShown() && !place.isShown());
        click(details.findViewById(R.id.switchBtn));
        // The wait covers the swap from photo to map before their visibility is read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(place.isShown() && !photo.isShown());

        click(details.findViewById(R.id.shareMoreInfo));
        WebView web = (WebView) open(MoreDetailsActivity.class).get().findViewById(R.id.webView);
        // The page is loaded as data, with the event's source URL as its base and the title as a
        // heading.
        waitFor("source page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals(event.getSourceUrl(), shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>" + event.getTitle()));

        // The second path reaches details by id from a search result, with the device geocoder
        // shadow from the test's config.
        EventDetailsActivity byId = searchResult(map, "Symphony");
        assertEquals("Beethoven's Ninth Symphony", text(byId.findViewById(R.id.titleTv)));
        assertEquals("Walt Disney Concert Hall", text(byId.findViewById(R.id.venueTv)));
    }

    @Test
    public void venueEventsPageByPage() throws Exception {
        // A second stand-in whose library has 13 events, more than one page of 10.
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/backend-data.json")), UTF_8)).getAsJsonObject();
        // The added events have ids 900 to 910, all at venue 105 on day 0, at minutes 30 to 40.
        for (int i = 0; i < 11; i++) {
            data.getAsJsonArray("events").add(new JsonParser().parse("{id:" + (900 + i) + ",venue:105,category:1,title:'Story hour "
                    + i + "',content:'Stories',price:'0',day:0,hour:0,minute:" + (30 + i) + "}"));
        }
        File file = File.createTempFile("venue", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(UTF_8));
        // BackendStandIn.start reads backend.data, so the property is set first. ApiModule.init
        // then rereads the endpoint property, so the app's client points at the new server.
        System.setProperty("backend.data", file.getPath());
        BackendStandIn library = BackendStandIn.start(0);
        System.setProperty("elvetor.api.endpoint", library.url());
        ApiModule.init(RuntimeEnvironment.getApplication());
        try {
            EventsMapActivity map = MapJobsTest.launch();
            // The first event on the map belongs to venue 105, so its card opens that venue.
            assertEquals(105, events(map).get(0).getAuthor().getId());
            click(card(map, 0).findViewById(R.id.descriptionTxt));
            VenueDetailsActivity venue = open(VenueDetailsActivity.class).get();
            assertEquals("Los Angeles Central Library", text(venue.findViewById(R.id.titleTxt)));
            // The wait covers the first page of 10 events.
            waitFor("first page", () -> events(venue).getEventsSize() == 10 && !venue.isLoading());
            // At the top of the list Close shows: only the bar's background is faded.
            float alpha = 1;
            // Multiplying alpha up the parent chain gives the button's effective opacity; 1 means
            // no ancestor of Close is faded.
            for (View v = venue.findViewById(R.id.closeBtn); v.getParent() instanceof View; v = (View) v.getParent()) {
                alpha *= v.getAlpha();
            }
            assertEquals(1f, alpha, 0f);
            assertEquals(12, events(venue).getItemCount()); // title, 10 events, the next page's row
            // A page that fails is reported, and asked for again when the list comes back to it.
            offline(true);
            // Scrolling to row 11, the next page's row, asks for page 2 while requests fail.
            card(venue, 11);
            waitFor("error shown", () -> !venue.isLoading());
            offline(false);
            assertEquals("Error!", AccountJobsTest.dialog());
            // Scrolling away and back binds row 11 again, which asks for the failed page a second
            // time.
            card(venue, 1);
            card(venue, 6);
            card(venue, 11);
            waitFor("second page", () -> events(venue).getEventsSize() == 13 && !venue.isLoading());
            // Title row plus 13 events, with no next-page row once every event is loaded.
            assertEquals(14, events(venue).getItemCount());
            for (int i = 0; i < 13; i++) assertEquals(105, events(venue).get(i).getAuthor().getId());
            // Rows are offset by the title row, so event 12 is on row 13.
            assertEquals(events(venue).get(12).getTitle(), ((TextView) card(venue, 13).findViewById(R.id.nameTxt)).getText());
        } finally {
            // The second server is stopped and the properties are reset, so later tests use the
            // main backend.
            library.stop();
            System.clearProperty("backend.data");
            System.setProperty("elvetor.api.endpoint", backend.url());
        }
    }

    @Test
    public void starShowsOnEveryScreenAndIsStored() {
        // Starring is stored per user, so a signed-in account is needed.
        signUp("star-job");
        EventsMapActivity map = MapJobsTest.launch();
        Event event = events(map).get(0);
        // The star used is the one on the pager's current page.
        click(map.findViewById(R.id.eventsPager).findViewById(R.id.starImg));
        waitFor("star", () -> !map.isLoading());
        assertTrue(map.findViewById(R.id.eventsPager).findViewById(R.id.starImg).isSelected());
        assertEquals(1, stored(event.getId()).getMe().getStar());
        // A starred card shows a colour filter on its star.
        assertNotNull(((ImageView) card(map, 0).findViewById(R.id.starImg)).getColorFilter());

        click(card(map, 0));
        EventDetailsActivity details = open(EventDetailsActivity.class).get();
        assertTrue(details.findViewById(R.id.starBtn).isSelected());
        waitFor("photo", () -> !details.isLoading());
        click(details.findViewById(R.id.starBtn));
        waitFor("unstar", () -> !details.isLoading());
        assertFalse(details.findViewById(R.id.starBtn).isSelected());
        // The Event object taken from the map's list also reads 0, so the map's copy changes too,
        // not only the backend.
        assertEquals(0, event.getMe().getStar());
        assertEquals(0, stored(event.getId()).getMe().getStar());
    }

    /** The details of the first search result, an event, opened by its id. */
    static EventDetailsActivity searchResult(EventsMapActivity map, String query) {
        click(map.findViewById(R.id.searchBtn));
        ((EditText) map.findViewById(R.id.searchField)).setText(query);
        RecyclerView results = (RecyclerView) map.findViewById(R.id.searchList);
        // The wait lasts until the first row holds the query, so rows left from an earlier query
        // are not tapped.
        waitFor("results", () -> MapJobsTest.rows(results).size() > 0 && MapJobsTest.rows(results).get(0).contains(query));
        click(results.findViewHolderForAdapterPosition(0).itemView);
        EventDetailsActivity details = open(EventDetailsActivity.class).get();
        waitFor("details by id", () -> !details.isLoading());
        return details;
    }

    @Test
    @Config(shadows = MapJobsTest.DeviceGeocoder.class)
    public void hideAndDeclineLeaveTheMapAndAreStored() {
        signUp("hide-job");
        EventsMapActivity map = MapJobsTest.launch();
        EventsListAdapter events = events(map);
        int total = events.getItemsTotal();
        Event hidden = events.get(0);
        assertTrue(hasMarker(map, hidden));
        ShadowLog.clear();
        // Hiding from the pager removes the event from the list and its marker from the map, and
        // lowers the total by one.
        click(map.findViewById(R.id.eventsPager).findViewById(R.id.blockImg));
        waitFor("hide", () -> events.getEventById(hidden.getId()) == null);
        assertFalse(hasMarker(map, hidden));
        assertEquals(total - 1, events.getItemsTotal());
        assertTrue(ShadowLog.getLogsForTag("Event").isEmpty()); // no bus subscriber failed

        Event declined = events.get(0);
        click(card(map, 0));
        EventDetailsActivity details = open(EventDetailsActivity.class).get();
        // Decline finishes details at once. The map removes the event only once the result is
        // handed back.
        click(details.findViewById(R.id.declineBtn));
        assertTrue(details.isFinishing());
        returnResult(map, details);
        waitFor("decline", () -> events.getEventById(declined.getId()) == null);
        assertEquals(total - 2, events.getItemsTotal());

        // Details opened from a search result return only the id: a loaded event leaves the map,
        // one not loaded here is hidden on the backend alone.
        Event found = events.get(0);
        // The first query is an event loaded on the map; "Matisse" is one that is not loaded
        // there.
        for (String query : new String[]{found.getTitle(), "Matisse"}) {
            details = searchResult(map, query);
            click(details.findViewById(R.id.declineBtn));
            returnResult(map, details);
        }
        waitFor("decline by id", () -> events.getEventById(found.getId()) == null);
        assertFalse(hasMarker(map, found));
        // The backend is polled until event 21 is gone from venue 201's first page, which shows
        // the decline by id was stored.
        waitFor("stored", () -> !call((Callback<EventsResponse> cb) -> new EventsController(map)
                .getVenueEvents(201, 0, cb)).getStories().contains(new Event(21)));

        // On a venue's list too; as the host does for this app's target SDK, the result comes
        // before the list restarts.
        click(card(map, 0).findViewById(R.id.descriptionTxt));
        ActivityController<VenueDetailsActivity> venueScreen = open(VenueDetailsActivity.class);
        VenueDetailsActivity venue = venueScreen.get();
        waitFor("venue events", () -> events(venue).getEventsSize() > 0 && !venue.isLoading());
        Event onList = events(venue).get(0);
        // Position 1 is the first event, because row 0 is the venue title.
        click(card(venue, 1));
        details = open(EventDetailsActivity.class).get();
        click(details.findViewById(R.id.declineBtn));
        venueScreen.pause().stop();
        returnResult(venue, details);
        venueScreen.restart().resume();
        waitFor("declined on the list", () -> !venue.isLoading() && events(venue).getEventById(onList.getId()) == null);

        // The first hidden event is also gone from its venue's list on the backend.
        assertFalse(call((Callback<EventsResponse> cb) -> new EventsController(map)
                .getVenueEvents(hidden.getAuthor().getId(), 0, cb)).getStories().contains(hidden));
    }

    @Test
    public void shareFromEachBar() throws Exception {
        installMessagingApps();
        EventsMapActivity map = MapJobsTest.launch();
        Event event = events(map).get(0);
        // Share texts start with a short link served by the backend's tiny-URL endpoint.
        String shortLink = "Check out this event: " + backend.tinyUrl() + "/";
        click(map.findViewById(R.id.eventsPager).findViewById(R.id.shareImg));
        // On the pager's share bar, the text button goes to the SMS app.
        click(map.findViewById(R.id.shareText));
        Intent sms = (Intent) awaitShare(map);
        assertEquals("com.android.mms", sms.getComponent().getPackageName());
        assertTrue(sms.getStringExtra("sms_body").startsWith(shortLink));
        // The picture is read from the file path given in EXTRA_STREAM, and its width must equal
        // the snapshot view's width.
        Bitmap picture = BitmapFactory.decodeStream(new FileInputStream(((Uri) sms.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
        assertEquals(map.findViewById(R.id.eventsSnapshotView).getWidth(), picture.getWidth());

        // A cover that fails to load (a broken link) is left out of the picture, not the share.
        Field cover = Event.class.getDeclaredField("coverUrl");
        cover.setAccessible(true);
        // The cover URL points at a path the backend does not serve.
        cover.set(events(map).get(1), backend.tinyUrl() + "/none.png");
        click(card(map, 1).findViewById(R.id.shareImg));
        click(card(map, 1).findViewById(R.id.shareEmail));
        Intent email = (Intent) awaitShare(map);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("com.example.mail", email.getComponent().getPackageName());
        // The email subject is the title, " at ", then the venue name.
        assertEquals(events(map).get(1).getTitle() + " at " + events(map).get(1).getAuthor().getName(),
                email.getStringExtra(Intent.EXTRA_SUBJECT));

        click(card(map, 0));
        EventDetailsActivity details = open(EventDetailsActivity.class).get();
        click(details.findViewById(R.id.shareTwitter));
        Intent tweet = (Intent) awaitShare(details);
        // Twitter gets the link in its text and the picture as a stream.
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).startsWith(shortLink));
        assertNotNull(tweet.getParcelableExtra(Intent.EXTRA_STREAM));

        click(details.findViewById(R.id.shareMoreInfo));
        MoreDetailsActivity moreInfo = open(MoreDetailsActivity.class).get();
        click(moreInfo.findViewById(R.id.shareBtn));
        click(moreInfo.findViewById(R.id.shareFacebook));
        Intent facebook = (Intent) awaitShare(moreInfo);
        // The Facebook share links to the event's source page.
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        assertTrue(facebook.getExtras().toString().contains("link=" + event.getSourceUrl()));
    }
}
