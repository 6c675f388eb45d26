/*
 * Builds a form that creates a new post or edits an existing one, then saves it and opens
 * FeedersActivity for that post. The "job" extra selects the mode: 0 starts blank with a fresh
 * UUID, and 1 loads the post named by the "id" extra and keeps that id. The station spinner drives
 * the feeder spinner, because each station selection reloads the shared stationFeeders list and
 * replaces the feeder adapter. The save button reads spinner positions back through the parallel
 * lists (stations, stationFeeders, capacities, currents) and turns the radio buttons and key type
 * into numeric codes. onBackPressed reports RESULT_OK only when a new post was saved.
 */
package com.pelvovel.pdr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.pelvovel.pdr.R;
import com.pelvovel.pdr.db.DbData;
import com.pelvovel.pdr.model.CapacityModel;
import com.pelvovel.pdr.model.PostModel;
import com.pelvovel.pdr.model.StationFeederModel;
import com.pelvovel.pdr.model.StationModel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PostActivity extends AppCompatActivity {

    /**
     * Set only when a post is saved in create mode (job 0); onBackPressed reads it to decide
     * whether to return RESULT_OK.
     */
    boolean newPostCreated = false;
    String id;
    ArrayList<StationModel> stations;
    /**
     * Swapped out each time a station is selected, so it always matches the station behind the
     * current feeder adapter; save and indexOfStationFeeder index into it by spinner position.
     */
    ArrayList<StationFeederModel> stationFeeders;
    ArrayList<CapacityModel> capacities;
    ArrayList<String> currents;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_activity);

        // Goes through onBackPressed rather than finish so the toolbar back button also sets the
        // result.
        findViewById(R.id.ll_back).setOnClickListener(v -> onBackPressed());
        DbData dbData = new DbData(this);
        // The coordinates are never shown in the form; they are passed unchanged into insertPost
        // when the post is saved.
        double lat = getIntent().getExtras().getDouble("lat");
        double lng = getIntent().getExtras().getDouble("lng");
        int job = getIntent().getExtras().getInt("job");

        EditText postName = findViewById(R.id.et_post_new_postName);
        EditText postCode = findViewById(R.id.et_post_new_postCode);
        EditText serial = findViewById(R.id.et_post_new_postSerial);
        EditText address = findViewById(R.id.et_post_new_postAddress);
        EditText et_postDate = findViewById(R.id.et_post_new_postDate);
        EditText currentKey = findViewById(R.id.et_post_new_currentKey);
        RadioButton capacitorNo = findViewById(R.id.rb_post_new_capacitorNo);
        RadioButton capacitorYes = findViewById(R.id.rb_post_new_capacitorYes);
        RadioButton peakDay = findViewById(R.id.rb_post_new_peakDay);
        RadioButton peakNight = findViewById(R.id.rb_post_new_peakNight);
        RadioButton air = findViewById(R.id.rb_post_new_air);
        RadioButton ground = findViewById(R.id.rb_post_new_ground);
        RadioButton ownPublic = findViewById(R.id.rb_post_new_public);
        RadioButton ownPrivate = findViewById(R.id.rb_post_new_private);
        stations = dbData.getStations();
        Spinner sp_station = findViewById(R.id.sp_post_new_station);
        Spinner sp_feeder = findViewById(R.id.sp_post_new_feeder);
        Spinner sp_capacity = findViewById(R.id.sp_post_new_capacity);
        Spinner sp_current = findViewById(R.id.sp_post_new_current);
        Spinner sp_keyType = findViewById(R.id.sp_post_new_keyType);
        AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position matches the index in stations because the station adapter
                // is built from stations in the same order.
                stationFeeders = dbData.getStationFeeders(stations.get(position).getId());
                List<String> feederNames = new ArrayList<>();
                for (StationFeederModel feeder : stationFeeders) {
                    feederNames.add(feeder.getName());
                }
                ArrayAdapter<String> feederAdapter = new ArrayAdapter<>(PostActivity.this, R.layout.spinner_item, feederNames);
                sp_feeder.setAdapter(feederAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        sp_station.setOnItemSelectedListener(onItemSelectedListener);

        List<String> stationNames = new ArrayList<>();
        for (StationModel station : stations) {
            stationNames.add(station.getName());
        }
        ArrayAdapter<String> stationAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, stationNames);
        sp_station.setAdapter(stationAdapter);
        sp_feeder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // In create mode the feeders of the first station are loaded right away, so the feeder
        // spinner is filled without waiting for the station listener to fire.
        if (stations.size() > 0) {
            if (job == 0) {
                stationFeeders = dbData.getStationFeeders(stations.get(0).getId());
                List<String> feederNames = new ArrayList<>();
                for (StationFeederModel feeder : stationFeeders) {
                    feederNames.add(feeder.getName());
                }
                ArrayAdapter<String> feederAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, feederNames);
                sp_feeder.setAdapter(feederAdapter);
            }
        }


        sp_capacity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        capacities = dbData.getCapacities();
        List<String> capacityNames = new ArrayList<>();
        for (CapacityModel capacity : capacities) {
            capacityNames.add(capacity.getName());
        }
        ArrayAdapter<String> capacityAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, capacityNames);
        sp_capacity.setAdapter(capacityAdapter);
        sp_current.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Spinner labels for the current; at save the selected label is parsed back to an int, so
        // "1250" is stored as 1250.
        currents = new ArrayList<>();
        currents.add("32");
        currents.add("50");
        currents.add("63");
        currents.add("80");
        currents.add("100");
        currents.add("160");
        currents.add("200");
        currents.add("250");
        currents.add("400");
        currents.add("600");
        currents.add("800");
        currents.add("1000");
        currents.add("1250");
        ArrayAdapter<String> currentAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, currents);
        sp_current.setAdapter(currentAdapter);


        sp_keyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        List<String> keyTypes = new ArrayList<>();
        keyTypes.add("ندارد");
        keyTypes.add("اتوماتیک");
        keyTypes.add("سایر");
        ArrayAdapter<String> keyTypeAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, keyTypes);
        sp_keyType.setAdapter(keyTypeAdapter);

        // Edit mode fills the form from the stored post; if getPost returns null the form stays
        // blank but the save still uses the passed id.
        if (job == 1) {
            PostModel post = dbData.getPost(getIntent().getExtras().getString("id"));
            if (post != null) {
                postName.setText("" + post.getName());
                postCode.setText("" + post.getCode());
                serial.setText("" + post.getSerial());
                address.setText("" + post.getAddress());
                et_postDate.setText("" + post.getMadeYear());
                currentKey.setText("" + post.getCurrentKey());

                // indexOfStation returns -1 when the post has no station id or the id is not in
                // stations.
                sp_station.setSelection(indexOfStation(post.getStationId()));
                // Loads the feeders of the post's own station, so indexOfStationFeeder below
                // searches the right list.
                stationFeeders = dbData.getStationFeeders(Integer.parseInt(post.getStationId()));
                List<String> feederNames = new ArrayList<>();
                for (StationFeederModel feeder : stationFeeders) {
                    feederNames.add(feeder.getName());
                }
                ArrayAdapter<String> feederAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, feederNames);
                sp_feeder.setAdapter(feederAdapter);
                // The index is taken now, while stationFeeders still holds the post's station
                // feeders.
                int selectedFeeder = indexOfStationFeeder(post.getStationFeederId());
                Handler handler = new Handler();
                // The station selection above is reported to the listener later, and that listener
                // replaces the feeder adapter; delaying these selections by 500 ms lets the feeder
                // choice land after that rebuild instead of being reset by it.
                handler.postDelayed(() -> {
                    sp_feeder.setSelection(selectedFeeder);
                    sp_capacity.setSelection(indexOfCapacity(post.getCapacity()));
                    sp_current.setSelection(currents.indexOf("" + post.getCurrent()));
                    // Reverse of the save mapping: key type 20 selects position 1, 30 selects
                    // position 2, and any other value selects position 0.
                    sp_keyType.setSelection(post.getKeyType() == 20 ? 1 : (post.getKeyType() == 30 ? 2 : 0));
                    if (post.hasCapacitor()) {
                        capacitorYes.setChecked(true);
                    }
                    if (post.getPeakType() == 20) {
                        peakNight.setChecked(true);
                    }
                    if (post.getPostType() == 20) {
                        ground.setChecked(true);
                    }
                    if (post.getOwnershipType() == 20) {
                        ownPrivate.setChecked(true);
                    }
                }, 500);
            }
        }
        // New posts get a random UUID; in edit mode it is replaced by the existing id, so
        // insertPost writes under the same id again.
        id = UUID.randomUUID().toString();
        if (job == 1)
            id = getIntent().getExtras().getString("id");
        // Built once and reused for every save; the extras put on each click replace the earlier
        // ones.
        Intent intent = new Intent(this, FeedersActivity.class);
        findViewById(R.id.btn_new_post_save).setOnClickListener(v -> {
            String name = postName.getText().toString();
            String codeStr = postCode.getText().toString();
            String serialStr = serial.getText().toString();
            String addressStr = address.getText().toString();
            // Spinner positions are mapped back through the same lists the adapters were built
            // from, so ids line up with the names shown.
            String stationId = "" + stations.get(sp_station.getSelectedItemPosition()).getId();
            String stationFeederId = "" + stationFeeders.get(sp_feeder.getSelectedItemPosition()).getId();
            // Radio pairs become codes: the first option of each pair gives 10 and the other gives
            // 20.
            int ownership = ownPublic.isChecked() ? 10 : 20;
            // An empty year field is stored as 0; any other non-numeric text makes parseInt throw.
            int date = !et_postDate.getText().toString().equals("") ? Integer.parseInt(et_postDate.getText().toString()) : 0;
            float currentKeyValue = !currentKey.getText().toString().equals("") ? Float.parseFloat(currentKey.getText().toString()) : 0;
            int capacity = capacities.get(sp_capacity.getSelectedItemPosition()).getId();
            int keyTypeInt = sp_keyType.getSelectedItemPosition();
            int currentInt = Integer.parseInt(currents.get(sp_current.getSelectedItemPosition()).replaceAll(",", ""));
            // Derived from the "no" button, so the post has a capacitor whenever "no" is not
            // checked.
            boolean hasCapacitor = !capacitorNo.isChecked();
            int type = air.isChecked() ? 10 : 20;
            int peakType = peakDay.isChecked() ? 10 : 20;
            // Registration time in whole seconds since the epoch, not milliseconds.
            long regDate = System.currentTimeMillis() / 1000;
            // For example, selecting the third label (position 2) stores 30, and position 0 stores
            // 10.
            int keyType = keyTypeInt == 1 ? 20 : (keyTypeInt == 2 ? 30 : 10);
            dbData.insertPost(id, "", name, codeStr, stationId, stationFeederId, addressStr, ownership, date, serialStr, capacity, keyType, currentInt, currentKeyValue, peakType, hasCapacitor, type, lat, lng, regDate);
            if (job == 0) {
                newPostCreated = true;
            }
            intent.putExtra("postId", id);
            // The capacity name is parsed as a float and truncated, so a name of "250" is sent as
            // 250.
            intent.putExtra("postCapacity", (int) Float.parseFloat(capacities.get(sp_capacity.getSelectedItemPosition()).getName()));
            startActivity(intent);
        });
    }

    /**
     * Finds the position of a station id, given as a numeric string, in stations; returns -1 for
     * null, empty or not found, and parseInt throws on non-numeric text.
     */
    private int indexOfStation(String stationId) {
        if (stationId != null && !stationId.equals("")) {
            int st = Integer.parseInt(stationId);
            for (int i = 0; i < stations.size(); i++) {
                if (stations.get(i).getId() == st) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Same search as indexOfStation, but over the current stationFeeders list, so the result
     * depends on which station's feeders were loaded last.
     */
    private int indexOfStationFeeder(String stationFeederId) {
        if (stationFeederId != null && !stationFeederId.equals("")) {
            int st = Integer.parseInt(stationFeederId);
            for (int i = 0; i < stationFeeders.size(); i++) {
                if (stationFeeders.get(i).getId() == st) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Linear search by capacity id; returns -1 when there is no match.
     */
    private int indexOfCapacity(int capacityId) {
        for (int i = 0; i < capacities.size(); i++) {
            if (capacities.get(i).getId() == capacityId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBackPressed() {

        // RESULT_OK with an empty intent only tells the caller that a new post was added, so the
        // caller can reload its data.
        if (newPostCreated) {
            setResult(RESULT_OK, new Intent());
        }
        finish();
    }

    private int convertToInt(String num) {
        return Integer.parseInt(num.replaceAll(",", ""));
    }

}
