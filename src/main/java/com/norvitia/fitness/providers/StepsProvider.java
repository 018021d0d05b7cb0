package com.norvitia.fitness.providers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Counts the steps of one recording from TYPE_STEP_COUNTER values, which are steps since boot. The
 * first value after a start, recovery or resume is only the base; later values add their increase
 * over it to the steps counted before.
 */
public class StepsProvider {

    private int initialSteps;
    private int stepCount;
    private int baseSensorSteps = -1;
    private boolean paused;

    public static boolean stepSensorAvailable(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public void setInitialSteps(int initialSteps) {
        this.initialSteps = initialSteps;
        this.baseSensorSteps = -1;
    }

    public void pauseStepsProvider() {
        paused = true;
    }

    /**
     * Steps taken while paused are not counted: the next sensor value becomes the new base.
     */
    public void unPauseStepsProvider() {
        paused = false;
        setInitialSteps(stepCount);
    }

    public void newStepsDataReceived(int sensorSteps) {
        if (paused)
            return;
        if (baseSensorSteps < 0) {
            baseSensorSteps = sensorSteps;
            return;
        }
        stepCount = initialSteps + sensorSteps - baseSensorSteps;
    }
}
