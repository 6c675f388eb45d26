/*
 * Edits one feeder of a post and up to four cables attached to it, then hands off to
 * RecordActivity. onCreate reads postId, job and postCapacity from the launching intent and fills
 * the material and section spinners. In edit mode it also loads the stored feeder and its cables
 * into the form. The record button validates the form, writes or deletes each of the four cables
 * according to its switch, and stores the feeder with the number of enabled cables. It also sets
 * dataChanged, so onBackPressed reports RESULT_OK to the caller. The cable id fields and the
 * sectors list are shared by onCreate, its listeners and indexOfSector.
 */
package com.pelvovel.pdr.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.pelvovel.pdr.R;
import com.pelvovel.pdr.db.DbData;
import com.pelvovel.pdr.model.CableModel;
import com.pelvovel.pdr.model.FeederModel;
import com.pelvovel.pdr.model.SectionModel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FeederActivity extends AppCompatActivity {

    /**
     * Section rows read from the database in onCreate; section spinner positions index directly
     * into this list, and indexOfSector returns positions in it.
     */
    ArrayList<SectionModel> sectors;
    /**
     * Ids of the feeder and its four cable slots; in edit mode a cable id stays null until a
     * stored cable is loaded or its switch is turned on, while create mode pre-generates all four.
     */
    String feederId,
            cableId1 = null, cableId2 = null, cableId3 = null, cableId4 = null;
    /**
     * Set only after a record click passes validation; onBackPressed uses it to decide whether the
     * caller gets RESULT_OK.
     */
    boolean dataChanged = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.feeder);

        findViewById(R.id.ll_back).setOnClickListener((View v) -> {
            onBackPressed();
        });

        DbData dbData = new DbData(this);
        // getExtras() is used without a null check, so the launching intent must carry postId, job
        // and postCapacity.
        String postId = getIntent().getExtras().getString("postId");
        // job 1 edits an existing feeder, job 0 creates a new one
        int job = getIntent().getExtras().getInt("job");
        int postCapacity = getIntent().getExtras().getInt("postCapacity");

        LinearLayout layout1 = findViewById(R.id.ll_feeder_wire1);
        LinearLayout layout2 = findViewById(R.id.ll_feeder_wire2);
        LinearLayout layout3 = findViewById(R.id.ll_feeder_wire3);
        LinearLayout layout4 = findViewById(R.id.ll_feeder_wire4);

        Switch s1 = findViewById(R.id.sw_feeder_wire1);
        // Each switch shows or hides its cable's input row; in edit mode, turning on a slot that
        // has no id yet gives it a fresh one so recording can insert it, while turning a switch
        // off keeps its id so recording can delete that cable.
        s1.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if (isChecked) {
                layout1.setVisibility(View.VISIBLE);
                if(cableId1 == null && job == 1)
                    cableId1 = UUID.randomUUID().toString();
            }
            else
                layout1.setVisibility(View.GONE);
        });

        Switch s2 = findViewById(R.id.sw_feeder_wire2);
        s2.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if (isChecked) {
                layout2.setVisibility(View.VISIBLE);
                if(cableId2 == null && job == 1)
                    cableId2 = UUID.randomUUID().toString();
            }
            else
                layout2.setVisibility(View.GONE);
        });

        Switch s3 = findViewById(R.id.sw_feeder_wire3);
        s3.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if (isChecked) {
                layout3.setVisibility(View.VISIBLE);
                if(cableId3 == null && job == 1)
                    cableId3 = UUID.randomUUID().toString();
            }
            else
                layout3.setVisibility(View.GONE);
        });

        Switch s4 = findViewById(R.id.sw_feeder_wire4);
        s4.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if (isChecked) {
                layout4.setVisibility(View.VISIBLE);
                if(cableId4 == null && job == 1)
                    cableId4 = UUID.randomUUID().toString();
            }
            else
                layout4.setVisibility(View.GONE);
        });

        EditText codeInput = findViewById(R.id.et_feeder_code);
        EditText nameInput = findViewById(R.id.et_feeder_name);
        EditText addressInput = findViewById(R.id.et_feeder_address);
        // Built once and reused on every record click; its extras are overwritten each time, so
        // RecordActivity receives the form state of the latest click.
        Intent intent = new Intent(this, RecordActivity.class);
        intent.putExtra("postCapacity", postCapacity);

        Button recordBtn = findViewById(R.id.btn_feeder_record);

        // Section names feed all four section spinners through one shared adapter, so spinner
        // position i corresponds to sectors.get(i).
        sectors = dbData.getSections();

        List<String> sectorList = new ArrayList<>();
        for (SectionModel item : sectors) {
            sectorList.add(item.getName());
        }
        ArrayAdapter<String> sectorAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, sectorList);

        List<String> materialList = new ArrayList<>();
        materialList.add("مس");
        materialList.add("آلومینیوم");

        ArrayAdapter<String> materialAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, materialList);

        Spinner materialSp1 = findViewById(R.id.sp_feeder_wire1_material);
        Spinner materialSp2 = findViewById(R.id.sp_feeder_wire2_material);
        Spinner materialSp3 = findViewById(R.id.sp_feeder_wire3_material);
        Spinner materialSp4 = findViewById(R.id.sp_feeder_wire4_material);

        Spinner sectorSp1 = findViewById(R.id.sp_feeder_wire1_section);
        Spinner sectorSp2 = findViewById(R.id.sp_feeder_wire2_section);
        Spinner sectorSp3 = findViewById(R.id.sp_feeder_wire3_section);
        Spinner sectorSp4 = findViewById(R.id.sp_feeder_wire4_section);

        materialSp1.setAdapter(materialAdapter);
        materialSp2.setAdapter(materialAdapter);
        materialSp3.setAdapter(materialAdapter);
        materialSp4.setAdapter(materialAdapter);

        sectorSp1.setAdapter(sectorAdapter);
        sectorSp2.setAdapter(sectorAdapter);
        sectorSp3.setAdapter(sectorAdapter);
        sectorSp4.setAdapter(sectorAdapter);

        if (job == 1) {

            String id = getIntent().getExtras().getString("id");
            FeederModel feeder = dbData.getFeeder(postId, id);
            if (feeder != null) {

                nameInput.setText(feeder.getName());
                codeInput.setText(feeder.getCode());
                addressInput.setText(feeder.getAddress());

                // Cables fill the slots in list order: with three stored cables, slots 1 to 3 are
                // switched on and loaded while slot 4 stays off with a null id.
                ArrayList<CableModel> cables = dbData.getCables(id);
                int count = cables.size();
                if(count >= 1) {

                    // setChecked fires the switch listener first, which assigns a random id while
                    // cableId1 is still null; the next lines replace it with the stored cable's
                    // id.
                    s1.setChecked(true);

                    CableModel cable = cables.get(0);
                    cableId1 = cable.getId();

                    // A stored material of 20 selects the second list entry and any other value
                    // selects the first, the reverse of the mapping used when recording.
                    materialSp1.setSelection(cable.getCableMaterial() == 20 ? 1 : 0);
                    // Converts the stored section id to a spinner position by searching sectors.
                    sectorSp1.setSelection(indexOfSector(cable.getSectionId()));
                }

                if(count >= 2) {

                    s2.setChecked(true);

                    CableModel cable = cables.get(1);
                    cableId2 = cable.getId();

                    materialSp2.setSelection(cable.getCableMaterial() == 20 ? 1 : 0);
                    sectorSp2.setSelection(indexOfSector(cable.getSectionId()));
                }

                if(count >= 3) {

                    s3.setChecked(true);

                    CableModel cable = cables.get(2);
                    cableId3 = cable.getId();

                    materialSp3.setSelection(cable.getCableMaterial() == 20 ? 1 : 0);
                    sectorSp3.setSelection(indexOfSector(cable.getSectionId()));
                }

                if(count >= 4) {

                    s4.setChecked(true);

                    CableModel cable = cables.get(3);
                    cableId4 = cable.getId();

                    materialSp4.setSelection(cable.getCableMaterial() == 20 ? 1 : 0);
                    sectorSp4.setSelection(indexOfSector(cable.getSectionId()));
                }
            }
        }

        // Create mode keeps this random id, while edit mode replaces it with the id of the feeder
        // being edited, so the later insertFeeder call writes to that feeder.
        feederId = UUID.randomUUID().toString();
        if(job == 1)
            feederId = getIntent().getExtras().getString("id");


        // In create mode all four slots get ids up front, so any switched-on slot can be inserted
        // without the listener generating one.
        if(job == 0) {

            cableId1 = UUID.randomUUID().toString();
            cableId2 = UUID.randomUUID().toString();
            cableId3 = UUID.randomUUID().toString();
            cableId4 = UUID.randomUUID().toString();
        }

        recordBtn.setOnClickListener((View v) -> {

            // Validation stops at the first failure, checking the code, then the name, then that
            // at least one cable is enabled; the address may be empty.
            if(codeInput.getText().toString().equals("")) {
                showMsg("لطفا کد فیدر را وارد کنید");
                return;
            }

            else if(nameInput.getText().toString().equals("")) {
                showMsg("لطفا نام فیدر را وارد کنید");
                return;
            }

            else if(!s1.isChecked() && !s2.isChecked() && !s3.isChecked() && !s4.isChecked()) {
                showMsg("فعال بودن حداقل یک کابل الزامیست");
                return;
            }

            // Set before any database write, so pressing back after a record makes FeedersActivity
            // reload its list.
            dataChanged = true;

            intent.putExtra("cable1", s1.isChecked());
            intent.putExtra("cable2", s2.isChecked());
            intent.putExtra("cable3", s3.isChecked());
            intent.putExtra("cable4", s4.isChecked());
            intent.putExtra("cableId1", cableId1);
            intent.putExtra("cableId2", cableId2);
            intent.putExtra("cableId3", cableId3);
            intent.putExtra("cableId4", cableId4);
            intent.putExtra("name", nameInput.getText().toString());
            intent.putExtra("code", codeInput.getText().toString());

            String name = nameInput.getText().toString();
            String code = codeInput.getText().toString();
            String address = addressInput.getText().toString();
            // Number of enabled cable slots, stored with the feeder; for example, switches 1 and 3
            // on give 2.
            int count = 0;

            if(s1.isChecked() ) {

                String material = materialList.get(materialSp1.getSelectedItemPosition());
                // second material entry is stored as 20, the first as 10
                int materialId = materialSp1.getSelectedItemPosition() == 1? 20 : 10;
                // The section id and name both come from the sectors entry at the spinner's
                // position and are stored with the cable.
                int sector_id = sectors.get(sectorSp1.getSelectedItemPosition()).getId();
                String sector_name = sectors.get(sectorSp1.getSelectedItemPosition()).getName();

                dbData.insertCable(cableId1, feederId, material, materialId, sector_id, sector_name);
                count++;
            }

            else if(job == 1 && cableId1 != null) {
                // In edit mode an unchecked slot that has an id has its cable deleted, so turning
                // off a loaded cable removes it on record.
                dbData.deleteCable(cableId1);
            }

            if(s2.isChecked()) {

                count++;
                String material = materialList.get(materialSp2.getSelectedItemPosition());
                int materialId = materialSp2.getSelectedItemPosition();
                int sector_id = sectors.get(sectorSp2.getSelectedItemPosition()).getId();

                materialId = materialId == 1? 20 : 10;

                String sector_name = sectors.get(sectorSp2.getSelectedItemPosition()).getName();

                dbData.insertCable(cableId2, feederId, material, materialId, sector_id, sector_name);
            }

            else if(job == 1 && cableId2 != null) {
                dbData.deleteCable(cableId2);
            }

            if(s3.isChecked()) {

                count++;
                String material = materialList.get(materialSp3.getSelectedItemPosition());
                int materialId = materialSp3.getSelectedItemPosition();
                int sector_id = sectors.get(sectorSp3.getSelectedItemPosition()).getId();

                materialId = materialId == 1? 20 : 10;

                String sector_name = sectors.get(sectorSp3.getSelectedItemPosition()).getName();

                dbData.insertCable(cableId3, feederId, material, materialId, sector_id, sector_name);
            }

            else if(job == 1 && cableId3 != null) {
                dbData.deleteCable(cableId3);
            }

            if(s4.isChecked()) {

                count++;
                String material = materialList.get(materialSp4.getSelectedItemPosition());
                int materialId = materialSp4.getSelectedItemPosition();
                int sector_id = sectors.get(sectorSp4.getSelectedItemPosition()).getId();

                materialId = materialId == 1? 20 : 10;

                String sector_name = sectors.get(sectorSp4.getSelectedItemPosition()).getName();

                dbData.insertCable(cableId4, feederId, material, materialId, sector_id, sector_name);
            }

            else if(job == 1 && cableId4 != null) {
                dbData.deleteCable(cableId4);
            }

            // The feeder is written after its cables, carrying the final enabled-cable count.
            dbData.insertFeeder(feederId, postId, name, code, address, count);

            // RecordActivity is started without waiting for a result, so this screen stays on the
            // back stack underneath it.
            startActivity(intent);
        });
    }

    /**
     * Shows a long Snackbar over the content view with an action that dismisses it.
     */
    private void showMsg(String msg) {

        Snackbar widgetSnackbar = Snackbar.make(
                findViewById(android.R.id.content),
                msg,
                Snackbar.LENGTH_LONG
        );

        widgetSnackbar.setAction("باشه", v -> widgetSnackbar.dismiss());
        widgetSnackbar.setActionTextColor(Color.WHITE);

        View snackBarView = widgetSnackbar.getView();

        /* Right-to-left layout and text for Android >= 4.2 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            snackBarView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            snackBarView.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        // Recolors the message text view inside the Snackbar's own layout.
        TextView tv = snackBarView.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.parseColor("#fe4242"));

        widgetSnackbar.show();
    }

    /**
     * Linear search for the position of a section id in sectors; returns -1 when no section
     * matches.
     */
    private int indexOfSector(int id) {

        for(int i = 0; i < sectors.size(); i++) {
            if(sectors.get(i).getId() == id)
                return i;
        }

        return -1;
    }

    @Override
    public void onBackPressed() {

        // Only a recorded change sets RESULT_OK; otherwise the activity finishes without setting a
        // result, which the caller receives as RESULT_CANCELED.
        if(dataChanged) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
        }

        finish();
    }
}
