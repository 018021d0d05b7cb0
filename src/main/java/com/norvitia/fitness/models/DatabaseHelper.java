/*
 * Keeps recorded walks in a SQLite file with three tables: one row per track in tracks, its GPS
 * points in locations keyed by track_id, and weight and age in user_data. Recording runs in a
 * fixed order. createTrackDBRow makes the row and sets tripID, insertIntoDBCurrentLocation adds
 * each fix under that id, and saveTrackData writes the totals back into the same row, so tripID is
 * state shared by all three. Readers get rows by explicit id instead. getListOfTracks and getTrack
 * map rows through readTrack, while getTrackLocations and getTrackLatLngsWithPause read the same
 * ordered point query in two shapes.
 */
package com.norvitia.fitness.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Stores the tracks, each track's points and the user's weight and age in "db.db". One instance
 * serves the whole app; tripID names the track being recorded.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Public, so code outside this class can name the database file.
     */
    public static final String DATABASE_NAME = "db.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing file instead of onCreate.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_TRACKS = "tracks";
    private static final String TABLE_LOCATIONS = "locations";
    private static final String TABLE_USER = "user_data";

    /**
     * Returned by getUserWeight while user_data has no row; DEFAULT_USER_AGE plays the same part
     * for getUsersAge.
     */
    private static final double DEFAULT_USER_WEIGHT = 70.0;
    private static final int DEFAULT_USER_AGE = 30;

    private static DatabaseHelper instance;

    /**
     * Stays -1 until createTrackDBRow runs, and SQLiteDatabase.insert also returns -1 when the
     * insert fails. MainActivity reads it to learn which track it is saving.
     */
    public long tripID = -1L;

    /**
     * Synchronized, so two first calls still build a single helper; the application context keeps
     * the helper from holding on to an activity.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // FilesUtils backs up and restores db.db alone, so every commit must land in that file.
        setWriteAheadLoggingEnabled(false);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A row made by createTrackDBRow has only start_timestamp set, so finish_timestamp reads
        // back 0 until saveTrackData runs. HistoryFragment uses that 0 to hide unfinished tracks.
        db.execSQL("CREATE TABLE " + TABLE_TRACKS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "start_timestamp INTEGER, finish_timestamp INTEGER DEFAULT 0, finish_time TEXT, "
                + "elapsed_time TEXT, elapsed_seconds INTEGER DEFAULT 0, total_distance REAL DEFAULT 0, "
                + "avg_speed REAL DEFAULT 0, max_speed REAL DEFAULT 0, max_altitude REAL DEFAULT 0, "
                + "min_altitude REAL DEFAULT 0, initial_altitude REAL DEFAULT 0, "
                + "final_altitude REAL DEFAULT 0, total_calories REAL DEFAULT 0, "
                + "step_count INTEGER DEFAULT 0, note TEXT)");
        // track_id is a plain integer with no foreign key, so removing a track row leaves its
        // points; clearUnfinishedTrackFromDatabase deletes both itself.
        db.execSQL("CREATE TABLE " + TABLE_LOCATIONS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "track_id INTEGER, latitude REAL, longitude REAL, altitude REAL, time INTEGER, "
                + "speed REAL, is_unpaused INTEGER)");
        // Rows are only ever appended; queryUserData reads just the newest one.
        db.execSQL("CREATE TABLE " + TABLE_USER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "weight REAL, age INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The new row id becomes tripID, which every later point and the final saveTrackData use.
     */
    public void createTrackDBRow(long startTimeMS) {
        ContentValues values = new ContentValues();
        values.put("start_timestamp", startTimeMS);
        tripID = getWritableDatabase().insert(TABLE_TRACKS, null, values);
    }

    /**
     * Must come after createTrackDBRow; before it, the point is stored under track_id -1.
     */
    public void insertIntoDBCurrentLocation(Location location, boolean isUnpaused) {
        ContentValues values = new ContentValues();
        values.put("track_id", tripID);
        values.put("latitude", location.getLatitude());
        values.put("longitude", location.getLongitude());
        values.put("altitude", location.getAltitude());
        values.put("time", location.getTime());
        values.put("speed", location.getSpeed());
        values.put("is_unpaused", isUnpaused ? 1 : 0);
        getWritableDatabase().insert(TABLE_LOCATIONS, null, values);
    }

    /**
     * Ordering by _id returns points in the order they were inserted, which is the recording
     * order.
     */
    private Cursor queryTrackLocations(long id) {
        return getReadableDatabase().query(TABLE_LOCATIONS, null, "track_id = ?",
                new String[]{Long.toString(id)}, null, null, "_id");
    }

    public ArrayList<Location> getTrackLocations(long id) {
        ArrayList<Location> locations = new ArrayList<Location>();
        Cursor cursor = queryTrackLocations(id);
        while (cursor.moveToNext()) {
            // Only the stored columns are restored; other Location fields such as accuracy keep
            // their defaults, and the provider is always GPS.
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
            location.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
            location.setAltitude(cursor.getDouble(cursor.getColumnIndex("altitude")));
            location.setTime(cursor.getLong(cursor.getColumnIndex("time")));
            location.setSpeed(cursor.getFloat(cursor.getColumnIndex("speed")));
            locations.add(location);
        }
        cursor.close();
        return locations;
    }

    public ArrayList<LatLngWithPause> getTrackLatLngsWithPause(long id) {
        ArrayList<LatLngWithPause> latLngs = new ArrayList<LatLngWithPause>();
        Cursor cursor = queryTrackLocations(id);
        while (cursor.moveToNext()) {
            LatLngWithPause latLngWithPause = new LatLngWithPause();
            latLngWithPause.latLng = new LatLng(cursor.getDouble(cursor.getColumnIndex("latitude")),
                    cursor.getDouble(cursor.getColumnIndex("longitude")));
            // Stored as 1 or 0 by insertIntoDBCurrentLocation; only 1 counts as true.
            latLngWithPause.isUnpaused = cursor.getInt(cursor.getColumnIndex("is_unpaused")) == 1;
            latLngs.add(latLngWithPause);
        }
        cursor.close();
        return latLngs;
    }

    /**
     * Finishes the row that tripID names with the track's totals.
     */
    public void saveTrackData(FitnessActivityData track) {
        ContentValues values = new ContentValues();
        values.put("finish_timestamp", track.finishTimestamp);
        values.put("finish_time", track.finishTime);
        values.put("elapsed_time", track.elapsedTime);
        values.put("elapsed_seconds", track.elapsedSeconds);
        values.put("total_distance", track.totalDistance);
        values.put("avg_speed", track.avgSpeed);
        values.put("max_speed", track.maxSpeed);
        values.put("max_altitude", track.maxAltitude);
        values.put("min_altitude", track.minAltitude);
        values.put("initial_altitude", track.initialAltitude);
        values.put("final_altitude", track.finalAltitude);
        values.put("total_calories", track.totalCalories);
        values.put("step_count", track.stepCount);
        // Updates the row named by tripID, not by track.trackId; with tripID -1 no row matches and
        // nothing is written. The note column is not touched, so an existing note is kept.
        getWritableDatabase().update(TABLE_TRACKS, values, "_id = ?", new String[]{Long.toString(tripID)});
    }

    /**
     * Removes the track row and all of its points.
     */
    public void clearUnfinishedTrackFromDatabase(long id) {
        // Points go first, then the row; HistoryFragment also calls this for finished tracks.
        SQLiteDatabase db = getWritableDatabase();
        String[] args = new String[]{Long.toString(id)};
        db.delete(TABLE_LOCATIONS, "track_id = ?", args);
        db.delete(TABLE_TRACKS, "_id = ?", args);
    }

    /**
     * The cursor must be positioned on a tracks row. totalPausedTime and recoverSaveTimestamp have
     * no column and stay 0, while finish_time, elapsed_time and note can come back null.
     */
    private FitnessActivityData readTrack(Cursor cursor) {
        FitnessActivityData track = new FitnessActivityData();
        track.trackId = cursor.getLong(cursor.getColumnIndex("_id"));
        track.startTimestamp = cursor.getLong(cursor.getColumnIndex("start_timestamp"));
        track.finishTimestamp = cursor.getLong(cursor.getColumnIndex("finish_timestamp"));
        track.finishTime = cursor.getString(cursor.getColumnIndex("finish_time"));
        track.elapsedTime = cursor.getString(cursor.getColumnIndex("elapsed_time"));
        track.elapsedSeconds = cursor.getInt(cursor.getColumnIndex("elapsed_seconds"));
        track.totalDistance = cursor.getFloat(cursor.getColumnIndex("total_distance"));
        track.avgSpeed = cursor.getDouble(cursor.getColumnIndex("avg_speed"));
        track.maxSpeed = cursor.getDouble(cursor.getColumnIndex("max_speed"));
        track.maxAltitude = cursor.getFloat(cursor.getColumnIndex("max_altitude"));
        track.minAltitude = cursor.getFloat(cursor.getColumnIndex("min_altitude"));
        track.initialAltitude = cursor.getFloat(cursor.getColumnIndex("initial_altitude"));
        track.finalAltitude = cursor.getFloat(cursor.getColumnIndex("final_altitude"));
        track.totalCalories = cursor.getDouble(cursor.getColumnIndex("total_calories"));
        track.stepCount = cursor.getInt(cursor.getColumnIndex("step_count"));
        track.retrievedNote = cursor.getString(cursor.getColumnIndex("note"));
        return track;
    }

    /**
     * An unknown id gives an empty track.
     */
    public FitnessActivityData getTrack(long id) {
        // With no matching row this fresh object is returned as is: trackId and finishTimestamp
        // are 0 and the strings null.
        FitnessActivityData track = new FitnessActivityData();
        Cursor cursor = getReadableDatabase().query(TABLE_TRACKS, null, "_id = ?",
                new String[]{Long.toString(id)}, null, null, null);
        if (cursor.moveToFirst()) {
            track = readTrack(cursor);
        }
        cursor.close();
        return track;
    }

    /**
     * Replaces any earlier note; an id with no row updates nothing.
     */
    public void insertNote(String note, long id) {
        ContentValues values = new ContentValues();
        values.put("note", note);
        getWritableDatabase().update(TABLE_TRACKS, values, "_id = ?", new String[]{Long.toString(id)});
    }

    /**
     * Tracks that start inside the window, newest first, so a track being recorded comes first.
     */
    public ArrayList<FitnessActivityData> getListOfTracks(long fromMS, long toMS) {
        ArrayList<FitnessActivityData> tracks = new ArrayList<FitnessActivityData>();
        // Both bounds are inclusive. Equal start times are broken by _id DESC, so of two tracks
        // both starting at 1000, the one inserted later comes first.
        Cursor cursor = getReadableDatabase().query(TABLE_TRACKS, null,
                "start_timestamp >= ? AND start_timestamp <= ?",
                new String[]{Long.toString(fromMS), Long.toString(toMS)}, null, null,
                "start_timestamp DESC, _id DESC");
        while (cursor.moveToNext()) {
            tracks.add(readTrack(cursor));
        }
        cursor.close();
        return tracks;
    }

    private Cursor queryUserData() {
        // "_id DESC" with limit "1" picks the most recently inserted row, so the latest
        // insertUserData wins.
        return getReadableDatabase().query(TABLE_USER, null, null, null, null, null, "_id DESC", "1");
    }

    public double getUserWeight() {
        double weight = DEFAULT_USER_WEIGHT;
        Cursor cursor = queryUserData();
        if (cursor.moveToFirst()) {
            weight = cursor.getDouble(cursor.getColumnIndex("weight"));
        }
        cursor.close();
        return weight;
    }

    public int getUsersAge() {
        int age = DEFAULT_USER_AGE;
        Cursor cursor = queryUserData();
        if (cursor.moveToFirst()) {
            age = cursor.getInt(cursor.getColumnIndex("age"));
        }
        cursor.close();
        return age;
    }

    /**
     * The strings go into REAL and INTEGER columns, where SQLite stores numeric text such as
     * "72.5" as a number. Each call adds a row and leaves older ones in place.
     */
    public void insertUserData(String weight, String age) {
        ContentValues values = new ContentValues();
        values.put("weight", weight);
        values.put("age", age);
        getWritableDatabase().insert(TABLE_USER, null, values);
    }
}
