/*
 * Drives the app end to end under Robolectric to check the screens that show saved tracks. Each
 * test records real tracks through the AppTestSupport helpers (Start button, GPS fixes, Stop). It
 * then drains the results intent that Stop starts and opens the history list or
 * ActivityResultsActivity from that intent. What the screen shows is compared with what the
 * database holds. Each UI step is followed by idling the main looper, so posted work has run
 * before anything is asserted.
 */
package com.norvitia.staticmob;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Environment;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CustomCap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.norvitia.fitness.models.FitnessActivityData;
import com.norvitia.staticmob.activities.ActivityResultsActivity;
import com.norvitia.staticmob.dialogs.HistoryFragmentActivityDeletionDialog;
import com.norvitia.staticmob.utils.ActivityXMLParser;
import com.norvitia.staticmob.utils.FilesUtils;
import com.norvitia.staticmob.utils.SettingsUtils;
import com.norvitia.staticmob.utils.UnitConversions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * History, the results overview (units, note, export), the results map, backup and restore.
 */
public class HistoryResultsTest extends AppTestSupport {

    /**
     * Both helpers return plain strings for comparison. rowText only works for rows that the list
     * has already laid out as children.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** The next activity started from MainActivity or its fragments: a track's results. */
    private Intent nextResultsIntent() {
        // Takes the next intent from the shadow's queue of started activities, so each call
        // consumes one intent and call order matters. It fails if that intent is not for the
        // results screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityResultsActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static ActivityResultsActivity openResults(Intent intent) {
        // setup takes the activity through create, start and resume. Calling this again with the
        // same intent builds a new instance that loads the track again.
        ActivityResultsActivity results = Robolectric.buildActivity(ActivityResultsActivity.class, intent)
                .setup().get();
        idle();
        return results;
    }

    private static LatLng point(double lat, double lon) {
        return new LatLng(lat, lon);
    }

    @Test
    public void historyListsOpensAndDeletesTracks() throws Exception {
        startMain();
        long first = recordTrack(3);
        // The 10 ms sleep keeps the two start times apart, so the newest-first order is well
        // defined.
        Thread.sleep(10);
        long second = recordTrack(3);
        // Each Stop started a results screen; draining both intents puts the one started by a row
        // click next in the queue.
        nextResultsIntent();
        nextResultsIntent();

        click(R.id.navigation_history);
        ListView list = (ListView) main.findViewById(R.id.fragment_history_list);
        assertEquals(2, list.getCount());
        SimpleDateFormat dateFormat = new SimpleDateFormat("d.M.yyyy HH:mm");
        long[] newestFirst = {second, first};
        for (int i = 0; i < 2; i++) {
            FitnessActivityData track = db().getTrack(newestFirst[i]);
            assertEquals(dateFormat.format(track.startTimestamp), rowText(list, i, R.id.history_list_item_date));
            // Each track stores three fixes about 11 m apart, about 22 m in all, shown as 0.02 km;
            // the ignored fixes at the start add no distance.
            assertEquals("0.02 km", rowText(list, i, R.id.history_list_item_distance));
            assertEquals(track.elapsedTime, rowText(list, i, R.id.history_list_item_time));
        }

        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        assertEquals(second, nextResultsIntent().getLongExtra("tripID", -1));

        // A long press on row 1, the older track, opens the deletion dialog, and its positive
        // button deletes that track.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("history_delete_dialog")
                instanceof HistoryFragmentActivityDeletionDialog);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The deleted track no longer loads and its points are gone, while the other track keeps
        // its three. The list shrinks to one row, and a click on that row now opens the second
        // track.
        assertEquals(0, db().getTrack(first).trackId);
        assertTrue(db().getTrackLocations(first).isEmpty());
        assertEquals(3, db().getTrackLocations(second).size());
        assertEquals(1, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        assertEquals(second, nextResultsIntent().getLongExtra("tripID", -1));
    }

    @Test
    public void overviewShowsSavedTotalsInChosenUnits() {
        addStepSensor(app);
        startMain();
        startRecording();
        // The first reading 1000 only sets the baseline, so the reading 1042 yields the 42 steps
        // shown later.
        sendSteps(1000);
        walk(3, System.currentTimeMillis());
        sendSteps(1042);
        tick(1);
        long id = stopRecording();
        Intent resultsIntent = nextResultsIntent();

        ActivityResultsActivity results = openResults(resultsIntent);
        FitnessActivityData track = db().getTrack(id);
        String distance = app.getString(R.string.distance);
        assertEquals(distance + " (km)", text(results, R.id.fragment_track_results_overview_distance_text));
        assertEquals("0.02", text(results, R.id.fragment_track_results_overview_distance_value));
        SimpleDateFormat timeOfDay = new SimpleDateFormat("HH:mm:ss");
        assertEquals(timeOfDay.format(track.startTimestamp), text(results, R.id.fragment_track_results_overview_track_start_time));
        assertEquals(timeOfDay.format(track.finishTimestamp), text(results, R.id.fragment_track_results_overview_arrival_time));
        assertEquals(UnitConversions.convertSecondsToHMmSs(track.elapsedSeconds),
                text(results, R.id.fragment_track_results_overview_ride_time));
        // Paused time is the wall-clock span from start to finish in seconds, minus the moving
        // time.
        assertEquals(UnitConversions.convertSecondsToHMmSs((track.finishTimestamp - track.startTimestamp) / 1000 - track.elapsedSeconds),
                text(results, R.id.fragment_track_results_overview_paused_time));
        assertEquals("42", text(results, R.id.fragment_track_results_overview_step_count));

        // Settings screen: Units → Imperial → OK
        click(R.id.navigation_settings);
        click(R.id.activity_settings_units_selection);
        Dialog unitsDialog = ShadowDialog.getLatestDialog();
        unitsDialog.findViewById(R.id.activity_settings_unit_selection_dialog_imperial_button).performClick();
        ((android.support.v7.app.AlertDialog) unitsDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // A new results screen built from the same intent shows the distance in miles once the
        // setting has changed. The same 22 m is about 0.014 mi, shown as 0.01.
        results = openResults(resultsIntent);
        assertEquals(distance + " (mi)", text(results, R.id.fragment_track_results_overview_distance_text));
        assertEquals("0.01", text(results, R.id.fragment_track_results_overview_distance_value));
    }

    @Test
    public void noteIsSavedShownAndReloaded() {
        startMain();
        long id = recordTrack(3);
        Intent resultsIntent = nextResultsIntent();
        ActivityResultsActivity results = openResults(resultsIntent);

        // The note button opens a dialog with an edit field; OK saves the text on the track and
        // shows it on the screen.
        results.findViewById(R.id.fragment_track_results_overview_notes_button_your_text).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.customNoteDialogEditNoteText)).setText("Windy ridge");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("Windy ridge", text(results, R.id.fragment_track_results_overview_note_text));
        assertEquals("Windy ridge", db().getTrack(id).retrievedNote);
        results = openResults(resultsIntent);
        assertEquals("Windy ridge", text(results, R.id.fragment_track_results_overview_note_text));
        // Once a note exists, the button shows the edit label, and it still does after the screen
        // is reopened.
        assertEquals(app.getString(R.string.edit_text),
                text(results, R.id.fragment_track_results_overview_notes_button_your_text));
    }

    @Test
    public void exportWritesGpxAndKmlOfTheTrack() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startMain();
        long id = recordTrack(3);
        ActivityResultsActivity results = openResults(nextResultsIntent());

        BottomSheetBehavior sheet = BottomSheetBehavior.from(results.findViewById(R.id.design_bottom_sheet));
        // The share menu item expands the bottom sheet; the export button then collapses it and
        // writes both files.
        shadowOf(results).clickMenuItem(R.id.share_gpx_kml);
        idle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        results.findViewById(R.id.fragment_trip_export_btn).performClick();
        idle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());

        // Both files go to a NorvitiaWalk folder in external storage. The GPX file is read back
        // through ActivityXMLParser, and the KML file is read as raw text.
        File dir = new File(Environment.getExternalStorageDirectory(), "NorvitiaWalk");
        List<Location> stored = db().getTrackLocations(id);
        assertEquals(3, stored.size());
        String kml = new String(Files.readAllBytes(new File(dir, "activity.kml").toPath()), StandardCharsets.UTF_8);
        List<Location> parsed = new ActivityXMLParser().parseGPXFile();
        assertEquals(stored.size(), parsed.size());
        for (int i = 0; i < stored.size(); i++) {
            Location s = stored.get(i);
            Location p = parsed.get(i);
            assertEquals(s.getLatitude(), p.getLatitude(), 0);
            assertEquals(s.getLongitude(), p.getLongitude(), 0);
            assertEquals(s.getAltitude(), p.getAltitude(), 0);
            assertEquals(s.getTime(), p.getTime());
            // Coordinates are written through Double.toString, so the stored doubles joined by
            // commas appear exactly in the KML text, and the parsed GPX values match with zero
            // tolerance.
            assertTrue(kml.contains(s.getLongitude() + "," + s.getLatitude() + "," + s.getAltitude()));
        }
        assertEquals(app.getString(R.string.export_gpx), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportWithoutStoragePermissionAsksAndExplainsDenial() {
        startMain();
        recordTrack(3);
        ActivityResultsActivity results = openResults(nextResultsIntent());

        // Without the storage permission, the export button asks for it. A denial shows an
        // explanation toast and no GPX file is written.
        results.findViewById(R.id.fragment_trip_export_btn).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(results).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        results.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();

        assertEquals(app.getString(R.string.permission_to_export_track), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(new File(Environment.getExternalStorageDirectory(), "NorvitiaWalk"), "activity.gpx").exists());
    }

    private GoogleMap showMapTab(ActivityResultsActivity results) {
        TabLayout tabs = (TabLayout) results.findViewById(R.id.activity_results_tabs);
        // Tab 1 holds the map.
        tabs.getTabAt(1).select();
        idle();
        // getMapAsync hands the map to a callback, and this one-element array carries it out of
        // the lambda. Idling lets the callback run before the method returns.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) results.findViewById(R.id.mapView2)).getMapAsync(googleMap -> map[0] = googleMap);
        idle();
        return map[0];
    }

    private static int capResource(Object cap) {
        return ((CustomCap) cap).bitmapDescriptor.getResourceId();
    }

    @Test
    public void mapDrawsTrackSplitAtPauseWithSettingsStyle() throws Exception {
        SettingsUtils.setMapType(app, GoogleMap.MAP_TYPE_HYBRID);
        SettingsUtils.setMapStylePrefs(app, SettingsUtils.MAP_STYLE_NIGHT);
        startMain();
        startRecording();
        long end = walk(3, System.currentTimeMillis());
        click(R.id.fragment_controls_unlock_button);
        click(R.id.fragment_controls_pause_button);
        // This fix arrives while recording is paused, and it must not appear in either line.
        sendFix(fix(48.01, 11.0, 600, end + 2000));    // while paused: not stored
        click(R.id.fragment_controls_resume_button);
        // All three fixes after resuming are kept, unlike the six ignored after a start, and they
        // lie 0.001° east of the first part.
        for (int i = 1; i <= 3; i++) {
            sendFix(fix(48.001 + i * 0.0001, 11.001, 510 + i, end + 4000 + i * 2000L));
        }
        tick(1);
        long id = stopRecording();
        ActivityResultsActivity results = openResults(nextResultsIntent());

        GoogleMap map = showMapTab(results);
        List<Polyline> lines = map.getPolylines();
        // The pause splits the track into two polylines. The first begins with the start icon and
        // ends with the pause icon; the second ends with the exerciser icon.
        assertEquals(2, lines.size());
        List<LatLng> beforePause = Arrays.asList(point(48.0 + 0.0001, 11.0), point(48.0 + 2 * 0.0001, 11.0),
                point(48.0 + 3 * 0.0001, 11.0));
        List<LatLng> afterPause = Arrays.asList(point(48.001 + 0.0001, 11.001), point(48.001 + 2 * 0.0001, 11.001),
                point(48.001 + 3 * 0.0001, 11.001));
        assertEquals(beforePause, lines.get(0).getPoints());
        assertEquals(afterPause, lines.get(1).getPoints());
        assertEquals(R.drawable.ic_map_start, capResource(lines.get(0).getStartCap()));
        assertEquals(R.drawable.ic_map_pause, capResource(lines.get(0).getEndCap()));
        assertEquals(R.drawable.ic_map_exerciser, capResource(lines.get(1).getEndCap()));
        // The camera is fitted to bounds that contain every point of both parts.
        LatLngBounds bounds = map.getCameraUpdate().getBounds();
        List<LatLng> all = new ArrayList<LatLng>(beforePause);
        all.addAll(afterPause);
        for (LatLng latLng : all) {
            assertTrue(latLng + " outside " + bounds, bounds.contains(latLng));
        }
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        InputStream night = app.getResources().openRawResource(R.raw.night_map_style);
        // The \A delimiter matches only at the start of the input, so next() returns the whole
        // night style, which must equal the style set on the map.
        assertEquals(new Scanner(night, "UTF-8").useDelimiter("\\A").next(), map.getMapStyle().getJson());

        // An id 100 above the recorded track has no points, so its map gets no lines and no camera
        // update.
        Intent noPoints = new Intent(app, ActivityResultsActivity.class).putExtra("tripID", id + 100);
        GoogleMap emptyMap = showMapTab(openResults(noPoints));
        assertTrue(emptyMap.getPolylines().isEmpty());
        assertNull(emptyMap.getCameraUpdate());
    }

    @Test
    public void backupRestoresDeletedTrack() {
        startMain();
        long id = recordTrack(3);
        FitnessActivityData saved = db().getTrack(id);

        // exportDB copies the database to activities.bk and reports success. After the track is
        // cleared, importDB brings back its row with the same times and distance, and its three
        // points.
        assertTrue(FilesUtils.exportDB(app));
        assertTrue(new File(new File(Environment.getExternalStorageDirectory(), "NorvitiaWalk"), "activities.bk").isFile());
        db().clearUnfinishedTrackFromDatabase(id);
        assertEquals(0, db().getTrack(id).trackId);
        FilesUtils.importDB(app);

        FitnessActivityData restored = db().getTrack(id);
        assertEquals(id, restored.trackId);
        assertEquals(saved.startTimestamp, restored.startTimestamp);
        assertEquals(saved.finishTimestamp, restored.finishTimestamp);
        assertEquals(saved.totalDistance, restored.totalDistance, 0);
        assertEquals(3, db().getTrackLocations(id).size());
    }
}
