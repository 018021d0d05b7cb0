// Stand-in for the Google Maps Android API: plain in-memory object, no Play Services or tile
// rendering; written from the app's callers.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
