/*
 * Measures whole seconds elapsed between startTimer and stoppingTimer using
 * SystemClock.elapsedRealtime, which keeps counting through deep sleep. Both calls clear the
 * stored start, so each measurement can be read only once.
 */
package com.zenvalin.magazine.managers;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

public class TimerManager {
    private long startTime, timeInMilliseconds = 0;

    public void TimeManager() {
        initialize();
    }
    private void initialize() {

    }

    public void startTimer() {
        resetTimer();
        startTime = SystemClock.elapsedRealtime();
    }

    public int stoppingTimer() {
        int timeElapsedInSeconds = 0;
        // A zero start means startTimer was not called since the last stop, so 0 is returned;
        // toSeconds truncates, e.g. 2999 ms gives 2.
        if(startTime > 0) {
            timeInMilliseconds = SystemClock.elapsedRealtime() - startTime;
            timeElapsedInSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds);
        }
        stopTimer();
        return timeElapsedInSeconds;
    }

    private void stopTimer() {
        resetTimer();
    }

    private void resetTimer() {
        startTime = 0;
        timeInMilliseconds = 0;
    }
}
