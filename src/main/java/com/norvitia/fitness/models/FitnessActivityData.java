package com.norvitia.fitness.models;

/**
 * One track's totals, as saved in the tracks table and as the recovery snapshot in preferences.
 */
public class FitnessActivityData {
    public long trackId;
    public long startTimestamp;
    public long finishTimestamp;
    public long totalPausedTime;
    public long recoverSaveTimestamp;
    public String finishTime;
    public String elapsedTime;
    public int elapsedSeconds;
    public float totalDistance;
    public double avgSpeed;
    public double maxSpeed;
    public float maxAltitude;
    public float minAltitude;
    public float initialAltitude;
    public float finalAltitude;
    public double totalCalories;
    public int stepCount;
    public String retrievedNote;
}
