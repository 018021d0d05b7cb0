/*
 * Checks the live recording counters, the stored data and the number formatting, feeding values in
 * by hand and asserting after each call. The step, auto-pause, speed, distance and time providers
 * are each built directly, with no activity or service running. The database test writes through
 * the helper from AppTestSupport, which replaces the helper singleton before every test so each
 * test starts with a fresh database. The last test checks the text that UnitConversions produces.
 */
package com.norvitia.fitness;

import android.location.Location;
import android.location.LocationManager;

import com.norvitia.fitness.models.FitnessActivityData;
import com.norvitia.fitness.models.LatLngWithPause;
import com.norvitia.fitness.providers.AutoPauseProvider;
import com.norvitia.fitness.providers.DistanceProvider;
import com.norvitia.fitness.providers.SpeedProvider;
import com.norvitia.fitness.providers.StepsProvider;
import com.norvitia.fitness.providers.TimeProvider;
import com.norvitia.staticmob.AppTestSupport;
import com.norvitia.staticmob.utils.UnitConversions;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the recording and the screens rest on: providers, storage and formatting.
 */
public class ProvidersAndRulesTest extends AppTestSupport {

    /**
     * Every fix has longitude 11, altitude 500.5 and speed 3.25, so only latitude and time vary.
     * The non-default altitude and speed let the database test check that both come back from
     * storage unchanged.
     */
    private static Location at(double latitude, long timeMS) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(11.0);
        location.setAltitude(500.5);
        location.setTime(timeMS);
        location.setSpeed(3.25f);
        return location;
    }

    @Test
    public void stepsCountFromTheFirstValueAndSkipPauses() {
        StepsProvider steps = new StepsProvider();
        // The first reading only sets the baseline, so 1000 counts as 0 and 1010 as 10.
        steps.newStepsDataReceived(1000);
        assertEquals(0, steps.getStepCount());
        steps.newStepsDataReceived(1010);
        assertEquals(10, steps.getStepCount());
        steps.pauseStepsProvider();
        steps.newStepsDataReceived(1050);
        assertEquals(10, steps.getStepCount());
        // After resuming, the reading 1060 becomes a new baseline. The 40 steps read while paused
        // and the 10 steps up to 1060 are dropped, and 1065 then adds 5 to give 15.
        steps.unPauseStepsProvider();
        steps.newStepsDataReceived(1060);
        assertEquals(10, steps.getStepCount());
        steps.newStepsDataReceived(1065);
        assertEquals(15, steps.getStepCount());

        StepsProvider recovered = new StepsProvider();
        // With both the count and the initial steps set to 200, the first reading 5000 again only
        // sets a baseline and leaves 200; 5007 then adds 7 to give 207.
        recovered.setStepCount(200);
        recovered.setInitialSteps(200);
        recovered.newStepsDataReceived(5000);
        assertEquals(200, recovered.getStepCount());
        recovered.newStepsDataReceived(5007);
        assertEquals(207, recovered.getStepCount());
    }

    @Test
    public void autoPauseNeedsASlowFixWithoutSteps() {
        AutoPauseProvider autoPause = new AutoPauseProvider();
        // A slow speed with no steps since the last update pauses at once. A step event clears the
        // pause and also stops the next slow speed from pausing, so only the second slow speed
        // after it pauses again. A fast speed resumes.
        autoPause.newSpeedReceived(0.5f);
        assertTrue(autoPause.isAutoPaused());
        autoPause.newStepsReceived();
        assertFalse(autoPause.isAutoPaused());
        autoPause.newSpeedReceived(0.5f);
        assertFalse(autoPause.isAutoPaused());
        autoPause.newSpeedReceived(0.5f);
        assertTrue(autoPause.isAutoPaused());
        autoPause.newSpeedReceived(5f);
        assertFalse(autoPause.isAutoPaused());
    }

    @Test
    public void speedDistanceAndTimeOfTheLiveStats() {
        // about 111 m in 10 s is 40 km/h, capped at +2 km/h per update and averaged 0.6/0.4
        SpeedProvider speed = new SpeedProvider();
        speed.calculateCurrentSpeed(at(48.000, 0));
        assertEquals(0f, speed.getCurrentSpeed(), 0);
        speed.calculateCurrentSpeed(at(48.001, 10000));
        // With the step capped at 0 + 2, the result is 0.6 × 0 + 0.4 × 2 = 0.8. The next fix gives
        // 0.6 × 0.8 + 0.4 × (0.8 + 2) = 1.6.
        assertEquals(0.8f, speed.getCurrentSpeed(), 1e-4);
        speed.calculateCurrentSpeed(at(48.002, 20000));
        assertEquals(1.6f, speed.getCurrentSpeed(), 1e-4);
        // A fix at the same place gives a raw speed of 0, so the average falls to 0.6 × 1.6 =
        // 0.96.
        speed.calculateCurrentSpeed(at(48.002, 30000));
        assertEquals(0.96f, speed.getCurrentSpeed(), 1e-4);
        // fixes under a second apart, and one with the same time
        speed.calculateCurrentSpeed(at(48.002, 30500));
        speed.calculateCurrentSpeed(at(48.002, 30500));
        // The two calls together lower the speed only once (0.96 × 0.6 = 0.576), so only one of
        // the two fixes is counted. The maximum stays at the 1.6 reached earlier.
        assertEquals(0.576f, speed.getCurrentSpeed(), 1e-4);
        assertEquals(1.6f, speed.getMaxSpeed(), 1e-4);

        // nothing is counted across a pause
        DistanceProvider distance = new DistanceProvider();
        distance.calculateTotalDistance(at(48.000, 0));
        distance.calculateTotalDistance(at(48.001, 10000));
        // Unpausing makes the next fix a fresh start, so the gap from 48.001 to 48.010 is skipped.
        // Only the two 0.001° legs, about 111 m each, are summed.
        distance.unPauseDistanceProvider();
        distance.calculateTotalDistance(at(48.010, 20000));
        distance.calculateTotalDistance(at(48.011, 30000));
        float leg = at(48.000, 0).distanceTo(at(48.001, 0)) + at(48.010, 0).distanceTo(at(48.011, 0));
        assertEquals(leg, distance.getTotalDistance(), 0.01);

        // started 65 s ago, paused 5 s before and 10 s now
        TimeProvider time = new TimeProvider();
        long now = System.currentTimeMillis();
        // 65 s since the start minus 5 s of earlier pauses gives 60.
        time.setStartTimeMS(now - 65000);
        time.setTotalPausedTimeMS(5000);
        time.calculateElapsedSeconds();
        assertEquals(60, time.getElapsedSecs());
        time.pauseTimeProvider();
        time.setCurrentPauseStartTimeMS(now - 10000);
        time.calculateElapsedSeconds();
        // While paused, the elapsed value stays at 60 even though the current pause began 10 s
        // ago.
        assertEquals(60, time.getElapsedSecs());
        time.unPauseTimeProvider();
        time.calculateElapsedSeconds();
        // Unpausing adds the 10 s pause to the paused total, giving 65 − 5 − 10 = 50.
        assertEquals(50, time.getElapsedSecs());
        assertEquals("0:00:50", time.getElapsedTimeString());
    }

    @Test
    public void databaseStoresTracksPointsAndUserData() {
        db().createTrackDBRow(1000);
        long first = db().tripID;
        Location point = at(48.1234567, 5000);
        // The flag is stored with each point and read back as isUnpaused, in insertion order.
        db().insertIntoDBCurrentLocation(point, false);
        db().insertIntoDBCurrentLocation(at(48.2, 7000), false);
        db().insertIntoDBCurrentLocation(at(48.3, 20000), true);
        Location stored = db().getTrackLocations(first).get(0);
        assertEquals(point.getLatitude(), stored.getLatitude(), 0);
        assertEquals(point.getLongitude(), stored.getLongitude(), 0);
        assertEquals(point.getAltitude(), stored.getAltitude(), 0);
        assertEquals(point.getTime(), stored.getTime());
        assertEquals(point.getSpeed(), stored.getSpeed(), 0);
        List<Boolean> unpaused = new ArrayList<Boolean>();
        for (LatLngWithPause latLng : db().getTrackLatLngsWithPause(first)) {
            unpaused.add(latLng.isUnpaused);
        }
        assertEquals(Arrays.asList(false, false, true), unpaused);

        db().createTrackDBRow(2000);
        long second = db().tripID;
        db().createTrackDBRow(3000);
        long third = db().tripID;
        List<Long> ids = new ArrayList<Long>();
        // Only tracks whose start time lies between 1500 and 3000 are listed, newest first. The
        // bound 3000 itself is included, and 1000 is not.
        for (FitnessActivityData track : db().getListOfTracks(1500, 3000)) {
            ids.add(track.trackId);
        }
        assertEquals(Arrays.asList(third, second), ids);

        // Before any user data is saved, the helper reports weight 70 and age 30. Values are
        // passed in as strings, and the last insert wins.
        assertEquals(70.0, db().getUserWeight(), 0);
        assertEquals(30, db().getUsersAge());
        db().insertUserData("80.5", "41");
        db().insertUserData("82", "42");
        assertEquals(82.0, db().getUserWeight(), 0);
        assertEquals(42, db().getUsersAge());

        // Clearing removes the track row and all its points. A missing track comes back as an
        // object with trackId 0, not null.
        db().clearUnfinishedTrackFromDatabase(first);
        assertEquals(0, db().getTrackLocations(first).size());
        assertEquals(2, db().getListOfTracks(0, Long.MAX_VALUE).size());
        assertEquals(0, db().getTrack(first).trackId);
    }

    @Test
    public void unitConversionsFormatDistancesAndTimes() {
        // 1234.5 m shows as 1.23 km with two decimals. 1609.344 m is exactly one mile, and the
        // trailing zeros are dropped.
        assertArrayEquals(new String[]{"1.23", "km"}, UnitConversions.getDistanceParts(app, 1234.5f, true));
        assertArrayEquals(new String[]{"1", "mi"}, UnitConversions.getDistanceParts(app, 1609.344f, false));
        // formatDecimal drops trailing zeros and groups thousands with a comma, so 1234.5 becomes
        // 1,234.5.
        assertEquals("2.5", UnitConversions.formatDecimal(2.5f, 2));
        assertEquals("10", UnitConversions.formatDecimal(10f, 2));
        assertEquals("1,234.5", UnitConversions.formatDecimal(1234.5f, 2));
        // 3725 s is 1 h 2 min 5 s. 90061 s is 1 day 1 h 1 min 1 s, which adds a leading day field.
        assertEquals("1:02:05", UnitConversions.convertSecondsToHMmSs(3725));
        assertEquals("1:01:01:01", UnitConversions.convertSecondsToHMmSs(90061));
    }
}
