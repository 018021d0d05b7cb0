/*
 * Shows the live stats of a workout: elapsed time, a recording status line, a GPS fix icon and
 * three stat tiles the user can configure, all redrawn from broadcasts sent by
 * FitnessActivityService. onCreateView inflates the layout, adds the child ControlsFragment, wires
 * the GPS icons and the night mode switch, loads an ad that stays hidden, and builds the tiles.
 * The broadcast receiver is registered only between onResume and onPause. Each broadcast either
 * replaces the current stats, stops the recording or starts it, and then the tiles and the ad
 * visibility are refreshed. Long-pressing a tile opens LiveStatsSelectionDialogFragment, which
 * calls back onUpdateDataSet so the stored stat types are read again and the tiles redrawn.
 */
package com.norvitia.staticmob.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.norvitia.fitness.models.DatabaseHelper;
import com.norvitia.fitness.models.FitnessActivityParcelable;
import com.norvitia.fitness.models.FitnessActivityService;
import com.norvitia.fitness.providers.StepsProvider;
import com.norvitia.fitness.ui.ControlsFragment;
import com.norvitia.staticmob.NorvitiaRunApplication;
import com.norvitia.staticmob.R;
import com.norvitia.staticmob.activities.MainActivity;
import com.norvitia.staticmob.dialogs.LiveStatsSelectionDialogFragment;
import com.norvitia.staticmob.utils.SettingsUtils;
import com.norvitia.staticmob.utils.UnitConversions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Locale;

/**
 * this fragment shows fitness data during workout
 */
public class FitnessActivityFragment extends Fragment
        implements LiveStatsSelectionDialogFragment.OnUpdateDataSetListener{

    /**
     * Kept so that initStatGrids can look up the tile layouts after inflation.
     */
    private View rootView; //view of the entire fragment

    private TextView elapsedTextView;                   //textview showing time elapsed
    private TextView statusTextView;                    //textview showing activity status (recording/paused/autopaused)
    /**
     * Holds one inner list per tile, in the order of positions 1 to 3. Each inner list has the
     * value TextView at index 0 and the units TextView at index 1, and setLiveDataSets depends on
     * both orders.
     */
    private ArrayList<ArrayList> dataSetModules;        //array of arrays with textviews showing currently selected stats
    private ImageButton gpsOnImageButton;               //icon showing GPS is on
    private ImageButton gpsOffImageButton;              //icon showing GPS is off (no fix)

    /**
     * Set to true by onStartRecording and by every new-data broadcast, and to false by
     * onStopRecording. updateAdViewVisibility reads it to decide whether the ad is shown.
     */
    private Boolean isRecording = false;                //is Recording set?
    /**
     * Guards startAnimation so that repeated paused broadcasts don't restart the blink from the
     * beginning each time.
     */
    private boolean blinking = false;                   //blink time elapsed text when paused

    private String timeElapsed;                         //time elapsed

    /**
     * Replaced by every new-data broadcast and by a zeroed instance in resetLiveDataSets.
     * getDataValues reads every tile value from it.
     */
    private FitnessActivityParcelable fitnessActivityParcelable; //object storing current fitness stats

    /**
     * Holds three stat type codes, where index i is the type for tile i. updateDataTypes must fill
     * it before setLiveDataSets runs.
     */
    private int[] dataToShow;                           //array specifying which data sets are being shown
    private AdView mAdView;
    DatabaseHelper dbHelper;

    private Animation blinkAnim;

    public FitnessActivityFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment FitnessActivityFragment.
     */
    public static FitnessActivityFragment newInstance() {
        // Arguments are an empty Bundle. The framework needs the empty public constructor to
        // recreate the fragment.
        FitnessActivityFragment fragment = new FitnessActivityFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_fitness_activity, container, false);

        //set the control fragment, once: a recreated view gets back the one it had
        if(getChildFragmentManager().findFragmentById(R.id.fragment_fitness_activity_controls_holder) == null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ControlsFragment controlsFragment = new ControlsFragment();
            ft.add(R.id.fragment_fitness_activity_controls_holder, controlsFragment);
            ft.commit();
        }

        // Obtained from the singleton accessor, once per view creation.
        dbHelper = DatabaseHelper.getInstance(getActivity());

        elapsedTextView = (TextView) rootView.findViewById(R.id.fragment_fitness_activity_time_text);

        statusTextView = (TextView) rootView.findViewById(R.id.fragment_fitness_activity_status_text);

        gpsOnImageButton = (ImageButton)rootView.findViewById(R.id.fragment_fitness_activity_gps_on);
        // Both GPS icons open the system location settings, so either state lets the user change
        // GPS.
        gpsOnImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGPSLocationEnable();
            }
        });

        gpsOffImageButton = (ImageButton)rootView.findViewById(R.id.fragment_fitness_activity_gps_off);
        gpsOffImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGPSLocationEnable();
            }
        });


        Switch nightModeSwitch = (Switch) rootView.findViewById(R.id.fragment_fitness_activity_night_mode_switch);
        // The switch is on only for MODE_NIGHT_YES. Any other stored value shows it as off.
        if(((NorvitiaRunApplication)getActivity().getApplication()).globalPreferences.nightMode == AppCompatDelegate.MODE_NIGHT_YES)
        {
            nightModeSwitch.setChecked(true);
        }
        else
        {
            nightModeSwitch.setChecked(false);
        }
        // The listener is attached after setChecked, so setting the initial state does not call
        // setNightMode.
        nightModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((MainActivity)getActivity()).setNightMode(isChecked);
            }
        });

        // Runs after the text views and GPS icons are looked up, because it writes to all of them.
        // Both GPS icons stay hidden until the first broadcast reports whether there is a fix.
        resetValues();

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(getActivity());

        // Gets the ad view defined in the layout.
        mAdView = (AdView) rootView.findViewById(R.id.fragment_fitness_activity_ad_view);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad for the given ad ID and load ad.
        mAdView.loadAd(adRequest);

        //hide it at first
        mAdView.setVisibility(View.GONE);

        // Reads the stored tile types and draws zeroed stats, so the tiles show values before any
        // broadcast arrives.
        initStatGrids();

        // Fades alpha from 0 to 1 over 300 ms, reverses and repeats forever, so one on-off cycle
        // lasts about 600 ms. It runs until clearAnimation is called by stopBlink or resetValues.
        blinkAnim = new AlphaAnimation(0.0f, 1.0f);
        blinkAnim.setDuration(300);
        blinkAnim.setStartOffset(20);
        blinkAnim.setRepeatMode(Animation.REVERSE);
        blinkAnim.setRepeatCount(Animation.INFINITE);

        return rootView;
    }

    /**
     * Opens the system screen for location sources. This fragment does not learn the result.
     */
    private void showGPSLocationEnable() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    /**
     * Clears the animation and the blinking flag together, so that a later startBlinkOnPause is
     * not skipped by a stale flag.
     */
    private void resetValues()
    {
        elapsedTextView.clearAnimation();
        blinking = false;

        elapsedTextView.setText("00:00:00");
        statusTextView.setText("");


        gpsOffImageButton.setVisibility(View.INVISIBLE);
        gpsOnImageButton.setVisibility(View.INVISIBLE);
    }

    /**
     * call this when a new recording was started
     */
    public void onStartRecording(){
        // Placeholder text that the elapsed time from the first new-data broadcast replaces.
        elapsedTextView.setText(R.string.start);

        //check if GPS is available
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // When the GPS provider is off, a dialog offers to open location settings, and cancel only
        // closes it. The recording state is set either way.
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(!gps_enabled)
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.prompt_location_services_msg);
            builder.setPositiveButton(R.string.prompt_ok, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface di, int i){
                    showGPSLocationEnable();
                }
            });
            builder.setNegativeButton(R.string.prompt_cancel, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface di, int i){
                    //do nothing
                }
            });

            builder.create().show();
        }

        // The hint toast appears on each start until the user has long-pressed a tile, because
        // selectDataSetToShow stores the shown flag. It sits 600 px below the top edge.
        if(!SettingsUtils.getLiveStatsHintShown(getActivity()))
        {
            if(getActivity()!=null)
            {
                Toast toast = Toast.makeText(getActivity(),  R.string.live_stats_hint, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, 600);
                toast.show();
            }
        }

        isRecording = true;
    }

    /**
     * call this when recording stops
     */
    private void onStopRecording(){
        //update interface
        stopBlink();
        // Replaces the stats with a zeroed instance and redraws the tiles, so values from the
        // finished workout do not stay on screen.
        resetLiveDataSets();
        elapsedTextView.setText("00:00:00");
        statusTextView.setText("");
        isRecording = false;
    }

    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The ad view is destroyed together with the fragment's view, before the superclass tears
        // the view down.
        mAdView.destroy();
        super.onDestroyView();
    }

    public void onStart(){
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        // While the fragment is not resumed, updates are missed. The next new-data broadcast
        // carries the full stats again and restores the display.
        super.onResume();
        //set up a broadcast receiver to receive service updates
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gpsUpdateReceiver,
                new IntentFilter(FitnessActivityService.SERVICE_UPDATE_EVENT_NAME));
    }

    @Override
    public void onPause() {
        super.onPause();
        //unregister broadcast receiver when pausing activity
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gpsUpdateReceiver);
    }

    /**
     * The ad is visible only while a recording is active, and hidden otherwise.
     */
    private void updateAdViewVisibility() {
        if(isRecording)
        {
            mAdView.setVisibility(View.VISIBLE);
        }
        else
        {
            mAdView.setVisibility(View.GONE);
        }
    }

    //broadcast to receive updated GPS data
    private BroadcastReceiver gpsUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing mode extra makes getStringExtra return null, and calling matches on null
            // throws NullPointerException. That exception is only logged, and the whole update is
            // skipped, including the tile and ad refresh. matches treats the mode constant as a
            // regular expression that must match the entire string.
            try {

                //check what mode the broadcast is in
                if(intent.getStringExtra(FitnessActivityService.SERVICE_UPDATE_MODE).matches(FitnessActivityService.SERVICE_UPDATE_MODE_NEW_DATA))
                {
                    //get activity data
                    fitnessActivityParcelable =
                            intent.getParcelableExtra(FitnessActivityService.SERVICE_UPDATE_FITNESS_ACTIVITY_DATA);
                    // Marks the recording active on any data, so a fragment created in the middle
                    // of a workout shows the recording state without having seen the start
                    // broadcast.
                    isRecording = true;

                    //set text views
                    Boolean isPaused = fitnessActivityParcelable.isPaused;
                    timeElapsed = fitnessActivityParcelable.elapsedTime;
                    elapsedTextView.setText(timeElapsed);

                    //if GPS has fix then display GPS on
                    if(intent.getBooleanExtra(FitnessActivityService.SERVICE_UPDATE_GPS_FIXED, false)){
                        gpsOnImageButton.setVisibility(View.VISIBLE);
                        gpsOffImageButton.setVisibility(View.INVISIBLE);
                    } else {
                        gpsOnImageButton.setVisibility(View.INVISIBLE);
                        gpsOffImageButton.setVisibility(View.VISIBLE);
                    }

                    // Manual pause takes precedence over auto-pause. Both states blink the time,
                    // and only the recording state stops the blink.
                    boolean isAutoPaused = fitnessActivityParcelable.isAutoPaused;

                    //do different stuff if track is paused
                    if(isPaused)
                    {
                        startBlinkOnPause();
                        statusTextView.setText(R.string.paused_toolbar); //toolbar

                    }
                    else
                    {
                        if(isAutoPaused)
                        {
                            startBlinkOnPause();
                            statusTextView.setText(R.string.autopaused_toolbar); //toolbar
                        }
                        else
                        {
                            stopBlink();
                            statusTextView.setText(R.string.recording_toolbar); //toolbar
                        }
                    }
                }
                else if(intent.getStringExtra(FitnessActivityService.SERVICE_UPDATE_MODE).matches(FitnessActivityService.SERVICE_UPDATE_MODE_STOP_TRACK))
                {
                    // Stop clears the stats, the blink and the status text, and marks the
                    // recording inactive.
                    onStopRecording();
                }
                else if(intent.getStringExtra(FitnessActivityService.SERVICE_UPDATE_MODE).matches(FitnessActivityService.SERVICE_UPDATE_MODE_START_TRACK))
                {
                    // Start runs the same GPS check and hint as a direct call to onStartRecording.
                    onStartRecording();
                }
                // Runs after every mode, including a mode that matches none of the branches, so
                // the tiles always reflect the current stats.
                setLiveDataSets();
                updateAdViewVisibility();

            } catch (NullPointerException e) {
                Log.d("EXCEPTION", "null pointer exception");
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Starts the animation only on the change into the paused state. Later paused updates leave
     * the running blink alone.
     */
    private void startBlinkOnPause() {
        if(!blinking) {
            blinking = true;
            elapsedTextView.startAnimation(blinkAnim);
        }
    }

    /**
     * Stops only when a blink is running, so a normal recording update does not touch the
     * animation.
     */
    private void stopBlink() {
        if(blinking) {
            blinking = false;
            elapsedTextView.clearAnimation();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /* initialization of the data grids in each button */
    private void initStatGrids() {

        // Must run first, because resetLiveDataSets at the end of this method draws tiles from
        // dataToShow.
        updateDataTypes();

        dataSetModules = new ArrayList<>();

        //set dataset 1

        ArrayList<TextView> dataSet1Views = new ArrayList<>();
        // Each tile is an included layout with the same child ids, so the lookups are scoped to
        // the tile container to get that tile's own views.
        ConstraintLayout includeFragmentGridSet1 = (ConstraintLayout) rootView.findViewById(R.id.fragment_fitness_activity_data_set_1);
        dataSet1Views.add((TextView)includeFragmentGridSet1.findViewById(R.id.include_fragment_grid_set_value));
        dataSet1Views.add((TextView)includeFragmentGridSet1.findViewById(R.id.include_fragment_grid_set_units));
        dataSetModules.add(dataSet1Views);

        // A long-press opens the selection dialog for this tile's position. Returning true
        // consumes the event.
        includeFragmentGridSet1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectDataSetToShow(LiveStatsSelectionDialogFragment.LIVE_DATA_SET_POSITION_1);
                return true;
            }
        });

        //set dataset 2
        ArrayList<TextView> dataSet2Views = new ArrayList<>();
        ConstraintLayout includeFragmentGridSet2 = (ConstraintLayout) rootView.findViewById(R.id.fragment_fitness_activity_data_set_2);
        dataSet2Views.add((TextView)includeFragmentGridSet2.findViewById(R.id.include_fragment_grid_set_value));
        dataSet2Views.add((TextView)includeFragmentGridSet2.findViewById(R.id.include_fragment_grid_set_units));
        dataSetModules.add(dataSet2Views);

        includeFragmentGridSet2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectDataSetToShow(LiveStatsSelectionDialogFragment.LIVE_DATA_SET_POSITION_2);
                return true;
            }
        });

        //set dataset 3
        ArrayList<TextView> dataSet3Views = new ArrayList<>();
        ConstraintLayout includeFragmentGridSet3 = (ConstraintLayout) rootView.findViewById(R.id.fragment_fitness_activity_data_set_3);
        dataSet3Views.add((TextView)includeFragmentGridSet3.findViewById(R.id.include_fragment_grid_set_value));
        dataSet3Views.add((TextView)includeFragmentGridSet3.findViewById(R.id.include_fragment_grid_set_units));
        dataSetModules.add(dataSet3Views);

        includeFragmentGridSet3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectDataSetToShow(LiveStatsSelectionDialogFragment.LIVE_DATA_SET_POSITION_3);
                return true;
            }
        });

        resetLiveDataSets();
    }

    /**
     * Builds a new instance with every listed stat at zero, then redraws, so the tiles show zeros
     * in each selected unit.
     */
    private void resetLiveDataSets() {
        fitnessActivityParcelable = new FitnessActivityParcelable();
        fitnessActivityParcelable.currentSpeed = 0;
        fitnessActivityParcelable.totalDistance = 0;
        fitnessActivityParcelable.currentAltitude = 0;
        fitnessActivityParcelable.maxAltitude = 0;
        fitnessActivityParcelable.minAltitude = 0;
        fitnessActivityParcelable.averageSpeed = 0;
        fitnessActivityParcelable.maxSpeed = 0;
        fitnessActivityParcelable.totalCalories = 0;
        fitnessActivityParcelable.powerWatts = 0;
        fitnessActivityParcelable.stepCount = 0;

        setLiveDataSets();
    }

    @Override
    public void onUpdateDataSet(){
        updateDataTypes();
        setLiveDataSets();
    }

    /**
     * The loop bound of 3 matches the length of dataToShow and the size of dataSetModules.
     * getDataValues returns a label and a value, so the value goes to view 0 and the label to view
     * 1.
     */
    private void setLiveDataSets() {

        //set data appropriately
        for(int i = 0; i < 3; i++)
        {
            int dataType = dataToShow[i];
            String[] smallDisplayValues = getDataValues(dataType);
            ((TextView)dataSetModules.get(i).get(0)).setText(smallDisplayValues[1]);
            ((TextView)dataSetModules.get(i).get(1)).setText(smallDisplayValues[0]);
        }
    }

    /*let user select the specified dataset*/
    private void selectDataSetToShow(final String dataSetPosKey) {

        //since the user has been shown this, set value to true
        SettingsUtils.setLiveStatsHintShown(getActivity());

        // Create and show the dialog.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Any earlier dialog with the same tag is removed in the same transaction, so two
        // selection dialogs do not stack. Because of the back stack entry, pressing Back reverses
        // the transaction.
        Fragment prev = getFragmentManager().findFragmentByTag("select_data_set_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = LiveStatsSelectionDialogFragment.newInstance(dataSetPosKey);
        // Makes this fragment the target, the link through which the dialog can reach the
        // OnUpdateDataSetListener this class implements.
        newFragment.setTargetFragment(this, 0);
        newFragment.show(ft, "select_data_set_dialog");
    }

    //prepare dataToShow[]
    private void updateDataTypes() {
        //first position defaults to steps if a step sensor exists, otherwise to speed
        int speedDataType;
        // The default for position 1 depends on the device. Steps are the default only when a step
        // sensor is reported as present.
        if(StepsProvider.stepSensorAvailable(getContext())) {
            speedDataType = LiveStatsSelectionDialogFragment.LIVE_DATA_SET_STEP_COUNT;
        } else {
            speedDataType = LiveStatsSelectionDialogFragment.LIVE_DATA_SET_SPEED;
        }
        // Defaults apply only when no choice is stored for a position. Position 1 uses steps or
        // current speed, position 2 uses calories, and position 3 uses distance.
        dataToShow = new int[]{
                SettingsUtils.getDataSetTypeAtPos(getActivity(), LiveStatsSelectionDialogFragment.LIVE_DATA_SET_POSITION_1,
                        speedDataType),
                SettingsUtils.getDataSetTypeAtPos(getActivity(), LiveStatsSelectionDialogFragment.LIVE_DATA_SET_POSITION_2,
                        LiveStatsSelectionDialogFragment.LIVE_DATA_SET_CALORIES),
                SettingsUtils.getDataSetTypeAtPos(getActivity(), LiveStatsSelectionDialogFragment.LIVE_DATA_SET_POSITION_3,
                        LiveStatsSelectionDialogFragment.LIVE_DATA_SET_DISTANCE)
        };
    }

    /* get the data values to show the small display */
    private String[] getDataValues(int dataType) {
        // The units preference is read on every call, so a change of units shows up at the next
        // refresh.
        boolean unitsMetrics = ((NorvitiaRunApplication)getActivity().getApplication()).globalPreferences.unitsMetrics;
        Context c = getActivity().getApplicationContext();
        String[] smallDisplayValues = new String[2];

        // Each branch builds a label with the unit in parentheses and formats the number with
        // Locale.US, so the decimal separator is always a dot.
        if(dataType==LiveStatsSelectionDialogFragment.LIVE_DATA_SET_SPEED) //current speed
        {
            smallDisplayValues[0] = getResources().getString(R.string.speed) + "(" + UnitConversions.getSpeedUnits(c, unitsMetrics) + ")";
            // Speed is rounded to a whole number, so 12.6 in display units shows as "13".
            smallDisplayValues[1] = String.format(Locale.US,"%d", Math.round(UnitConversions.getSpeedValue(fitnessActivityParcelable.currentSpeed, unitsMetrics)));
        }
        else if(dataType==LiveStatsSelectionDialogFragment.LIVE_DATA_SET_DISTANCE) //distance
        {
            smallDisplayValues[0] = getResources().getString(R.string.distance) + "(" + UnitConversions.getDistanceUnits(c, unitsMetrics) + ")";
            float distanceValue = UnitConversions.getDistanceValue(fitnessActivityParcelable.totalDistance, unitsMetrics);
            // Distances above 9.9 get one decimal and smaller ones get two. For example, 12.345
            // shows as "12.3" and 3.456 shows as "3.46".
            if(distanceValue>9.9)
                smallDisplayValues[1] = String.format(Locale.US,"%.1f", distanceValue);
            else
                smallDisplayValues[1] = String.format(Locale.US,"%.2f", distanceValue);
        }
        else if(dataType==LiveStatsSelectionDialogFragment.LIVE_DATA_SET_CALORIES)
        {
            smallDisplayValues[0] = getResources().getString(R.string.calories) + "(" + getResources().getString(R.string.calorie_unit) + ")";
            // The int cast truncates instead of rounding, so 87.9 calories show as "87".
            smallDisplayValues[1] = String.format(Locale.US,"%d", (int)fitnessActivityParcelable.totalCalories);
        }
        else if(dataType==LiveStatsSelectionDialogFragment.LIVE_DATA_SET_ALTITUDE)
        {
            smallDisplayValues[0] = getResources().getString(R.string.altitude) + "(" + UnitConversions.getHeightUnits(c, unitsMetrics) + ")";
            // Altitude is truncated toward zero, so -3.7 shows as "-3", whereas speed uses
            // Math.round.
            smallDisplayValues[1] = String.format(Locale.US,"%d", (int)UnitConversions.getHeightValue(fitnessActivityParcelable.currentAltitude, unitsMetrics));
        }
        else if(dataType==LiveStatsSelectionDialogFragment.LIVE_DATA_SET_MAX_SPEED)
        {
            smallDisplayValues[0] = getResources().getString(R.string.maximum_speed) + "(" + UnitConversions.getSpeedUnits(c, unitsMetrics) + ")";
            smallDisplayValues[1] = String.format(Locale.US,"%d", Math.round(UnitConversions.getSpeedValue(fitnessActivityParcelable.maxSpeed, unitsMetrics)));
        }
        else if(dataType==LiveStatsSelectionDialogFragment.LIVE_DATA_SET_AVG_SPEED)
        {
            smallDisplayValues[0] = getResources().getString(R.string.average_speed) + "(" + UnitConversions.getSpeedUnits(c, unitsMetrics) + ")";
            smallDisplayValues[1] = String.format(Locale.US,"%d", Math.round(UnitConversions.getSpeedValue(fitnessActivityParcelable.averageSpeed, unitsMetrics)));
        }
        else if(dataType==LiveStatsSelectionDialogFragment.LIVE_DATA_SET_MAX_ALTITUDE)
        {
            smallDisplayValues[0] = getResources().getString(R.string.maximum_altitude) + "(" + UnitConversions.getHeightUnits(c, unitsMetrics) + ")";
            smallDisplayValues[1] = String.format(Locale.US,"%d", (int)UnitConversions.getHeightValue(fitnessActivityParcelable.maxAltitude, unitsMetrics));
        }
        else if(dataType==LiveStatsSelectionDialogFragment.LIVE_DATA_SET_MIN_ALTITUDE)
        {
            smallDisplayValues[0] = getResources().getString(R.string.minimum_altitude) + "(" + UnitConversions.getHeightUnits(c, unitsMetrics) + ")";
            smallDisplayValues[1] = String.format(Locale.US,"%d", (int)UnitConversions.getHeightValue(fitnessActivityParcelable.minAltitude, unitsMetrics));
        }
        else if(dataType==LiveStatsSelectionDialogFragment.LIVE_DATA_SET_POWER)
        {
            smallDisplayValues[0] = getResources().getString(R.string.power) + "(" + getResources().getString(R.string.power_units) + ")";
            smallDisplayValues[1] = String.format(Locale.US,"%d", (int)fitnessActivityParcelable.powerWatts);
        }
        else if(dataType==LiveStatsSelectionDialogFragment.LIVE_DATA_SET_STEP_COUNT)
        {
            // Steps are a plain count, so no unit is added to the label.
            smallDisplayValues[0] = getResources().getString(R.string.steps);
            smallDisplayValues[1] = String.format(Locale.US,"%d", fitnessActivityParcelable.stepCount);
        }
        else
        {
            // An unknown stored type falls back to current speed, so the tile still shows a value.
            smallDisplayValues[0] = getResources().getString(R.string.speed) + "(" + UnitConversions.getSpeedUnits(c, unitsMetrics) + ")";
            smallDisplayValues[1] = String.format(Locale.US,"%d", Math.round(UnitConversions.getSpeedValue(fitnessActivityParcelable.currentSpeed, unitsMetrics)));
        }

        return smallDisplayValues;
    }
}
