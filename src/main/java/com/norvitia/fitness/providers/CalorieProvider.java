/*
 * Accumulates kilocalories and tracks instantaneous power from consecutive location fixes, passing
 * the physics to CalorieUtils with the user's weight fixed at construction. The first fix after
 * construction or after unPauseCalorieProvider only seeds the reference point. Each later fix adds
 * the energy for the segment since the previous fix. The paused flag only changes what
 * getPowerWatts reports, not what calculateCalories adds.
 */
package com.norvitia.fitness.providers;

import android.location.Location;

import com.norvitia.staticmob.utils.CalorieUtils;

public class CalorieProvider {
    private double powerWatts;
    private double totalCalories;
    private double userWeight;
    private Location lastLocation;
    private boolean paused;

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public double getPowerWatts() {
        // While paused the reported power is 0, but the stored value is kept and is reported again
        // after setPaused(false).
        if (paused) return 0;
        return powerWatts;
    }

    public double getTotalCalories() {
        return totalCalories;
    }

    public void setTotalCalories(double totalCalories) {
        this.totalCalories = totalCalories;
    }

    public CalorieProvider(double userWeight) {
        this.userWeight = userWeight;
        this.powerWatts = 0.0;
        this.totalCalories = 0.0;
        this.paused = false;
    }

    private void calculateCaloriesBetweenLocations(Location lastLocation, Location currentLocation) {
        // Location times are in milliseconds, so multiplying by 0.001 gives seconds; fixes 2500 ms
        // apart give 2.5 s.
        double time_spent_secs = (currentLocation.getTime() - lastLocation.getTime()) * 0.001;
        powerWatts = CalorieUtils.getPower(currentLocation, lastLocation, 0, userWeight);
        totalCalories += CalorieUtils.getKcals(currentLocation, lastLocation, 0, time_spent_secs, userWeight);
    }

    public void unPauseCalorieProvider() {
        // Dropping the reference fix makes the next calculateCalories call only seed, so the gap
        // spent paused is not counted as a segment.
        lastLocation = null;
    }

    public void calculateCalories(Location newLocation) {
        if (this.lastLocation == null) {
            this.lastLocation = newLocation;
        }else {
            calculateCaloriesBetweenLocations(this.lastLocation, newLocation);
            this.lastLocation = newLocation;
        }
    }
}
