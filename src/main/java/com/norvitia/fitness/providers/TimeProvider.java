/*
 * Measures active workout time as wall-clock time since the start minus accumulated pause time,
 * and exposes it in whole seconds and as formatted text. initTimeProvider must run first to set
 * the start. Each pause/unpause pair adds that pause's length to the total.
 * calculateElapsedSeconds must be called to refresh the cached seconds, which stay frozen while
 * paused. The setters let a caller restore a saved start and pause total.
 */
package com.norvitia.fitness.providers;

import com.norvitia.staticmob.utils.UnitConversions;

import java.util.Calendar;

public class TimeProvider {

    private long startTimeMS;

    private long totalPausedTimeMS;

    private long currentPauseStartTimeMS;

    private boolean isPaused;

    private long elapsedSecs;

    public TimeProvider(){}

    public long getElapsedSecs(){
        return this.elapsedSecs;
    }

    public void setStartTimeMS(long startTimeMS) {
        this.startTimeMS = startTimeMS;
    }

    public void setTotalPausedTimeMS(long totalPausedTimeMS) {
        this.totalPausedTimeMS = totalPausedTimeMS;
    }

    public long getStartTimeMS() {
        return startTimeMS;
    }

    public long getTotalPausedTimeMS() {
        return totalPausedTimeMS;

    }

    public void setCurrentPauseStartTimeMS(long currentPauseStartTimeMS) {
        this.currentPauseStartTimeMS = currentPauseStartTimeMS;
    }

    public void initTimeProvider()
    {
        this.startTimeMS = Calendar.getInstance().getTimeInMillis();
        this.totalPausedTimeMS = 0;
        this.elapsedSecs = 0;
    }

    public void pauseTimeProvider()
    {
        this.isPaused = true;
        this.currentPauseStartTimeMS = Calendar.getInstance().getTimeInMillis();
    }

    public void unPauseTimeProvider()
    {
        this.isPaused = false;
        // The pause length is measured from the start recorded by pauseTimeProvider or
        // setCurrentPauseStartTimeMS, so one of them must run before this.
        long pauseTime = Calendar.getInstance().getTimeInMillis() - currentPauseStartTimeMS;
        this.totalPausedTimeMS += pauseTime;
    }

    public void calculateElapsedSeconds()
    {
        // While paused the value is not recomputed, so the display holds the time reached when the
        // pause began.
        if(this.isPaused) return;
        // Example: a start 100000 ms ago with 30000 ms paused gives 70000 ms, and integer division
        // makes that 70 s; any remainder under a second is dropped.
        long totalElapsedTime = (Calendar.getInstance().getTimeInMillis() - this.startTimeMS) - this.totalPausedTimeMS;
        this.elapsedSecs = totalElapsedTime / 1000;
    }

    public String getElapsedTimeString()
    {
        return UnitConversions.convertSecondsToHMmSs(this.elapsedSecs);
    }
}
