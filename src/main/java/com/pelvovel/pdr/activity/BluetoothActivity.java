/*
 * Shows the phone's Bluetooth state and, when an adapter is present and switched on, lists its
 * paired devices. Tapping a row stores that device's address under "logger" in the "setting"
 * preferences and confirms with a toast.
 */
package com.pelvovel.pdr.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvovel.pdr.R;
import com.pelvovel.pdr.adapter.BTlistAdapter;

import java.util.ArrayList;

/**
 * Lists the paired Bluetooth devices. Tapping one keeps its address as the logger in the
 * "setting" preferences.
 */
public class BluetoothActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate and shared with the tap listener, which reads it by row position, so
     * this list and the adapter must keep the same order. It stays empty when Bluetooth is missing
     * or off, which gives an empty list.
     */
    ArrayList<BluetoothDevice> items = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        findViewById(R.id.ll_back).setOnClickListener(v -> onBackPressed());

        TextView tv_status = findViewById(R.id.tv_bluetooth_status);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            tv_status.setText("این دستگاه بلوتوث ندارد");
        } else if (!bluetoothAdapter.isEnabled()) {
            tv_status.setText("بلوتوث خاموش است");
        } else {
            // Only this branch fills the list. The status text then asks the user to pick the
            // logging device.
            items.addAll(bluetoothAdapter.getBondedDevices());
            tv_status.setText("دستگاه ثبت کننده را انتخاب کنید");
        }

        RecyclerView recyclerView = findViewById(R.id.rv_bluetooth);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new BTlistAdapter(this, items, (parent, view, position, id) -> {
            BluetoothDevice device = items.get(position);
            // commit writes synchronously, so the address is stored before the toast appears. A
            // later tap overwrites the same key.
            getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                    .putString("logger", device.getAddress()).commit();
            Toast.makeText(this, device.getName() + " انتخاب شد", Toast.LENGTH_SHORT).show();
        }));
    }
}
