package com.sylerex.util;

import java.util.ArrayList;

/**
 * Shares one background TimerThread across the process, reference-counted so it runs while start
 * calls outnumber stop calls. On each wakeup that thread calls notifyListeners, which invokes
 * timeUp on every registered listener while holding the list lock. setWakeupInterval reaches the
 * thread directly, so start must have run first.
 */
public class Timer {
	
	public static interface TimerListener {
        public void timeUp();
    }
	
	private static Timer mInstance = null;

    private int mRefCount = 0; // Number of start() calls not yet matched
                               // by stop().
    private TimerThread mThread = null;
    private ArrayList<TimerListener> mListeners = new ArrayList<TimerListener>();

    public static Timer getInstance() {
        if (mInstance == null)
            mInstance = new Timer();

        return mInstance;
    }

    private Timer() {

    }

    public void setWakeupInterval(int millSeconds) {
        mThread.setWakeupInterval(millSeconds);
    }

    public void start() {
        mRefCount++;

        // A finished Thread cannot be started again, so after the last stop clears mThread the
        // next start builds a new one.
        if (mThread == null)
            mThread = new TimerThread(this);

        if (!mThread.isAlive())
            mThread.start();
    }

    public void stop() {
        mRefCount--;

        if (mRefCount == 0) {
            if (mThread.isAlive()) {
                mThread.done();
                try {
                    mThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Cleared even when join is interrupted, so the next start never reuses the
                    // ended thread.
                    mThread = null;
                }
            }
        }
    }

    public void registerListener(TimerListener listener) {
        synchronized (mListeners) {
            if (!mListeners.contains(listener))
                mListeners.add(listener);
        }
    }

    public void removeListener(TimerListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    public void removeAllListeners() {
        synchronized (mListeners) {
            mListeners.clear();
        }
    }

    public void notifyListeners() {
        synchronized (mListeners) {
            // Runs on the timer thread; registering or removing a listener from inside timeUp
            // changes the list mid-iteration, and ArrayList's iterator then throws
            // ConcurrentModificationException.
            for (TimerListener listener : mListeners) {
                listener.timeUp();
            }
        }
    }

}
