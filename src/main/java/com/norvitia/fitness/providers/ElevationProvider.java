/*
 * Tracks current, initial, minimum and maximum altitude from the newest entry of a location list
 * held by reference from construction. calculateElevations reads only the last element, so it must
 * run after each new entry to see every altitude. A call with exactly one entry seeds all four
 * values; later calls only widen the min/max range.
 */
package com.norvitia.fitness.providers;

import android.location.Location;

import java.util.ArrayList;

public class ElevationProvider {

    private float currentAltitude;
    private float initialAltitude;
    private float maxAltitude;
    private float minAltitude;

    private ArrayList<Location> allLocations;

    public float getCurrentAltitude()
    {
        return this.currentAltitude;
    }

    public float getInitialAltitude()
    {
        return this.initialAltitude;
    }

    public float getMaxAltitude() {
        return maxAltitude;
    }

    public float getMinAltitude() {
        return minAltitude;
    }

    public void setInitialAltitude(float initialAltitude) {
        this.initialAltitude = initialAltitude;
    }

    public void setMaxAltitude(float maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public void setMinAltitude(float minAltitude) {
        this.minAltitude = minAltitude;
    }

    public ElevationProvider(ArrayList<Location> allLocations)
    {
        this.allLocations = allLocations;
    }

    public void calculateElevations()
    {
        // An empty list leaves every value unchanged.
        if(this.allLocations.size() == 0) return;
        // getAltitude returns metres as a double, narrowed here to float.
        this.currentAltitude = (float)this.allLocations.get(this.allLocations.size()-1).getAltitude();
        if(this.allLocations.size() == 1) {
            this.initialAltitude = this.currentAltitude;
            this.minAltitude = this.currentAltitude;
            this.maxAltitude = this.currentAltitude;
        }
        else {
            // Values restored through the setters take part in these comparisons; for example min
            // 12, max 30 and a new altitude of 8 give min 8 and leave max 30.
            if(this.currentAltitude <= this.minAltitude)
            {
                this.minAltitude = this.currentAltitude;
            }
            if(this.currentAltitude >= this.maxAltitude)
            {
                this.maxAltitude = this.currentAltitude;
            }
        }
    }
}
