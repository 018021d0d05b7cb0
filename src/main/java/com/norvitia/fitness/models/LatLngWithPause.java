package com.norvitia.fitness.models;

import com.google.android.gms.maps.model.LatLng;

/**
 * A stored track point; isUnpaused marks the first point after a pause or a recovery.
 */
public class LatLngWithPause {
    public LatLng latLng;
    public boolean isUnpaused;
}
