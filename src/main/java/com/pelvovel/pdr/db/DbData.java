/*
 * Keeps a local SQLite store of posts, the feeders under each post, the cables under each feeder
 * and the measurement records under each cable, plus four flat lookup tables for stations, station
 * feeders, sections and capacities. The constructor opens the database once and keeps the handle
 * in db, and every other method reads and writes through it. Each insert method is an upsert: it
 * fills ContentValues, asks the matching exists query whether the id is already stored, then
 * updates that row or inserts a new one. Each get method runs a select, walks the cursor from the
 * first row to the last, builds one model per row and closes the cursor before returning. Feeder,
 * cable and record rows name their parent through foreign keys with ON DELETE CASCADE, so the
 * delete methods, which switch foreign keys on first, also remove the rows below the deleted one.
 */
package com.pelvovel.pdr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvovel.pdr.model.CableModel;
import com.pelvovel.pdr.model.CapacityModel;
import com.pelvovel.pdr.model.FeederModel;
import com.pelvovel.pdr.model.PostModel;
import com.pelvovel.pdr.model.RecordModel;
import com.pelvovel.pdr.model.SectionModel;
import com.pelvovel.pdr.model.StationFeederModel;
import com.pelvovel.pdr.model.StationModel;

import java.util.ArrayList;

/**
 * SQLiteOpenHelper subclass that owns the single file data.db; Android calls onCreate the first
 * time the file is opened and onUpgrade when DATABASE_VERSION is higher than the version stored in
 * the file.
 */
public class DbData extends SQLiteOpenHelper {

    /**
     * Set once in the constructor and shared by every query, insert, update and delete below, so a
     * DbData instance must be built before any of them is called.
     */
    SQLiteDatabase db;
    private static final String DATABASE_NAME = "data.db";
    /**
     * Raising this number makes the next open run onUpgrade on an existing file instead of
     * onCreate.
     */
    private static final int DATABASE_VERSION = 1;


    public DbData(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opening here forces onCreate on a fresh install, so all eight tables exist before any
        // insert or query method can run.
        db = getReadableDatabase();
    }


    /**
     * These names are used both in the CREATE statements and in every query; the feeder, cable and
     * record tables also spell their parent tables literally in their REFERENCES clauses, so
     * renaming a constant means changing those clauses too.
     */
    public final String TABLE_POST = "post";
    public final String TABLE_FEEDER = "feeder";
    public final String TABLE_CABLE = "cable";
    public final String TABLE_RECORD = "record";
    public final String TABLE_STATION = "station";
    public final String TABLE_STATION_FEEDER = "station_feeder";
    public final String TABLE_SECTION = "section";
    public final String TABLE_CAPACITY = "capacity";


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("PRAGMA foreign_keys=ON");
        // SQLite ignores the length in char(n) and gives such columns TEXT affinity, so lat and
        // lng doubles are kept as text here and getDouble converts them back when read; id is the
        // primary key, so at most one row per id.
        String post_table = "CREATE TABLE IF NOT EXISTS " + TABLE_POST +
                " (id char(100) primary key," +
                "pmGuid char(100)," +
                "name char(100)," +
                "code char(100)," +
                "stationId char(100)," +
                "stationFeederId char(100)," +
                "address text," +
                "ownershipType integer," +
                "madeYear integer," +
                "serial char(30), " +
                "capacity integer," +
                "keyType integer," +
                "current integer," +
                "currentKey integer," +
                "peakType integer," +
                "hasCapacitor integer ," +
                "postType integer ," +
                "lat char(20)," +
                "lng char(20), " +
                "androidInsertDate integer " +
                ")";
        db.execSQL(post_table);
        // postId links each feeder to post.id; deleting a post with foreign keys on removes its
        // feeders. tedadCable has INTEGER affinity, so a whole float such as 3.0 is stored as 3
        // and a value such as 2.5 stays a real.
        String feeder_table = "CREATE TABLE IF NOT EXISTS " + TABLE_FEEDER +
                " (id char(100) primary key," +
                "postId char(100)," +
                "code char(30)," +
                "name char(50)," +
                "address text," +
                "tedadCable integer ," +
                "FOREIGN KEY (postId) REFERENCES post(id) " +
                "ON DELETE CASCADE" +
                ")";
        db.execSQL(feeder_table);

        // feederId links each cable to feeder.id, so deleting a feeder removes its cables and,
        // through the record table's own cascade, their records.
        String cable_table = "CREATE TABLE IF NOT EXISTS " + TABLE_CABLE +
                " (id char(100) primary key," +
                "feederId char(100)," +
                "name char(50)," +
                "cableMaterial integer," +
                "sectorId integer," +
                "sectorName char(50) ," +
                "FOREIGN KEY (feederId) REFERENCES feeder(id) " +
                "ON DELETE CASCADE" +
                ")";
        db.execSQL(cable_table);

        // cableId links each record to cable.id; phaseType holds the number produced by
        // phaseTypeToInt, not the enum name.
        String record_table = "CREATE TABLE IF NOT EXISTS " + TABLE_RECORD +
                " (id char(100) primary key," +
                "cableId char(100)," +
                "phaseType integer," +
                "current integer," +
                "voltage integer," +
                "frequency integer," +
                "insertDate integer," +
                "lat integer," +
                "lng integer " +
                ",FOREIGN KEY (cableId) REFERENCES cable(id) " +
                "ON DELETE CASCADE" +
                ")";
        db.execSQL(record_table);

        // The station, station_feeder, section and capacity tables have no primary key, so id
        // stays unique only because their insert methods check for an existing id before
        // inserting.
        String station_table = "CREATE TABLE IF NOT EXISTS " + TABLE_STATION +
                " (id integer," +
                "name char(100), " +
                "code char(100) " +
                ")";
        db.execSQL(station_table);
        // stationId has no declared type, so SQLite stores whatever value is put in without
        // converting it; insertStationFeeder puts an int and getStationFeeders compares it against
        // an int.
        String station_feeder_table = "CREATE TABLE IF NOT EXISTS " + TABLE_STATION_FEEDER +
                " (id integer," +
                "stationId," +
                "name char(100), " +
                "code char(100) " +
                ")";
        db.execSQL(station_feeder_table);
        String section_table = "CREATE TABLE IF NOT EXISTS " + TABLE_SECTION +
                " (id integer," +
                "name char(100)" +
                ")";
        db.execSQL(section_table);
        String capacity_table = "CREATE TABLE IF NOT EXISTS " + TABLE_CAPACITY +
                " (id integer," +
                "name char(100)" +
                ")";
        db.execSQL(capacity_table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the post table is dropped here; because every statement in onCreate uses IF NOT
        // EXISTS, the call below recreates post while the other seven tables keep their rows and
        // their current columns.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_POST);
        onCreate(db);
    }


    /**
     * Upsert keyed on id: calling it twice with the same id leaves one row holding the second
     * call's values. currentKey is a float in an integer-affinity column, so 2.5 is stored as a
     * real and read back as 2.5, while 3.0 is stored as 3 and read back as 3.0.
     */
    public void insertPost(String id, String pmGuid, String name, String code, String stationId, String stationFeederId, String address, int ownershipType, int madeYear, String serial, int capacity, int keyType, int current, float currentKey, int peakType, boolean hasCapacitor, int postType, double lat, double lng , long androidInsertDate) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("pmGuid", pmGuid);
        cv.put("name", name);
        cv.put("code", code);
        cv.put("stationId", stationId);
        cv.put("stationFeederId", stationFeederId);
        cv.put("address", address);
        cv.put("ownershipType", ownershipType);
        cv.put("serial", serial);
        cv.put("capacity", capacity);
        cv.put("madeYear", madeYear);
        cv.put("keyType", keyType);
        cv.put("current", current);
        cv.put("currentKey", currentKey);
        cv.put("peakType", peakType);
        // SQLite keeps the boolean as 1 or 0. intToBool maps 1 back to true and any other value to
        // false.
        cv.put("hasCapacitor", hasCapacitor);
        cv.put("postType", postType);
        cv.put("lat", lat);
        cv.put("lng", lng);
        cv.put("androidInsertDate", androidInsertDate);
        // The existence check and the write are two separate statements on the shared handle with
        // no transaction around them.
        if (isPostExists(id))
            db.update(TABLE_POST, cv, "id=?", new String[]{id + ""});
        else
            db.insert(TABLE_POST, null, cv);
    }


    /**
     * Returns true when the select finds at least one row with this id; the cursor is closed on
     * both branches before returning.
     */
    public boolean isPostExists(String id) {
        String query = "select * from " + TABLE_POST + " where  id=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
        // moveToFirst is false for an empty result, so only the presence of a row decides the
        // answer, not its contents.
        if (cursor.moveToFirst()) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return true;
        } else {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return false;
        }
    }

    /**
     * Returns every post row as a PostModel; on an empty table moveToFirst is false and the empty
     * list comes back, never null.
     */
    public ArrayList<PostModel> getAllPosts() {
        ArrayList<PostModel> list = new ArrayList<>();
        String query = "select * from " + TABLE_POST;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            // Each pass reads the current row, then moveToNext advances; when it returns false
            // after the last row the loop ends.
            for (; ; ) {
                // Columns are looked up by name on every row, so the order of columns in the
                // CREATE statement does not matter here.
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String pmGuid = cursor.getString(cursor.getColumnIndex("pmGuid"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String code = cursor.getString(cursor.getColumnIndex("code"));
                String address = cursor.getString(cursor.getColumnIndex("address"));
                String stationId = cursor.getString(cursor.getColumnIndex("stationId"));
                String stationFeederId = cursor.getString(cursor.getColumnIndex("stationFeederId"));
                int ownershipType = cursor.getInt(cursor.getColumnIndex("ownershipType"));
                int madeYear = cursor.getInt(cursor.getColumnIndex("madeYear"));
                String serial = cursor.getString(cursor.getColumnIndex("serial"));
                int capacity = cursor.getInt(cursor.getColumnIndex("capacity"));
                int keyType = cursor.getInt(cursor.getColumnIndex("keyType"));
                int current = cursor.getInt(cursor.getColumnIndex("current"));
                float currentKey = cursor.getFloat(cursor.getColumnIndex("currentKey"));
                int peakType = cursor.getInt(cursor.getColumnIndex("peakType"));
                boolean hasCapacitor = intToBool(cursor.getInt(cursor.getColumnIndex("hasCapacitor")));
                int postType = cursor.getInt(cursor.getColumnIndex("postType"));
                double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                double lng = cursor.getDouble(cursor.getColumnIndex("lng"));
                long androidInsertDate = cursor.getLong(cursor.getColumnIndex("androidInsertDate"));
                list.add(new PostModel(id, pmGuid, name, code, stationId, stationFeederId, address, ownershipType, madeYear, serial, capacity, keyType, current, currentKey, peakType, hasCapacitor, postType, lat, lng,androidInsertDate));
                if (!cursor.moveToNext())
                    break;

            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    /**
     * Returns the post with this id or null when none exists; id is the primary key, so the loop
     * runs at most once, and the id passed in is reused for the model instead of being read back.
     */
    public PostModel getPost(String id) {
        String query = "select * from " + TABLE_POST + " where id=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
        PostModel postModel = null;
        if (cursor.moveToFirst()) {
            while (true) {
                String pmGuid = cursor.getString(cursor.getColumnIndex("pmGuid"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String code = cursor.getString(cursor.getColumnIndex("code"));
                String address = cursor.getString(cursor.getColumnIndex("address"));
                String stationId = cursor.getString(cursor.getColumnIndex("stationId"));
                String stationFeederId = cursor.getString(cursor.getColumnIndex("stationFeederId"));
                int ownershipType = cursor.getInt(cursor.getColumnIndex("ownershipType"));
                int madeYear = cursor.getInt(cursor.getColumnIndex("madeYear"));
                String serial = cursor.getString(cursor.getColumnIndex("serial"));
                int capacity = cursor.getInt(cursor.getColumnIndex("capacity"));
                int keyType = cursor.getInt(cursor.getColumnIndex("keyType"));
                int current = cursor.getInt(cursor.getColumnIndex("current"));
                float currentKey = cursor.getFloat(cursor.getColumnIndex("currentKey"));
                int peakType = cursor.getInt(cursor.getColumnIndex("peakType"));
                boolean hasCapacitor = intToBool(cursor.getInt(cursor.getColumnIndex("hasCapacitor")));
                int postType = cursor.getInt(cursor.getColumnIndex("postType"));
                double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                double lng = cursor.getDouble(cursor.getColumnIndex("lng"));
                long androidInsertDate = cursor.getLong(cursor.getColumnIndex("androidInsertDate"));
                postModel = new PostModel(id, pmGuid, name, code, stationId, stationFeederId, address, ownershipType, madeYear, serial, capacity, keyType, current, currentKey, peakType, hasCapacitor, postType, lat, lng,androidInsertDate);
                if (!cursor.moveToNext())
                    break;
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return postModel;
    }

    /**
     * Foreign keys are switched on before the delete so the cascade also removes the post's
     * feeders, their cables and those cables' records.
     */
    public void deletePost(String id) {
        db.execSQL("PRAGMA foreign_keys=ON");
        db.delete(TABLE_POST, "id= ? ", new String[]{id});
    }

    /**
     * With foreign keys on, deleting a feeder removes its cables and their records through the
     * cascades.
     */
    public void deleteFeeder(String id) {
        db.execSQL("PRAGMA foreign_keys=ON");
        db.delete(TABLE_FEEDER, "id= ? ", new String[]{id});
    }

    /**
     * Upsert keyed on the feeder id, following the same check-then-update-or-insert path as
     * insertPost.
     */
    public void insertFeeder(String id, String postId, String name, String code, String address, float tedadCable) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("postId", postId);
        cv.put("name", name);
        cv.put("code", code);
        cv.put("address", address);
        cv.put("tedadCable", tedadCable);
        if (isFeederExists(id))
            db.update(TABLE_FEEDER, cv, "id=?", new String[]{id + ""});
        else
            db.insert(TABLE_FEEDER, null, cv);
    }

    /**
     * True when a feeder row with this id exists; the cursor is closed on both branches.
     */
    public boolean isFeederExists(String id) {
        String query = "select * from " + TABLE_FEEDER + " where  id=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return true;
        } else {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return false;
        }
    }

    /**
     * Returns all feeders of one post, or an empty list when it has none; the postId argument is
     * passed into each model rather than read from the row.
     */
    public ArrayList<FeederModel> getFeeders(String postId) {
        String query = "select * from " + TABLE_FEEDER + " where postId=?";
        ArrayList<FeederModel> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(postId)});
        if (cursor.moveToFirst()) {
            for (; ; ) {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String code = cursor.getString(cursor.getColumnIndex("code"));
                String address = cursor.getString(cursor.getColumnIndex("address"));
                float tedadCable = cursor.getFloat(cursor.getColumnIndex("tedadCable"));
                list.add(new FeederModel(id, postId, name, code, address, tedadCable));
                if (!cursor.moveToNext())
                    break;
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    /**
     * Both postId and id must match, so a feeder id under a different post gives null; null is
     * also returned when nothing matches.
     */
    public FeederModel getFeeder(String postId, String feederId) {
        String query = "select * from " + TABLE_FEEDER + " where postId=? and id=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(postId), String.valueOf(feederId)});
        FeederModel feederModel = null;
        if (cursor.moveToFirst()) {
            while (true) {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String code = cursor.getString(cursor.getColumnIndex("code"));
                String address = cursor.getString(cursor.getColumnIndex("address"));
                float tedadCable = cursor.getFloat(cursor.getColumnIndex("tedadCable"));
                feederModel = new FeederModel(id, postId, name, code, address, tedadCable);
                if (!cursor.moveToNext())
                    break;
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return feederModel;
    }

    /**
     * Upsert keyed on the cable id; feederId ties the cable to its feeder for getCables and for
     * the cascade from feeder deletes.
     */
    public void insertCable(String id, String feederId, String name, int cableMaterial, int sectorId, String sectorName) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("feederId", feederId);
        cv.put("name", name);
        cv.put("cableMaterial", cableMaterial);
        cv.put("sectorId", sectorId);
        cv.put("sectorName", sectorName);
        if (isCableExists(id))
            db.update(TABLE_CABLE, cv, "id=?", new String[]{id + ""});
        else
            db.insert(TABLE_CABLE, null, cv);
    }

    /**
     * True when a cable row with this id exists; the cursor is closed on both branches.
     */
    public boolean isCableExists(String id) {
        String query = "select * from " + TABLE_CABLE + " where  id=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return true;
        } else {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return false;
        }
    }

    /**
     * Returns the cables of one feeder, or an empty list; feederId comes from the argument, not
     * from the row.
     */
    public ArrayList<CableModel> getCables(String feederId) {
        String query = "select * from " + TABLE_CABLE + " where feederId=?";
        ArrayList<CableModel> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(feederId)});
        if (cursor.moveToFirst()) {
            for (; ; ) {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int cableMaterial = cursor.getInt(cursor.getColumnIndex("cableMaterial"));
                int sectorId = cursor.getInt(cursor.getColumnIndex("sectorId"));
                String sectorName = cursor.getString(cursor.getColumnIndex("sectorName"));

                list.add(new CableModel(id, feederId, name, cableMaterial, sectorId, sectorName));
                if (!cursor.moveToNext())
                    break;
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    /**
     * Foreign keys are switched on so deleting a cable also removes its records.
     */
    public void deleteCable(String id) {
        db.execSQL("PRAGMA foreign_keys=ON");
        db.delete(TABLE_CABLE, "id= ? ", new String[]{id});
    }

    /**
     * The phase enum is stored as a number: phaseTypeToInt maps R, S, T, N to 0 to 3 and
     * intToPhaseType maps it back by indexing values(), so S goes 1 and back to S only while the
     * enum declares R, S, T, N in that order.
     */
    public void insertRecord(String id, String cableId, RecordModel.PhaseType phaseType, float current, float voltage, float frequency, long insertDate, double lat, double lng) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("cableId", cableId);
        cv.put("phaseType", phaseTypeToInt(phaseType));
        cv.put("current", current);
        cv.put("voltage", voltage);
        cv.put("frequency", frequency);
        cv.put("insertDate", insertDate);
        cv.put("lat", lat);
        cv.put("lng", lng);

        if (isRecordExists(id))
            db.update(TABLE_RECORD, cv, "id=?", new String[]{id + ""});
        else
            db.insert(TABLE_RECORD, null, cv);
    }

    /**
     * True when a record row with this id exists; the cursor is closed on both branches.
     */
    public boolean isRecordExists(String id) {
        String query = "select * from " + TABLE_RECORD + " where  id=?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return true;
        } else {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return false;
        }
    }

    /**
     * Returns the records of one cable, or an empty list; only id, phase, current, voltage,
     * frequency and insertDate go into each model, and the lat and lng columns are not read here.
     */
    public ArrayList<RecordModel> getRecords(String cableId) {
        String query = "select * from " + TABLE_RECORD + " where cableId=?";
        ArrayList<RecordModel> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(cableId)});
        if (cursor.moveToFirst()) {
            for (; ; ) {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                // A stored phaseType outside the range of the enum's values makes intToPhaseType
                // throw.
                RecordModel.PhaseType phaseType = intToPhaseType(cursor.getInt(cursor.getColumnIndex("phaseType")));
                float current = cursor.getFloat(cursor.getColumnIndex("current"));
                float voltage = cursor.getFloat(cursor.getColumnIndex("voltage"));
                float frequency = cursor.getFloat(cursor.getColumnIndex("frequency"));
                long insertDate = cursor.getLong(cursor.getColumnIndex("insertDate"));
                list.add(new RecordModel(id, cableId, phaseType, current, voltage, frequency, insertDate));
                if (!cursor.moveToNext())
                    break;
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    public void deleteRecords(String cableId) {
        db.delete(TABLE_RECORD, "cableId= ? ", new String[]{cableId});
    }

    /**
     * Upsert keyed on the numeric station id; the table has no primary key, so this check is what
     * keeps ids from repeating.
     */
    public void insertStation(int id, String name, String code) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("name", name);
        cv.put("code", code);

        if (isStationExists(id))
            db.update(TABLE_STATION, cv, "id=?", new String[]{id + ""});
        else
            db.insert(TABLE_STATION, null, cv);

    }

    /**
     * Because id is an int, it is joined into the SQL text directly instead of being bound as an
     * argument, unlike the string-keyed exists checks.
     */
    public boolean isStationExists(int id) {
        String query = "select * from " + TABLE_STATION + " where  id=" + id;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return true;
        } else {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return false;
        }
    }

    /**
     * Returns every station row as a StationModel, or an empty list when the table is empty.
     */
    public ArrayList<StationModel> getStations() {
        ArrayList<StationModel> list = new ArrayList<>();
        String query = "select * from " + TABLE_STATION;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            for (; ; ) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String code = cursor.getString(cursor.getColumnIndex("code"));
                list.add(new StationModel(id, name, code));
                if (!cursor.moveToNext())
                    break;
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    /**
     * Upsert keyed on id; stationId is what getStationFeeders filters on to list the feeders of
     * one station.
     */
    public void insertStationFeeder(int id, int stationId, String name, String code) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("stationId", stationId);
        cv.put("name", name);
        cv.put("code", code);

        if (isStationFeederExists(id))
            db.update(TABLE_STATION_FEEDER, cv, "id=?", new String[]{id + ""});
        else
            db.insert(TABLE_STATION_FEEDER, null, cv);

    }

    /**
     * True when a station feeder row with this id exists; the int id is joined into the SQL text.
     */
    public boolean isStationFeederExists(int id) {
        String query = "select * from " + TABLE_STATION_FEEDER + " where  id=" + id;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return true;
        } else {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return false;
        }
    }

    /**
     * Returns the station feeders whose stationId equals the argument; StationFeederModel is built
     * from id, name and code only, so the station id is not carried into the model.
     */
    public ArrayList<StationFeederModel> getStationFeeders(int stationId) {
        String query = "select * from " + TABLE_STATION_FEEDER + " where stationId=" + stationId;
        ArrayList<StationFeederModel> list = new ArrayList<>();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            for (; ; ) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String code = cursor.getString(cursor.getColumnIndex("code"));
                list.add(new StationFeederModel(id, name, code));
                if (!cursor.moveToNext())
                    break;
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    /**
     * Upsert keyed on the section id, using isSectionExists to choose between update and insert.
     */
    public void insertSection(int id, String name) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("name", name);

        if (isSectionExists(id))
            db.update(TABLE_SECTION, cv, "id=?", new String[]{id + ""});
        else
            db.insert(TABLE_SECTION, null, cv);

    }

    /**
     * True when a section row with this id exists; the cursor is closed on both branches.
     */
    public boolean isSectionExists(int id) {
        String query = "select * from " + TABLE_SECTION + " where  id=" + id;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return true;
        } else {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return false;
        }
    }

    /**
     * Returns every section row, or an empty list when there are none.
     */
    public ArrayList<SectionModel> getSections() {
        ArrayList<SectionModel> list = new ArrayList<>();
        String query = "select * from " + TABLE_SECTION;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            for (; ; ) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                list.add(new SectionModel(id, name));
                if (!cursor.moveToNext())
                    break;
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    /**
     * Upsert keyed on the capacity id, using isCapacityExists to choose between update and insert.
     */
    public void insertCapacity(int id, String name) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("name", name);

        if (isCapacityExists(id))
            db.update(TABLE_CAPACITY, cv, "id=?", new String[]{id + ""});
        else
            db.insert(TABLE_CAPACITY, null, cv);

    }

    /**
     * True when a capacity row with this id exists; the cursor is closed on both branches.
     */
    public boolean isCapacityExists(int id) {
        String query = "select * from " + TABLE_CAPACITY + " where  id=" + id;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return true;
        } else {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return false;
        }
    }

    /**
     * Returns every capacity row, or an empty list when there are none.
     */
    public ArrayList<CapacityModel> getCapacities() {
        ArrayList<CapacityModel> list = new ArrayList<>();
        String query = "select * from " + TABLE_CAPACITY;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            for (; ; ) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                list.add(new CapacityModel(id, name));
                if (!cursor.moveToNext())
                    break;
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    /**
     * Uses the stored number as an index into values(); a number below 0 or at least the count of
     * enum constants throws ArrayIndexOutOfBoundsException.
     */
    private RecordModel.PhaseType intToPhaseType(int i) {
        return RecordModel.PhaseType.values()[i];
    }

    /**
     * Maps R to 0, S to 1, T to 2 and N to 3, and any other constant to -1; a null argument makes
     * the switch throw NullPointerException.
     */
    private int phaseTypeToInt(RecordModel.PhaseType p) {
        switch (p) {
            case R:
                return 0;
            case S:
                return 1;
            case T:
                return 2;
            case N:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * Encodes true as 1 and false as 0, the same values intToBool reads back.
     */
    private int boolToInt(boolean value) {
        return value ? 1 : 0;
    }

    private boolean intToBool(int i) {
        return i == 1;
    }
}
