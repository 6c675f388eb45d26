/*
 * Turns app data into request payloads for the server: loginRequest gives the form fields for a
 * password-grant token request, and sendPost turns one PostModel into a JSON string. sendPost
 * walks three levels held in DbData: the feeders of the post, the cables of each feeder and the
 * records of each cable. It fetches each child list by its parent's id and nests it as an array
 * under the parent. The instance holds no state, so its methods can be called in any order.
 */
package com.pelvovel.pdr.helper;

import android.app.Activity;

import com.pelvovel.pdr.db.DbData;
import com.pelvovel.pdr.model.CableModel;
import com.pelvovel.pdr.model.FeederModel;
import com.pelvovel.pdr.model.PostModel;
import com.pelvovel.pdr.model.RecordModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestMaker {
    /**
     * Builds the fields of an OAuth 2 password-grant request; the caller decides how to encode and
     * send them, and a null username or password goes into the map as is.
     */
    public Map<String, String> loginRequest(String username, String password) {
        Map<String, String> map = new HashMap<>();
        map.put("username", username);
        map.put("password", password);
        map.put("grant_type", "password");
        return map;
    }

    public String sendPost(Activity activity, PostModel post) {
        // A new DbData is created from the activity on each call, and every feeder, cable and
        // record in the payload comes from it, not from the PostModel.
        DbData dbData = new DbData(activity);
        JSONObject json = new JSONObject();

        try {
            json.put("Id", post.getId());
            json.put("PmGuid", post.getPmGuid());
            json.put("Name", post.getName());
            json.put("Code", post.getCode());
            json.put("Serial", post.getSerial());
            json.put("Address", post.getAddress());
            json.put("SalSakht", post.getMadeYear());
            json.put("KeyType", post.getKeyType());
            json.put("Amperaj", post.getCurrent());
            json.put("AmperajKey", post.getCurrentKey());
            json.put("HasKhazan", post.hasCapacitor());
            json.put("PostType", post.getPostType());
            json.put("Lat", post.getLat());
            json.put("Lng", post.getLng());
            json.put("MalekiyatType", post.getOwnershipType());
            json.put("AndroidInsertDate", post.getAndroidInsertDate());
            json.put("MVFeederId", post.getStationFeederId());
            json.put("LoggerType", post.getPeakType());
            json.put("GhodratTypeId", post.getCapacity());

            JSONArray feederArray = new JSONArray();
            // Feeders are looked up by the post's id, so the order this list comes back in decides
            // each feeder's LVFeederType below.
            ArrayList<FeederModel> feeders = dbData.getFeeders(post.getId());
            for (int i = 0; i < feeders.size(); i++) {
                JSONObject fdr = new JSONObject();

                //feeder property
                fdr.put("Id", feeders.get(i).getId());
                fdr.put("Name", feeders.get(i).getName());
                fdr.put("Code", feeders.get(i).getCode());
                fdr.put("Address", feeders.get(i).getAddress());
                fdr.put("TedadCable", feeders.get(i).getTedadCable());
                // The type is set by position, not by any feeder field: the first feeder gets 10,
                // the second 20 and every later one 30, so four feeders give 10, 20, 30, 30.
                if (i == 0)
                    fdr.put("LVFeederType", 10);
                else if (i == 1)
                    fdr.put("LVFeederType", 20);
                else
                    fdr.put("LVFeederType", 30);

                //get cable model
                JSONArray cableArray = new JSONArray();
                ArrayList<CableModel> cables = dbData.getCables(feeders.get(i).getId());
                for (int j = 0; j < cables.size(); j++) {
                    JSONObject cbl = new JSONObject();

                    //cable property
                    cbl.put("Id", cables.get(j).getId());
                    cbl.put("Name", cables.get(j).getName());
                    cbl.put("JensCable", cables.get(j).getCableMaterial());
                    cbl.put("SatheMaghtaTypeId", cables.get(j).getSectionId());

                    JSONArray recordArray = new JSONArray();
                    ArrayList<RecordModel> records = dbData.getRecords(cables.get(j).getId());
                    for (int k = 0; k < records.size(); k++) {
                        JSONObject rec = new JSONObject();
                        rec.put("Id", records.get(k).getId());
                        rec.put("Amperaj", records.get(k).getCurrent());
                        rec.put("Voltaj", records.get(k).getVoltage());
                        rec.put("Frequency", records.get(k).getFrequency());
                        rec.put("AndroidInsertDate", records.get(k).getInsertDate());
                        // Each phase flag is true only when the record's phase equals that
                        // constant, so at most one of R, S, T and N is true; a phase outside these
                        // four, or null, sends all four as false.
                        boolean R=records.get(k).getPhaseType()== RecordModel.PhaseType.R;
                        boolean S=records.get(k).getPhaseType()== RecordModel.PhaseType.S;
                        boolean T=records.get(k).getPhaseType()== RecordModel.PhaseType.T;
                        boolean N=records.get(k).getPhaseType()== RecordModel.PhaseType.N;
                        rec.put("R", R);
                        rec.put("S", S);
                        rec.put("T", T);
                        rec.put("N", N);

                        recordArray.put(rec);
                    }
                    cbl.put("LVFeederLoggerModels",recordArray);

                    cableArray.put(cbl);
                }
                fdr.put("SatheMaghtaCableModels", cableArray);
                feederArray.put(fdr);
            }
            json.put("LVFeederModels", feederArray);

        } catch (JSONException je) {
            je.printStackTrace();
        }

        return json.toString();
    }
}
