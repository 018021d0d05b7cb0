/*
 * Derives a smoothed current speed and a running maximum in km/h from consecutive location fixes.
 * It also computes an average speed from a distance and an elapsed time supplied by the caller.
 * The first fix after construction or after resetSpeed only sets the reference point, with speed
 * 0. Both calculateCurrentSpeed and getAverageSpeed can raise maxSpeed.
 */
package com.norvitia.fitness.providers;

import android.location.Location;

public class SpeedProvider {
    private float currentSpeed;
    private float maxSpeed;
    private Location lastLocation;
    public SpeedProvider() {
        this.maxSpeed = 0;
        this.currentSpeed = 0;
    }

    public float getCurrentSpeed() {
        // Before any fix, or right after resetSpeed, the speed reads as 0.
        if(this.lastLocation == null){
            return 0;
        }
        return this.currentSpeed;
    }

    public float getMaxSpeed() {
        return this.maxSpeed;
    }
    public void setMaxSpeed(float maxSpeed){
        this.maxSpeed = maxSpeed;
    }

    public float getAverageSpeed(float distanceTraveled, long elapsedSeconds){
        if(elapsedSeconds == 0){
            return 0;
        }
        // Metres per second times 3.6 gives km/h; 1000 m over 250 s is 4 m/s, giving 14.4.
        float averageSpeed = (distanceTraveled*3.6f) / elapsedSeconds;
        if(averageSpeed > maxSpeed) maxSpeed = averageSpeed;
        return averageSpeed;
    }

    public void calculateCurrentSpeed(Location newLocation)
    {
        if (this.lastLocation == null) {
            this.lastLocation = newLocation;
            this.currentSpeed = 0;
        } else{
            float time_s_elapsed = (newLocation.getTime() - this.lastLocation.getTime()) / 1000f;
            // A fix with the same time as the last one gives no speed; the current speed stays.
            if(time_s_elapsed == 0){
                return;
            }
            // distanceTo gives metres, so 10 m over 2 s is 5 m/s, times 3.6 is 18 km/h.
            float instSpeed = (this.lastLocation.distanceTo(newLocation)*3.6f)/time_s_elapsed;
            // limit the speed increase per update, then smooth with a moving average
            if(instSpeed - this.currentSpeed > 2.f){
                instSpeed = this.currentSpeed + 2.f;
            }
            // With current 10 and a clamped 12, the new speed is 0.6*10 + 0.4*12 = 10.8; drops are
            // not clamped, so an instant 0 from 10 gives 6.
            this.currentSpeed = 0.6f * this.currentSpeed + 0.4f * instSpeed;
            if(currentSpeed > maxSpeed)
            {
                maxSpeed = currentSpeed;
            }
            // The reference only advances after a usable fix, so a fix with the same time is
            // discarded entirely.
            this.lastLocation = newLocation;
        }
    }

    public void resetSpeed() {
        this.lastLocation = null;
        this.currentSpeed = 0;
    }
}
