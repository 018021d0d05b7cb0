/*
 * Runs a recording end to end under Robolectric: the start button, the tracking service's life
 * cycle, live stats built from simulated GPS locations and step counter readings, the lock and
 * manual pause, and auto pause. Locations and step counts are fed in through sendFix,
 * sendIgnoredFixes and sendSteps, and tick advances the clock so the service sends its stats.
 * Those stats land in lastData and on the screen. The asserts then read lastData, the database
 * rows for db().tripID, the on-screen text or the ongoing notification.
 */
package com.norvitia.staticmob;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.widget.TextView;

import com.norvitia.fitness.models.FitnessActivityParcelable;
import com.norvitia.fitness.models.LatLngWithPause;
import com.norvitia.fitness.providers.NotificationProvider;
import com.norvitia.fitness.ui.ControlsFragment;
import com.norvitia.staticmob.utils.SettingsUtils;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starting a recording, live tracking, the lock and manual pause, auto pause.
 */
public class RecordingTest extends AppTestSupport {

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String gridValue(int gridId) {
        return ((TextView) main.findViewById(gridId).findViewById(R.id.include_fragment_grid_set_value)).getText().toString();
    }

    private String notificationText() {
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service's notification is looked up by its fixed id; its content text starts with
        // the elapsed time and carries the distance.
        Notification notification = shadowOf(notificationManager).getNotification(NotificationProvider.NOTIFICATION_UNIQUE_ID);
        assertNotNull(notification);
        return shadowOf(notification).getContentText().toString();
    }

    @Test
    public void startButtonStartsRecording() {
        startMain();
        startRecording();

        assertTrue(norvitiaApp().isRecording);
        assertFalse(visible(R.id.fragment_controls_start_button));
        assertTrue(visible(R.id.fragment_controls_unlock_button));
        // Starting creates exactly one track row.
        assertEquals(1, db().getListOfTracks(0, Long.MAX_VALUE).size());
        tick(1);
        String elapsed = text(R.id.fragment_fitness_activity_time_text);
        // After one tick the clock shows seconds below ten in H:MM:SS form, and the notification
        // starts with the same text.
        assertTrue(elapsed.matches("0:00:0\\d"));
        assertTrue(notificationText().startsWith(elapsed));
    }

    @Test
    public void destroyedServiceLeavesNoLocationListenerOrTimer() {
        startMain();
        startRecording();
        // the system starts the running service again
        serviceController.startCommand(0, 2);
        idle();
        serviceController.destroy();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // After destroy, the location manager has no listeners left.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        // a service that was only bound, never started
        prepareService();
        serviceController.create();
        tick(1);
        // A service that is only bound still sends stats once created, so lastData gets set.
        assertNotNull(lastData);
        serviceController.destroy();
        // lastData is cleared so that any stats sent after destroy would set it again; if it is
        // still null after three ticks, the timer has stopped.
        lastData = null;
        tick(3);
        assertNull(lastData);
    }

    @Test
    public void fixesAndStepsGiveLiveStats() throws Exception {
        addStepSensor(app);
        startMain();
        startRecording();
        // 1000 is the counter value at the start and steps are counted from it, so the last
        // reading of 1050 gives 50.
        sendSteps(1000);
        long t = System.currentTimeMillis();
        sendIgnoredFixes(48.0, 11.0, t);
        // The ignored locations leave no stored rows.
        assertEquals(0, db().getTrackLocations(db().tripID).size());
        for (int i = 1; i <= 5; i++) {
            // Five locations 0.0001 degrees of latitude apart (about 11.1 m each), two seconds
            // apart, at altitudes 501 to 505 m and a speed of 5.5 m/s.
            Location location = fix(48.0 + i * 0.0001, 11.0, 500 + i, t + i * 2000L);
            location.setSpeed(5.5f);
            sendFix(location);
            sendSteps(1000 + i * 10);
        }
        // Waits past one second of real time so the elapsed clock shows at least one second.
        Thread.sleep(1100);
        tick(1);

        assertEquals(5, db().getTrackLocations(db().tripID).size());
        // Four gaps of about 11.1 m give 44.5 m, which the distance grid and the notification show
        // as 0.04 km.
        assertEquals(44.5f, lastData.totalDistance, 0.5f);
        assertTrue(lastData.currentSpeed > 3);
        assertTrue(lastData.maxSpeed >= lastData.currentSpeed);
        // The altitude stats follow the locations: current and max are 505 and min is 501.
        assertEquals(505f, lastData.currentAltitude, 0.01f);
        assertEquals(505f, lastData.maxAltitude, 0.01f);
        assertEquals(501f, lastData.minAltitude, 0.01f);
        // Round-trips the stats through a Parcel to check that the initial altitude and the step
        // count survive it.
        Parcel parcel = Parcel.obtain();
        lastData.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        FitnessActivityParcelable parceled = FitnessActivityParcelable.CREATOR.createFromParcel(parcel);
        assertEquals(501f, parceled.initialAltitude, 0.01f);
        assertEquals(50, parceled.stepCount);
        assertTrue(lastData.totalCalories > 0);
        assertTrue(lastData.powerWatts > 0);
        assertEquals(50, lastData.stepCount);

        assertEquals(lastData.elapsedTime, text(R.id.fragment_fitness_activity_time_text));
        assertTrue(lastData.elapsedTime.matches("0:00:0[1-9]"));
        assertEquals(app.getString(R.string.recording_toolbar), text(R.id.fragment_fitness_activity_status_text));
        assertTrue(visible(R.id.fragment_fitness_activity_gps_on));
        assertFalse(visible(R.id.fragment_fitness_activity_gps_off));
        // default grids: steps, calories, distance
        assertEquals("50", gridValue(R.id.fragment_fitness_activity_data_set_1));
        assertEquals("0.04", gridValue(R.id.fragment_fitness_activity_data_set_3));
        assertTrue(notificationText().contains("0.04 km"));
    }

    @Test
    public void lockUnlockPauseAndResume() throws Exception {
        addStepSensor(app);
        startMain();
        startRecording();
        // The locations sent later are stamped 2 and 4 seconds after the time that walk returns.
        long t = walk(2, System.currentTimeMillis());
        // Readings of 100 then 120 count 20 steps.
        sendSteps(100);
        sendSteps(120);

        click(R.id.fragment_controls_unlock_button);
        assertTrue(visible(R.id.fragment_controls_stop_button));
        assertTrue(visible(R.id.fragment_controls_pause_button));
        // After UNLOCK_TIME, ticked in whole seconds, the controls lock again: stop is hidden and
        // unlock is shown.
        tick((int) (ControlsFragment.UNLOCK_TIME / 1000));
        assertTrue(visible(R.id.fragment_controls_unlock_button));
        assertFalse(visible(R.id.fragment_controls_stop_button));

        // Pause is only reachable after unlocking.
        click(R.id.fragment_controls_unlock_button);
        click(R.id.fragment_controls_pause_button);
        tick(1);
        assertTrue(lastData.isPaused);
        assertEquals(app.getString(R.string.paused_toolbar), text(R.id.fragment_fitness_activity_status_text));
        assertTrue(visible(R.id.fragment_controls_resume_button));
        String pausedTime = lastData.elapsedTime;
        // While paused, neither the step reading of 200 nor the new location counts, so the time,
        // the steps and the stored points stay as they were.
        sendSteps(200);
        sendFix(fix(48.01, 11.0, 0, t + 2000));
        Thread.sleep(1100);
        tick(1);
        assertEquals(pausedTime, lastData.elapsedTime);
        assertEquals(20, lastData.stepCount);
        assertEquals(2, db().getTrackLocations(db().tripID).size());

        click(R.id.fragment_controls_resume_button);
        // After resume, the first reading (300) is the new base, so 305 adds 5 to the 20 counted
        // before the pause.
        sendSteps(300);
        sendSteps(305);
        sendFix(fix(48.02, 11.0, 0, t + 4000));
        tick(1);
        assertFalse(lastData.isPaused);
        assertEquals(25, lastData.stepCount);
        ArrayList<LatLngWithPause> points = db().getTrackLatLngsWithPause(db().tripID);
        assertEquals(3, points.size());
        // The point taken after resume is the third one and is the only one flagged unpaused.
        assertFalse(points.get(1).isUnpaused);
        assertTrue(points.get(2).isUnpaused);
    }

    @Test
    public void autoPauseWhenStoppedAndResumeOnMovement() {
        addStepSensor(app);
        SettingsUtils.setAutoPauseOn(app, true);
        startMain();
        startRecording();
        long t = System.currentTimeMillis();
        // The next two locations repeat the position of the ignored ones, so the service sees no
        // movement and auto-pauses within two ticks, which is a different state from a manual
        // pause.
        sendIgnoredFixes(48.0, 11.0, t);
        sendFix(fix(48.0, 11.0, 0, t + 2000));
        sendFix(fix(48.0, 11.0, 0, t + 4000));
        tick(2);
        assertTrue(lastData.isAutoPaused);
        assertFalse(lastData.isPaused);
        assertEquals(app.getString(R.string.autopaused_toolbar), text(R.id.fragment_fitness_activity_status_text));

        // New steps count as movement and end the auto pause.
        sendSteps(10);
        tick(2);
        assertFalse(lastData.isAutoPaused);
        assertEquals(app.getString(R.string.recording_toolbar), text(R.id.fragment_fitness_activity_status_text));
    }
}
