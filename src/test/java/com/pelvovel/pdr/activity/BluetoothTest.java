/*
 * Robolectric tests of the paired-device screen, opened the same way MainActivity's settings tile
 * opens it. The shadow adapter gets its bonded devices and its enabled flag before the screen is
 * built, because the activity reads them only once in onCreate.
 */
package com.pelvovel.pdr.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelvovel.pdr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    /**
     * A shadow device carries only an address until setName gives it the label that the list row
     * shows.
     */
    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** Opens the screen the way MainActivity's settings tile does. */
    private static BluetoothActivity open() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.ll_main_setting).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(BluetoothActivity.class, intent).setup().get();
    }

    /**
     * Reads a row's name label. The row must already be laid out, because
     * findViewHolderForAdapterPosition returns null for rows that are not bound.
     */
    private static String text(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.tv_bt_list_name)).getText().toString();
    }

    @Test
    public void tappingPairedDeviceKeepsItAsLogger() {
        // LinkedHashSet keeps insertion order, so the rows come out as Logger A then Logger B, and
        // position 1 is Logger B.
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        bonded.add(device("00:11:22:33:44:55", "Logger A"));
        bonded.add(device("66:77:88:99:AA:BB", "Logger B"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
        BluetoothActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rv_bluetooth);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Logger A", text(list, 0));
        assertEquals("Logger B", text(list, 1));

        // Clicking the second row's name view fires the screen's tap listener with position 1. The
        // stored address and the toast text must both match that device.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_bt_list_name).performClick();
        assertEquals("66:77:88:99:AA:BB", activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("logger", null));
        assertEquals("Logger B انتخاب شد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bluetoothOffSaysSoAndListsNothing() {
        // Paired devices exist here, yet with the adapter off the screen must list none of them
        // and show the Bluetooth-off status.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device("00:11:22:33:44:55", "Logger A")));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BluetoothActivity activity = open();
        assertEquals("بلوتوث خاموش است", ((TextView) activity.findViewById(R.id.tv_bluetooth_status)).getText().toString());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_bluetooth)).getAdapter().getItemCount());
    }
}
