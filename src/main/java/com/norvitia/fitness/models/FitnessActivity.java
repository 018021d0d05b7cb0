/*
 * Holds the live state of one recorded workout and turns incoming GPS fixes and step-counter
 * readings into running totals through providers for speed, distance, elevation, calories, steps,
 * time and auto-pause. A caller starts it with launchFitnessActivity, which either rebuilds a
 * track persisted earlier or opens a new database row. The caller then feeds it
 * newLocationReceived and newStepsReceived and polls getUpdatedData for a snapshot. Manual pause
 * and auto-pause use separate flags but share the same provider pause and resume steps. Totals are
 * written to preferences at intervals so an interrupted recording can be rebuilt, and the track
 * ends with saveTrackToDatabase or discardTrack.
 */
package com.norvitia.fitness.models;

import android.content.Context;
import android.location.Location;

import com.norvitia.fitness.providers.AutoPauseProvider;
import com.norvitia.fitness.providers.CalorieProvider;
import com.norvitia.fitness.providers.DistanceProvider;
import com.norvitia.fitness.providers.ElevationProvider;
import com.norvitia.fitness.providers.SpeedProvider;
import com.norvitia.fitness.providers.StepsProvider;
import com.norvitia.fitness.providers.TimeProvider;
import com.norvitia.staticmob.NorvitiaRunApplication;
import com.norvitia.staticmob.utils.SettingsUtils;
import com.norvitia.staticmob.utils.UnitConversions;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class FitnessActivity {

    /**
     * Measured in elapsed recording seconds, not in calls: getUpdatedData saves a recovery
     * snapshot whenever the elapsed-second count is a multiple of this, so at 0, 30, 60 and so on.
     */
    private static final int RECOVER_SAVE_INTERVAL = 30;

    /**
     * Path points in arrival order; a point's isUnpaused flag marks the first fix stored after a
     * resume or after recovery.
     */
    public ArrayList<LatLngWithPause> allLatLngs;

    private DatabaseHelper dbHelper;

    private Context context;

    private SpeedProvider speedProvider;
    private ElevationProvider elevationProvider;
    private CalorieProvider calorieProvider;
    private StepsProvider stepsProvider;

    private boolean isPaused;
    private boolean autoPaused = false;

    /**
     * Set when recording resumes and cleared once the next accepted fix has been stored, so only
     * that one fix carries the resume marker.
     */
    private boolean isUnPaused = false;
    /**
     * Latest non-null fix, updated even during a manual pause, so snapshots still report the
     * current position.
     */
    private Location lastRealLocation;
    private TimeProvider timeProvider;
    private DistanceProvider distanceProvider;

    private AutoPauseProvider autoPauseProvider;
    private boolean autoPauseOnSetting;

    private ArrayList<Location> allLocations;

    /**
     * Totals persisted to preferences for recovery; its trackId ties the snapshot to the database
     * row whose locations are reloaded on recovery.
     */
    private FitnessActivityData trackToRecover;

    /**
     * Providers start empty here; the user weight is read once for the calorie provider. Choosing
     * between a fresh track and a recovered one is left to launchFitnessActivity.
     */
    FitnessActivity(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(this.context);
        trackToRecover = new FitnessActivityData();
        allLocations = new ArrayList<Location>();
        speedProvider = new SpeedProvider();
        elevationProvider = new ElevationProvider(allLocations);
        calorieProvider = new CalorieProvider(dbHelper.getUserWeight());
        stepsProvider = new StepsProvider();
        timeProvider = new TimeProvider();
        distanceProvider = new DistanceProvider();
        autoPauseProvider = new AutoPauseProvider();
        autoPauseOnSetting = SettingsUtils.getAutoPauseOn(context);
    }

    void launchFitnessActivity() {
        // The recovery flag stays true from launch until save or discard, so finding it set here
        // means the previous recording ended with neither, and its data is rebuilt instead of a
        // new row being started.
        if(SettingsUtils.getPrefsRecoverRecording(context)) {
            recoverTrackData();
        } else {
            timeProvider.initTimeProvider();
            distanceProvider.setTotalDistance(0);
            long startTimeMS = Calendar.getInstance().getTimeInMillis();
            dbHelper.createTrackDBRow(startTimeMS);
            trackToRecover = new FitnessActivityData();
            // The id of the row just created is read back from dbHelper.tripID, so a later
            // recovery can find this track's stored locations.
            trackToRecover.trackId = dbHelper.tripID;
            stepsProvider.setInitialSteps(0);
            allLatLngs = new ArrayList<LatLngWithPause>();
        }
        // Both pause flags are cleared on either path, so a recovered track always resumes running
        // rather than paused.
        isPaused = false;
        autoPaused = false;
        ((NorvitiaRunApplication) this.context).isRecording = true;
        // Written on both paths so the flag and the current trackId are persisted before the first
        // fix arrives.
        SettingsUtils.setPrefsRecoverRecording(context,true);
        SettingsUtils.setPrefsRecoverTrackData(context,trackToRecover);
    }

    void unPauseRecording() {
        isPaused = false;
        unPauseProviders();
    }

    private void unAutoPauseRecording() {
        autoPaused = false;
        unPauseProviders();
    }

    /**
     * Distance and calorie providers are not resumed here; setting isUnPaused makes
     * newLocationReceived resume them when the next fix arrives.
     */
    private void unPauseProviders() {
        isUnPaused = true;
        timeProvider.unPauseTimeProvider();
        stepsProvider.unPauseStepsProvider();
        calorieProvider.setPaused(false);
    }

    void pauseRecording() {
        isPaused = true;
        pauseProviders();
    }

    /**
     * Auto-pause is ignored when the setting is off, and it is never applied on top of a manual
     * pause or an existing auto-pause.
     */
    void setAutoPause() {
        if(!autoPauseOnSetting)
            return;
        if(isPaused || autoPaused)
            return;
        autoPaused = true;
        pauseProviders();
    }

    private void pauseProviders(){
        timeProvider.pauseTimeProvider();
        stepsProvider.pauseStepsProvider();
        calorieProvider.setPaused(true);
    }

    void newLocationReceived(Location location) {
        if(location == null)
            return;
        lastRealLocation = location;
        // Only a manual pause blocks processing; during auto-pause fixes are still stored and
        // their speed still reaches autoPauseProvider, which is how renewed movement can end the
        // auto-pause in getUpdatedData.
        if(!isPaused) {
            speedProvider.calculateCurrentSpeed(location);
            autoPauseProvider.newSpeedReceived(speedProvider.getCurrentSpeed());
            // isUnPaused is read for both the database row and the path point before it is cleared
            // below, so both record the same resume marker.
            dbHelper.insertIntoDBCurrentLocation(location,isUnPaused);
            LatLngWithPause loc = new LatLngWithPause();
            loc.latLng = new LatLng(location.getLatitude(),location.getLongitude());
            loc.isUnpaused = isUnPaused;
            allLatLngs.add(loc);
            // On the first fix after a resume, distance and calories are unpaused before this fix
            // is added to their totals.
            if(isUnPaused){
                distanceProvider.unPauseDistanceProvider();
                calorieProvider.unPauseCalorieProvider();
            }
            allLocations.add(location);
            isUnPaused = false;
            distanceProvider.calculateTotalDistance(location);
            elevationProvider.calculateElevations();
            calorieProvider.calculateCalories(location);
        }
    }

    void newStepsReceived(int newSteps) {
        // The raw counter value goes to stepsProvider; autoPauseProvider is only told that steps
        // arrived, not how many.
        stepsProvider.newStepsDataReceived(newSteps);
        autoPauseProvider.newStepsReceived();
    }

    private void saveTrackDataToRecover() {
        try {
            trackToRecover.totalDistance = distanceProvider.getTotalDistance();
            trackToRecover.totalCalories = calorieProvider.getTotalCalories();
            trackToRecover.totalPausedTime = timeProvider.getTotalPausedTimeMS();
            trackToRecover.startTimestamp = timeProvider.getStartTimeMS();
            trackToRecover.recoverSaveTimestamp = Calendar.getInstance().getTimeInMillis();
            trackToRecover.maxSpeed = speedProvider.getMaxSpeed();
            trackToRecover.stepCount = stepsProvider.getStepCount();
            trackToRecover.initialAltitude = elevationProvider.getInitialAltitude();
            trackToRecover.maxAltitude = elevationProvider.getMaxAltitude();
            trackToRecover.minAltitude = elevationProvider.getMinAltitude();
            SettingsUtils.setPrefsRecoverTrackData(context,trackToRecover);
        } catch (NullPointerException e) {

        }
    }

    /**
     * Rebuilds provider totals from the persisted snapshot plus this track's stored locations and
     * path points, and points dbHelper.tripID back at the unfinished row.
     */
    private void recoverTrackData() {
        trackToRecover = SettingsUtils.getPrefsRecoverTrackData(context);
        ArrayList<Location> locations = dbHelper.getTrackLocations(trackToRecover.trackId);
        allLatLngs = dbHelper.getTrackLatLngsWithPause(trackToRecover.trackId);
        dbHelper.tripID = trackToRecover.trackId;
        distanceProvider.setTotalDistance(trackToRecover.totalDistance);
        timeProvider.setStartTimeMS(trackToRecover.startTimestamp);
        // The gap since the last snapshot counts as paused time: a snapshot holding 60000 ms
        // paused, taken 300000 ms before recovery, gives 360000 ms paused.
        long timePassedSinceLastRecoverSave = Calendar.getInstance().getTimeInMillis() - trackToRecover.recoverSaveTimestamp;
        long correctedPauseTimeMS = trackToRecover.totalPausedTime + timePassedSinceLastRecoverSave;
        timeProvider.setTotalPausedTimeMS(correctedPauseTimeMS);
        timeProvider.setCurrentPauseStartTimeMS(Calendar.getInstance().getTimeInMillis());
        isUnPaused = true;
        allLocations.addAll(locations);
        speedProvider.setMaxSpeed((float) trackToRecover.maxSpeed);
        elevationProvider.setInitialAltitude(trackToRecover.initialAltitude);
        elevationProvider.setMaxAltitude(trackToRecover.maxAltitude);
        elevationProvider.setMinAltitude(trackToRecover.minAltitude);
        calorieProvider.setTotalCalories(trackToRecover.totalCalories);
        stepsProvider.setStepCount(trackToRecover.stepCount);
        stepsProvider.setInitialSteps(trackToRecover.stepCount);
    }

    void saveTrackToDatabase() {
        // The recovery flag and id are cleared first, so a crash after this point does not try to
        // resume a finished track.
        SettingsUtils.setPrefsRecoverRecording(context,false);
        SettingsUtils.setPrefsRecoverTrackID(context,-1);
        ((NorvitiaRunApplication) this.context).isRecording = false;

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat finishTimeFormat = new SimpleDateFormat("HH:mm:ss");

        FitnessActivityData track = new FitnessActivityData();
        // Average speed comes from total distance over elapsed seconds, not from sampled speeds.
        track.avgSpeed = speedProvider.getAverageSpeed(distanceProvider.getTotalDistance(),timeProvider.getElapsedSecs());
        track.totalDistance = distanceProvider.getTotalDistance();
        track.elapsedTime = timeProvider.getElapsedTimeString();
        track.maxSpeed = speedProvider.getMaxSpeed();
        track.maxAltitude = elevationProvider.getMaxAltitude();
        track.minAltitude = elevationProvider.getMinAltitude();
        track.initialAltitude = elevationProvider.getInitialAltitude();
        track.finalAltitude = elevationProvider.getCurrentAltitude();
        // Local 24-hour clock time taken from the same Calendar as finishTimestamp, so the two
        // values agree.
        track.finishTime = finishTimeFormat.format(calendar.getTime());
        track.totalCalories = calorieProvider.getTotalCalories();
        track.elapsedSeconds = (int) timeProvider.getElapsedSecs();
        track.finishTimestamp = calendar.getTimeInMillis();
        track.stepCount = stepsProvider.getStepCount();

        dbHelper.saveTrackData(track);
        // -1 marks that no track row is in progress.
        dbHelper.tripID = -1L;
    }

    void discardTrack() {
        SettingsUtils.setPrefsRecoverRecording(context,false);
        SettingsUtils.setPrefsRecoverTrackID(context,-1);
        ((NorvitiaRunApplication) this.context).isRecording = false;
        // Deletes the row named by tripID, as set by the fresh launch or by recovery.
        dbHelper.clearUnfinishedTrackFromDatabase(dbHelper.tripID);
    }

    FitnessActivityParcelable getUpdatedData() {
        // Elapsed seconds are recomputed only when not manually paused, so a manual pause freezes
        // the value used in the snapshot and in the save check below.
        if(!isPaused)
            timeProvider.calculateElapsedSeconds();
        FitnessActivityParcelable fitnessData = new FitnessActivityParcelable();
        fitnessData.currentLocation = lastRealLocation;
        fitnessData.totalDistance = distanceProvider.getTotalDistance();
        fitnessData.averageSpeed = speedProvider.getAverageSpeed(distanceProvider.getTotalDistance(), timeProvider.getElapsedSecs());
        fitnessData.elapsedTime = timeProvider.getElapsedTimeString();
        fitnessData.currentSpeed = speedProvider.getCurrentSpeed();
        fitnessData.maxSpeed = speedProvider.getMaxSpeed();
        fitnessData.currentAltitude = elevationProvider.getCurrentAltitude();
        fitnessData.maxAltitude = elevationProvider.getMaxAltitude();
        fitnessData.minAltitude = elevationProvider.getMinAltitude();
        fitnessData.initialAltitude = elevationProvider.getInitialAltitude();
        fitnessData.totalCalories = calorieProvider.getTotalCalories();
        fitnessData.powerWatts = calorieProvider.getPowerWatts();
        fitnessData.stepCount = stepsProvider.getStepCount();
        fitnessData.isPaused = isPaused;
        fitnessData.isAutoPaused = autoPaused;

        // With the service polling once every 1000 ms, this saves about every 30 elapsed seconds,
        // using the count computed above.
        if(timeProvider.getElapsedSecs() % RECOVER_SAVE_INTERVAL == 0)
            saveTrackDataToRecover();

        // The snapshot already copied the pause flags, so an auto-pause change made here first
        // shows in the next call's snapshot.
        if(autoPauseProvider.isAutoPaused()) {
            if(!autoPaused)
                setAutoPause();
        }else if(autoPaused) {
            unAutoPauseRecording();
        }

        return fitnessData;
    }

    String getNotificationMsg() {
        // Kilometre units are used only when the units setting matches the meters value; any other
        // setting selects the other unit system.
        boolean useKilometers = SettingsUtils.getUnitsSetting(context).matches(SettingsUtils.SETTINGS_METERS);
        String[] distanceStringParts = UnitConversions.getDistanceParts(context, distanceProvider.getTotalDistance(), useKilometers);
        String[] speedStringParts = UnitConversions.getSpeedParts(context, speedProvider.getCurrentSpeed(), useKilometers);
        // Elapsed time, distance with a space before its unit, and speed with its unit attached,
        // separated by wide runs of spaces.
        return timeProvider.getElapsedTimeString() + "          " + distanceStringParts[0] + " " + distanceStringParts[1] + "          " + speedStringParts[0] + speedStringParts[1];
    }

    public void setGPSFix(boolean fixed){
        // Losing the fix resets the speed so no stale value is shown; regaining it changes nothing
        // until the next location.
        if(!fixed){
            speedProvider.resetSpeed();
        }
    }

}
