/*
 * Robolectric smoke tests for the start screens: login with and without the location permission,
 * each main-menu tile opening its screen, and the update screen starting. setupActivity runs each
 * activity through its full start lifecycle, so a crash in onCreate fails the test.
 */
package com.pelvovel.pdr.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.pelvovel.pdr.R;
import com.pelvovel.pdr.helper.Statics;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;


@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void loginShowsFormWithPermissionAndDialogWithout() {
        // With no permission granted, login shows the permission dialog and leaves wButtonLogin
        // unset, so the login form is not built.
        LoginActivity denied = Robolectric.setupActivity(LoginActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.btn_dialog_permission_ok));
        assertEquals(true, dialog.isShowing());
        assertNull(denied.wButtonLogin);

        // Granting fine location alone is enough for a second LoginActivity to build its form and
        // its version label.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity granted = Robolectric.setupActivity(LoginActivity.class);
        assertNotNull(granted.wButtonLogin);
        assertEquals("ویرایش: 1.1", ((TextView) granted.findViewById(R.id.tv_login_version)).getText().toString());
    }

    @Test
    public void mainTilesOpenTheirScreens() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        int[] tiles = {R.id.ll_main_sync, R.id.ll_main_map, R.id.ll_main_posts, R.id.ll_main_setting};
        List<Class<? extends Activity>> screens = Arrays.asList(SyncActivity.class, MapsActivity.class, PostListActivity.class, BluetoothActivity.class);
        // Points the API at port 9 on loopback, so screens that call the service on start reach no
        // real server.
        Statics.BASE_URL = "http://127.0.0.1:9/api/";
        for (int i = 0; i < tiles.length; i++) {
            // tiles and screens are paired by index. Each click must start exactly the matching
            // activity, which is then built from that same intent.
            main.findViewById(tiles[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), intent.getComponent().getClassName());
            assertNotNull(Robolectric.buildActivity(screens.get(i), intent).setup().get());
        }
    }

    @Test
    public void updateActivityStarts() {
        assertNotNull(Robolectric.setupActivity(UpdateActivity.class));
    }
}
