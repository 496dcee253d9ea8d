package com.sylerex.util;

/**
 * Tracks per-frame elapsed time and a frames-per-second figure: call initTimer once, stepTimer
 * once per frame to count it, and sortTimer each frame to get the milliseconds since the previous
 * sortTimer call, capped at 2500.
 */
public class BgtTimer {

	// constants

	private static final long MAX_TIME_DELTA = 2500;

	// Member fields

	private long mTimebase = 0;

	private int mFrame = 0;

	private long mTimelast = 0;

	private long mTimeavg = 0;

	private int mFps = 0;

	// public member functions

	public void initTimer() {
		mTimebase = 0;
		mFrame = 0;
		mTimelast = 0;
		mTimeavg = 0;
		mFps = 0;

		mTimebase = System.currentTimeMillis();
		mTimelast = System.currentTimeMillis();
	}

	public long sortTimer() {

		long time = System.currentTimeMillis();
		long tt;

		if (time - mTimebase > 1000) {
			// Recomputed only after more than a second has passed, e.g. 60 frames over 1010 ms
			// gives 59.
			mFps = (int) (mFrame * 1000.0 / (time - mTimebase));
			mTimebase = time;
			mFrame = 0;
		}

		// time since the last call, clamped to MAX_TIME_DELTA
		time = System.currentTimeMillis();
		tt = time - mTimelast;
		if (tt > MAX_TIME_DELTA)
			tt = MAX_TIME_DELTA;

		mTimeavg = tt;
		mTimelast = time;

		return mTimeavg;
	}

	public long geTimerTime() {
		return mTimeavg;
	}

	public int GetTimerFPS() {
		return mFps;
	}

	public float getTimerTimeInSec() {

		long tt;
		float avTime;

		tt = geTimerTime();
		// E.g. a 16 ms delta gives 0.016 seconds.
		avTime = tt / 1000.0f;

		return avTime;
	}

	public void stepTimer() {

		mFrame++;
	}

}
