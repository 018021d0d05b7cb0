/*
 * Hosts the bottom-navigation screens in one container and runs the recording service's lifecycle.
 * Start checks the location permission, then starts the service in the foreground and binds to it.
 * Pause, resume and stop act on the bound service. Save and discard both stop the recording, let
 * the service store or drop the track, then unbind and stop it. On a fresh launch with no
 * recording running, a pending recovery flag in preferences brings up RecoverTrackDialog. Continue
 * goes through the normal start path, and discard deletes the pending track and clears the flag.
 */
package com.norvitia.staticmob.activities;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuItem;

import com.norvitia.fitness.models.DatabaseHelper;
import com.norvitia.fitness.models.FitnessActivityService;
import com.norvitia.staticmob.NorvitiaRunApplication;
import com.norvitia.staticmob.R;
import com.norvitia.staticmob.dialogs.AppExitConfirmationDialog;
import com.norvitia.staticmob.dialogs.NothingToSaveDialog;
import com.norvitia.staticmob.dialogs.RecoverTrackDialog;
import com.norvitia.staticmob.fragments.FitnessActivityFragment;
import com.norvitia.staticmob.fragments.HistoryFragment;
import com.norvitia.staticmob.fragments.SettingsFragment;
import com.norvitia.staticmob.fragments.StatisticsFragment;
import com.norvitia.staticmob.utils.SettingsUtils;

/**
 * Hosts the record, history, statistics and settings screens and drives the recording service
 * from the controls and the recording dialogs.
 */
public class MainActivity extends AppCompatActivity implements
        NothingToSaveDialog.OnNothingToSaveDialogListener,
        RecoverTrackDialog.RecoverDialogListener,
        AppExitConfirmationDialog.OnExitDialogListener {

    public static final String VISIBLE_FRAGMENT_TAG = "visible_fragment";
    /**
     * Request code that tells onRequestPermissionsResult the grant came from the start control.
     */
    private static final int PERMISSIONS_REQUEST_LOCATION_ON_START = 100;
    /**
     * A track with fewer stored points than this offers NothingToSaveDialog on stop.
     */
    private static final int MIN_POINTS_TO_SAVE = 2;

    private NorvitiaRunApplication app;
    private FitnessActivityService fitnessActivityService;
    /**
     * True only while bindService has succeeded and unbindService has not yet run, so the service
     * is never unbound twice.
     */
    private boolean serviceBound = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service is local, so the binder can be cast directly; until this runs,
            // fitnessActivityService is null.
            fitnessActivityService = ((FitnessActivityService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            fitnessActivityService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        app = (NorvitiaRunApplication) getApplication();

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.activity_main_navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_history:
                        showFragment(new HistoryFragment());
                        break;
                    case R.id.navigation_statistics:
                        showFragment(new StatisticsFragment());
                        break;
                    case R.id.navigation_settings:
                        showFragment(new SettingsFragment());
                        break;
                    default:
                        showFragment(FitnessActivityFragment.newInstance());
                }
                return true;
            }
        });

        if (savedInstanceState == null) {
            showFragment(FitnessActivityFragment.newInstance());
        }

        // After a recreation during a recording, only the binding is rebuilt, because the service
        // is already running.
        if (app.isRecording) {
            bindRecordingService();
        } else if (savedInstanceState == null && SettingsUtils.getPrefsRecoverRecording(this)) {
            new RecoverTrackDialog().show(getSupportFragmentManager(), "recover_track_dialog");
        }
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_main_fragment_container, fragment, VISIBLE_FRAGMENT_TAG)
                .commit();
    }

    @Override
    protected void onDestroy() {
        // Unbinding does not end a started service, so a recording carries on after the activity
        // is gone.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (app.isRecording) {
            new AppExitConfirmationDialog().show(getSupportFragmentManager(), "app_exit_confirmation_dialog");
        } else {
            super.onBackPressed();
        }
    }

    public void onControlStart() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // When permission is missing, starting is deferred to onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_LOCATION_ON_START);
        } else {
            startRecordingService();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or cancelled request starts nothing.
        if (requestCode == PERMISSIONS_REQUEST_LOCATION_ON_START && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecordingService();
        }
    }

    /**
     * The service launches a new track, or recovers the one named in preferences, in
     * onStartCommand.
     */
    private void startRecordingService() {
        // Starting before binding keeps the service alive after the binding ends; binding alone
        // would tie its life to this activity.
        ContextCompat.startForegroundService(this, new Intent(this, FitnessActivityService.class));
        bindRecordingService();
    }

    private void bindRecordingService() {
        serviceBound = bindService(new Intent(this, FitnessActivityService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    private void stopRecordingService() {
        // The binding is dropped before stopService, since a bound service stays alive while any
        // client remains bound.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        fitnessActivityService = null;
        stopService(new Intent(this, FitnessActivityService.class));
    }

    public void onControlStop() {
        // Needs a connected service. With fewer than 2 points, for example 1, the user is asked
        // whether to discard or save anyway.
        if (fitnessActivityService.fitnessActivity.allLatLngs.size() < MIN_POINTS_TO_SAVE) {
            new NothingToSaveDialog().show(getSupportFragmentManager(), "nothing_to_save_dialog");
        } else {
            showResults(saveRecording());
        }
    }

    public void onControlPause() {
        fitnessActivityService.pauseRecording();
    }

    public void onControlResume() {
        fitnessActivityService.unPauseRecording();
    }

    /**
     * Returns the id of the saved track.
     */
    private long saveRecording() {
        // Taken before the service's stop and save steps, so the returned id is the one the helper
        // held when saving began.
        long tripID = DatabaseHelper.getInstance(this).tripID;
        fitnessActivityService.stopRecording();
        fitnessActivityService.saveTrackToDatabase();
        // Runs only after the service has written the track, so the data is saved before the
        // service goes away.
        stopRecordingService();
        return tripID;
    }

    private void discardRecording() {
        fitnessActivityService.stopRecording();
        fitnessActivityService.discardTrack();
        stopRecordingService();
    }

    private void showResults(long tripID) {
        Intent intent = new Intent(this, ActivityResultsActivity.class);
        intent.putExtra("tripID", tripID);
        startActivity(intent);
    }

    /**
     * Stores the choice, refreshes the app-wide cached copy, makes it the default and recreates
     * this activity so it is drawn in the new mode.
     */
    public void setNightMode(boolean nightMode) {
        int mode = nightMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO;
        SettingsUtils.setNightModePrefs(this, mode);
        app.updateGlobalPreferences();
        AppCompatDelegate.setDefaultNightMode(mode);
        recreate();
    }

    @Override
    public void onDiscardTrackDialogClick(DialogFragment dialog) {
        discardRecording();
    }

    @Override
    public void onSaveTrackAnywayDialogClick(DialogFragment dialog) {
        showResults(saveRecording());
    }

    @Override
    public void onRecoverDialogContinueClick(DialogFragment dialog) {
        // Recovery uses the same permission and start path as a new recording; the service's start
        // decides whether to recover.
        onControlStart();
    }

    @Override
    public void onRecoverDialogDiscardClick(DialogFragment dialog) {
        // Deletes the pending track's row and points, then clears both recovery preferences so the
        // dialog does not appear on the next launch.
        DatabaseHelper.getInstance(this).clearUnfinishedTrackFromDatabase(SettingsUtils.getPrefsRecoverTrackID(this));
        SettingsUtils.setPrefsRecoverRecording(this, false);
        SettingsUtils.setPrefsRecoverTrackID(this, -1);
    }

    @Override
    public void onExitDiscardDialogClick(DialogFragment dialog) {
        discardRecording();
        finish();
    }

    @Override
    public void onExitSaveDialogClick(DialogFragment dialog) {
        // The result is ignored here: the app closes instead of showing the results.
        saveRecording();
        finish();
    }
}
