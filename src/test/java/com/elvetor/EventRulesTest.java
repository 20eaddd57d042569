/*
 * Robolectric tests that build the app's screens, drive them with clicks and typed text, and poll
 * with waitFor until loading ends. Screens opened from another screen are hand-built with open,
 * and their outcome is passed back through returnResult. Each test starts from the fresh bus and
 * network that setUpEvents prepares. Interceptors added to the shared OkHttp client from ApiModule
 * delay or fail chosen requests. This lets a tap land while a request is still in flight, or lets
 * a request finish after another one.
 */
package com.elvetor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.elvetor.controller.EventsController;
import com.elvetor.controller.LoginController;
import com.elvetor.data.model.Event;
import com.elvetor.network.ApiModule;
import com.elvetor.ui.activity.EventDetailsActivity;
import com.elvetor.ui.activity.EventsMapActivity;
import com.elvetor.ui.activity.LoginActivity;
import com.elvetor.ui.activity.RegistrationActivity;
import com.elvetor.ui.activity.VenueDetailsActivity;
import com.elvetor.ui.adapter.TitledEventListAdapter;
import com.google.gson.Gson;

import com.squareup.okhttp.Interceptor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import static com.elvetor.AccountJobsTest.fill;
import static com.elvetor.AccountJobsTest.type;
import static com.elvetor.EventJobsTest.awaitShare;
import static com.elvetor.EventJobsTest.card;
import static com.elvetor.EventJobsTest.events;
import static com.elvetor.EventJobsTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the event jobs rest on: list counts and removal, the star/hide replay after sign-up or
 * login, one share at a time with the full link when the short link fails, an unknown event id.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventRulesTest extends AppTestCase {

    @Before
    public void setUpEvents() throws Exception {
        // The bus and network are reset before every test, so stars, hides and loads from one test
        // do not leak into the next.
        EventJobsTest.newBusAndInternet();
    }

    private static List<Event> fakeEvents(int from, int count) {
        List<Event> events = new ArrayList<>();
        for (int id = from; id < from + count; id++) {
            // The ids run from `from` to `from + count - 1`, so fakeEvents(11, 2) gives ids 11 and
            // 12, titled E11 and E12.
            events.add(new Gson().fromJson("{id:" + id + ",title:'E" + id + "',price:'0'}", Event.class));
        }
        return events;
    }

    @Test
    public void listRemovalAndCounts() {
        Application app = RuntimeEnvironment.getApplication();
        // The adapter is built on the bare application rather than on an activity, so only its own
        // bookkeeping is checked here.
        TitledEventListAdapter adapter = new TitledEventListAdapter(app, "Venue", new EventsController(app), null);
        assertEquals(0, adapter.getItemCount()); // no title row over an empty list
        List<Event> page = fakeEvents(1, 10);
        // The 12 is the total the backend claims. With 10 of 12 loaded, the adapter still expects
        // a further page.
        adapter.appendItems(page, 12, false);
        assertEquals(12, adapter.getItemCount()); // title, 10 events, the next page's row
        adapter.appendItems(fakeEvents(11, 2), 12, false);
        assertEquals(13, adapter.getItemCount()); // all loaded: no next page row
        // page.get(3) is the event with id 4. remove answers 3, its index among the events, and
        // later events shift down one place.
        assertEquals(3, adapter.remove(page.get(3)));
        assertEquals(11, adapter.getItemsTotal());
        // Count after removal: 1 title row plus 11 events gives 12, with no next-page row.
        assertEquals(12, adapter.getItemCount());
        assertEquals(page.get(4), adapter.get(3));
        assertNull(adapter.getEventById(4));
        adapter.clear();
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void signedOutStarAndHideAreReplayedAfterSignUpOrLogin() {
        // launch returns the map only after its first events are in, so index 0 exists.
        EventsMapActivity map = MapJobsTest.launch();
        Event starred = events(map).get(0);
        // Signed out, the pager's star opens registration instead of starring.
        click(map.findViewById(R.id.eventsPager).findViewById(R.id.starImg));
        RegistrationActivity signUp = open(RegistrationActivity.class).get();
        fill(signUp, "replay", "secret1");
        click(signUp.findViewById(R.id.signMeUp));
        waitFor("sign-up", signUp::isFinishing);
        returnResult(map, signUp);
        // The wait covers both the in-memory event and the end of loading. The stored helper then
        // confirms that the backend kept the star too.
        waitFor("star replayed", () -> starred.getMe().getStar() == 1 && !map.isLoading());
        assertEquals(1, stored(starred.getId()).getMe().getStar());

        // Logging out makes the next hide a signed-out one, which must also be replayed.
        new LoginController().logout();
        click(card(map, 1).findViewById(R.id.descriptionTxt));
        // The venue screen is built from the intent that the description tap started, so it
        // receives the same extras as on a device.
        ActivityController<VenueDetailsActivity> venueScreen = Robolectric.buildActivity(VenueDetailsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        VenueDetailsActivity venue = venueScreen.get();
        waitFor("venue events", () -> events(venue).getEventsSize() > 1 && !venue.isLoading());
        Event hidden = events(venue).get(0);
        // The total is read before the hide, so the reloaded list can be checked against it, one
        // fewer.
        int total = events(venue).getItemsTotal();
        click(card(venue, 1).findViewById(R.id.blockImg));
        // Pausing and stopping the venue screen mirrors it going behind registration. The restart
        // below then reloads its list.
        venueScreen.pause().stop();
        // As the host does for this app's target SDK: the result first, then the list restarts.
        returnResult(venue, logInThroughRegistration());
        venueScreen.restart().resume();
        // The hide is expected to reach the map's list too, not only the screen it was done on.
        waitFor("the map drops it too", () -> events(map).getEventById(hidden.getId()) == null && !map.isLoading());
        waitFor("list reloaded", () -> !venue.isLoading());
        assertNull(events(venue).getEventById(hidden.getId()));
        assertEquals(total - 1, events(venue).getEventsSize());
        assertEquals(total - 1, events(venue).getItemsTotal());

        // A star replayed there reaches the reloaded list, also when the backend stores it last.
        new LoginController().logout();
        // The first venue event is recorded by id, because the reload replaces the Event objects.
        int starredThere = events(venue).get(0).getId();
        click(card(venue, 1).findViewById(R.id.starImg));
        venueScreen.pause().stop();
        RegistrationActivity registration = logInThroughRegistration();
        Interceptor slowPosts = chain -> {
            // POST requests, which carry the star, are held 0.5 s. The star therefore reaches the
            // backend after the list reload has asked for the events.
            LockSupport.parkNanos(chain.request().method().equals("POST") ? 500000000L : 0);
            return chain.proceed(chain.request());
        };
        ApiModule.getInstance().getOkHttpClient().interceptors().add(slowPosts);
        try {
            returnResult(venue, registration);
            venueScreen.restart().resume();
            waitFor("star on the reloaded list", () -> !venue.isLoading() && events(venue).getEventById(starredThere) != null
                    && events(venue).getEventById(starredThere).getMe().getStar() == 1);
        } finally {
            // The delay is removed in finally, because the client is shared and later steps would
            // otherwise slow down.
            ApiModule.getInstance().getOkHttpClient().interceptors().remove(slowPosts);
        }

        new LoginController().logout();
        Event event = events(map).get(1);
        click(card(map, 1));
        EventDetailsActivity details = open(EventDetailsActivity.class).get();
        waitFor("details", () -> !details.isLoading());
        // Signed out, the details screen's star button also goes through registration.
        click(details.findViewById(R.id.starBtn));
        returnResult(details, logInThroughRegistration());
        waitFor("star replayed", () -> details.findViewById(R.id.starBtn).isSelected() && !details.isLoading());
        assertEquals(1, event.getMe().getStar()); // the map follows
        assertEquals(1, stored(event.getId()).getMe().getStar());

        // One that a reload took off the map while signing up is starred by its id.
        int at = 2;
        while (events(map).get(at).getCategory().getId() != 1) at++;
        // The search starts at index 2, so it skips the two events starred above. It stops at the
        // first event of category 1, which the arts toggle below removes.
        Event art = events(map).get(at);
        // The event must be unstarred at first, or the final check would prove nothing.
        assertEquals(0, stored(art.getId()).getMe().getStar());
        new LoginController().logout();
        click(card(map, at).findViewById(R.id.starImg));
        click(map.findViewById(R.id.categoryBtn));
        click(map.findViewById(R.id.arts));
        // The category reload takes the event off the map before login. The replay can then only
        // find the event by its id.
        waitFor("arts gone", () -> !map.isLoading() && events(map).getEventById(art.getId()) == null);
        returnResult(map, logInThroughRegistration());
        waitFor("star replayed", () -> !map.isLoading());
        assertEquals(1, stored(art.getId()).getMe().getStar());
    }

    /** Registration, opened by a signed-out star or hide, left by logging in through it. */
    private static RegistrationActivity logInThroughRegistration() {
        // Registration was opened by the signed-out action, so it is waiting here to be built.
        RegistrationActivity registration = open(RegistrationActivity.class).get();
        click(registration.findViewById(R.id.signInHere));
        LoginActivity login = open(LoginActivity.class).get();
        type(login, R.id.email, "replay@example.com");
        // The same password as the sign-up in the first test step, so the login succeeds.
        type(login, R.id.password, "secret1");
        click(login.findViewById(R.id.signIn));
        waitFor("login", login::isFinishing);
        returnResult(registration, login);
        // Registration finishes once the login result arrives, so the caller can pass its result
        // on.
        assertTrue(registration.isFinishing());
        return registration;
    }

    @Test
    public void shareRunsOneAtATimeWithTheFullLinkWhenShortLinksFailThenNoAppOrDefaultSmsApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The short-link endpoint is pointed where nothing answers, and ApiModule is initialised
        // after the property is set.
        System.setProperty("elvetor.tinyurl.endpoint", "http://127.0.0.1:1");
        ApiModule.init(app);
        // TinyURL refuses late enough that the second tap comes while the first share composes.
        ApiModule.getInstance().getOkHttpClient().interceptors().add(chain -> {
            // Only short-link requests wait 0.3 s; all other requests pass straight through.
            LockSupport.parkNanos(chain.request().urlString().startsWith("http://127.0.0.1:1/") ? 300000000L : 0);
            return chain.proceed(chain.request());
        });
        try {
            EventsMapActivity map = MapJobsTest.launch();
            Event event = events(map).get(0);
            click(map.findViewById(R.id.eventsPager).findViewById(R.id.shareImg));
            click(map.findViewById(R.id.shareFacebook));
            click(map.findViewById(R.id.shareFacebook)); // ignored: the first share is still composing
            Intent facebook = (Intent) awaitShare(map);
            // The short link failed, so the Facebook description carries the event's full source
            // URL.
            assertTrue(facebook.getExtras().toString().contains("description=Check out this event: " + event.getSourceUrl() + ","));
            // A second Facebook share, had it started, would end before this one and be found first.
            click(map.findViewById(R.id.shareText));
            // With no app for a text share, awaitShare yields the dialog instead of an intent.
            AlertDialog noApp = (AlertDialog) awaitShare(map);
            assertEquals(app.getString(R.string.no_app_installed), ((TextView) noApp.findViewById(android.R.id.message)).getText());
            // Without the stock messaging app, the device's default one takes the text.
            ComponentName sms = new ComponentName("com.example.sms", "com.example.sms.Compose");
            // A fake messaging activity is registered for ACTION_SEND of images. The secure
            // setting then makes it the default SMS app.
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(sms);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(sms, new IntentFilter(Intent.ACTION_SEND, "image/*"));
            Settings.Secure.putString(app.getContentResolver(), "sms_default_application", "com.example.sms");
            click(map.findViewById(R.id.shareText));
            assertEquals(sms, ((Intent) awaitShare(map)).getComponent());
        } finally {
            // The working short-link endpoint from backend is restored, even if an assertion
            // failed.
            System.setProperty("elvetor.tinyurl.endpoint", backend.tinyUrl());
        }
    }

    @Test
    public void detailsOfAnUnknownIdShowTheBackendMessage() {
        Application app = RuntimeEnvironment.getApplication();
        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class,
                new Intent(app, EventDetailsActivity.class).putExtra(EventDetailsActivity.EVENT_ID_KEY, 999)).setup().get();
        waitFor("answer", () -> !details.isLoading());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the backend's own message text.
        assertEquals("Event not found", ((TextView) dialog.findViewById(android.R.id.message)).getText());
        click(details.findViewById(R.id.starBtn));
        // With no event loaded, the star button starts nothing, not even registration.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The title stays empty because nothing was loaded to bind.
        assertEquals("", text(details.findViewById(R.id.titleTv)));
    }
}
