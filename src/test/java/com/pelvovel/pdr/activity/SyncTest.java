/*
 * Robolectric tests of SyncActivity, which runs a chain of requests: upload of the local post
 * tree, download of posts and reference data, a stop on a bad answer, and a retry after a failed
 * step. Most tests run against StubServer, calling server.login() before syncing; one uses a bare
 * HttpServer to return chosen bodies. syncToTheEnd treats the activity finishing as the end of the
 * chain and checks the success toast. Each test gets its own DbData through the field, shared by
 * every sync within that test.
 */
package com.pelvovel.pdr.activity;

import android.app.Dialog;
import android.widget.TextView;

import com.pelvovel.pdr.R;
import com.pelvovel.pdr.StubServer;
import com.pelvovel.pdr.db.DbData;
import com.pelvovel.pdr.helper.Statics;
import com.pelvovel.pdr.model.PostModel;
import com.pelvovel.pdr.model.RecordModel;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private final DbData db = new DbData(RuntimeEnvironment.getApplication());

    /**
     * Waiting on isFinishing ends the wait only on success; a failing chain would keep the
     * activity open.
     */
    private SyncActivity syncToTheEnd() throws InterruptedException {
        SyncActivity sync = Robolectric.setupActivity(SyncActivity.class);
        StubServer.waitUntil(sync::isFinishing);
        assertEquals("همگام سازی انجام شد", ShadowToast.getTextOfLatestToast());
        return sync;
    }

    @Test
    public void uploadSendsThePostTreeAndASyncKeepsFractions() throws Exception {
        try (StubServer server = new StubServer().start()) {
            server.login();
            // Coordinates with four decimals and a current key of 12.5f are checked again after
            // the download, to show the fractions survive the round trip.
            db.insertPost("p1", "", "پست یک", "C1", "1", "11", "خیابان", 10, 1398, "S1", 2, 20, 160, 12.5f, 10, true, 10, 35.7123, 51.4123, 1700000000L);
            db.insertFeeder("f1", "p1", "ورودی", "F1", "", 1);
            db.insertCable("c1", "f1", "مس", 10, 2, "3x70+35");
            db.insertRecord("r1", "c1", RecordModel.PhaseType.T, 120, 220, 50, 1700000100, 35.7, 51.4);

            syncToTheEnd();
            // Waits until the server's posts include "r1", the record at the bottom of the tree,
            // so the whole upload has arrived. The catch turns the checked exception into an
            // AssertionError, which the lambda may throw.
            StubServer.waitUntil(() -> {
                try {
                    return server.call("GET", "Post", null).contains("r1");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            JSONObject post = new JSONObject(server.call("GET", "Post", null)).getJSONArray("Data").getJSONObject(0);
            assertEquals("پست یک", post.getString("Name"));
            assertEquals(1, post.getInt("stationId"));
            // The uploaded tree nests as LVFeederItems, SatheMaghtaCableItems,
            // LVFeederLoggerItems, while the download payload built below uses the Models names.
            JSONObject cable = post.getJSONArray("LVFeederItems").getJSONObject(0).getJSONArray("SatheMaghtaCableItems").getJSONObject(0);
            assertEquals(2, cable.getInt("SatheMaghtaTypeId"));
            JSONObject record = cable.getJSONArray("LVFeederLoggerItems").getJSONObject(0);
            // Phase T is sent as the boolean T set to true.
            assertTrue(record.getBoolean("T"));
            assertEquals(120, record.getDouble("Amperaj"), 0);

            // The next sync downloads the post over the local one.
            syncToTheEnd();
            PostModel local = db.getPost("p1");
            assertEquals(35.7123, local.getLat(), 1e-9);
            assertEquals(51.4123, local.getLng(), 1e-9);
            assertEquals(12.5f, local.getCurrentKey(), 0);
        }
    }

    @Test
    public void downloadStoresPostsStationsSectionsAndCapacities() throws Exception {
        try (StubServer server = new StubServer().start()) {
            server.login();
            // Only S is true, so the stored phase is expected to be S; the millisecond insert date
            // must come back unchanged.
            JSONObject record = new JSONObject().put("Id", "r9").put("Amperaj", 80.5).put("Voltaj", 230)
                    .put("Frequency", 50).put("AndroidInsertDate", 1700000200456L).put("R", false).put("S", true).put("T", false).put("N", false);
            // Copying through toString gives a separate object, so r10 differs from r9 only by id
            // and a JSON null frequency.
            JSONObject noFrequency = new JSONObject(record.toString()).put("Id", "r10").put("Frequency", JSONObject.NULL);
            JSONObject cable = new JSONObject().put("Id", "c9").put("Name", "آلومینیوم").put("JensCable", 20)
                    .put("SatheMaghtaTypeId", 3).put("LVFeederLoggerModels", new JSONArray().put(record).put(noFrequency));
            JSONObject feeder = new JSONObject().put("Id", "f9").put("Name", "روشنایی").put("Code", "F9").put("Address", "")
                    .put("TedadCable", 1).put("SatheMaghtaCableModels", new JSONArray().put(cable));
            // The post carries MVFeederId "21" but no station id; the stored post is expected to
            // get stationId "2".
            server.call("POST", "Post", new JSONObject().put("Id", "p9").put("Name", "پست نه").put("MVFeederId", "21")
                    .put("Lat", 36.25).put("Lng", 59.5).put("AndroidInsertDate", 1700000200123L).put("LVFeederModels", new JSONArray().put(feeder)).toString());

            syncToTheEnd();
            PostModel post = db.getPost("p9");
            assertEquals("پست نه", post.getName());
            assertEquals(1700000200123L, post.getAndroidInsertDate());
            assertEquals("2", post.getStationId());
            assertEquals("f9", db.getFeeders("p9").get(0).getId());
            // JensCable 20 is expected back as the cable material.
            assertEquals(20, db.getCables("f9").get(0).getCableMaterial());
            for (RecordModel stored : db.getRecords("c9")) {
                assertEquals(RecordModel.PhaseType.S, stored.getPhaseType());
                assertEquals(80.5f, stored.getCurrent(), 0);
                assertEquals(1700000200456L, stored.getInsertDate());
                // A null frequency is stored as 0, like a missing one.
                assertEquals(stored.getId().equals("r9") ? 50f : 0f, stored.getFrequency(), 0);
            }
            assertEquals(2, db.getRecords("c9").size());
            // The counts (3 stations, 4 sections) and the third capacity "630" come from the
            // reference data StubServer serves.
            assertEquals(3, db.getStations().size());
            assertEquals("فیدر بهار", db.getStationFeeders(2).get(0).getName());
            assertEquals(4, db.getSections().size());
            assertEquals("630", db.getCapacities().get(2).getName());
        }
    }

    @Test
    public void anAnswerThatIsNotJsonOrNotCodeZeroStopsTheChain() throws Exception {
        // One-element arrays let the handler lambda read a body the test changes and count
        // requests across both activities.
        String[] body = {"<html>"};
        int[] requests = {0};
        // Port 0 asks for any free port, which BASE_URL is then pointed at.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests[0]++;
            byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        Statics.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
        try {
            SyncActivity broken = Robolectric.setupActivity(SyncActivity.class);
            StubServer.waitUntil(() -> broken.findViewById(R.id.snackbar_text) != null);
            assertEquals("خطای سیستمی", ((TextView) broken.findViewById(R.id.snackbar_text)).getText().toString());
            assertFalse(broken.progressBar.isShowing());
            assertFalse(broken.isFinishing());

            // Valid JSON this time, but ResponseCode 3 instead of 0.
            body[0] = "{\"Header\":{\"ResponseCode\":3},\"Data\":[]}";
            SyncActivity refused = Robolectric.setupActivity(SyncActivity.class);
            // Two requests are the broken run's one plus the first step of this run; the pause and
            // the idle give any later step time to show up before the count is checked.
            StubServer.waitUntil(() -> requests[0] == 2);
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            // No step after getPosts asked the server.
            assertEquals(2, requests[0]);
            assertFalse(refused.isFinishing());
            // No station was stored, so the chain stopped before the reference data.
            assertEquals(0, db.getStations().size());
            // The refusal is shown and the progress dialog no longer holds the screen.
            assertFalse(refused.progressBar.isShowing());
            assertEquals("خطای سیستمی", ((TextView) refused.findViewById(R.id.snackbar_text)).getText().toString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failedStepShowsRetryAndRetryFinishesOnceTheServerIsUp() throws Exception {
        // The server is built but not started, so the first step fails and the retry dialog
        // appears.
        try (StubServer server = new StubServer()) {
            SyncActivity sync = Robolectric.setupActivity(SyncActivity.class);
            StubServer.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_alert_ok) != null);
            Dialog retry = ShadowDialog.getLatestDialog();
            assertTrue(retry.isShowing());
            assertFalse(sync.isFinishing());
            // The progress dialog is gone, so cancelling the error would leave a usable screen.
            assertFalse(sync.progressBar.isShowing());

            // Starting and logging in only now means the retry click alone must finish the chain,
            // which stores the 3 stations.
            server.start().login();
            retry.findViewById(R.id.btn_dialog_alert_ok).performClick();
            StubServer.waitUntil(sync::isFinishing);
            assertFalse(retry.isShowing());
            assertEquals(3, db.getStations().size());
        }
    }
}
