package com.norvitia.fitness.providers;

/**
 * Tells when the walker has stopped: the last GPS speed is under STOPPED_SPEED_KMH and no step
 * event came since the fix before it. A faster fix or any step event means movement again.
 */
public class AutoPauseProvider {

    /**
     * In km/h, the unit of SpeedProvider.
     */
    private static final float STOPPED_SPEED_KMH = 1.0f;

    private boolean autoPaused = false;
    private boolean stepsSinceLastSpeed = false;

    public void newSpeedReceived(float speed) {
        autoPaused = speed < STOPPED_SPEED_KMH && !stepsSinceLastSpeed;
        stepsSinceLastSpeed = false;
    }

    public void newStepsReceived() {
        stepsSinceLastSpeed = true;
        autoPaused = false;
    }

    public boolean isAutoPaused() {
        return autoPaused;
    }
}
