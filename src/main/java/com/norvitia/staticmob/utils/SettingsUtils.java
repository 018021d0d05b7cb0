/*
 * Reads and writes app settings as typed values in the private SharedPreferences file "PrefsFile".
 * Each getter supplies a default for a key that is absent, and each setter commits with apply(),
 * which updates the in-memory copy at once and writes to disk asynchronously. The settings cover
 * units, gender, night mode, auto-pause, a one-time hint flag, map camera, type and style, and the
 * recovery snapshot of an in-progress recording. The recovery snapshot is saved and restored as
 * one FitnessActivityData through a matching pair of methods. UnitConversions declares the same
 * file name and "units" key, so both classes read the same entry.
 */
package com.norvitia.staticmob.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatDelegate;

import com.norvitia.fitness.models.FitnessActivityData;
import com.norvitia.staticmob.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;

public class SettingsUtils {
    /**
     * Must stay equal to UnitConversions.PREFS_NAME, or unit settings saved here would no longer
     * be visible there.
     */
    public static final String SETTINGS_FILE_NAME = "PrefsFile";
    public static final String SETTINGS_UNITS = "units";
    public static final String SETTINGS_GENDER = "gender";
    public static final String SETTINGS_METERS = "meters";
    public static final String SETTINGS_FEET = "feet";
    public static final String SETTINGS_MALE = "male";
    public static final String SETTINGS_FEMALE = "female";
    public static final String SETTINGS_AUTO_PAUSE_ON = "auto_pause_on_off";

    public static final String SETTINGS_LIVE_STATS_HINT_SHOWN = "live_stats_hint_shown";

    // Night mode
    public static final String SETTINGS_NIGHT_MODE = "night_mode";

    // Map camera position
    public static final String PREFS_MAP_LAT = "prefs_map_lat_f";
    public static final String PREFS_MAP_LNG = "prefs_map_lng_f";
    public static final String PREFS_MAP_ZOOM_LEVEL = "prefs_map_zoom_level";
    public static final String PREFS_MAP_TYPE = "map_type";
    /**
     * Applies only when no zoom has been saved yet, for example on first launch.
     */
    public static final float DEFAULT_ZOOM_LEVEL = 1f;

    // Recovery
    public static final String PREFS_RECOVER_RECORDING = "prefs_recover_recording";
    /**
     * Both setPrefsRecoverTrackID and setPrefsRecoverTrackData write this key, so whichever runs
     * last wins.
     */
    public static final String PREFS_RECOVER_TRACK_ID = "prefs_recover_track_id";
    public static final String PREFS_RECOVER_TRACK_DISTANCE = "prefs_recover_track_distance";
    public static final String PREFS_RECOVER_TRACK_ELAPSED_SECONDS = "prefs_recover_track_elapsed_seconds";
    public static final String PREFS_RECOVER_TRACK_TOTAL_CALORIES = "prefs_recover_track_total_calories";
    public static final String PREFS_RECOVER_START_TIME = "prefs_recover_start_time";
    public static final String PREFS_RECOVER_TOTAL_PAUSED_TIME = "prefs_recover_total_paused_time";
    public static final String PREFS_RECOVER_SAVE_TIMESTAMP = "prefs_recover_save_timestamp";
    public static final String PREFS_RECOVER_STEP_COUNT = "prefs_recover_step_count";
    public static final String PREFS_RECOVER_INITIAL_ALTITUDE = "prefs_recover_initial_altitude";
    public static final String PREFS_RECOVER_MAX_ALTITUDE = "prefs_recover_max_altitude";
    public static final String PREFS_RECOVER_MIN_ALTITUDE = "prefs_recover_min_altitude";
    public static final String PREFS_RECOVER_MAX_SPEED = "prefs_recover_max_speed";

    // Map style
    public static final String PREFS_MAP_STYLE = "prefs_map_style";
    /**
     * These ints are stored under PREFS_MAP_STYLE. Any stored value outside 1..5 is treated as
     * MAP_STYLE_NORMAL by both style readers below.
     */
    public static final int MAP_STYLE_BLACK = 1;
    public static final int MAP_STYLE_RETRO = 2;
    public static final int MAP_STYLE_NIGHT = 3;
    public static final int MAP_STYLE_AUBERGINE = 4;
    public static final int MAP_STYLE_NORMAL = 5;

    public static String getUnitsSetting(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        // Returns SETTINGS_METERS when nothing has been saved. Any string can be stored, so
        // callers comparing against SETTINGS_METERS or SETTINGS_FEET should expect other values.
        return prefs.getString(SETTINGS_UNITS, SETTINGS_METERS);
    }

    public static void saveUnitsSetting(Context context, String units) {
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SETTINGS_UNITS, units);

        editor.apply();
    }

    public static void saveGenderSetting(Context context, String gender) {
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SETTINGS_GENDER, gender);

        editor.apply();
    }

    public static String getGenderSetting(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getString(SETTINGS_GENDER, SETTINGS_MALE);
    }

    /**
     * The caller supplies the key, so a key that matches one of the constants above would
     * overwrite that setting.
     */
    public static void saveDataSetTypeAtPos(Context context, String key, int dataSetTypePos) {
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, dataSetTypePos);

        editor.apply();
    }

    public static int getDataSetTypeAtPos(Context context, String key, int posDefault) {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(key, posDefault);
    }

    public static boolean getLiveStatsHintShown(Context context) {
        // A null context makes the hint count as already shown, so the caller skips it instead of
        // failing on getSharedPreferences.
        if (context == null) return true;
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(SETTINGS_LIVE_STATS_HINT_SHOWN, false);
    }

    public static void setLiveStatsHintShown(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        // The flag only ever goes to true; no method here resets it.
        editor.putBoolean(SETTINGS_LIVE_STATS_HINT_SHOWN, true);

        editor.apply();
    }


    public static void setNightModePrefs(Context context, int mode) {
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SETTINGS_NIGHT_MODE, mode);

        editor.apply();
    }

    public static int getNightModePrefs(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        // Defaults to AppCompatDelegate.MODE_NIGHT_NO. The int is stored unchecked, so callers
        // should pass AppCompatDelegate mode constants.
        return prefs.getInt(SETTINGS_NIGHT_MODE, AppCompatDelegate.MODE_NIGHT_NO);
    }


    public static void setMapZoomLevel(Context context, float zoom) {
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(PREFS_MAP_ZOOM_LEVEL, zoom);

        editor.apply();
    }

    public static float getMapZoomLevel(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);

        return prefs.getFloat(PREFS_MAP_ZOOM_LEVEL, DEFAULT_ZOOM_LEVEL);
    }

    public static void setMapLatLng(Context context, LatLng latLng) {
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        // Coordinates are narrowed to float, so reading them back loses precision. A float keeps
        // about 7 significant digits, which at a latitude such as 51.1234567 leaves roughly the
        // fifth or sixth decimal place.
        editor.putFloat(PREFS_MAP_LAT, (float) latLng.latitude);
        editor.putFloat(PREFS_MAP_LNG, (float) latLng.longitude);

        editor.apply();
    }

    public static LatLng getMapLatLng(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);

        // With no saved position, both values default to 0, which yields LatLng(0, 0).
        double lat = prefs.getFloat(PREFS_MAP_LAT, 0f);
        double lng = prefs.getFloat(PREFS_MAP_LNG, 0f);

        return new LatLng(lat, lng);
    }

    public static void setMapType(Context context, int mapType) {
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFS_MAP_TYPE, mapType);

        editor.apply();
    }

    public static int getMapType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);

        // Falls back to GoogleMap.MAP_TYPE_NORMAL. The stored int is passed back unchecked.
        return prefs.getInt(PREFS_MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL);
    }

    public static void setMapStylePrefs(Context context, int mapStyle) {
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFS_MAP_STYLE, mapStyle);

        editor.apply();
    }

    public static MapStyleOptions getMapStyle(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);

        // With no saved style, MAP_STYLE_NORMAL is used. The switch loads the matching raw JSON
        // resource.
        int style = prefs.getInt(PREFS_MAP_STYLE, MAP_STYLE_NORMAL);
        MapStyleOptions mapStyleOptions;

        switch (style) {
            case MAP_STYLE_BLACK:
                mapStyleOptions = MapStyleOptions.loadRawResourceStyle(
                        context, R.raw.black_map_style);
                break;
            case MAP_STYLE_RETRO:
                mapStyleOptions = MapStyleOptions.loadRawResourceStyle(
                        context, R.raw.retro_map_style);
                break;
            case MAP_STYLE_NIGHT:
                mapStyleOptions = MapStyleOptions.loadRawResourceStyle(
                        context, R.raw.night_map_style);
                break;
            case MAP_STYLE_AUBERGINE:
                mapStyleOptions = MapStyleOptions.loadRawResourceStyle(
                        context, R.raw.aubergine_map_style);
                break;
            case MAP_STYLE_NORMAL:
                mapStyleOptions = MapStyleOptions.loadRawResourceStyle(
                        context, R.raw.normal_map_style);
                break;
            // Unknown stored values, for example 0 or 6, load the normal style rather than
            // returning null.
            default:
                mapStyleOptions = MapStyleOptions.loadRawResourceStyle(
                        context, R.raw.normal_map_style);
        }

        return mapStyleOptions;
    }

    public static String getMapStyleStr(Context context) {
        String str;

        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);

        // Uses the same mapping as getMapStyle so the label shown matches the style applied. If a
        // style is added, both switches must change together.
        int style = prefs.getInt(PREFS_MAP_STYLE, MAP_STYLE_NORMAL);

        switch (style) {
            case MAP_STYLE_BLACK:
                str = context.getString(R.string.map_style_black);
                break;
            case MAP_STYLE_RETRO:
                str = context.getString(R.string.map_style_retro);
                break;
            case MAP_STYLE_NIGHT:
                str = context.getString(R.string.map_style_night);
                break;
            case MAP_STYLE_AUBERGINE:
                str = context.getString(R.string.map_style_aubergine);
                break;
            case MAP_STYLE_NORMAL:
                str = context.getString(R.string.map_style_normal);
                break;
            default:
                str = context.getString(R.string.map_style_normal);
        }

        return str;
    }

    public static void setPrefsRecoverRecording(Context context, boolean recording) {
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_RECOVER_RECORDING, recording);

        editor.apply();
    }

    public static boolean getPrefsRecoverRecording(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install never attempts recovery.
        return prefs.getBoolean(PREFS_RECOVER_RECORDING, false);
    }


    public static void setPrefsRecoverTrackID(Context context, long trackID) {
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PREFS_RECOVER_TRACK_ID, trackID);

        editor.apply();
    }

    public static long getPrefsRecoverTrackID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);

        // -1 means no track has been recorded for recovery.
        return prefs.getLong(PREFS_RECOVER_TRACK_ID, -1L);
    }


    /**
     * Saves every recovery field in one editor and one apply(), so a reader never sees half of a
     * snapshot from this call. totalCalories and maxSpeed are narrowed to float when stored.
     */
    public static void setPrefsRecoverTrackData(Context context, FitnessActivityData data) {
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PREFS_RECOVER_TRACK_ID, data.trackId);
        editor.putFloat(PREFS_RECOVER_TRACK_DISTANCE, data.totalDistance);
        editor.putInt(PREFS_RECOVER_TRACK_ELAPSED_SECONDS, data.elapsedSeconds);
        editor.putFloat(PREFS_RECOVER_TRACK_TOTAL_CALORIES, (float) data.totalCalories);
        editor.putLong(PREFS_RECOVER_START_TIME, data.startTimestamp);
        editor.putLong(PREFS_RECOVER_TOTAL_PAUSED_TIME, data.totalPausedTime);
        editor.putLong(PREFS_RECOVER_SAVE_TIMESTAMP, data.recoverSaveTimestamp);
        editor.putInt(PREFS_RECOVER_STEP_COUNT, data.stepCount);
        editor.putFloat(PREFS_RECOVER_INITIAL_ALTITUDE, data.initialAltitude);
        editor.putFloat(PREFS_RECOVER_MAX_ALTITUDE, data.maxAltitude);
        editor.putFloat(PREFS_RECOVER_MIN_ALTITUDE, data.minAltitude);
        editor.putFloat(PREFS_RECOVER_MAX_SPEED, (float) data.maxSpeed);

        editor.apply();
    }

    /**
     * Defaults mirror an empty session: trackId -1 and 0 for every other field. A caller can tell
     * "nothing saved" by checking trackId == -1 or getPrefsRecoverRecording. totalCalories and
     * maxSpeed come back widened from float, so they may differ slightly from the values saved.
     */
    public static FitnessActivityData getPrefsRecoverTrackData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);

        FitnessActivityData data = new FitnessActivityData();
        data.trackId = prefs.getLong(PREFS_RECOVER_TRACK_ID, -1L);
        data.totalDistance = prefs.getFloat(PREFS_RECOVER_TRACK_DISTANCE, 0f);
        data.elapsedSeconds = prefs.getInt(PREFS_RECOVER_TRACK_ELAPSED_SECONDS, 0);
        data.totalCalories = prefs.getFloat(PREFS_RECOVER_TRACK_TOTAL_CALORIES, 0f);
        data.startTimestamp = prefs.getLong(PREFS_RECOVER_START_TIME, 0L);
        data.totalPausedTime = prefs.getLong(PREFS_RECOVER_TOTAL_PAUSED_TIME, 0L);
        data.recoverSaveTimestamp = prefs.getLong(PREFS_RECOVER_SAVE_TIMESTAMP, 0L);
        data.stepCount = prefs.getInt(PREFS_RECOVER_STEP_COUNT, 0);
        data.initialAltitude = prefs.getFloat(PREFS_RECOVER_INITIAL_ALTITUDE, 0f);
        data.maxAltitude = prefs.getFloat(PREFS_RECOVER_MAX_ALTITUDE, 0f);
        data.minAltitude = prefs.getFloat(PREFS_RECOVER_MIN_ALTITUDE, 0f);
        data.maxSpeed = prefs.getFloat(PREFS_RECOVER_MAX_SPEED, 0f);

        return data;
    }


    public static void setAutoPauseOn(Context context, boolean isOn) {
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SETTINGS_AUTO_PAUSE_ON, isOn);

        editor.apply();
    }

    public static boolean getAutoPauseOn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        // Auto-pause is off until it is explicitly enabled.
        return prefs.getBoolean(SETTINGS_AUTO_PAUSE_ON, false);
    }
}
