/*
 * Robolectric tests of the login screen: an online login against a local StubServer, a wrong
 * password followed by a second try, an offline login checked against the pair from the last
 * online login, the location permission dialog, and the backup toast shown at start. The helpers
 * grant the permission, fill and submit the form, read the "setting" preferences and check that
 * MainActivity was started. Waits use peekNextStartedActivity because assertMainOpened then takes
 * the intent with getNextStartedActivity, which removes it from the queue.
 */
package com.pelvovel.pdr.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvovel.pdr.R;
import com.pelvovel.pdr.StubServer;
import com.pelvovel.pdr.helper.Statics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Granting fine location before setup matters: without it the activity opens the permission
     * dialog instead of the bare form, as permissionDialogCancelClosesAndOkAsks relies on.
     */
    private LoginActivity startWithPermission() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.setupActivity(LoginActivity.class);
    }

    /**
     * Works on an already open activity, so one test can submit the form twice.
     */
    private void submit(LoginActivity login, String user, String pass) {
        ((EditText) login.findViewById(R.id.et_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(pass);
        login.findViewById(R.id.btn_login).performClick();
    }

    /**
     * The private "setting" preferences, where the test expects the login to keep the user name
     * and the password hash.
     */
    private SharedPreferences setting() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so this check succeeds only once per
     * started activity.
     */
    private void assertMainOpened(LoginActivity login) {
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void onlineLoginKeepsTheServersTokenAndTheUser() throws Exception {
        try (StubServer server = new StubServer().start()) {
            LoginActivity login = startWithPermission();
            submit(login, "admin", "admin123");
            // The online login answers asynchronously, so the test waits until some activity start
            // is queued before checking which one it is.
            StubServer.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
            assertMainOpened(login);
            // The server answers a guarded endpoint only for a token it issued.
            assertTrue(server.call("GET", "Station", null).contains("MVFeederItems"));
            assertEquals("admin", setting().getString("user", ""));
            // Only a salted hash of the password is kept for the offline login.
            assertFalse(setting().getAll().containsValue("admin123"));
        }
    }

    @Test
    public void wrongPasswordShowsRetryDialogAndTheFormTakesASecondTry() throws Exception {
        try (StubServer server = new StubServer().start()) {
            LoginActivity login = startWithPermission();
            submit(login, "admin", "wrong");
            // The latest dialog counts only once it carries btn_dialog_alert_ok, i.e. the error
            // dialog with the retry label.
            StubServer.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_alert_ok) != null);
            Dialog retry = ShadowDialog.getLatestDialog();
            assertTrue(retry.isShowing());
            assertEquals("تلاش مجدد", ((Button) retry.findViewById(R.id.btn_dialog_alert_ok)).getText().toString());
            assertNull(shadowOf(login).peekNextStartedActivity());
            // After the failure, loadFlag is expected to be true and Statics.access_token empty,
            // so the failed attempt leaves no token behind for the second try.
            assertTrue(login.loadFlag);
            assertEquals("", Statics.access_token);

            // Same activity and form: the second, correct pair must still reach MainActivity.
            submit(login, "admin", "admin123");
            StubServer.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
            assertMainOpened(login);
        }
    }

    @Test
    public void offlineLoginChecksThePairOfTheLastOnlineLogin() throws Exception {
        try (StubServer server = new StubServer().start()) {
            LoginActivity online = startWithPermission();
            submit(online, "admin", "admin123");
            StubServer.waitUntil(() -> shadowOf(online).peekNextStartedActivity() != null);
            assertMainOpened(online);
        }
        // The server is closed by now; with no active network the activity has to check the form
        // against the stored pair instead of asking a server.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        LoginActivity login = startWithPermission();
        submit(login, "admin", "nope");
        // Runs pending main-looper work so the snackbar view exists before it is looked up.
        ShadowLooper.idleMainLooper();
        TextView message = login.findViewById(R.id.snackbar_text);
        assertEquals("نام کاربری یا رمز عبور اشتباه است", message.getText().toString());
        // The error snackbar text is expected in #fe4242.
        assertEquals(Color.parseColor("#fe4242"), message.getCurrentTextColor());
        assertNull(shadowOf(login).peekNextStartedActivity());

        // No wait here: the offline path is expected to start MainActivity within the click
        // itself.
        submit(login, "admin", "admin123");
        assertMainOpened(login);
        assertEquals("admin", Statics.user);
    }

    @Test
    public void permissionDialogCancelClosesAndOkAsks() {
        // No permission is granted, so the latest dialog at start is the permission dialog.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_permission_ok).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(login.isFinishing());

        // The same dialog is fetched again; cancel is expected to finish the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_permission_cancel).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void backupWithoutDatabaseSaysSo() {
        // With the permission granted, startup is expected to attempt a backup, and a fresh test
        // app has no database, so the toast reads "saving problem".
        startWithPermission();
        assertEquals("saving problem", ShadowToast.getTextOfLatestToast());
    }
}
