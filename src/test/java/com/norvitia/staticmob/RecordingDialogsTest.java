/*
 * Drives the record screen under Robolectric and checks the dialogs around a recording: the
 * long-press stat picker, the stop dialogs, the recover dialog after the process dies, the exit
 * confirmation on back, and the night mode switch. Each test starts from startMain and the
 * AppTestSupport helpers. It finds dialogs in the support fragment manager by tag and clicks their
 * buttons through press, which idles afterwards so the service, database and preferences have
 * settled before the asserts. Where a dialog ends in a saved track, nextResults checks that the
 * results screen was launched with that track's id.
 */
package com.norvitia.staticmob;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.widget.Switch;
import android.widget.TextView;

import com.norvitia.fitness.models.FitnessActivityData;
import com.norvitia.staticmob.activities.ActivityResultsActivity;
import com.norvitia.staticmob.activities.MainActivity;
import com.norvitia.staticmob.dialogs.LiveStatsSelectionDialogFragment;
import com.norvitia.staticmob.utils.SettingsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing the stats, stop and save, recovery, exit while recording, night mode.
 */
public class RecordingDialogsTest extends AppTestSupport {

    /**
     * findFragmentByTag returns null when no fragment has the tag, so a dialog that never opened
     * fails at the first call on the result, not in an assertion.
     */
    private DialogFragment dialog(String tag) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Clicks one of the AlertDialog's standard buttons (BUTTON_POSITIVE, NEGATIVE or NEUTRAL),
     * then idles so the work the click posts is done before the caller asserts.
     */
    private void press(String tag, int button) {
        ((AlertDialog) dialog(tag).getDialog()).getButton(button).performClick();
        idle();
    }

    private Intent nextResults() {
        // Takes the next queued launch from the activity's shadow; each call consumes it, so a
        // second call would see the launch after it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityResultsActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void longPressChoosesTheStatOfAGridPosition() {
        startMain();
        // The long click on grid position 2 opens the stat picker, which the next lines find by
        // its tag.
        main.findViewById(R.id.fragment_fitness_activity_data_set_2).performLongClick();
        idle();
        DialogFragment selection = dialog("select_data_set_dialog");
        assertTrue(selection instanceof LiveStatsSelectionDialogFragment);
        // no step sensor here
        assertFalse(selection.getDialog().findViewById(R.id.live_stats_selection_fragment_dialog_steps_button).isEnabled());
        selection.getDialog().findViewById(R.id.live_stats_selection_fragment_dialog_altitude_button).performClick();
        idle();

        assertEquals(LiveStatsSelectionDialogFragment.LIVE_DATA_SET_ALTITUDE,
                SettingsUtils.getDataSetTypeAtPos(app, LiveStatsSelectionDialogFragment.LIVE_DATA_SET_POSITION_2, 0));
        TextView units = (TextView) main.findViewById(R.id.fragment_fitness_activity_data_set_2)
                .findViewById(R.id.include_fragment_grid_set_units);
        // The grid's units label becomes the altitude name followed by metres in brackets, and
        // making a choice also marks the live stats hint as shown.
        assertEquals(app.getString(R.string.altitude) + "(m)", units.getText().toString());
        assertTrue(SettingsUtils.getLiveStatsHintShown(app));
    }

    @Test
    public void stopAfterAWalkSavesTheTrackAndOpensItsResults() {
        startMain();
        // The id returned by recordTrack is used both to read the saved row and to match the id
        // sent to the results screen.
        long id = recordTrack(4);

        assertFalse(norvitiaApp().isRecording);
        FitnessActivityData saved = db().getTrack(id);
        // 33.4 m is checked with half a metre of tolerance; the final altitude is 504, and the
        // recover flag is cleared once the track is saved, so no recovery is offered at the next
        // start.
        assertEquals(33.4f, saved.totalDistance, 0.5f);
        assertTrue(saved.finishTimestamp >= saved.startTimestamp);
        assertEquals(504f, saved.finalAltitude, 0.01f);
        assertEquals(id, nextResults().getLongExtra("tripID", 0));
        assertTrue(visible(R.id.fragment_controls_start_button));
        // After saving, the screen is back to the start button and a zeroed clock.
        assertEquals("00:00:00", ((TextView) main.findViewById(R.id.fragment_fitness_activity_time_text)).getText().toString());
        assertFalse(SettingsUtils.getPrefsRecoverRecording(app));
    }

    @Test
    public void stopWithTooLittleDataOffersDiscardOrSaveAnyway() {
        startMain();
        startRecording();
        // One location is too little data, so stopping brings up the nothing-to-save dialog
        // instead of saving.
        walk(1, System.currentTimeMillis());
        long discarded = stopRecording();
        // Positive discards: the row and its locations are deleted, which getTrack shows as a
        // trackId of 0.
        press("nothing_to_save_dialog", DialogInterface.BUTTON_POSITIVE);
        assertFalse(norvitiaApp().isRecording);
        assertEquals(0, db().getTrack(discarded).trackId);
        assertEquals(0, db().getTrackLocations(discarded).size());

        // Destroys the discarded run's service so that the second startRecording begins a new
        // recording.
        serviceController.destroy();
        startRecording();
        walk(1, System.currentTimeMillis());
        long kept = stopRecording();
        // Negative saves anyway: the track gets a finish time and the results screen opens for it.
        press("nothing_to_save_dialog", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(norvitiaApp().isRecording);
        assertTrue(db().getTrack(kept).finishTimestamp > 0);
        assertEquals(kept, nextResults().getLongExtra("tripID", 0));
    }

    /**
     * Records three points, pauses so the snapshot holds them, and then the process dies: the new
     * process has a fresh application state and database helper.
     */
    private long recordAndDie() throws Exception {
        startMain();
        startRecording();
        walk(3, System.currentTimeMillis());
        click(R.id.fragment_controls_unlock_button);
        click(R.id.fragment_controls_pause_button);
        // One tick lets the paused state settle before the service is destroyed.
        tick(1);
        long id = db().tripID;
        serviceController.destroy();
        mainController.destroy();
        // A new process starts with this in-memory flag false, so it is cleared by hand.
        norvitiaApp().isRecording = false;
        resetDatabaseHelper();
        return id;
    }

    @Test
    public void continueAfterTheProcessDiedRecoversTheTrack() throws Exception {
        long id = recordAndDie();
        // lastData still holds the last stats sent before the death, which is the distance the
        // recovered track must resume from.
        float distance = lastData.totalDistance;
        assertTrue(distance > 20);

        startMain();
        // The service is prepared before the dialog is answered, so runStartedService can run the
        // start that the positive button requests.
        prepareService();
        press("recover_track_dialog", DialogInterface.BUTTON_POSITIVE);
        // the service is created on a second that is a multiple of the snapshot's save interval
        while ((System.currentTimeMillis() / 1000) % 30 != 0) Thread.sleep(5);
        runStartedService();
        tick(1);

        assertTrue(norvitiaApp().isRecording);
        // The recovered service continues the same trip id with the three saved points and the
        // same distance, within 0.01 m.
        assertEquals(id, db().tripID);
        assertEquals(3, service.fitnessActivity.allLatLngs.size());
        assertEquals(distance, lastData.totalDistance, 0.01f);
        // the service again ignores the first six fixes after its start
        long t = System.currentTimeMillis();
        sendIgnoredFixes(48.01, 11.0, t);
        sendFix(fix(48.01, 11.0, 0, t + 2000));
        // Index 3 is the first new point after the three recovered ones; it is flagged unpaused
        // because the track was paused when the process died.
        assertTrue(db().getTrackLatLngsWithPause(id).get(3).isUnpaused);
    }

    @Test
    public void discardAfterTheProcessDiedRemovesTheTrack() throws Exception {
        long id = recordAndDie();

        startMain();
        // Negative discards: the row and locations are deleted, the recover flag is cleared and
        // nothing records.
        press("recover_track_dialog", DialogInterface.BUTTON_NEGATIVE);

        assertEquals(0, db().getTrack(id).trackId);
        assertEquals(0, db().getTrackLocations(id).size());
        assertFalse(SettingsUtils.getPrefsRecoverRecording(app));
        assertFalse(norvitiaApp().isRecording);
    }

    /**
     * Back while recording opens the exit confirmation, and the chosen button decides what happens
     * to the track and the activity.
     */
    private void pressBackAndAnswer(int button) {
        main.onBackPressed();
        idle();
        press("app_exit_confirmation_dialog", button);
    }

    @Test
    public void backWhileRecordingKeepsOrSavesAndExits() {
        startMain();
        startRecording();
        walk(3, System.currentTimeMillis());
        long id = db().tripID;

        // Negative only closes the dialog: recording goes on and the activity stays open.
        pressBackAndAnswer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(norvitiaApp().isRecording);
        assertFalse(main.isFinishing());

        // Neutral saves the track, which gets a finish time, stops recording and finishes the
        // activity.
        pressBackAndAnswer(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(norvitiaApp().isRecording);
        assertTrue(db().getTrack(id).finishTimestamp > 0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backWhileRecordingDiscardsAndExits() {
        startMain();
        startRecording();
        walk(3, System.currentTimeMillis());
        long id = db().tripID;

        // Positive discards: the track row is gone and the activity finishes.
        pressBackAndAnswer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(norvitiaApp().isRecording);
        assertEquals(0, db().getTrack(id).trackId);
        assertTrue(main.isFinishing());
    }

    @Test
    public void nightModeSwitchIsStoredAppliedAndShownOnTheNextStart() {
        startMain();
        ((Switch) main.findViewById(R.id.fragment_fitness_activity_night_mode_switch)).setChecked(true);
        idle();

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, SettingsUtils.getNightModePrefs(app));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, norvitiaApp().globalPreferences.nightMode);

        // A new MainActivity built after the change reads the stored mode, so its switch starts
        // checked.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Switch shown = (Switch) next.findViewById(R.id.fragment_fitness_activity_night_mode_switch);
        assertNotNull(shown);
        assertTrue(shown.isChecked());
    }
}
