// Stand-in for the Google Maps Android API: plain in-memory object, no Play Services or tile
// rendering; written from the app's callers.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private List<LatLng> points;
    private final float width;
    private final int color;
    private final int jointType;
    private final Cap startCap;
    private Cap endCap;
    private final boolean visible;

    /** Made by GoogleMap.addPolyline from the options' current values. */
    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<LatLng>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
        this.jointType = options.getJointType();
        this.startCap = options.getStartCap();
        this.endCap = options.getEndCap();
        this.visible = options.isVisible();
    }

    /** Copies the list; later changes to the caller's list are not seen. */
    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
    }

    /** Returns a copy of the current points. */
    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public void setEndCap(Cap endCap) {
        this.endCap = endCap;
    }

    public Cap getEndCap() {
        return endCap;
    }

    public Cap getStartCap() {
        return startCap;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public int getJointType() {
        return jointType;
    }

    public boolean isVisible() {
        return visible;
    }
}
