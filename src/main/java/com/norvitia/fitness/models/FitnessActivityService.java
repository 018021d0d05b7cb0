/*
 * Runs a recording as an Android service that owns one FitnessActivity and feeds it sensor data.
 * onStartCommand launches or recovers the track, then subscribes to GPS fixes and, where present,
 * the step counter. Fixes pass through onLocationReceived, which drops the first few and tracks
 * whether GPS is live. A 1000 ms handler tick ages that GPS state, broadcasts a fresh snapshot
 * over LocalBroadcastManager and refreshes the notification. Bound clients reach the service
 * through LocalBinder to pause, resume, stop, save or discard, and each state change is announced
 * by a broadcast carrying a mode string.
 */
package com.norvitia.fitness.models;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.norvitia.fitness.providers.NotificationProvider;
import com.norvitia.fitness.providers.StepsProvider;
import com.norvitia.staticmob.utils.ActivityXMLParser;

import java.util.Calendar;
import java.util.List;

public class FitnessActivityService extends Service implements SensorEventListener{

    private static final boolean TEST_MODE = false;
    public FitnessActivity fitnessActivity;
    private final IBinder mBinder = new LocalBinder();
    private LocationListener listener;
    private LocationManager locationManager;
    private boolean gpsFixed = false;
    /**
     * Counted in 1000 ms update ticks, so the fix is treated as lost on the ninth tick without an
     * accepted location.
     */
    private int gpsTimeOut = 8;
    private int secondsSinceLastGPSReceived = 0;
    /**
     * Counted against numberOfLocationsReceived, which onStartCommand resets, so each start drops
     * its first six fixes.
     */
    private static final int NUMBER_INITIAL_IGNORED_LOCATIONS = 6;
    public static final String SERVICE_UPDATE_MODE = "service_update_mode";
    public static final String SERVICE_UPDATE_MODE_NEW_DATA = "service_update_mode_new_data";
    public static final String SERVICE_UPDATE_MODE_STOP_TRACK = "service_update_mode_stop_track";
    public static final String SERVICE_UPDATE_MODE_PAUSE_TRACK = "service_update_mode_pause_track";
    public static final String SERVICE_UPDATE_MODE_START_TRACK = "service_update_mode_start_track";
    public static final String SERVICE_UPDATE_MODE_RESUME_TRACK = "service_update_mode_resume_track";
    public static final String SERVICE_UPDATE_GPS_FIXED = "gps_fixed";
    /**
     * Action of every local broadcast; receivers read SERVICE_UPDATE_MODE to tell them apart, and
     * only the new-data mode also carries the snapshot and the GPS flag.
     */
    public static final String SERVICE_UPDATE_EVENT_NAME = "com.norvitia.fitzeeewalk.gpsreceived";
    public static final String SERVICE_UPDATE_FITNESS_ACTIVITY_DATA = "fitness_activity_data";
    private int numberOfLocationsReceived;
    /**
     * Set by stopRecording; the tick keeps running afterwards but sends no broadcast or
     * notification.
     */
    private boolean stopBroadcasts = false;
    private NotificationProvider notificationProvider;
    private Handler emulatorHandler;
    private int emulatedLocationIndex;
    private Handler updateDataHandler;
    private List<Location> locations;
    /**
     * Minimum interval in ms requested from the GPS provider, also used as the emulator's step.
     */
    public static final long GPS_MIN_TIME = 2000;

    @Override
    public void onCreate(){
        notificationProvider = new NotificationProvider(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O the service goes to the foreground at creation, with notification id
            // 1 and empty text, before any track starts.
            startForeground(1,notificationProvider.getNotification("").build());
        }
        // The application context is passed because FitnessActivity casts it to
        // NorvitiaRunApplication.
        fitnessActivity = new FitnessActivity(getApplicationContext());
        runUpdateDataTimer();
    }

    public class LocalBinder extends Binder {
        public FitnessActivityService getService() {
            return FitnessActivityService.this;
        }
    }

    public void unPauseRecording(){
        // Receivers get only the mode in this broadcast, not a snapshot; the next tick carries the
        // updated pause flags.
        broadcastServiceStateToUI(SERVICE_UPDATE_MODE_RESUME_TRACK);
        fitnessActivity.unPauseRecording();
    }

    public void pauseRecording(){
        broadcastServiceStateToUI(SERVICE_UPDATE_MODE_PAUSE_TRACK);
        fitnessActivity.pauseRecording();
    }

    /**
     * Runs every 1000 ms on the Handler created here. It is set up in onCreate, but its first run
     * waits 1000 ms, so onStartCommand has launched the activity before it.
     */
    private void runUpdateDataTimer() {
        updateDataHandler = new Handler();
        updateDataHandler.postDelayed(new Runnable(){
            public void run() {
                updateData();
                updateDataHandler.postDelayed(this, 1000L);
            }
        }, 1000L);
    }

    public void updateData(){
        if(stopBroadcasts)
            return;
        if(gpsFixed) {
            // Only ages while fixed; each accepted fix resets it to 0.
            secondsSinceLastGPSReceived++;
            if(secondsSinceLastGPSReceived > gpsTimeOut){
                gpsFixed = false;
                fitnessActivity.setGPSFix(gpsFixed);
            }
        }
        // Building this broadcast calls getUpdatedData, which also advances elapsed time, saves
        // recovery data and applies auto-pause, so all of that stops once stopBroadcasts is set.
        broadcastServiceStateToUI(SERVICE_UPDATE_MODE_NEW_DATA);
        notificationProvider.notify(fitnessActivity.getNotificationMsg());
    }

    private void emulateGPSReceiver() {
        locations = new ActivityXMLParser().parseGPXFile();
        emulatedLocationIndex = 0;

        emulatorHandler = new Handler();
        emulatorHandler.post(new Runnable(){
            public void run() {
                emulateLocation();
                emulatorHandler.postDelayed(this, GPS_MIN_TIME);
            }
        });
    }

    public void emulateLocation() {
        Location location = locations.get(emulatedLocationIndex);
        // Replayed points are restamped with the current time, and the index wraps to 0 after the
        // last point, so the replay loops.
        location.setTime(Calendar.getInstance().getTimeInMillis());
        onLocationReceived(location);
        emulatedLocationIndex++;
        if(emulatedLocationIndex >= locations.size())
            emulatedLocationIndex = 0;
    }

    private void onLocationReceived(Location location) {
        // The first six fixes after a start are counted and discarded without marking GPS as
        // fixed.
        if(numberOfLocationsReceived < NUMBER_INITIAL_IGNORED_LOCATIONS) {
            numberOfLocationsReceived++;
        } else {
            gpsFixed = true;
            secondsSinceLastGPSReceived = 0;
            fitnessActivity.newLocationReceived(location);
        }
    }

    public void stopRecording() {
        broadcastServiceStateToUI(SERVICE_UPDATE_MODE_STOP_TRACK);
        // Does not end the track; save or discard must be called separately.
        stopBroadcasts = true;
    }

    @Override
    @SuppressLint("MissingPermission")
    public int onStartCommand(Intent intent, int flags, int startId){
        numberOfLocationsReceived = 0;
        // With START_STICKY the system may restart the service and call this again; the recovery
        // flag set at launch then makes launchFitnessActivity rebuild the track. The intent is not
        // read.
        fitnessActivity.launchFitnessActivity();
        broadcastServiceStateToUI(SERVICE_UPDATE_MODE_START_TRACK);

        // A repeated start command replaces the listener of the one before it.
        if(locationManager != null) {
            locationManager.removeUpdates(listener);
        }
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                onLocationReceived(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without a GPS provider only a toast is shown; the tick and step counting still run.
        if(locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            if(TEST_MODE) {
                emulateGPSReceiver();
            } else {
                // A minimum distance of 0 means updates are limited by time alone.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_MIN_TIME, 0, listener);
            }
        }else{
            Toast.makeText(this,"No GPS Provider available. App will not be able to track location.",Toast.LENGTH_LONG).show();
        }
        if(StepsProvider.stepSensorAvailable(this)) {
            SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            Sensor stepCounterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            sensorManager.registerListener(this, stepCounterSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        return Service.START_STICKY;
    }

    public void saveTrackToDatabase() {
        fitnessActivity.saveTrackToDatabase();
    }

    public void discardTrack() {
        fitnessActivity.discardTrack();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            // The step counter reports a running total as a float; it is passed on raw after
            // casting to int.
            fitnessActivity.newStepsReceived((int) event.values[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorManager.unregisterListener(this);
        // Removes the 1000 ms tick so no update runs after the service is destroyed.
        updateDataHandler.removeCallbacksAndMessages(null);
        if(locationManager != null) {
            locationManager.removeUpdates(listener);
            notificationProvider.cancelNotifications();
        }
    }

    private void broadcastServiceStateToUI(String updateMode){
        Intent intent = new Intent(SERVICE_UPDATE_EVENT_NAME);
        intent.putExtra(SERVICE_UPDATE_MODE,updateMode);
        // matches is a regex test, but the mode strings hold only letters and underscores, so it
        // acts as equality here.
        if(updateMode.matches(SERVICE_UPDATE_MODE_NEW_DATA)) {
            intent.putExtra(SERVICE_UPDATE_FITNESS_ACTIVITY_DATA, fitnessActivity.getUpdatedData());
            intent.putExtra(SERVICE_UPDATE_GPS_FIXED, gpsFixed);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
