/*
 * Uploads every locally stored post to the server, then downloads posts with their feeders, cables
 * and records, stations with their feeders, cross-section types and capacity types, and writes
 * each of them to the local database through dbData. The download steps form a chain in which each
 * step starts the next one only from inside its own response callback. The order is getPosts,
 * getStations, getSections, getCapacities and then finishSync, which dismisses the shared progress
 * dialog, shows a toast and closes the screen. In getPosts and getStations, a non-zero response
 * code or a parse error ends the chain with an error snackbar. A network error in any download
 * step dismisses the dialog and leaves the retry handler to rerun just that step. finishSync is
 * called only from getCapacities, so the screen closes itself only when every earlier step has
 * succeeded.
 */
package com.pelvovel.pdr.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.pelvovel.pdr.R;
import com.pelvovel.pdr.db.DbData;
import com.pelvovel.pdr.helper.LazyHttp;
import com.pelvovel.pdr.helper.LazyLog;
import com.pelvovel.pdr.helper.RequestMaker;
import com.pelvovel.pdr.helper.Statics;
import com.pelvovel.pdr.model.PostModel;
import com.pelvovel.pdr.model.RecordModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncActivity extends AppCompatActivity
{

    /**
     * Builds the JSON body for each post that sendPost uploads. It is created once with the
     * activity and reused for every post in the loop.
     */
    RequestMaker requestMaker = new RequestMaker();
    /**
     * Local database access, created in onCreate before the first step runs. sendPost reads the
     * stored posts from it, and every insert made by the download steps goes through it.
     */
    DbData       dbData;
    ProgressDialog progressBar;
    ImageView iv_status;
    TextView tv_status;
    String user;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync_activity);

        LinearLayout ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(view -> onBackPressed());

        // One dialog shared by all steps. Each step shows it; finishSync, or a step that stops the
        // chain, dismisses it.
        progressBar = new ProgressDialog(this);
        // Not cancelable, so the back key cannot close the dialog while a step is running. Only a
        // dismiss call inside a step, or finishSync, frees the screen again.
        progressBar.setCancelable(false);
        progressBar.setMessage("در حال دریافت اطلاعات..");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // An indeterminate spinner, because no step reports progress counts; the dialog only
        // signals that a request is in flight.
        progressBar.setIndeterminate(true);

        // Must be created before sendPost below, which reads the stored posts from it straight
        // away.
        dbData = new DbData(this);
        iv_status = findViewById(R.id.iv_sync_status);

        // Runs on every onCreate. The manifest keeps a rotation from recreating this screen, so a
        // turn of the device neither leaks the dialog nor starts the sync again.
        sendPost();
    }

    private void sendPost()
    {
        // The dialog is shown here and stays up while getPosts runs, since getPosts shows it
        // again. Nothing in this method dismisses it.
        progressBar.show();

        String url = Statics.BASE_URL + "Post";
        // Uri.encode escapes every character except letters, digits, its unreserved marks and the
        // listed ones. Separators such as ':', '/' and '?', and any existing '%' escapes in the
        // base URL, therefore stay as they are, while a space would become %20.
        url = Uri.encode(url, "@#&=*+-_.,:!?()/~%");

        // Every stored post is sent, one request per post. An empty list sends nothing and goes
        // straight on to getPosts.
        ArrayList<PostModel> dbPosts = dbData.getAllPosts();

        for (int j = 0; j < dbPosts.size(); j++)
        {
            // Builds the request body for post j. Every post in the loop is sent to the same URL.
            String json = requestMaker.sendPost(SyncActivity.this,
                                                dbPosts.get(j));

            LazyLog.d("samad json", json);
            // Each post gets its own LazyHttp and its own listener, so every response is handled
            // on its own. None of these callbacks starts the next step.
            new LazyHttp(SyncActivity.this,
                         url,
                         json,
                         new LazyHttp.LazyHttpListener()
                         {
                             @Override
                             public void onResponse(String response)
                             {
                                 LazyLog.d("get plans", response);
                                 try
                                 {
                                     // A body that is not JSON, or that has no Header object,
                                     // throws here and lands in the catch below, which shows the
                                     // error snackbar.
                                     JSONObject mainObject = new JSONObject(response);

                                     JSONObject header = mainObject.getJSONObject("Header");
                                     header.optInt("ResponseCode", -1);
                                 }
                                 catch (JSONException e)
                                 {
                                     // An indefinite snackbar attached to the content root. It
                                     // stays on screen until the user taps its action, which
                                     // dismisses it.
                                     final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                                                                             "خطای سیستمی",
                                                                             Snackbar.LENGTH_INDEFINITE);
                                     snackbar.setAction("باشه", new View.OnClickListener()
                                     {

                                         @Override
                                         public void onClick(View view)
                                         {
                                             snackbar.dismiss();
                                         }
                                     });
                                     snackbar.setActionTextColor(Color.WHITE);

                                     View snackbarView = snackbar.getView();
                                     // The setters for layout and text direction exist from API 17
                                     // (JELLY_BEAN_MR1) onward. On older devices the snackbar
                                     // keeps its default direction.
                                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                     {
                                         snackbarView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                                         snackbarView.setTextDirection(View.TEXT_DIRECTION_RTL);
                                     }
                                     TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                                     textView.setTextColor(Color.parseColor("#fe4242"));
                                     snackbar.show();

                                     e.printStackTrace();
                                 }
                             }

                             @Override
                             public void onError(String msg)
                             {
                                 // A failed upload is only logged. It does not dismiss the dialog
                                 // and does not affect getPosts.
                                 LazyLog.d("samad", msg);
                             }
                         },
                         view -> sendPost());
        }

        // Called right after the loop rather than from a response callback, so the download chain
        // does not wait on, or depend on, the outcome of the uploads.
        getPosts();
    }

    private void getPosts()
    {
        // Shown again so the dialog is also up when this step runs from its own retry handler,
        // after onError has dismissed it.
        progressBar.show();

        String url = Statics.BASE_URL + "Post";
        url = Uri.encode(url, "@#&=*+-_.,:!?()/~%");

        // An empty parameter map, so this GET carries no query values.
        HashMap<String, String> params = new HashMap<>();
        LazyHttp http = new LazyHttp(SyncActivity.this,
                                     url,
                                     Request.Method.GET,
                                     params,
                                     new LazyHttp.LazyHttpListener()
                                     {
                                         @Override
                                         public void onResponse(String response)
                                         {
                                             LazyLog.d("get plans", response);
                                             try
                                             {
                                                 JSONObject mainObject = new JSONObject(response);

                                                 JSONObject header = mainObject.getJSONObject("Header");
                                                 // A Header without a ResponseCode gives -1, which
                                                 // counts as a failure below. A response with no
                                                 // Header at all throws and lands in the catch.
                                                 int responseCode = header.optInt("ResponseCode", -1);

                                                 // Any code other than 0 ends the chain here: no
                                                 // later step runs and finishSync is not called;
                                                 // the dialog is dismissed and the error shown.
                                                 if (responseCode == 0)
                                                 {
                                                     // Data must be a JSON array. If it is missing or of
                                                     // another type, the call throws and the catch stops
                                                     // the chain.
                                                     JSONArray posts = mainObject.getJSONArray("Data");

                                                     //make posts here...
                                                     for (int i = 0; i < posts.length(); i++)
                                                     {
                                                         JSONObject p = posts.getJSONObject(i);

                                                         // The opt getters are lenient. A missing key gives
                                                         // "" for strings, 0 for ints and longs, false for
                                                         // booleans and the given default of 0 for doubles,
                                                         // so a sparse post still gets a row.
                                                         String id = p.optString("Id");
                                                         String pmGuid = p.optString("PmGuid");
                                                         String name = p.optString("Name");
                                                         String code = p.optString("Code");
                                                         String stationId = p.optString("stationId");
                                                         String mvFeederId = p.optString("MVFeederId");
                                                         String address = p.optString("Address");
                                                         int ownershipType = p.optInt("MalekiyatType");
                                                         int salSakht = p.optInt("SalSakht");
                                                         String serial = p.optString("Serial");
                                                         int ghodratType = p.optInt("GhodratTypeId");
                                                         int keyType = p.optInt("KeyType");
                                                         int amperaj = p.optInt("Amperaj");
                                                         // Read as a double and narrowed to float, so 12.5 is
                                                         // stored as 12.5f. A missing key gives 0.
                                                         float amperajKey = (float) p.optDouble("AmperajKey", 0);
                                                         int loggerType = p.optInt("LoggerType");
                                                         boolean hasKhazan = p.optBoolean("HasKhazan");
                                                         int postType = p.optInt("PostType");
                                                         double lat = p.optDouble("Lat", 0);
                                                         double lng = p.optDouble("Lng", 0);
                                                         // A missing date gives 0 rather than throwing.
                                                         long date = p.optLong("AndroidInsertDate");

                                                         // The post row is inserted before its feeders are
                                                         // read. If a nested array below throws, this post
                                                         // and every earlier post are already in the
                                                         // database, and this code does not remove them.
                                                         dbData.insertPost(id,
                                                                           pmGuid,
                                                                           name,
                                                                           code,
                                                                           stationId,
                                                                           mvFeederId,
                                                                           address,
                                                                           ownershipType,
                                                                           salSakht,
                                                                           serial,
                                                                           ghodratType,
                                                                           keyType,
                                                                           amperaj,
                                                                           amperajKey,
                                                                           loggerType,
                                                                           hasKhazan,
                                                                           postType,
                                                                           lat,
                                                                           lng,
                                                                           date);

                                                         // Strict getters are used from here down. A post
                                                         // without LVFeederItems, or a feeder, cable or
                                                         // record that lacks any key read below, throws
                                                         // JSONException and stops the whole chain.
                                                         JSONArray feeders = p.getJSONArray("LVFeederItems");
                                                         for (int j = 0; j < feeders.length(); j++)
                                                         {
                                                             JSONObject f = feeders.getJSONObject(j);

                                                             // getString also accepts a number and returns its
                                                             // text, so an Id of 15 becomes "15".
                                                             String feederId = f.getString("Id");
                                                             String feederName = f.getString("Name");
                                                             String feederCode = f.getString("Code");
                                                             String feederAddress = f.getString("Address");
                                                             // getInt truncates a fractional value, so 3.7 gives
                                                             // 3. The int is then widened to float, so 3 is
                                                             // stored as 3.0f.
                                                             float feederTedadCable = f.getInt("TedadCable");


                                                             // The feeder is tied to its post through id, which
                                                             // is the post's Id string read above.
                                                             dbData.insertFeeder(feederId,
                                                                                 id,
                                                                                 feederName,
                                                                                 feederCode,
                                                                                 feederAddress,
                                                                                 feederTedadCable);

                                                             JSONArray cables = f.getJSONArray("SatheMaghtaCableItems");
                                                             for (int k = 0; k < cables.length(); k++)
                                                             {
                                                                 JSONObject c = cables.getJSONObject(k);

                                                                 String cableId = c.getString("Id");
                                                                 int cableJens = c.getInt("JensCable");
                                                                 int cableMaghta = c.getInt("SatheMaghtaTypeId");

                                                                 // The cable is linked to feederId, the feeder read
                                                                 // in the enclosing loop.
                                                                 dbData.insertCable(cableId,
                                                                                    feederId,
                                                                                    cableId,
                                                                                    cableJens,
                                                                                    cableMaghta,
                                                                                    "");

                                                                 // Each record is stored under cableId, so every
                                                                 // record row belongs to the cable this loop is
                                                                 // currently reading.
                                                                 JSONArray records = c.getJSONArray("LVFeederLoggerItems");
                                                                 for (int l = 0; l < records.length(); l++)
                                                                 {
                                                                     JSONObject r = records.getJSONObject(l);

                                                                     String rId = r.getString("Id");
                                                                     // All four flags are read strictly, so a record that
                                                                     // lacks R fails the parse even though R is only the
                                                                     // default phase below.
                                                                     boolean rR = r.getBoolean("R");
                                                                     boolean rS = r.getBoolean("S");
                                                                     boolean rT = r.getBoolean("T");
                                                                     boolean rN = r.getBoolean("N");

                                                                     // The phase starts at R, and each later flag that is
                                                                     // true overrides it, so the last true flag among S,
                                                                     // T and N wins. For example, S and T both true gives
                                                                     // T, S and N gives N, and all false gives R.
                                                                     RecordModel.PhaseType rPhase = RecordModel.PhaseType.R;
                                                                     if (rS)
                                                                         rPhase = RecordModel.PhaseType.S;
                                                                     if (rT)
                                                                         rPhase = RecordModel.PhaseType.T;
                                                                     if (rN)
                                                                         rPhase = RecordModel.PhaseType.N;

                                                                     // getDouble also parses numeric text. Narrowing to
                                                                     // float keeps about seven significant digits, so
                                                                     // 220.123456 becomes about 220.12346f.
                                                                     float rAmp = (float) r.getDouble("Amperaj");
                                                                     float rVol = (float) r.getDouble("Voltaj");

                                                                     // A numeric 50 and the text "50" both give 50.0f; a
                                                                     // missing or null key, or text that is not a number,
                                                                     // gives 0.0f.
                                                                     float rFre = (float) r.optDouble("Frequency", 0);

                                                                     // getLong truncates a fractional value. The date is
                                                                     // stored exactly as read, with no unit conversion
                                                                     // here.
                                                                     long rDate = r.getLong("AndroidInsertDate");
                                                                     double rLat = r.getDouble("Lat");
                                                                     double rLng = r.getDouble("Lng");

                                                                     dbData.insertRecord(rId,
                                                                                         cableId,
                                                                                         rPhase,
                                                                                         rAmp,
                                                                                         rVol,
                                                                                         rFre,
                                                                                         rDate,
                                                                                         rLat,
                                                                                         rLng);

                                                                 }
                                                             }
                                                         }
                                                     }

                                                     // Reached only after every post, feeder, cable and
                                                     // record has been inserted without an exception.
                                                     getStations();
                                                 }
                                                 else
                                                 {
                                                     // The dialog is dismissed before the message so the
                                                     // screen can be used again. No step restarts
                                                     // automatically after this point.
                                                     progressBar.dismiss();
                                                     showMsg("خطای سیستمی");
                                                 }

                                             }
                                             catch (JSONException e)
                                             {
                                                 // Same indefinite, right-to-left, red error snackbar
                                                 // as in sendPost. The chain stops here because
                                                 // getStations is only called from the try block, so
                                                 // the dialog is dismissed to show it.
                                                 progressBar.dismiss();
                                                 final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                                                                                         "خطای سیستمی",
                                                                                         Snackbar.LENGTH_INDEFINITE);
                                                 snackbar.setAction("باشه", new View.OnClickListener()
                                                 {

                                                     @Override
                                                     public void onClick(View view)
                                                     {
                                                         snackbar.dismiss();
                                                     }
                                                 });
                                                 snackbar.setActionTextColor(Color.WHITE);

                                                 View snackbarView = snackbar.getView();
                                                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                                 {
                                                     snackbarView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                                                     snackbarView.setTextDirection(View.TEXT_DIRECTION_RTL);
                                                 }
                                                 TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                                                 textView.setTextColor(Color.parseColor("#fe4242"));
                                                 snackbar.show();

                                                 e.printStackTrace();
                                             }
                                         }

                                         @Override
                                         public void onError(String error)
                                         {
                                             // A network error stops the chain. The handler passed
                                             // below reruns only getPosts, and on success that
                                             // continues to getStations, so the chain resumes from
                                             // this step.
                                             // The dialog is dismissed, so cancelling the error
                                             // dialog frees the screen; a retry shows it again.
                                             LazyLog.d("samad", error);
                                             progressBar.dismiss();
                                         }
                                     },
                                     view -> getPosts());
    }

    private void getStations()
    {
        // Entered from getPosts while the dialog is already up, or from its own retry after
        // onError has dismissed it. Showing it again covers both cases.
        progressBar.show();

        String url = Statics.BASE_URL + "Station";
        url = Uri.encode(url, "@#&=*+-_.,:!?()/~%");

        // The same GET with no parameters as in getPosts, sent to the Station endpoint instead.
        HashMap<String, String> params = new HashMap<>();
        LazyHttp http = new LazyHttp(SyncActivity.this,
                                     url,
                                     Request.Method.GET,
                                     params,
                                     new LazyHttp.LazyHttpListener()
                                     {
                                         @Override
                                         public void onResponse(String response)
                                         {
                                             LazyLog.d("get plans", response);
                                             try
                                             {
                                                 JSONObject mainObject = new JSONObject(response);

                                                 JSONObject header = mainObject.getJSONObject("Header");
                                                 // A missing ResponseCode gives -1 and takes the else
                                                 // branch, which ends the chain.
                                                 int responseCode = header.optInt("ResponseCode", -1);

                                                 if (responseCode == 0)
                                                 {
                                                     JSONArray stations = mainObject.getJSONArray("Data");

                                                     for (int i = 0; i < stations.length(); i++)
                                                     {
                                                         JSONObject p = stations.getJSONObject(i);

                                                         // Read as an int, so a missing Id gives 0. It is
                                                         // passed to insertStationFeeder, so each feeder row
                                                         // carries the station it belongs to.
                                                         int id = p.optInt("Id");
                                                         String name = p.optString("Name");
                                                         String code = p.optString("Code");

                                                         dbData.insertStation(id, name, code);

                                                         // A strict getter: a station without MVFeederItems
                                                         // throws, and the chain ends after this station and
                                                         // all earlier ones have been inserted.
                                                         JSONArray feeders = p.getJSONArray("MVFeederItems");
                                                         for (int j = 0; j < feeders.length(); j++)
                                                         {
                                                             JSONObject f = feeders.getJSONObject(j);

                                                             // A lenient getter: a missing Id gives 0 and a
                                                             // missing Name or Code gives "".
                                                             int feederId = f.optInt("Id");
                                                             String feederName = f.optString("Name");
                                                             String feederCode = f.optString("Code");

                                                             dbData.insertStationFeeder(feederId,
                                                                                        id,
                                                                                        feederName,
                                                                                        feederCode);

                                                         }
                                                     }

                                                     // Called only on a 0 code; any other code ends the
                                                     // chain here, dismissing the dialog.
                                                     getSections();
                                                 }
                                                 else
                                                 {
                                                     progressBar.dismiss();
                                                     showMsg("خطای سیستمی");
                                                 }

                                             }
                                             catch (JSONException e)
                                             {
                                                 // The dialog is dismissed before the error snackbar,
                                                 // because this catch ends the chain without calling
                                                 // getSections.
                                                 progressBar.dismiss();
                                                 final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                                                                                         "خطای سیستمی",
                                                                                         Snackbar.LENGTH_INDEFINITE);
                                                 snackbar.setAction("باشه", new View.OnClickListener()
                                                 {

                                                     @Override
                                                     public void onClick(View view)
                                                     {
                                                         snackbar.dismiss();
                                                     }
                                                 });
                                                 snackbar.setActionTextColor(Color.WHITE);

                                                 View snackbarView = snackbar.getView();
                                                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                                 {
                                                     snackbarView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                                                     snackbarView.setTextDirection(View.TEXT_DIRECTION_RTL);
                                                 }
                                                 TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                                                 textView.setTextColor(Color.parseColor("#fe4242"));
                                                 snackbar.show();

                                                 e.printStackTrace();
                                             }
                                         }

                                         @Override
                                         public void onError(String error)
                                         {
                                             LazyLog.d("samad", error);
                                             // The retry handler reruns only getStations, so the
                                             // posts already stored are not downloaded again.
                                             progressBar.dismiss();
                                         }
                                     },
                                     view -> getStations());
    }

    private void getSections()
    {
        // Entered from getStations with the dialog already up, or from this step's retry after
        // onError has dismissed it.
        progressBar.show();

        String url = Statics.BASE_URL + "SatheMaghtaType";
        url = Uri.encode(url, "@#&=*+-_.,:!?()/~%");

        HashMap<String, String> params = new HashMap<>();
        LazyHttp http = new LazyHttp(SyncActivity.this,
                                     url,
                                     Request.Method.GET,
                                     params,
                                     new LazyHttp.LazyHttpListener()
                                     {
                                         @Override
                                         public void onResponse(String response)
                                         {
                                             LazyLog.d("get plans", response);
                                             try
                                             {
                                                 JSONObject mainObject = new JSONObject(response);

                                                 JSONObject header = mainObject.getJSONObject("Header");
                                                 int responseCode = header.optInt("ResponseCode", -1);

                                                 // Unlike the posts and stations steps, a non-zero
                                                 // code here only skips the inserts. The call after
                                                 // this block still runs.
                                                 if (responseCode == 0)
                                                 {
                                                     // A strict getter: if Data is missing or is not an
                                                     // array, the call throws and the chain stops in the
                                                     // catch.
                                                     JSONArray sections = mainObject.getJSONArray("Data");

                                                     for (int i = 0; i < sections.length(); i++)
                                                     {
                                                         JSONObject p = sections.getJSONObject(i);

                                                         // A missing Id gives 0 and a missing Name gives "",
                                                         // so every array element produces a row.
                                                         int id = p.optInt("Id");
                                                         String name = p.optString("Name");

                                                         dbData.insertSection(id, name);

                                                     }
                                                 }

                                                 // Outside the if, so the chain moves on to
                                                 // getCapacities for any response code, as long as
                                                 // the JSON parsed. A parse error skips this call and
                                                 // ends the chain in the catch.
                                                 getCapacities();
                                             }
                                             catch (JSONException e)
                                             {
                                                 // The dialog is dismissed here because this path
                                                 // never reaches getCapacities or finishSync.
                                                 progressBar.dismiss();
                                                 final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                                                                                         "خطای سیستمی",
                                                                                         Snackbar.LENGTH_INDEFINITE);
                                                 snackbar.setAction("باشه", new View.OnClickListener()
                                                 {

                                                     @Override
                                                     public void onClick(View view)
                                                     {
                                                         snackbar.dismiss();
                                                     }
                                                 });
                                                 snackbar.setActionTextColor(Color.WHITE);

                                                 View snackbarView = snackbar.getView();
                                                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                                 {
                                                     snackbarView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                                                     snackbarView.setTextDirection(View.TEXT_DIRECTION_RTL);
                                                 }
                                                 TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                                                 textView.setTextColor(Color.parseColor("#fe4242"));
                                                 snackbar.show();

                                                 e.printStackTrace();
                                             }
                                         }

                                         @Override
                                         public void onError(String error)
                                         {
                                             LazyLog.d("samad", error);
                                             // The retry handler reruns only getSections. Posts
                                             // and stations already stored are not fetched again.
                                             progressBar.dismiss();
                                         }
                                     },
                                     view -> getSections());
    }

    private void getCapacities()
    {
        // Entered from getSections with the dialog already up, or from this step's retry after
        // onError has dismissed it.
        progressBar.show();

        String url = Statics.BASE_URL + "GhodratType";
        url = Uri.encode(url, "@#&=*+-_.,:!?()/~%");

        HashMap<String, String> params = new HashMap<>();
        LazyHttp http = new LazyHttp(SyncActivity.this,
                                     url,
                                     Request.Method.GET,
                                     params,
                                     new LazyHttp.LazyHttpListener()
                                     {
                                         @Override
                                         public void onResponse(String response)
                                         {
                                             LazyLog.d("get plans", response);
                                             try
                                             {
                                                 JSONObject mainObject = new JSONObject(response);

                                                 JSONObject header = mainObject.getJSONObject("Header");
                                                 int responseCode = header.optInt("ResponseCode", -1);

                                                 // A non-zero code only skips the inserts. finishSync
                                                 // below still runs.
                                                 if (responseCode == 0)
                                                 {
                                                     JSONArray capacities = mainObject.getJSONArray("Data");

                                                     for (int i = 0; i < capacities.length(); i++)
                                                     {
                                                         JSONObject p = capacities.getJSONObject(i);

                                                         // Lenient getters, as in getSections: a missing Id
                                                         // gives 0 and a missing Name gives "".
                                                         int id = p.optInt("Id");
                                                         String name = p.optString("Name");

                                                         dbData.insertCapacity(id, name);

                                                     }
                                                 }

                                             }
                                             catch (JSONException e)
                                             {
                                                 // The snackbar is shown, and then finishSync below
                                                 // still runs, so a parse error here also ends with
                                                 // the screen closing.
                                                 final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                                                                                         "خطای سیستمی",
                                                                                         Snackbar.LENGTH_INDEFINITE);
                                                 snackbar.setAction("باشه", new View.OnClickListener()
                                                 {

                                                     @Override
                                                     public void onClick(View view)
                                                     {
                                                         snackbar.dismiss();
                                                     }
                                                 });
                                                 snackbar.setActionTextColor(Color.WHITE);

                                                 View snackbarView = snackbar.getView();
                                                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                                 {
                                                     snackbarView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                                                     snackbarView.setTextDirection(View.TEXT_DIRECTION_RTL);
                                                 }
                                                 TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                                                 textView.setTextColor(Color.parseColor("#fe4242"));
                                                 snackbar.show();

                                                 e.printStackTrace();
                                             }

                                             // Placed after the try/catch, so it runs for a zero
                                             // code, a non-zero code and a parse error alike. Only
                                             // onError keeps the screen open.
                                             finishSync();
                                         }

                                         @Override
                                         public void onError(String error)
                                         {
                                             LazyLog.d("samad", error);
                                             // finishSync is not called here. The retry handler
                                             // reruns only getCapacities, and its success then
                                             // closes the screen.
                                             progressBar.dismiss();
                                         }
                                     },
                                     view -> getCapacities());
    }

    /**
     * Reached only from the response callback of getCapacities. It dismisses the shared dialog
     * before finish() removes this activity.
     */
    private void finishSync()
    {
        progressBar.dismiss();

        // A toast does not belong to the activity window, so it stays visible after finish() below
        // closes the screen.
        Toast.makeText(this,
                       "همگام سازی انجام شد", Toast.LENGTH_SHORT)
             .show();
        finish();
    }

    /**
     * Shows msg in an indefinite, right-to-left snackbar with the error colour, the same kind the
     * catch blocks build inline. getPosts and getStations call it on a non-zero response code,
     * after they have dismissed the dialog.
     */
    private void showMsg(String msg)
    {
        final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                                                msg,
                                                Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("باشه", new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                snackbar.dismiss();
            }
        });
        snackbar.setActionTextColor(Color.WHITE);

        View snackbarView = snackbar.getView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            snackbarView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            snackbarView.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        // snackbar_text is the id of the message view inside the support Snackbar layout. The
        // colour changes only the message, while the action text stays white from
        // setActionTextColor.
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.parseColor("#fe4242"));
        snackbar.show();
    }
}
