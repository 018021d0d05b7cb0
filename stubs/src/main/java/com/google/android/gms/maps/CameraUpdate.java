// Stand-in for the Google Maps Android API: plain in-memory object, no Play Services or tile
// rendering; written from the app's callers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }

    /** Read-back: the bounds this update was made with. */
    public LatLngBounds getBounds() {
        return bounds;
    }

    /** Read-back: the padding (px) this update was made with. */
    public int getPadding() {
        return padding;
    }
}
