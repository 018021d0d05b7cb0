/*
 * Sums the straight-line distances in metres between consecutive location fixes. The first fix,
 * and the first after unPauseDistanceProvider, only becomes the reference, so a pause gap adds no
 * distance.
 */
package com.norvitia.fitness.providers;

import android.location.Location;

public class DistanceProvider {
    private Location lastLocation;
    private float totalDistance = 0;

    public float getTotalDistance()
    {
        return this.totalDistance;
    }

    public void setTotalDistance(float totalDistance) {
        this.totalDistance = totalDistance;
    }

    public void unPauseDistanceProvider() {
        this.lastLocation = null;
    }

    public void calculateTotalDistance(Location newLocation) {
        if (this.lastLocation == null) {
            this.lastLocation = newLocation;
            return;
        }
        this.totalDistance += this.lastLocation.distanceTo(newLocation);
        this.lastLocation = newLocation;
    }
}
