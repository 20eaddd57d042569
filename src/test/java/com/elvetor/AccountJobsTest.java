/*
 * Robolectric tests that drive the account screens end to end against the backend: sign-up with a
 * photo, log-in and password reset, the profile's paged list of starred events, and settings with
 * help screens, photo change and log-out. Robolectric does not start the next activity itself. So
 * each test reads the intent the caller started, builds the target activity from it, and feeds the
 * target's result back with receiveResult. Backend work is awaited with the inherited waitFor and
 * idle helpers. The shared helpers sign users up, fill forms, pick photos through TakePhotoView
 * and PhotoActivity, and read dialog messages.
 */
package com.elvetor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvetor.camera.PhotoActivity;
import com.elvetor.controller.EventsController;
import com.elvetor.controller.LoginController;
import com.elvetor.data.SharedPref;
import com.elvetor.network.response.UserResponse;
import com.elvetor.ui.activity.BaseActivity;
import com.elvetor.ui.activity.EventsMapActivity;
import com.elvetor.ui.activity.LoginActivity;
import com.elvetor.ui.activity.ProfileActivity;
import com.elvetor.ui.activity.RegistrationActivity;
import com.elvetor.ui.activity.SettingsActivity;
import com.elvetor.ui.adapter.EventsListAdapter;
import com.helpshift.support.activities.ParentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs: register, log in / reset password, profile, settings. */
public class AccountJobsTest extends AppTestCase {

    @Test
    public void registerFromProfileButtonWithPhoto() throws Exception {
        // No signUp has run yet, so the user is signed out when the profile button is tapped.
        Activity map = Robolectric.buildActivity(EventsMapActivity.class).setup().get();
        click(map.findViewById(R.id.profileBtn));
        Activity profile = open(ProfileActivity.class).get();
        assertTrue("signed out, profile sends to registration", profile.isFinishing());
        Activity reg = open(RegistrationActivity.class).get();
        // The password is empty, so the first submit must stop at the validation dialog without
        // sending anything.
        fill(reg, "acct-reg", "");
        click(reg.findViewById(R.id.signMeUp));
        assertDialog(reg, R.string.invalid_pass_fill);
        // Camera route: the camera answers with an 8x8 bitmap in the data extra, and PhotoActivity
        // saves it as a PNG whose path is returned here.
        String path = photo(reg, 0, MediaStore.ACTION_IMAGE_CAPTURE,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // After a photo is chosen, the add-photo hint is hidden but keeps its space: INVISIBLE,
        // not GONE.
        assertEquals(View.INVISIBLE, reg.findViewById(R.id.addPhoto).getVisibility());
        type(reg, R.id.password, "secret1");
        EditText password = reg.findViewById(R.id.password);
        // The show-password button toggles between the visible-password and password input types,
        // so two clicks bring back the hidden form.
        click(reg.findViewById(R.id.showPassBtn));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        click(reg.findViewById(R.id.showPassBtn));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        click(reg.findViewById(R.id.signMeUp));
        // The wait ends only once a photo URL is stored for the user; the finish, result and
        // stored user are checked after that.
        waitFor("photo URL", () -> prefs().getString("user_photo_url") != null);
        assertTrue(reg.isFinishing());
        assertEquals(RESULT_OK, shadowOf(reg).getResultCode());
        assertTrue(new LoginController().isLoggedIn());
        assertEquals("acct-reg", prefs().loadUser().getUserName());
        // The file behind the stored URL must match, byte for byte, the PNG that PhotoActivity
        // saved.
        assertArrayEquals(Files.readAllBytes(Paths.get(path)), read(prefs().loadUser().getPhotoUrl()));
    }

    @Test
    public void logInFromRegistrationAndResetPassword() {
        // These two calls leave an account that exists on the backend but is signed out on the
        // device.
        signUp("acct-login");
        new LoginController().logout();
        Activity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        click(reg.findViewById(R.id.signInHere));
        // The sign-in link starts LoginActivity for a result; the login screen is built from that
        // same intent.
        IntentForResult asked = shadowOf(reg).getNextStartedActivityForResult();
        Activity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
        type(login, R.id.email, "acct-login@example.com");
        type(login, R.id.password, "wrong");
        click(login.findViewById(R.id.signIn));
        // A wrong password shows the backend's own message in a dialog and leaves the user signed
        // out.
        waitFor("backend's message", () -> "Wrong password".equals(dialog()));
        assertFalse(new LoginController().isLoggedIn());
        type(login, R.id.password, "secret1");
        click(login.findViewById(R.id.signIn));
        waitFor("signed in", login::isFinishing);
        // Handing the login result back to registration makes registration finish with RESULT_OK
        // as well.
        shadowOf(reg).receiveResult(asked.intent, shadowOf(login).getResultCode(), null);
        assertTrue(reg.isFinishing());
        assertEquals(RESULT_OK, shadowOf(reg).getResultCode());
        assertTrue(new LoginController().isLoggedIn());
        assertEquals("acct-login", prefs().loadUser().getUserName());

        // A fresh LoginActivity, since the first one has finished; with only an email typed, the
        // forgot-password link must end in the email-sent dialog.
        Activity reset = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(reset, R.id.email, "acct-login@example.com");
        click(reset.findViewById(R.id.forgotPassword));
        waitFor("email sent", () -> reset.getString(R.string.email_was_sent).equals(dialog()));
    }

    @Test
    public void profileListsStarredEventsPageByPage() {
        Activity map = Robolectric.buildActivity(EventsMapActivity.class).setup().get();
        signUp("acct-profile");
        // A one-element array, because a lambda can change a captured local only through its
        // contents.
        final int[] starred = {0};
        // Twelve starred events are two more than the ten that the first page holds, so a second
        // page is needed.
        for (int id = 1; id <= 12; id++) {
            new EventsController(map).starEvent(id, true, done(() -> starred[0]++));
        }
        waitFor("stars", () -> starred[0] == 12);
        click(map.findViewById(R.id.profileBtn));
        ActivityController<ProfileActivity> screen = open(ProfileActivity.class);
        Activity profile = screen.get();
        RecyclerView list = (RecyclerView) profile.findViewById(R.id.eventsList);
        EventsListAdapter adapter = (EventsListAdapter) list.getAdapter();
        waitFor("first page", () -> adapter.getEventsSize() == 10);
        assertEquals("acct-profile", ((TextView) profile.findViewById(R.id.titleTxt)).getText().toString());
        // Scrolling to the last position loads the next page: 10 + 2 = 12 events.
        list.scrollToPosition(11);
        waitFor("second page", () -> adapter.getEventsSize() == 12);
        list.scrollToPosition(1);
        idle();
        // Unstarring from the list drops that event: 12 - 1 = 11.
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.starImg).performClick();
        waitFor("unstarred", () -> adapter.getEventsSize() == 11);
        click(profile.findViewById(R.id.dividerText));
        // The divider tap reloads from the first page: 10 events shown out of the 11 still
        // starred, which getItemsTotal reports.
        waitFor("reloaded", () -> adapter.getEventsSize() == 10 && adapter.getItemsTotal() == 11);
        click(profile.findViewById(R.id.settingsBtn));
        // Leaving for settings and coming back replays the lifecycle; the profile must be loading
        // right after resume and show 10 events once done.
        screen.pause().stop().restart().resume();
        assertTrue(screen.get().isLoading());
        waitFor("reloaded on return", () -> !screen.get().isLoading());
        assertEquals(10, adapter.getEventsSize());
    }

    @Test
    public void settingsSavePhotoHelpAndLogOut() throws Exception {
        signUp("acct-set");
        ActivityController<ProfileActivity> screen = Robolectric.buildActivity(ProfileActivity.class).setup();
        Activity profile = screen.get();
        click(profile.findViewById(R.id.settingsBtn));
        IntentForResult asked = shadowOf(profile).getNextStartedActivityForResult();
        // The profile is paused and stopped as it would be behind settings, so the later restart
        // plays the return.
        screen.pause().stop();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, asked.intent).setup().get();
        assertEquals("acct-set Full", ((EditText) settings.findViewById(R.id.fullName)).getText().toString());
        assertEquals("acct-set@example.com", ((EditText) settings.findViewById(R.id.email)).getText().toString());
        // Done stays disabled until a field is edited.
        assertFalse(settings.findViewById(R.id.doneBtn).isEnabled());

        // Each help button must open Helpshift's ParentActivity showing the named fragment
        // container.
        helpScreen(settings, R.id.FAQ, com.helpshift.R.id.faq_fragment_container);
        helpScreen(settings, R.id.sendThoughts, com.helpshift.R.id.conversation_fragment_container);
        // Cleared first, so the null check below sees only what the terms tap starts.
        shadowOf(settings).clearNextStartedActivities();
        click(settings.findViewById(R.id.termsOfService));
        assertNull(shadowOf(settings).peekNextStartedActivity());

        type(settings, R.id.userName, "acct-set-renamed");
        type(settings, R.id.fullName, "Renamed");
        assertTrue(settings.findViewById(R.id.doneBtn).isEnabled());
        // Gallery route: the content resolver is primed with a 6x6 PNG under a content Uri, and
        // the gallery's answer points at that Uri, so PhotoActivity decodes this stream.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(settings.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        String path = photo(settings, 1, Intent.ACTION_PICK, new Intent().setData(picked));
        click(settings.findViewById(R.id.doneBtn));
        waitFor("photo URL", () -> prefs().getString("user_photo_url") != null);
        // Full name and photo are checked in prefs; the new user name is checked later on the
        // profile title.
        assertEquals("Renamed", prefs().loadUser().getFullName());
        assertArrayEquals(Files.readAllBytes(Paths.get(path)), read(prefs().loadUser().getPhotoUrl()));
        // Returning the settings result and restarting the profile makes it show the renamed title
        // and the new photo, whose width of 6 identifies it.
        shadowOf(profile).receiveResult(asked.intent, shadowOf(settings).getResultCode(), null);
        screen.restart().resume();
        waitFor("profile name", () -> "acct-set-renamed".contentEquals(((TextView) profile.findViewById(R.id.titleTxt)).getText()));
        ImageView photoIv = (ImageView) profile.findViewById(R.id.photoIv);
        waitFor("profile shows the new 6x6 photo", () -> photoIv.getDrawable().getIntrinsicWidth() == 6);

        click(profile.findViewById(R.id.settingsBtn));
        asked = shadowOf(profile).getNextStartedActivityForResult();
        Activity again = Robolectric.buildActivity(SettingsActivity.class, asked.intent).setup().get();
        click(again.findViewById(R.id.logout));
        assertFalse(new LoginController().isLoggedIn());
        assertEquals("Renamed", prefs().loadUser().getFullName()); // log out keeps the stored user
        // The result of a log-out from settings makes the profile finish with RESULT_LOG_OUT and
        // start RegistrationActivity.
        shadowOf(profile).receiveResult(asked.intent, shadowOf(again).getResultCode(), null);
        assertTrue(profile.isFinishing());
        assertEquals(ProfileActivity.RESULT_LOG_OUT, shadowOf(profile).getResultCode());
        assertEquals(RegistrationActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    /** The button opens Helpshift's own screen (started by the SDK from its thread) showing part. */
    private static void helpScreen(Activity from, int button, int part) {
        // Cleared so that the wait below reacts only to the activity this click starts.
        shadowOf(from).clearNextStartedActivities();
        click(from.findViewById(button));
        // The start happens off the test's thread, so the test polls instead of reading once.
        waitFor("Helpshift's screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity help = Robolectric.buildActivity(ParentActivity.class, intent).setup().get();
        // Lets the Helpshift screen attach its fragment before the container is looked up.
        idle();
        assertNotNull(help.findViewById(part));
    }

    /**
     * Picks a photo through the form's TakePhotoView (button 0 camera, 1 gallery): the device's
     * app (asked with action) gives answer. Returns the saved file's path.
     */
    static String photo(Activity form, int button, String action, Intent answer) {
        // Tapping the photo shows TakePhotoView; its first child is the panel whose children are,
        // in order, camera, gallery and cancel.
        click(form.findViewById(R.id.photoIv));
        ViewGroup choices = (ViewGroup) ((ViewGroup) form.findViewById(R.id.takePhotoView)).getChildAt(0);
        choices.getChildAt(button).performClick();
        IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        // PhotoActivity asks the device app in onCreate, so its started intent can be read right
        // after setup.
        Activity step = Robolectric.buildActivity(PhotoActivity.class, asked.intent).setup().get();
        Intent device = shadowOf(step).getNextStartedActivity();
        assertEquals(action, device.getAction());
        // The device's answer makes PhotoActivity save the PNG, set its result and finish; that
        // result is then handed to the form as its answer.
        shadowOf(step).receiveResult(device, RESULT_OK, answer);
        Intent result = shadowOf(step).getResultIntent();
        shadowOf(form).receiveResult(asked.intent, shadowOf(step).getResultCode(), result);
        return result.getStringExtra("photo_path");
    }

    /** A new account on the backend, signed in: name, "name Full", name@example.com, secret1. */
    static void signUp(String name) {
        final boolean[] ok = {false};
        // The explicit type argument sets the response type that done's callback carries.
        new LoginController().register(name, name + " Full", name + "@example.com", "secret1",
                AccountJobsTest.<UserResponse>done(() -> ok[0] = true));
        waitFor("sign-up of " + name, () -> ok[0]);
    }

    /**
     * Runs then on success; on failure it throws an AssertionError that wraps the Retrofit error.
     */
    static <T> Callback<T> done(Runnable then) {
        return new Callback<T>() {
            @Override public void success(T t, Response response) {
                then.run();
            }

            @Override public void failure(RetrofitError error) {
                throw new AssertionError(error);
            }
        };
    }

    static void fill(Activity form, String name, String password) {
        type(form, R.id.userName, name);
        type(form, R.id.fullName, name + " Full");
        type(form, R.id.email, name + "@example.com");
        type(form, R.id.password, password);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Message of the newest alert dialog, or null when none has been shown yet.
     */
    static String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The message shown last is the string's, and nothing is being sent. */
    static void assertDialog(Activity form, int message) {
        assertEquals(form.getString(message), dialog());
        assertFalse(((BaseActivity) form).isLoading());
    }

    static SharedPref prefs() {
        return SharedPref.getUtils();
    }

    /**
     * Reads every byte behind url; the loop ends when read returns -1 at the end of the stream.
     */
    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
