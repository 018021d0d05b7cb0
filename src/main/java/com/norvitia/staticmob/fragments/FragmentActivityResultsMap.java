/*
 * Draws a finished track on a Google map as a chain of polylines and fits the camera around it.
 * onCreateView forwards creation to the MapView, asks for the map asynchronously and reads the
 * track ID from the host activity's intent. onMapReady then loads the track's points with their
 * pause flags, and startNewSegment and finishCurrentSegment split them into separate polylines at
 * each point flagged as unpaused. These three methods share currentSegment, currentSegmentPoints
 * and isFirstSegment, and they need map to be set first because each new segment is added to it.
 */
package com.norvitia.staticmob.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.norvitia.fitness.models.DatabaseHelper;
import com.norvitia.fitness.models.LatLngWithPause;
import com.norvitia.staticmob.R;
import com.norvitia.staticmob.utils.SettingsUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CustomCap;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public class FragmentActivityResultsMap extends Fragment implements OnMapReadyCallback, GoogleMap.OnMapClickListener {
    public static final String TRIP_ID_EXTRA = "tripID";
    private MapView mapView;
    private GoogleMap map;
    private long trackID;

    /**
     * The polyline being filled and the points gathered for it; the polyline only shows these
     * points once setPoints is called on it.
     */
    private Polyline currentSegment;
    private ArrayList<LatLng> currentSegmentPoints;
    /**
     * True until the first segment is created, so only that segment gets the start icon as its
     * start cap.
     */
    private boolean isFirstSegment;

    private static final int CAP_WIDTH = 18;

    public FragmentActivityResultsMap() {
        setHasOptionsMenu(true);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_activity_results_map, container, false);
        mapView = (MapView) view.findViewById(R.id.mapView2);

        // The MapView must receive onCreate before getMapAsync can deliver a map, which then calls
        // onMapReady on this fragment.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        trackID = getActivity().getIntent().getLongExtra(TRIP_ID_EXTRA, 0);

        return view;
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        this.map.setOnMapClickListener(this);

        googleMap.setMapType(SettingsUtils.getMapType(getActivity()));
        googleMap.setMapStyle(SettingsUtils.getMapStyle(getActivity()));

        DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
        final ArrayList<LatLngWithPause> latLngPause = db.getTrackLatLngsWithPause(trackID);

        // With no points nothing is drawn and the camera stays put; this also keeps
        // LatLngBounds.Builder.build, which throws on an empty builder, from being reached.
        if (latLngPause.size() == 0) {
            return;
        }

        isFirstSegment = true;

        startNewSegment();

        // A point flagged as unpaused closes the current segment and goes into the next one. For
        // flags false, false, true, false on points p0 to p3, the first segment holds p0 and p1
        // and the second holds p2 and p3, so no line joins p1 and p2.
        for (int i = 0; i < latLngPause.size(); i++) {
            boolean isUnpaused = latLngPause.get(i).isUnpaused;
            if (isUnpaused) {
                finishCurrentSegment();
            }
            LatLng latLng = latLngPause.get(i).latLng;
            currentSegmentPoints.add(latLng);
        }

        // The last segment is never finished, so it keeps the exerciser end cap set in
        // startNewSegment.
        currentSegment.setPoints(currentSegmentPoints);


        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int j = 0; j < latLngPause.size(); j++) {
            builder.include(latLngPause.get(j).latLng);
        }
        final LatLngBounds bounds = builder.build();

        try {
            // newLatLngBounds with 50 pixels of padding throws IllegalStateException if the map
            // has not been laid out yet; in that case the same update is retried once the map
            // reports it has loaded.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 50);
            map.animateCamera(cu);

        } catch (IllegalStateException ise){
            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 50);
                    map.animateCamera(cu);
                }
            });
        }
    }

    /**
     * Copies the gathered points onto the current polyline, swaps its exerciser end cap for the
     * pause icon, and starts the next segment.
     */
    private void finishCurrentSegment() {
        currentSegment.setPoints(currentSegmentPoints);
        currentSegment.setEndCap(new CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pause), CAP_WIDTH));
        startNewSegment();
    }

    private void startNewSegment() {

        currentSegmentPoints = new ArrayList<>();

        CustomCap cap = new CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pause), CAP_WIDTH);

        // Only the first segment starts with the start icon; every later one starts with the pause
        // icon, marking where recording resumed.
        if (isFirstSegment) {
            cap = new CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_start), CAP_WIDTH);

            isFirstSegment = false;
        }

        // Created from the still-empty list, so the polyline has no points until setPoints runs on
        // it.
        currentSegment = map.addPolyline(new PolylineOptions()
                .addAll(currentSegmentPoints)
                .width(15)
                .color(Color.parseColor("#CC0000FF"))
                .jointType(JointType.ROUND)
                .startCap(cap)
                .endCap(new CustomCap(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_exerciser), CAP_WIDTH))
                .visible(true));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    //Forward the fragment lifecycle to the MapView
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

}
