package com.sylerex.util;

import android.os.SystemClock;

/**
 * Loops until done is called, sleeping until the wakeup interval has passed since mStartTime, then
 * notifying the Timer's listeners and restarting the measurement.
 */
class TimerThread extends Thread {
    private Timer mTimer;
    private long mWakeupInterval = 1000; // ms
    private long mStartTime;
    /**
     * Volatile so the loop sees a done call made from another thread; the loop exits after its
     * current sleep or notification.
     */
    private volatile boolean mDone;

    public TimerThread(Timer timer) {
        mTimer = timer;
    }

    public synchronized void start() {
        mDone = false;
        mStartTime = SystemClock.elapsedRealtime();
        super.start();
    }

    public synchronized void done() {
        mDone = true;
    }

    public void run() {
        long now, elapse;

        while (!mDone) {
            now = SystemClock.elapsedRealtime();

            elapse = now - mStartTime;

            // Strictly greater: with a 1000 ms interval and 400 ms elapsed it sleeps 600 ms, then
            // loops again to recheck.
            if (elapse > mWakeupInterval) {
                mTimer.notifyListeners();
                mStartTime = SystemClock.elapsedRealtime();
            }
            else {
                try {
                    sleep(mWakeupInterval - elapse);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setWakeupInterval(long interval) {
        mWakeupInterval = interval;
    }
}
