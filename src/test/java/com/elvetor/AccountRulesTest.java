/*
 * Drives the registration and login screens on Robolectric to check that bad input is stopped
 * before any request, using the form helpers from AccountJobsTest and click and waitFor from
 * AppTestCase. The first test walks a table of bad registration forms, then a lost network, then
 * an email the backend already holds, then the login form's two buttons. The second opens login
 * for a result from registration and hands back the back and close results. Login state carries
 * between steps: signUp signs in, and logout must run before the duplicate attempt so the later
 * isLoggedIn check means something.
 */
package com.elvetor;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elvetor.controller.LoginController;
import com.elvetor.ui.activity.LoginActivity;
import com.elvetor.ui.activity.RegistrationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static android.app.Activity.RESULT_OK;
import static com.elvetor.AccountJobsTest.assertDialog;
import static com.elvetor.AccountJobsTest.dialog;
import static com.elvetor.AccountJobsTest.fill;
import static com.elvetor.AccountJobsTest.signUp;
import static com.elvetor.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the account jobs rest on: checks before sending, and login's other ways out. */
public class AccountRulesTest extends AppTestCase {

    /** Each form reports only its first bad field, in the code's order, and sends nothing. */
    @Test
    public void formsReportTheFirstBadFieldBeforeSending() {
        // One registration screen serves every row, and type overwrites all four fields each
        // round, so no row's text leaks into the next.
        Activity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // Rows are user name, full name, email, password and the expected message. Rows 4 and 5
        // show the order: with email "bad" and no password the password message wins, and only
        // once "pw" is typed does the email format fail.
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
            click(reg.findViewById(R.id.signMeUp));
            assertDialog(reg, (Integer) c[4]);
        }
        // The network is removed through the connectivity service, so the app's own check refuses
        // before sending; the saved info is put back so the later sign-up can reach the backend.
        ConnectivityManager network = (ConnectivityManager) reg.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        fill(reg, "acct-rules-offline", "pw");
        click(reg.findViewById(R.id.signMeUp));
        assertDialog(reg, R.string.error_verify_internet);
        shadowOf(network).setActiveNetworkInfo(online);

        signUp("acct-rules-taken");
        new LoginController().logout();
        fill(reg, "acct-rules-taken", "pw");
        click(reg.findViewById(R.id.signMeUp));
        // This message is the backend's own text, so it is compared as a literal and awaited while
        // the request is answered.
        waitFor("backend's message", () -> "This email is already registered".equals(dialog()));
        assertFalse(reg.isFinishing());
        assertFalse(new LoginController().isLoggedIn());

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.signIn));
        assertDialog(login, R.string.invalid_email_fill);
        click(login.findViewById(R.id.forgotPassword));
        assertDialog(login, R.string.invalid_email_fill);
        // With an email but no password, sign-in still stops at the password, while
        // forgot-password, which needs only the email, reaches the format check.
        type(login, R.id.email, "bad");
        click(login.findViewById(R.id.signIn));
        assertDialog(login, R.string.invalid_pass_fill);
        click(login.findViewById(R.id.forgotPassword));
        assertDialog(login, R.string.invalid_email);
    }

    /** Login's close closes registration too, with no result; login's back leaves it open. */
    @Test
    public void loginBackAndCloseButtons() {
        Activity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // Back gives result code 0, which registration ignores.
        assertEquals(0, login(reg, R.id.backBtn));
        assertFalse(reg.isFinishing());
        assertEquals(LoginActivity.RESULT_CLOSE, login(reg, R.id.closeBtn));
        assertTrue(reg.isFinishing());
        assertFalse(shadowOf(reg).getResultCode() == RESULT_OK);
    }

    /** Opens login from registration, presses button there and hands the result back. */
    private static int login(Activity reg, int button) {
        click(reg.findViewById(R.id.signInHere));
        // Robolectric records the for-result start instead of launching it, so the request code
        // and intent are read from the shadow.
        IntentForResult asked = shadowOf(reg).getNextStartedActivityForResult();
        assertEquals(101, asked.requestCode);
        Activity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
        click(login.findViewById(button));
        waitFor("login closed", login::isFinishing);
        // The result goes back with no data intent, as registration would receive it.
        shadowOf(reg).receiveResult(asked.intent, shadowOf(login).getResultCode(), null);
        return shadowOf(login).getResultCode();
    }
}
