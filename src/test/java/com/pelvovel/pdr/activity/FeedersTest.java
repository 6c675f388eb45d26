/*
 * Robolectric tests of the feeder list, the feeder editor and the record screen over a real DbData
 * in the test application. Each test starts from post P with section types 1 and 2. FeederActivity
 * validates input and writes feeders with their cables, and RecordActivity writes readings that
 * RequestMaker then places in the post's upload JSON. Helpers from PostsTest build intents, type
 * text, fetch spinners and rows, and run the main looper.
 */
package com.pelvovel.pdr.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvovel.pdr.R;
import com.pelvovel.pdr.db.DbData;
import com.pelvovel.pdr.helper.RequestMaker;
import com.pelvovel.pdr.model.CableModel;
import com.pelvovel.pdr.model.FeederModel;
import com.pelvovel.pdr.model.RecordModel;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.pelvovel.pdr.activity.PostsTest.idle;
import static com.pelvovel.pdr.activity.PostsTest.row;
import static com.pelvovel.pdr.activity.PostsTest.sp;
import static com.pelvovel.pdr.activity.PostsTest.to;
import static com.pelvovel.pdr.activity.PostsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedersTest {

    DbData db;

    /**
     * Runs before each test, so every test starts with post P and section ids 1 and 2. The
     * assertions here rely only on the post's id, P.
     */
    @Before
    public void storedPost() {
        db = new DbData(RuntimeEnvironment.getApplication());
        db.insertSection(1, "16");
        db.insertSection(2, "25");
        db.insertPost("P", "", "post", "c", "1", "11", "", 10, 0, "", 5, 10, 32, 0, 10, false, 10, 0, 0, 1);
    }

    /**
     * The looper is idled first so that the snackbar from the last click is shown before its text
     * is read.
     */
    static String snack(Activity a) {
        idle();
        return ((TextView) a.findViewById(R.id.snackbar_text)).getText().toString();
    }

    /**
     * postCapacity 400 is passed along so it can be checked on the intents the list starts.
     */
    FeedersActivity feeders() {
        Intent i = to(FeedersActivity.class).putExtra("postId", "P").putExtra("postCapacity", 400);
        FeedersActivity a = Robolectric.buildActivity(FeedersActivity.class, i).setup().get();
        idle();
        return a;
    }

    @Test
    public void feedersGetDefaultsAddAndDeleteAfterAsking() {
        FeedersActivity a = feeders();
        RecyclerView rv = a.findViewById(R.id.rv_feeders);
        // Opening the list of a post with no feeders yields two rows, and neither of them shows a
        // delete icon.
        assertEquals(2, rv.getAdapter().getItemCount());
        for (int r = 0; r < 2; r++)
            assertEquals(View.GONE, row(rv, r, R.id.iv_feeders_item_delete).getVisibility());

        a.findViewById(R.id.fab_feeders_add).performClick();
        ShadowActivity.IntentForResult add = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(0, add.intent.getIntExtra("job", -1));
        assertEquals(400, add.intent.getIntExtra("postCapacity", 0));
        FeederActivity f = Robolectric.buildActivity(FeederActivity.class, add.intent).setup().get();
        type(f, R.id.et_feeder_code, "3");
        type(f, R.id.et_feeder_name, "third");
        f.findViewById(R.id.sw_feeder_wire1).performClick();
        f.findViewById(R.id.btn_feeder_record).performClick();
        // Robolectric does not return the editor's result by itself, so RESULT_OK is delivered by
        // hand. The list then reloads and shows the third feeder.
        shadowOf(a).receiveResult(add.intent, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("third", ((TextView) row(rv, 2, R.id.tv_feeders_item_name)).getText().toString());

        // Keeps the third feeder's id so that its cables can be checked after the feeder is
        // deleted.
        String third = db.getFeeders("P").get(2).getId();
        row(rv, 2, R.id.iv_feeders_item_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The delete click only asks. Nothing is removed until the dialog's OK, after which both
        // the feeder and its cables are gone.
        assertEquals(3, db.getFeeders("P").size());
        dialog.findViewById(R.id.btn_dialog_alert_ok).performClick();
        idle();
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(2, db.getFeeders("P").size());
        assertEquals(0, db.getCables(third).size());
    }

    @Test
    public void newFeederChecksThenSavesCablesAndOpensRecords() {
        Intent i = to(FeederActivity.class).putExtra("postId", "P").putExtra("postCapacity", 400).putExtra("job", 0);
        FeederActivity a = Robolectric.buildActivity(FeederActivity.class, i).setup().get();
        View save = a.findViewById(R.id.btn_feeder_record);
        // Each save click fails on the next missing item in the order code, name, at least one
        // cable. Every failure leaves the database without feeders.
        save.performClick();
        assertEquals("لطفا کد فیدر را وارد کنید", snack(a));
        type(a, R.id.et_feeder_code, "7");
        save.performClick();
        assertEquals("لطفا نام فیدر را وارد کنید", snack(a));
        type(a, R.id.et_feeder_name, "f7");
        save.performClick();
        assertEquals("فعال بودن حداقل یک کابل الزامیست", snack(a));
        assertEquals(0, db.getFeeders("P").size());

        a.findViewById(R.id.sw_feeder_wire1).performClick();
        a.findViewById(R.id.sw_feeder_wire2).performClick();
        // Material index 0 stores 10 and index 1 stores 20. Section index 0 stores id 1 and index
        // 1 stores id 2. So slot 1 becomes "20 1" and slot 2 becomes "10 2".
        sp(a, R.id.sp_feeder_wire1_material).setSelection(1);
        sp(a, R.id.sp_feeder_wire2_section).setSelection(1);
        save.performClick();
        FeederModel f = db.getFeeders("P").get(0);
        // tedadCable counts the switched-on cables, 2 here, and prints as the float 2.0.
        assertEquals("7 f7 2.0", f.getCode() + " " + f.getName() + " " + f.getTedadCable());
        List<CableModel> cables = db.getCables(f.getId());
        assertEquals(2, cables.size());
        CableModel c1 = cables.get(0), c2 = cables.get(1);
        assertEquals("20 1 10 2", c1.getCableMaterial() + " " + c1.getSectionId() + " " + c2.getCableMaterial() + " " + c2.getSectionId());

        // A second save must update the feeder, not add another, so there is still one feeder with
        // two cables.
        save.performClick();
        assertEquals(1, db.getFeeders("P").size());
        assertEquals(2, db.getCables(f.getId()).size());

        // After saving, the editor starts RecordActivity with cable1 and cable2 true, cable3
        // false, the two cable ids, the feeder's name and code, and postCapacity.
        Intent rec = shadowOf(a).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), rec.getComponent().getClassName());
        Bundle x = rec.getExtras();
        assertEquals("true true false " + c1.getId() + " " + c2.getId() + " f7 7 400", x.getBoolean("cable1") + " "
                + x.getBoolean("cable2") + " " + x.getBoolean("cable3") + " " + x.getString("cableId1") + " "
                + x.getString("cableId2") + " " + x.getString("name") + " " + x.getString("code") + " " + x.getInt("postCapacity"));
    }

    @Test
    public void editFeederFillsSlotsAndSavesSwitchedSlots() {
        // The stored cables fill slots 1 and 2. C1 has material 20 and section id 2, which select
        // index 1 in both slot-1 spinners, and C2's material 10 selects index 0.
        db.insertFeeder("F", "P", "fd", "1", "", 2);
        db.insertCable("C1", "F", "Al", 20, 2, "25");
        db.insertCable("C2", "F", "Cu", 10, 1, "16");
        FeedersActivity list = feeders();
        row(list.findViewById(R.id.rv_feeders), 0, R.id.ll_feeders_item_root).performClick();
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        FeederActivity a = Robolectric.buildActivity(FeederActivity.class, edit).setup().get();
        assertEquals(1, sp(a, R.id.sp_feeder_wire1_material).getSelectedItemPosition());
        assertEquals(1, sp(a, R.id.sp_feeder_wire1_section).getSelectedItemPosition());
        assertEquals(0, sp(a, R.id.sp_feeder_wire2_material).getSelectedItemPosition());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_feeder_wire2).getVisibility());

        // Switching slot 2 off and slot 3 on keeps two cables. C1 stays, C2 is dropped, slot 3
        // gets a new id held in cableId3, and the cable count stays 2.
        a.findViewById(R.id.sw_feeder_wire2).performClick();
        a.findViewById(R.id.sw_feeder_wire3).performClick();
        a.findViewById(R.id.btn_feeder_record).performClick();
        List<CableModel> cables = db.getCables("F");
        assertEquals(2, cables.size());
        assertEquals("C1 " + a.cableId3, cables.get(0).getId() + " " + cables.get(1).getId());
        assertTrue(a.cableId3 != null);
        assertEquals(2f, db.getFeeder("P", "F").getTedadCable(), 0);
    }

    @Test
    public void recordIsStoredUnderChosenCableAndSent() throws Exception {
        db.insertFeeder("F", "P", "fd", "1", "", 2);
        db.insertCable("C2", "F", "Cu", 10, 1, "16");
        db.insertCable("C3", "F", "Cu", 10, 1, "16");
        // Only slots 2 and 3 are on, so the cable spinner lists two items and position 1 maps to
        // C3.
        Intent i = to(RecordActivity.class).putExtra("name", "fd").putExtra("code", "1").putExtra("postCapacity", 400)
                .putExtra("cable1", false).putExtra("cable2", true).putExtra("cable3", true).putExtra("cable4", false)
                .putExtra("cableId1", "C1").putExtra("cableId2", "C2").putExtra("cableId3", "C3").putExtra("cableId4", "C4");
        RecordActivity a = Robolectric.buildActivity(RecordActivity.class, i).setup().get();
        type(a, R.id.et_record_voltage, "220");
        type(a, R.id.et_record_frequency, "50");
        a.findViewById(R.id.btn_record_save).performClick();
        // With the current field empty, the save stops at its first check and neither cable gets a
        // record.
        assertEquals("لطفا جریان را وارد کنید", snack(a));
        assertEquals(0, db.getRecords("C2").size() + db.getRecords("C3").size());

        type(a, R.id.et_record_current, "12.5");
        sp(a, R.id.sp_record_cable).setSelection(1);
        // Phase index 2 is T in the order R, S, T, N.
        sp(a, R.id.sp_record_phase).setSelection(2);
        a.findViewById(R.id.btn_record_save).performClick();
        List<RecordModel> recs = db.getRecords("C3");
        assertEquals(1, recs.size());
        assertEquals("T 12.5 220.0 50.0", recs.get(0).getPhaseType() + " " + recs.get(0).getCurrent() + " "
                + recs.get(0).getVoltage() + " " + recs.get(0).getFrequency());

        // The record stored under C3 must reach the upload JSON. The second cable entry of the
        // first feeder carries it, with Amperaj 12.5, T true and R false.
        JSONObject sent = new JSONObject(new RequestMaker().sendPost(a, db.getPost("P")));
        JSONObject r = sent.getJSONArray("LVFeederModels").getJSONObject(0).getJSONArray("SatheMaghtaCableModels")
                .getJSONObject(1).getJSONArray("LVFeederLoggerModels").getJSONObject(0);
        assertEquals("12.5 true false", r.getDouble("Amperaj") + " " + r.getBoolean("T") + " " + r.getBoolean("R"));
    }
}
