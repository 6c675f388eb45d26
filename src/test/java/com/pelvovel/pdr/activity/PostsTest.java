/*
 * Robolectric tests of the post form (PostActivity) for new and edited posts, and of the post list
 * (PostListActivity) with its edit and confirmed delete. @Before seeds a fresh DbData with two
 * stations, three station feeders and two capacities, so spinner positions map to known ids. Small
 * static helpers idle the looper, type into fields, fetch spinners and list rows, and build
 * PostActivity intents with fixed coordinates. The new-post test and storePost describe the same
 * post, so the edit test expects the very spinner positions the new test chose.
 */
package com.pelvovel.pdr.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvovel.pdr.R;
import com.pelvovel.pdr.db.DbData;
import com.pelvovel.pdr.model.PostModel;
import com.pelvovel.pdr.model.RecordModel;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostsTest {

    /**
     * The second radio of each choice group; clicking all of them stores true for the capacitor
     * and 20 for peak, post and ownership type, and the edit test expects them checked again.
     */
    static final int[] SECOND_RADIOS = {R.id.rb_post_new_capacitorYes, R.id.rb_post_new_peakNight, R.id.rb_post_new_ground, R.id.rb_post_new_private};
    DbData db;

    /**
     * Station 1 gets feeder 11 only and station 2 gets 21 and 22, so choosing station 2 leaves two
     * feeders.
     */
    @Before
    public void syncedData() {
        db = new DbData(RuntimeEnvironment.getApplication());
        db.insertStation(1, "st1", "c1");
        db.insertStation(2, "st2", "c2");
        db.insertStationFeeder(11, 1, "f11", "c11");
        db.insertStationFeeder(21, 2, "f21", "c21");
        db.insertStationFeeder(22, 2, "f22", "c22");
        db.insertCapacity(5, "25");
        db.insertCapacity(6, "400");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static Spinner sp(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * findViewHolderForAdapterPosition gives null for rows that are not laid out, so this helper
     * needs the list to have been idled first.
     */
    static View row(RecyclerView rv, int i, int id) {
        return rv.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
    }

    static Intent to(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * job 0 opens an empty form (id null here) and job 1 loads the post with the given id; the
     * coordinates 35.5, 51.25 are expected back in the saved post.
     */
    static Intent postIntent(int job, String id) {
        return to(PostActivity.class).putExtra("lat", 35.5).putExtra("lng", 51.25).putExtra("job", job).putExtra("id", id);
    }

    @Test
    public void newPostSavesChoicesAndOpensFeeders() {
        PostActivity a = Robolectric.buildActivity(PostActivity.class, postIntent(0, null)).setup().get();
        // Position 1 is station 2; idling lets the feeder spinner refill for that station.
        sp(a, R.id.sp_post_new_station).setSelection(1);
        idle();
        Spinner feeder = sp(a, R.id.sp_post_new_feeder);
        assertEquals(2, feeder.getCount());
        assertEquals("f22", feeder.getItemAtPosition(1));
        feeder.setSelection(1);
        sp(a, R.id.sp_post_new_capacity).setSelection(1);
        sp(a, R.id.sp_post_new_current).setSelection(5);
        sp(a, R.id.sp_post_new_keyType).setSelection(2);
        type(a, R.id.et_post_new_postName, "p1");
        type(a, R.id.et_post_new_postDate, "1390");
        type(a, R.id.et_post_new_currentKey, "4.5");
        for (int rb : SECOND_RADIOS)
            a.findViewById(rb).performClick();
        a.findViewById(R.id.btn_new_post_save).performClick();

        List<PostModel> posts = db.getAllPosts();
        assertEquals(1, posts.size());
        PostModel p = posts.get(0);
        // Trace of the choices: station position 1 gives id 2, feeder position 1 gives 22,
        // capacity position 1 gives id 6, current position 5 is stored as 160, key type position 2
        // as 30, and the four second radios as true 20 20 20.
        assertEquals("p1 2 22 6 160 30 1390 4.5 true 20 20 20 35.5 51.25",
                p.getName() + " " + p.getStationId() + " " + p.getStationFeederId() + " " + p.getCapacity() + " "
                        + p.getCurrent() + " " + p.getKeyType() + " " + p.getMadeYear() + " " + p.getCurrentKey() + " "
                        + p.hasCapacitor() + " " + p.getPeakType() + " " + p.getPostType() + " " + p.getOwnershipType() + " " + p.getLat() + " " + p.getLng());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FeedersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(p.getId(), next.getStringExtra("postId"));
        // postCapacity is 400, the name of capacity 6 read as a number, not its id.
        assertEquals(400, next.getIntExtra("postCapacity", 0));
    }

    void storePost(String id, String name) {
        // The same values the new-post test saves, under a fixed id so the edit can be found by
        // it.
        db.insertPost(id, "", name, "c", "2", "22", "addr", 20, 1390, "s", 6, 30, 160, 4.5f, 20, true, 20, 35.5, 51.25, 1);
    }

    @Test
    public void editPostShowsStoredValuesAndSavesOverSameId() {
        storePost("P", "old");
        PostActivity a = Robolectric.buildActivity(PostActivity.class, postIntent(1, "P")).setup().get();
        // Lets main-looper tasks due within 500 ms run, so spinner selections made by the edit
        // screen are in place before their positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int[] spinners = {R.id.sp_post_new_station, R.id.sp_post_new_feeder, R.id.sp_post_new_capacity, R.id.sp_post_new_current, R.id.sp_post_new_keyType};
        int[] expected = {1, 1, 1, 5, 2};
        for (int i = 0; i < spinners.length; i++)
            assertEquals(expected[i], sp(a, spinners[i]).getSelectedItemPosition());
        for (int rb : SECOND_RADIOS)
            assertTrue(((RadioButton) a.findViewById(rb)).isChecked());
        EditText name = a.findViewById(R.id.et_post_new_postName);
        assertEquals("old", name.getText().toString());
        name.setText("new");
        a.findViewById(R.id.btn_new_post_save).performClick();

        List<PostModel> posts = db.getAllPosts();
        assertEquals(1, posts.size());
        // One row still, same id P: the save updates the post instead of adding one, and untouched
        // fields keep their values.
        assertEquals("P new 22 30 20", posts.get(0).getId() + " " + posts.get(0).getName() + " "
                + posts.get(0).getStationFeederId() + " " + posts.get(0).getKeyType() + " " + posts.get(0).getOwnershipType());
    }

    @Test
    public void postListEditsAndDeletesAfterConfirming() {
        storePost("A", "postA");
        storePost("B", "postB");
        // A feeder, cable and record chained under post A, to check that deleting A removes the
        // whole tree.
        db.insertFeeder("F", "A", "fd", "1", "", 1);
        db.insertCable("C", "F", "cu", 10, 1, "16");
        db.insertRecord("R", "C", RecordModel.PhaseType.R, 10, 220, 50, 1, 0, 0);
        PostListActivity a = Robolectric.setupActivity(PostListActivity.class);
        idle();
        RecyclerView rv = a.findViewById(R.id.rv_post_list);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Row 1 shows postB, so the list keeps the insertion order.
        assertEquals("postB", ((TextView) row(rv, 1, R.id.tv_post_list_item_name)).getText().toString());

        row(rv, 0, R.id.ll_post_list_item_root).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PostActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(1, edit.intent.getIntExtra("job", -1));
        assertEquals("A", edit.intent.getStringExtra("id"));

        // The first delete opens a confirmation; cancel must dismiss it and leave both posts
        // stored.
        row(rv, 0, R.id.iv_post_list_item_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_dialog_alert_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, db.getAllPosts().size());

        row(rv, 0, R.id.iv_post_list_item_delete).performClick();
        // Clicks ok on the dialog captured for the first delete, so the list is expected to reuse
        // that one dialog instance.
        dialog.findViewById(R.id.btn_dialog_alert_ok).performClick();
        idle();
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("B", db.getAllPosts().get(0).getId());
        // A sum of zero means the feeders of A, the cables of F and the records of C are all gone.
        assertEquals(0, db.getFeeders("A").size() + db.getCables("F").size() + db.getRecords("C").size());
    }
}
