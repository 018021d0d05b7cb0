/*
 * Lists the saved tracks and lets the user open or delete them. showTracks reads every track
 * started up to now. It skips unfinished rows and fills two parallel lists: tracks holds the data
 * and rows holds the strings the adapter shows. A list position therefore indexes both lists, and
 * the click handlers turn it into a track id. A long press stores that id in selectedTrackID.
 * deleteActivity, reached through the deletion dialog, then removes the track and rebuilds the
 * list.
 */
package com.norvitia.staticmob.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.norvitia.fitness.models.DatabaseHelper;
import com.norvitia.fitness.models.FitnessActivityData;
import com.norvitia.staticmob.NorvitiaRunApplication;
import com.norvitia.staticmob.R;
import com.norvitia.staticmob.activities.ActivityResultsActivity;
import com.norvitia.staticmob.dialogs.HistoryFragmentActivityDeletionDialog;
import com.norvitia.staticmob.utils.UnitConversions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the saved tracks, newest first. A tap opens a track's results, a long press offers to
 * delete it.
 */
public class HistoryFragment extends Fragment {

    private View rootView;
    private DatabaseHelper myDb;
    private ArrayList<FitnessActivityData> tracks;
    /**
     * Set by the last long press and read by deleteActivity.
     */
    private long selectedTrackID;

    public HistoryFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_history, container, false);
        myDb = DatabaseHelper.getInstance(getActivity());

        ListView listView = (ListView) rootView.findViewById(R.id.fragment_history_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ActivityResultsActivity.class);
                // Positions match indexes in tracks because each visible row was added together
                // with its track.
                intent.putExtra("tripID", tracks.get(position).trackId);
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectedTrackID = tracks.get(position).trackId;
                new HistoryFragmentActivityDeletionDialog().show(getActivity().getSupportFragmentManager(),
                        "history_delete_dialog");
                return true;
            }
        });

        showTracks();
        return rootView;
    }

    private void showTracks() {
        // Read on each rebuild, so a changed unit setting shows after the next refresh.
        boolean unitsMetrics = ((NorvitiaRunApplication) getActivity().getApplication()).globalPreferences.unitsMetrics;
        // Uses the default locale and time zone; a track started at 9:05 on 3 March 2024 shows as
        // "3.3.2024 09:05".
        SimpleDateFormat dateFormat = new SimpleDateFormat("d.M.yyyy HH:mm");

        tracks = new ArrayList<FitnessActivityData>();
        ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        // The window runs from 0 to now, which covers every track except any with a start time in
        // the future.
        for (FitnessActivityData track : myDb.getListOfTracks(0, Calendar.getInstance().getTimeInMillis())) {
            // A track without a finish time is still being recorded or waits for recovery.
            if (track.finishTimestamp == 0)
                continue;
            // The two parts are shown joined by one space.
            String[] distanceParts = UnitConversions.getDistanceParts(getActivity(), track.totalDistance, unitsMetrics);
            Map<String, String> row = new HashMap<String, String>();
            row.put("date", dateFormat.format(track.startTimestamp));
            row.put("distance", distanceParts[0] + " " + distanceParts[1]);
            row.put("time", track.elapsedTime);
            rows.add(row);
            tracks.add(track);
        }

        // The keys "date", "distance" and "time" tie each row's values to the three text views, in
        // order.
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), rows, R.layout.history_list_item,
                new String[]{"date", "distance", "time"},
                new int[]{R.id.history_list_item_date, R.id.history_list_item_distance, R.id.history_list_item_time});
        ((ListView) rootView.findViewById(R.id.fragment_history_list)).setAdapter(adapter);
    }

    /**
     * Deletes the track chosen by the last long press, with its points, and refreshes the list.
     */
    public void deleteActivity() {
        // The same delete used for unfinished tracks, removing the row and its points. It then
        // rebuilds both lists so positions stay matched.
        myDb.clearUnfinishedTrackFromDatabase(selectedTrackID);
        showTracks();
    }
}
