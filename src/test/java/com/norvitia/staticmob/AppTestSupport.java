package com.norvitia.staticmob;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.norvitia.fitness.models.DatabaseHelper;
import com.norvitia.fitness.models.FitnessActivityParcelable;
import com.norvitia.fitness.models.FitnessActivityService;
import com.norvitia.staticmob.activities.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as it joins under Robolectric: MainActivity, the recording service it starts and
 * binds, GPS fixes and step events.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected Application app;
    protected ActivityController<MainActivity> mainController;
    protected MainActivity main;
    protected ServiceController<FitnessActivityService> serviceController;
    protected FitnessActivityService service;

    @Before
    public void resetDatabaseHelper() throws Exception {
        // The helper is a process-wide singleton; each test has a new application and database.
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
    }

    protected NorvitiaRunApplication norvitiaApp() {
        return (NorvitiaRunApplication) app;
    }

    protected DatabaseHelper db() {
        return DatabaseHelper.getInstance(app);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tick(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The live data of the service's last new-data broadcast.
     */
    protected FitnessActivityParcelable lastData;

    private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (FitnessActivityService.SERVICE_UPDATE_MODE_NEW_DATA.equals(
                    intent.getStringExtra(FitnessActivityService.SERVICE_UPDATE_MODE))) {
                lastData = intent.getParcelableExtra(FitnessActivityService.SERVICE_UPDATE_FITNESS_ACTIVITY_DATA);
            }
        }
    };

    protected MainActivity startMain() {
        LocalBroadcastManager.getInstance(app).registerReceiver(dataReceiver,
                new IntentFilter(FitnessActivityService.SERVICE_UPDATE_EVENT_NAME));
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        idle();
        return main;
    }

    protected void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    protected boolean visible(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The service that MainActivity starts, created as Android would and handed to bindService.
     */
    protected void prepareService() {
        serviceController = Robolectric.buildService(FitnessActivityService.class);
        service = serviceController.get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FitnessActivityService.class), service.onBind(null));
    }

    /**
     * The user grants the location permission that MainActivity asked for.
     */
    protected void grantLocationPermission() {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
    }

    /**
     * Runs the service that the last start request named: onCreate, then onStartCommand.
     */
    protected void runStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FitnessActivityService.class.getName(), started.getComponent().getClassName());
        serviceController.withIntent(started).create().startCommand(0, 1);
        idle();
    }

    /**
     * Start button, permission, service: a recording is running.
     */
    protected void startRecording() {
        prepareService();
        boolean granted = app.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        click(R.id.fragment_controls_start_button);
        if (!granted) {
            grantLocationPermission();
        }
        runStartedService();
    }

    protected static Location fix(double latitude, double longitude, double altitude, long timeMS) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setTime(timeMS);
        location.setAccuracy(5);
        // the location manager keeps GPS_MIN_TIME between deliveries by this clock
        location.setElapsedRealtimeNanos(timeMS * 1000000L);
        return location;
    }

    protected void sendFix(Location location) {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).simulateLocation(location);
        idle();
    }

    /**
     * The six fixes the service ignores after each start, two seconds apart, ending at timeMS.
     */
    /**
     * Records a walk north from (48, 11): the ignored fixes, then `points` fixes 2 s and about
     * 11 m apart, climbing 1 m each. Returns the time of the last fix.
     */
    protected long walk(int points, long startMS) {
        sendIgnoredFixes(48.0, 11.0, startMS);
        for (int i = 1; i <= points; i++) {
            Location location = fix(48.0 + i * 0.0001, 11.0, 500 + i, startMS + i * 2000L);
            location.setSpeed(5.5f);
            sendFix(location);
        }
        return startMS + points * 2000L;
    }

    /**
     * Unlock, then Stop; Android then destroys the stopped service. Returns the recorded track's id.
     */
    protected long stopRecording() {
        long tripID = db().tripID;
        click(R.id.fragment_controls_unlock_button);
        click(R.id.fragment_controls_stop_button);
        if (!norvitiaApp().isRecording) {
            serviceController.destroy();
        }
        return tripID;
    }

    /**
     * A whole recording from the Start button to Stop, saved. Returns the track's id.
     */
    protected long recordTrack(int points) {
        startRecording();
        walk(points, System.currentTimeMillis());
        tick(1);
        return stopRecording();
    }

    protected void sendIgnoredFixes(double latitude, double longitude, long timeMS) {
        for (int i = 6; i > 0; i--) {
            sendFix(fix(latitude, longitude, 0, timeMS - i * 2000L));
        }
    }

    protected static void addStepSensor(Application app) {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
    }

    protected void sendSteps(int stepsSinceBoot) {
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        SensorEvent event = SensorEventBuilder.newBuilder()
                .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER))
                .setValues(new float[]{stepsSinceBoot}).build();
        shadowOf(sensorManager).sendSensorEventToListeners(event);
        idle();
    }
}
