package com.elvetor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elvetor.controller.LoginController;
import com.elvetor.network.response.UserResponse;
import com.elvetor.ui.activity.LoginActivity;
import com.elvetor.ui.activity.RegistrationActivity;
import com.elvetor.ui.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static android.app.Activity.RESULT_OK;
import static com.elvetor.AccountJobsTest.assertDialog;
import static com.elvetor.AccountJobsTest.click;
import static com.elvetor.AccountJobsTest.dialog;
import static com.elvetor.AccountJobsTest.fill;
import static com.elvetor.AccountJobsTest.prefs;
import static com.elvetor.AccountJobsTest.signUp;
import static com.elvetor.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the account jobs rest on: checks before sending, signed-in state, result codes. */
public class AccountRulesTest extends AppTestCase {

    /** Each form reports only its first bad field, in the code's order, and sends nothing. */
    @Test
    public void formsReportTheFirstBadFieldBeforeSending() {
        Activity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        Object[][] cases = {
                {"", "F", "bad", "", R.string.invalid_username},
                {"u", "", "bad", "", R.string.invalid_fullname},
                {"u", "F", "", "", R.string.invalid_email_fill},
                {"u", "F", "bad", "", R.string.invalid_pass_fill},
                {"u", "F", "bad", "pw", R.string.invalid_email},
        };
        for (Object[] c : cases) {
            type(reg, R.id.userName, (String) c[0]);
            type(reg, R.id.fullName, (String) c[1]);
            type(reg, R.id.email, (String) c[2]);
            type(reg, R.id.password, (String) c[3]);
            click(reg, R.id.signMeUp);
            assertDialog(reg, (Integer) c[4]);
        }
        ConnectivityManager network = (ConnectivityManager) reg.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        fill(reg, "acct-rules-offline", "pw");
        click(reg, R.id.signMeUp);
        assertDialog(reg, R.string.error_verify_internet);
        shadowOf(network).setActiveNetworkInfo(online);

        signUp("acct-rules-taken");
        new LoginController().logout();
        fill(reg, "acct-rules-taken", "pw");
        click(reg, R.id.signMeUp);
        waitFor("backend's message", () -> "This email is already registered".equals(dialog()));
        assertFalse(reg.isFinishing());
        assertFalse(new LoginController().isLoggedIn());

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.signIn);
        assertDialog(login, R.string.invalid_email_fill);
        click(login, R.id.forgotPassword);
        assertDialog(login, R.string.invalid_email_fill);
        type(login, R.id.email, "bad");
        click(login, R.id.signIn);
        assertDialog(login, R.string.invalid_pass_fill);
        click(login, R.id.forgotPassword);
        assertDialog(login, R.string.invalid_email);
    }

    /**
     * The stored session alone means signed in; log out keeps the stored user. Settings sends no
     * password when the field is left empty, so the old one still signs in.
     */
    @Test
    public void sessionStateAndSettingsPassword() {
        assertFalse(new LoginController().isLoggedIn());
        signUp("acct-rules-state");
        assertTrue(new LoginController().isLoggedIn());
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        type(settings, R.id.fullName, "Other Name");
        click(settings, R.id.doneBtn);
        waitFor("saved", settings::isFinishing);
        assertEquals(RESULT_OK, shadowOf(settings).getResultCode());
        new LoginController().logout();
        assertFalse(new LoginController().isLoggedIn());
        assertEquals("Other Name", prefs().loadUser().getFullName());
        final boolean[] in = {false};
        new LoginController().login("acct-rules-state@example.com", "secret1",
                AccountJobsTest.<UserResponse>done(() -> in[0] = true));
        waitFor("old password signs in", () -> in[0]);
        assertTrue(new LoginController().isLoggedIn());
    }

    /**
     * Registration passes its caller's extras back with RESULT_OK, after sign-up or a login;
     * login's close closes registration too, login's back leaves it open.
     */
    @Test
    public void resultsBetweenRegistrationAndLogin() {
        signUp("acct-rules-login");
        new LoginController().logout();
        Intent pending = new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class)
                .putExtra("extra_event_id", 7).putExtra("extra_action", 0);

        Activity reg = Robolectric.buildActivity(RegistrationActivity.class, pending).setup().get();
        assertEquals(0, login(reg, R.id.backBtn));
        assertFalse(reg.isFinishing());
        assertEquals(LoginActivity.RESULT_CLOSE, login(reg, R.id.closeBtn));
        assertTrue(reg.isFinishing());
        assertFalse(shadowOf(reg).getResultCode() == RESULT_OK);

        reg = Robolectric.buildActivity(RegistrationActivity.class, pending).setup().get();
        assertEquals(RESULT_OK, login(reg, R.id.signIn));
        assertPending(reg);

        new LoginController().logout();
        Activity signUp = Robolectric.buildActivity(RegistrationActivity.class, pending).setup().get();
        fill(signUp, "acct-rules-pending", "pw");
        click(signUp, R.id.signMeUp);
        waitFor("signed up", signUp::isFinishing);
        assertPending(signUp);
    }

    /** Opens login from registration, presses button there and hands the result back. */
    private static int login(Activity reg, int button) {
        click(reg, R.id.signInHere);
        IntentForResult asked = shadowOf(reg).getNextStartedActivityForResult();
        assertEquals(101, asked.requestCode);
        Activity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
        type(login, R.id.email, "acct-rules-login@example.com");
        type(login, R.id.password, "secret1");
        click(login, button);
        waitFor("login closed", login::isFinishing);
        shadowOf(reg).receiveResult(asked.intent, shadowOf(login).getResultCode(), null);
        return shadowOf(login).getResultCode();
    }

    private static void assertPending(Activity reg) {
        assertTrue(reg.isFinishing());
        assertEquals(RESULT_OK, shadowOf(reg).getResultCode());
        assertEquals(7, shadowOf(reg).getResultIntent().getIntExtra("extra_event_id", -1));
        assertEquals(0, shadowOf(reg).getResultIntent().getIntExtra("extra_action", -1));
        assertTrue(new LoginController().isLoggedIn());
    }
}
