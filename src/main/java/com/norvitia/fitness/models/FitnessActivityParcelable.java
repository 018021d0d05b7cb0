/*
 * Carries one snapshot of workout figures from FitnessActivity to the UI inside a broadcast
 * Intent, packed as an Android Parcelable. writeToParcel writes the values one field at a time,
 * and the Parcel constructor, called through CREATOR, reads them back in the same sequence.
 */
package com.norvitia.fitness.models;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public class FitnessActivityParcelable implements Parcelable {
    public Location currentLocation;
    public float currentSpeed;
    public float totalDistance;
    public float currentAltitude;
    public float maxAltitude;
    public float minAltitude;
    public float averageSpeed;
    public String elapsedTime;
    public boolean isPaused;
    public double powerWatts;
    public double totalCalories;
    public float maxSpeed;
    public float initialAltitude;
    public int stepCount;
    public boolean isAutoPaused;

    public FitnessActivityParcelable() {
    }

    /**
     * Reads must follow the exact order of writeToParcel, not the field declaration order:
     * initialAltitude comes right after minAltitude and before averageSpeed. A new field must sit
     * at the same position in both methods.
     */
    protected FitnessActivityParcelable(Parcel in) {
        // The location is nested as its own Parcelable and is null before the first fix.
        currentLocation = in.readParcelable(Location.class.getClassLoader());
        currentSpeed = in.readFloat();
        totalDistance = in.readFloat();
        currentAltitude = in.readFloat();
        maxAltitude = in.readFloat();
        minAltitude = in.readFloat();
        initialAltitude = in.readFloat();
        averageSpeed = in.readFloat();
        elapsedTime = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        isPaused = in.readByte() != 0;
        maxSpeed = in.readFloat();
        powerWatts = in.readDouble();
        totalCalories = in.readDouble();
        stepCount = in.readInt();
        isAutoPaused = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(currentLocation, flags);
        dest.writeFloat(currentSpeed);
        dest.writeFloat(totalDistance);
        dest.writeFloat(currentAltitude);
        dest.writeFloat(maxAltitude);
        dest.writeFloat(minAltitude);
        dest.writeFloat(initialAltitude);
        dest.writeFloat(averageSpeed);
        dest.writeString(elapsedTime);
        dest.writeByte((byte) (isPaused ? 1 : 0));
        dest.writeFloat(maxSpeed);
        dest.writeDouble(powerWatts);
        dest.writeDouble(totalCalories);
        dest.writeInt(stepCount);
        dest.writeByte((byte) (isAutoPaused ? 1 : 0));
    }

    /**
     * Needed by the Parcelable contract so Intent extras of this type can be rebuilt; newArray
     * only allocates.
     */
    public static final Creator<FitnessActivityParcelable> CREATOR = new Creator<FitnessActivityParcelable>() {
        @Override
        public FitnessActivityParcelable createFromParcel(Parcel in) {
            return new FitnessActivityParcelable(in);
        }

        @Override
        public FitnessActivityParcelable[] newArray(int size) {
            return new FitnessActivityParcelable[size];
        }
    };
}
