/*
 * Adds up recorded tracks over a chosen date range and shows the totals. The user picks a start
 * date in a DatePickerDialog and a range option in a spinner. Each callback stores its input in
 * calendarFromDate or pos and then calls dataSumResults. That method builds a millisecond window,
 * queries DatabaseHelper.getListOfTracks and passes the resulting list to calculateAndSetResults,
 * which sums distance, calories, elapsed seconds and wall-clock span and formats them through
 * UnitConversions. The calendars, pos and tracksArrayList are fields shared across these steps, so
 * each step reads the values left by the one before it.
 */
package com.norvitia.staticmob.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvitia.fitness.models.DatabaseHelper;
import com.norvitia.fitness.models.FitnessActivityData;
import com.norvitia.staticmob.NorvitiaRunApplication;
import com.norvitia.staticmob.R;
import com.norvitia.staticmob.utils.UnitConversions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class StatisticsFragment extends Fragment implements DatePickerDialog.OnDateSetListener,
        AdapterView.OnItemSelectedListener {

    private View rootView;
    private DatePickerDialog datePickerDialog;
    /**
     * calendarFromDate holds the picked start day; calendarToDate is reset to that day on every
     * recompute and then moved forward by the chosen range.
     */
    private Calendar calendarToDate, calendarFromDate;
    private TextView datePickerTextView;
    private SimpleDateFormat fmt;
    /**
     * End of the query window in epoch milliseconds, written by dataSumResults.
     */
    long toDateInMillis;
    private ArrayList<FitnessActivityData> tracksArrayList;
    private DatabaseHelper myDb;
    /**
     * Spinner position that picks the range; it stays 0 until a selection arrives.
     */
    private int pos;
    /**
     * Metric flag copied from the application's global preferences.
     */
    private boolean unitsMetrics;

    public StatisticsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_statistics, container, false);

        // Read once here, but calculateAndSetResults reads it again, so a units change is picked
        // up on the next recompute.
        unitsMetrics = ((NorvitiaRunApplication)
                getActivity().getApplication()).globalPreferences.unitsMetrics;

        calendarToDate = Calendar.getInstance();
        calendarFromDate = Calendar.getInstance();

        datePickerTextView = (TextView) rootView.findViewById(R.id.activity_statistics_date_picker_tv);
        // Day and month are not zero-padded in this pattern.
        fmt = new SimpleDateFormat("d.M.yyyy");
        datePickerTextView.setText(fmt.format(calendarFromDate.getTimeInMillis()) + "   ");  // leave extra space

        // The dialog opens on today's date, the same starting value as calendarFromDate.
        datePickerDialog = new DatePickerDialog(getActivity(), this,
                calendarFromDate.get(Calendar.YEAR), calendarFromDate.get(Calendar.MONTH), calendarFromDate.get(Calendar.DAY_OF_MONTH));

        // Set before initSpinner, whose listener calls dataSumResults and therefore needs the
        // helper.
        myDb = DatabaseHelper.getInstance(getActivity());

        initSpinner();
        initDatePicker();

        return rootView;
    }


    public void initSpinner() {
        Spinner spinner = (Spinner) rootView.findViewById(R.id.activity_statistics_spinner);
        spinner.setOnItemSelectedListener(this);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.activity_statistics_spinner_array,
                R.layout.spinner_item);
        spinner.setAdapter(adapter);
    }

    public void initDatePicker() {
        datePickerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                datePickerDialog.show();
            }
        });
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based like Calendar.MONTH, so it is passed through unchanged; set()
        // leaves the time-of-day fields, which dataSumResults zeroes later.
        calendarFromDate.set(year, monthOfYear, dayOfMonth);
        String date = fmt.format(calendarFromDate.getTimeInMillis());
        datePickerTextView.setText(date + "    ");  // leave extra space

        dataSumResults();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
        pos = position;
        dataSumResults();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void dataSumResults() {

        // The end calendar is moved to the same day as the start; set() changes only the date
        // fields, so it keeps whatever time of day it already held.
        calendarToDate.set(calendarFromDate.get(Calendar.YEAR),
                calendarFromDate.get(Calendar.MONTH),
                calendarFromDate.get(Calendar.DAY_OF_MONTH));

        // Must run before fromDateInMillis is read; it changes only calendarFromDate, whose date
        // was already copied above.
        calendarSetMorningTime();

        long fromDateInMillis = calendarFromDate.getTimeInMillis();

        // Window by position: 0 ends on the start day itself; 1 adds 6 days, so picking the 10th
        // gives the 10th through the 16th, seven days; 2 adds one calendar month; 3 adds one year;
        // 4 ignores the picked day and spans from epoch 0 to now. Any other position leaves
        // toDateInMillis at its previous value.
        switch (pos) {
            case 0:
                toDateInMillis = this.calendarToDate.getTimeInMillis();
                break;
            case 1:
                calendarToDate.add(Calendar.DAY_OF_MONTH, 6);
                toDateInMillis = this.calendarToDate.getTimeInMillis();
                break;
            case 2:
                calendarToDate.add(Calendar.MONTH, 1);
                toDateInMillis = this.calendarToDate.getTimeInMillis();
                break;
            case 3:
                calendarToDate.add(Calendar.YEAR, 1);
                toDateInMillis = this.calendarToDate.getTimeInMillis();
                break;
            case 4:

                fromDateInMillis = 0;
                toDateInMillis = Calendar.getInstance().getTimeInMillis();
                break;
        }

        // Runs after toDateInMillis has been read, so it changes only the time of day that
        // calendarToDate carries into the next call's set().
        calendarSetNightTime();

        // The list is replaced on each recompute; calculateAndSetResults reads only this field.
        tracksArrayList = myDb.getListOfTracks(fromDateInMillis, toDateInMillis);
        calculateAndSetResults();
    }

    public void calculateAndSetResults() {

        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

        TextView tvDistanceSum;
        TextView tvCalorieSum;
        TextView tvElapsedTimeSum;
        TextView tvDistanceSumUnits;
        TextView tvNumberOfTracks;
        TextView tvTotalTime;

        float distanceSum = 0;
        double calorieSum = 0;
        int elapsedTimeSum = 0;
        long totalTimeMillis = 0;
        int numberOfTracks = 0;

        tvNumberOfTracks = (TextView) rootView.findViewById(R.id.activity_statistics_number_of_tracks);

        NorvitiaRunApplication app = (NorvitiaRunApplication) getActivity().getApplication();
        // Reread here so a units change made since the view was created applies to this result.
        unitsMetrics = app.globalPreferences.unitsMetrics;

        tvDistanceSum = (TextView) rootView.findViewById(R.id.activity_statistics_distance_sum);
        tvElapsedTimeSum = (TextView) rootView.findViewById(R.id.activity_statistics_elapsed_sum);
        tvCalorieSum = (TextView) rootView.findViewById(R.id.activity_statistics_calorie_sum);
        tvDistanceSumUnits = (TextView) rootView.findViewById(R.id.activity_statistics_distance_sum_units_tv);
        tvTotalTime = (TextView) rootView.findViewById(R.id.activity_statistics_total_time);

        if (app.isRecording) { // while recording, the track being recorded is left out of the sums
            for (int i = 0; i < tracksArrayList.size(); i++) {
                FitnessActivityData tracksData = tracksArrayList.get(i);
                // A track whose id equals the helper's tripID is skipped in every sum and is not
                // counted.
                if (tracksData.trackId == myDb.tripID) {
                    continue;
                }
                numberOfTracks++;

                distanceSum = distanceSum + tracksData.totalDistance;
                calorieSum = calorieSum + tracksData.totalCalories;
                elapsedTimeSum = elapsedTimeSum + tracksData.elapsedSeconds;
                // Wall-clock span of each track, finish minus start in milliseconds, summed
                // separately from elapsedSeconds.
                totalTimeMillis = totalTimeMillis + (tracksData.finishTimestamp - tracksData.startTimestamp);
            }
        } else {
            for (int i = 0; i < tracksArrayList.size(); i++) {
                FitnessActivityData tracksData = tracksArrayList.get(i);

                distanceSum = distanceSum + tracksData.totalDistance;
                calorieSum = calorieSum + tracksData.totalCalories;
                elapsedTimeSum = elapsedTimeSum + tracksData.elapsedSeconds;
                totalTimeMillis = totalTimeMillis + (tracksData.finishTimestamp - tracksData.startTimestamp);
            }
        }

        // getDistanceParts returns the formatted number in slot 0 and the unit label in slot 1.
        String[] parts = UnitConversions.getDistanceParts(getActivity(), distanceSum, unitsMetrics);
        String unitsString = parts[1];
        String distance = parts[0];

        // The cast truncates rather than rounds, so 812.9 calories shows as "812".
        String calories = String.format(Locale.US, "%d", (int) calorieSum);  // has no decimal places
        String numberOfTracksStr = null;

        if (app.isRecording) { // while recording, the track being recorded is not counted
            numberOfTracksStr = String.valueOf(numberOfTracks);
        } else {
            // When no track was skipped, the list size equals what the loop would have counted.
            numberOfTracks = tracksArrayList.size();
            numberOfTracksStr = String.valueOf(numberOfTracks);
        }

        String elapsedTimeStr = UnitConversions.convertSecondsToHMmSs(elapsedTimeSum);
        // Integer division drops the remainder, so 90,500 ms becomes 90 seconds.
        totalTimeMillis = totalTimeMillis / 1000;
        String totalTimeStr = UnitConversions.convertSecondsToHMmSs(totalTimeMillis);

        tvDistanceSum.setText(distance);
        tvCalorieSum.setText(calories);
        tvElapsedTimeSum.setText(elapsedTimeStr);
        tvDistanceSumUnits.setText(unitsString);
        tvNumberOfTracks.setText(numberOfTracksStr);
        tvTotalTime.setText(totalTimeStr);
    }

    // Start of the day for the "from" date, end of the day for the "to" date.

    public void calendarSetMorningTime() {

        // Zeroing every field down to milliseconds puts the window start at the first instant of
        // the picked day.
        calendarFromDate.set(Calendar.HOUR_OF_DAY, 0);
        calendarFromDate.set(Calendar.MINUTE, 0);
        calendarFromDate.set(Calendar.SECOND, 0);
        calendarFromDate.set(Calendar.MILLISECOND, 0);
    }

    public void calendarSetNightTime() {

        // Setting 999 ms makes the end of the window cover the whole final second of the day.
        calendarToDate.set(Calendar.HOUR_OF_DAY, 23);
        calendarToDate.set(Calendar.MINUTE, 59);
        calendarToDate.set(Calendar.SECOND, 59);
        calendarToDate.set(Calendar.MILLISECOND, 999);
    }
}
