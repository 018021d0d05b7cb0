// Stand-in for the Google Maps Android API: plain in-memory object, no Play Services or tile
// rendering; written from the app's callers.
package com.google.android.gms.maps.model;

public final class JointType {
    public static final int DEFAULT = 0;
    public static final int BEVEL = 1;
    public static final int ROUND = 2;

    private JointType() {
    }
}
