/*
 * Shows the summary of one recorded track and lets the user attach a note and export the track.
 * onCreateView inflates rootView, reads the track ID from the host activity's intent and the unit
 * setting from shared preferences, and sets up the bottom sheet. It then fills the time, calorie,
 * step, distance, speed and altitude views from the track stored in DatabaseHelper and wires the
 * export button. The fill methods look views up in rootView, so they need it inflated first.
 * Export passes a storage permission check before ExportUtils writes GPX and KML files, and notes
 * are saved from a dialog into the database.
 */
package com.norvitia.staticmob.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitia.fitness.models.DatabaseHelper;
import com.norvitia.staticmob.R;
import com.norvitia.staticmob.utils.ExportUtils;
import com.norvitia.staticmob.utils.SettingsUtils;
import com.norvitia.staticmob.utils.UnitConversions;

import java.text.SimpleDateFormat;

public class FragmentActivityResultsOverview extends Fragment {
    /**
     * Request code checked in onActivityResult; a matching OK result reloads the unit setting.
     */
    public final static int SETTINGS_RESULT = 3;
    public final static String tripIDExtra = "tripID";
    /**
     * Request code that ties a storage permission answer in onRequestPermissionsResult to a
     * pending export.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_ON_EXPORT = 300;
    /**
     * Unit setting, compared against SETTINGS_METERS to choose metric or imperial display;
     * replaced from preferences in onCreateView.
     */
    private String units = SettingsUtils.SETTINGS_METERS;
    /**
     * Text last saved from the note dialog, written to the database by insertNoteToDatabase.
     */
    private String note;

    private long trackID;

    /**
     * Assigned in setNonConvertingTexts and updated by the dialog's Save button, so the dialog
     * relies on that fill having run.
     */
    private TextView displayNoteTv;
    private View rootView;
    private DatabaseHelper myDataBase;
    private BottomSheetBehavior mBottomSheetBehavior;


    public FragmentActivityResultsOverview() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_activity_results_overview, container, false);

        myDataBase = DatabaseHelper.getInstance(getActivity());

        setHasOptionsMenu(true);
        
        // Falls back to 0 when the intent carries no track ID; every database read below uses this
        // value.
        trackID = getActivity().getIntent().getLongExtra(tripIDExtra, 0);

        SharedPreferences sharedPref = getActivity().getSharedPreferences(SettingsUtils.SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        units = sharedPref.getString(SettingsUtils.SETTINGS_UNITS, SettingsUtils.SETTINGS_METERS);

        // The sheet behaviour is created before the export button is wired, since the button's
        // click handler collapses it.
        initBottomSheet();

        getTrackResultsFromDb();
        onClickExportGpxAndKml();

        return rootView;
    }

    /**
     * Only attaches the click handler; each click starts an export or a permission request and
     * collapses the sheet straight away, without waiting for either to finish.
     */
    public void onClickExportGpxAndKml() {
        Button btn = (Button) rootView.findViewById(R.id.fragment_trip_export_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermissionOnExport();
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
    }

    /**
     * From Android 6.0 (API 23) storage access is granted at run time: without it the user is
     * asked and the export resumes in onRequestPermissionsResult; on older versions the permission
     * comes with installation, so the export runs at once.
     */
    public void checkPermissionOnExport() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_ON_EXPORT);
            } else {
                implementExport();
            }
        } else {
            implementExport();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_ON_EXPORT: {
                // An empty result array, which Android delivers when the request is cancelled, is
                // treated like a denial and only shows a toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    implementExport();

                } else {
                    Toast.makeText(getContext(), R.string.permission_to_export_track, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Writes both file formats for the current track, then shows the confirmation toast once both
     * calls have returned.
     */
    private void implementExport() {
        ExportUtils.exportTrackToGPX(getActivity(), this.trackID);
        ExportUtils.exportTrackToKML(getActivity(), this.trackID);
        Toast.makeText(getActivity(), R.string.export_gpx, Toast.LENGTH_LONG).show();
    }

    /**
     * Reads the timestamps, ride time, calories and note from the stored track, then fills the
     * time views, the plain text views and finally the unit-dependent views.
     */
    public void getTrackResultsFromDb() {
        float totalCalories = (float) myDataBase.getTrack(trackID).totalCalories;
        String retrievedNote = myDataBase.getTrack(trackID).retrievedNote;

        long start = myDataBase.getTrack(trackID).startTimestamp;
        long stop = myDataBase.getTrack(trackID).finishTimestamp;
        long rideTime = myDataBase.getTrack(trackID).elapsedSeconds;

        calculateTotalTime(stop, start, rideTime);
        setNonConvertingTexts(start, rideTime, stop, totalCalories, retrievedNote);
        unitConversionsAndSetTexts();
    }

    public void calculateTotalTime(long stop, long start, long rideTime) {
        TextView totalTimeTv = (TextView) rootView.findViewById(R.id.fragment_track_results_overview_total_time);
        // The timestamps are epoch milliseconds, the same values the SimpleDateFormat calls
        // format; for start 1,000,000 and stop 1,600,000 this gives 600 seconds.
        long totalTime = (stop - start) / 1000;
        totalTimeTv.setText(UnitConversions.convertSecondsToHMmSs(totalTime));
        calculatePausedTime(totalTime, rideTime);
    }

    public void calculatePausedTime(long totalTime, long rideTime) {
        TextView pausedTimeTv = (TextView) rootView.findViewById(R.id.fragment_track_results_overview_paused_time);
        // Paused time is wall time minus ride time: with 600 seconds in total and 480 seconds
        // riding, 120 seconds are shown.
        pausedTimeTv.setText(UnitConversions.convertSecondsToHMmSs(totalTime - rideTime));
    }

    public void setNonConvertingTexts(long start, long rideTime, long stop, float totalCalories, String retrievedNote) {
        // HH gives a 24-hour clock in the device's default time zone; format(long) boxes the value
        // to a Long read as epoch milliseconds.
        SimpleDateFormat simpleDate = new SimpleDateFormat("HH:mm:ss");

        TextView rideTimeTv = (TextView) rootView.findViewById(R.id.fragment_track_results_overview_ride_time);
        TextView finishTimeTv = (TextView) rootView.findViewById(R.id.fragment_track_results_overview_arrival_time);
        TextView startTimeTv = (TextView) rootView.findViewById(R.id.fragment_track_results_overview_track_start_time);
        TextView totalCaloriesTv = (TextView) rootView.findViewById(R.id.fragment_track_results_overview_calorie);

        Button customNoteBtnTv = (Button) rootView.findViewById(R.id.fragment_track_results_overview_notes_button_your_text);
        TextView stepCountTv = (TextView) rootView.findViewById(R.id.fragment_track_results_overview_step_count);
        displayNoteTv = (TextView) rootView.findViewById(R.id.fragment_track_results_overview_note_text);

        rideTimeTv.setText(UnitConversions.convertSecondsToHMmSs(rideTime));
        finishTimeTv.setText(simpleDate.format(stop));
        startTimeTv.setText(simpleDate.format(start));
        // One decimal place in the default locale, so 312.46 becomes 312.5 and the decimal
        // separator follows the device language.
        totalCaloriesTv.setText(String.format("%.1f",totalCalories));

        customNoteBtnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNoteDialog();
            }
        });
        //displays note on screen
        if (retrievedNote != null) {
            displayNoteTv.setText(retrievedNote);
            customNoteBtnTv.setText(R.string.edit_text);
        }

        stepCountTv.setText(String.format("%d", myDataBase.getTrack(trackID).stepCount));
    }

    /**
     * Reads distance, speeds and altitudes from the track and shows each as a number, with its
     * unit in the title. Every get*Parts call returns an array whose first entry is the number
     * text and whose second is the unit label, which is why index 0 goes into the value views and
     * index 1 into the title views.
     */
    public void unitConversionsAndSetTexts() {
        float totalDistance = myDataBase.getTrack(trackID).totalDistance;
        float avgSpeed = (float) myDataBase.getTrack(trackID).avgSpeed;
        float maxSpeed = (float) myDataBase.getTrack(trackID).maxSpeed;
        float maxAltitude = (float) myDataBase.getTrack(trackID).maxAltitude;
        float minAltitude =(float) myDataBase.getTrack(trackID).minAltitude;
        float finalAltitude = (float) myDataBase.getTrack(trackID).finalAltitude;
        float initialAltitude = (float) myDataBase.getTrack(trackID).initialAltitude;

        //Main titles
        TextView distanceUnitTv = (TextView) rootView.findViewById(R.id.fragment_track_results_overview_distance_text);
        TextView calorieTitleTv = (TextView) rootView.findViewById(R.id.fragment_track_results_overview_calorie_text);
        TextView maxSpeedUnitTv = (TextView) rootView.findViewById(R.id.fragment_track_results_overview_max_speed_unit);
        TextView avgSpeedUnitTv = (TextView) rootView.findViewById(R.id.fragment_track_results_overview_avg_speed_unit);
        TextView maxAltitudeUnitTv = (TextView) rootView.findViewById(R.id.fragment_track_results_overview_max_altitude_unit);
        TextView minAltitudeUnitTv = (TextView) rootView.findViewById(R.id.fragment_track_results_overview_min_altitude_unit);
        TextView finalAltitudeUnitTv = (TextView) rootView.findViewById(R.id.fragment_track_results_overview_final_altitude_unit);
        TextView initialAltitudeUnitTv = (TextView) rootView.findViewById(R.id.fragment_track_results_overview_initial_altitude_unit);

        //Sub titles (Numbers)
        TextView distanceTv = (TextView) rootView.findViewById(R.id.fragment_track_results_overview_distance_value);
        TextView maxAltitudeTv = (TextView) rootView.findViewById(R.id.fragment_track_results_overview_max_altitude_value);
        TextView minAltitudeTv = (TextView) rootView.findViewById(R.id.fragment_track_results_overview_min_altitude_value);
        TextView finalAltitudeTv = (TextView) rootView.findViewById(R.id.fragment_track_results_overview_final_altitude_value);
        TextView initialAltitudeTv = (TextView) rootView.findViewById(R.id.fragment_track_results_overview_initial_altitude_value);
        TextView maxSpeedTv = (TextView) rootView.findViewById(R.id.fragment_track_results_overview_max_speed_value);
        TextView avgSpeedTv = (TextView) rootView.findViewById(R.id.fragment_track_results_overview_avg_speed);

        //conversions
        boolean isMetric = units.matches(SettingsUtils.SETTINGS_METERS);

        String[] distanceValues = UnitConversions.getDistanceParts(getActivity(), totalDistance, isMetric);
        distanceTv.setText(distanceValues[0]);

        String[] avgSpeedValues = UnitConversions.getSpeedParts(getActivity(), avgSpeed, isMetric);
        avgSpeedTv.setText(avgSpeedValues[0]);
        String[] maxSpeedValues = UnitConversions.getSpeedParts(getActivity(), maxSpeed, isMetric);
        maxSpeedTv.setText(maxSpeedValues[0]);

        String[] maxAltitudeValues = UnitConversions.getHeightParts(getActivity(), maxAltitude, isMetric);
        maxAltitudeTv.setText(maxAltitudeValues[0]);
        String[] minAltitudeValues = UnitConversions.getHeightParts(getActivity(), minAltitude, isMetric);
        minAltitudeTv.setText(minAltitudeValues[0]);
        String[] finalAltitudeValues = UnitConversions.getHeightParts(getActivity(), finalAltitude, isMetric);
        finalAltitudeTv.setText(finalAltitudeValues[0]);
        String[] initialAltitudeValues = UnitConversions.getHeightParts(getActivity(), initialAltitude, isMetric);
        initialAltitudeTv.setText(initialAltitudeValues[0]);

        //set main titles with units
        distanceUnitTv.setText(getResources().getString(R.string.distance) + " (" +  distanceValues[1] + ")");
        calorieTitleTv.setText(getResources().getString(R.string.calories) + " (" +  getResources().getString(R.string.calorie_unit) + ")");
        maxSpeedUnitTv.setText(getResources().getString(R.string.maximum_speed) + " (" + maxSpeedValues[1] + ")");
        avgSpeedUnitTv.setText(getResources().getString(R.string.average_speed) + " (" +  avgSpeedValues[1] + ")");

        maxAltitudeUnitTv.setText(getResources().getString(R.string.maximum_altitude)  + " (" + maxAltitudeValues[1] + ")");
        minAltitudeUnitTv.setText(getResources().getString(R.string.minimum_altitude) + " (" +  minAltitudeValues[1] + ")");
        finalAltitudeUnitTv.setText(getResources().getString(R.string.final_alt)  + " (" +  finalAltitudeValues[1] + ")");
        initialAltitudeUnitTv.setText(getResources().getString(R.string.initial_altitude) + " (" +  initialAltitudeValues[1] + ")");

    }

    /**
     * Stores the current value of note against this track; showNoteDialog sets note just before
     * calling it.
     */
    public void insertNoteToDatabase() {
        myDataBase.insertNote(note, trackID);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails with a RuntimeException unless the host activity implements
        // OnFragmentInteractionListener.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case (SETTINGS_RESULT):
                // Only units is refreshed here; the shown values change the next time
                // unitConversionsAndSetTexts runs.
                if(resultCode == Activity.RESULT_OK){
                    //reload parameters if user chooses new units
                    units = SettingsUtils.getUnitsSetting(getActivity());
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Save copies the edit text into note, stores it and shows it on screen, so an empty text is
     * stored as an empty string; Cancel only closes the dialog, which AlertDialog buttons do on
     * their own.
     */
    public void showNoteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated without a parent because the dialog supplies its own container once setView is
        // called.
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog, null);

        builder.setView(dialogView);
        final EditText editNoteText = (EditText) dialogView.findViewById(R.id.customNoteDialogEditNoteText);


        builder.setTitle(R.string.Add_your_text);
        builder.setPositiveButton(R.string.Save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                note = editNoteText.getText().toString();
                insertNoteToDatabase();
                displayNoteTv.setText(note);
            }
        });

        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create().show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.share_menu_layout, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the share item is handled here; every item, handled or not, is also passed to the
        // superclass.
        int id = item.getItemId();

        if (id == R.id.share_gpx_kml) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            if(mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Binds the behaviour to the sheet view in rootView and starts it collapsed; the registered
     * callback's handlers are empty.
     */
    private void initBottomSheet(){
        mBottomSheetBehavior = BottomSheetBehavior.from(rootView.findViewById(R.id.design_bottom_sheet));
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        mBottomSheetBehavior.setBottomSheetCallback(bottomSheetCallBack);
    }

    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallBack = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }
    };
}
