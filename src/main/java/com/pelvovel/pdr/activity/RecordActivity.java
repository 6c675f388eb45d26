/*
 * Builds a reading form for one feeder. The cable spinner offers only the slots switched on in the
 * launching intent, and the phase spinner offers PhaseType's constants. The save button checks the
 * three numeric fields and then writes one record through DbData. Each record gets a fresh random
 * id, the time in whole seconds and the last known location, or 0 and 0 when there is none. An
 * empty field stops the save and shows a message through showMsg.
 */
package com.pelvovel.pdr.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvovel.pdr.R;
import com.pelvovel.pdr.db.DbData;
import com.pelvovel.pdr.model.RecordModel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Records load readings for the cables of one feeder. FeederActivity starts it with the feeder's
 * name and code and, for each of the four cable slots n, the extras cable<n> (switched on) and
 * cableId<n>. Each save writes one record for the chosen cable.
 */
public class RecordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        findViewById(R.id.ll_back).setOnClickListener(v -> onBackPressed());

        // One DbData serves the activity's whole life and is used by every save.
        DbData dbData = new DbData(this);
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.tv_record_name)).setText(extras.getString("name"));
        ((TextView) findViewById(R.id.tv_record_code)).setText(extras.getString("code"));

        // Only the slots switched on in FeederActivity are offered; cableIds follows the spinner.
        List<String> cableNames = new ArrayList<>();
        List<String> cableIds = new ArrayList<>();
        // The two lists grow together, so a spinner position maps to the same index in cableIds.
        // Example: with only cable2 and cable3 true, the spinner shows two items and cableIds
        // holds cableId2 then cableId3, so position 1 picks cableId3.
        for (int n = 1; n <= 4; n++) {
            if (extras.getBoolean("cable" + n)) {
                cableNames.add("کابل " + n);
                cableIds.add(extras.getString("cableId" + n));
            }
        }
        Spinner sp_cable = findViewById(R.id.sp_record_cable);
        sp_cable.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, cableNames));

        Spinner sp_phase = findViewById(R.id.sp_record_phase);
        // The spinner items are the enum constants themselves, so getSelectedItem can be cast
        // straight back to PhaseType.
        sp_phase.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, RecordModel.PhaseType.values()));

        EditText current = findViewById(R.id.et_record_current);
        EditText voltage = findViewById(R.id.et_record_voltage);
        EditText frequency = findViewById(R.id.et_record_frequency);

        findViewById(R.id.btn_record_save).setOnClickListener(v -> {
            // Checks run in the order current, voltage, frequency, and only the first empty field
            // is reported. Nothing is written until all three hold text.
            if (current.getText().toString().equals("")) {
                showMsg("لطفا جریان را وارد کنید");
                return;
            } else if (voltage.getText().toString().equals("")) {
                showMsg("لطفا ولتاژ را وارد کنید");
                return;
            } else if (frequency.getText().toString().equals("")) {
                showMsg("لطفا فرکانس را وارد کنید");
                return;
            }

            // The location is read at each save, not once in onCreate, so every record takes the
            // last fix known when it is saved.
            Location location = lastLocation();
            // The time is stored in seconds. currentTimeMillis is divided by 1000 with integer
            // division, so 12345 ms becomes 12.
            dbData.insertRecord(UUID.randomUUID().toString(),
                    cableIds.get(sp_cable.getSelectedItemPosition()),
                    (RecordModel.PhaseType) sp_phase.getSelectedItem(),
                    Float.parseFloat(current.getText().toString()),
                    Float.parseFloat(voltage.getText().toString()),
                    Float.parseFloat(frequency.getText().toString()),
                    System.currentTimeMillis() / 1000,
                    location != null ? location.getLatitude() : 0,
                    location != null ? location.getLongitude() : 0);
            Toast.makeText(this, "اطلاعات ثبت شد", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * The last known location of the best enabled provider, or null without one or without the
     * location permission.
     */
    private Location lastLocation() {
        // Either the fine or the coarse permission is enough. Only when both are missing does the
        // method return null without touching LocationManager.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Passing true limits the choice to enabled providers. With none enabled, getBestProvider
        // gives null, which is passed on as no location.
        String provider = locationManager.getBestProvider(new Criteria(), true);
        return provider != null ? locationManager.getLastKnownLocation(provider) : null;
    }

    /**
     * Red right-to-left snackbar, as FeederActivity shows its checks.
     */
    private void showMsg(String msg) {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG);
        snackbar.setAction("باشه", v -> snackbar.dismiss());
        snackbar.setActionTextColor(Color.WHITE);
        // The view is fetched once so that its direction and its message color can be set before
        // show.
        View snackBarView = snackbar.getView();
        // The layout and text direction setters exist only from API 17, so older devices keep the
        // default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            snackBarView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            snackBarView.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        ((TextView) snackBarView.findViewById(R.id.snackbar_text)).setTextColor(Color.parseColor("#fe4242"));
        snackbar.show();
    }
}
