/*
 * Measures frames per second: start or reset opens a timing window, count is called once per
 * frame, and once more than a second has passed it computes the rate and posts a task that shows
 * it with the caller's text on the given TextView.
 */
package com.sylerex.lib.widget;

import android.widget.TextView;

public class FrameCounter {

    private static final String TAG = "FrameCounter";

    private long mTime = 0;
    private int mFrameCount = 0;
    private int mOutputSec = 0;
    private float mFps;
    private String mText;
    private boolean mShowFPS = true;
    
    private TextView mTextView = null;

    private Runnable mShowFpsTask = new Runnable() {
        @Override
        public void run() {
            if (mTextView != null)
                mTextView.setText("FPS:" + mFps +", Zoom : " + mText);
        }
    };
    
    public void start() {
        mTime = System.currentTimeMillis();
    }

    public void count(String text, TextView tv) {
        mFrameCount++;
        long now = System.currentTimeMillis();
        long gap = now - mTime;
        if (gap > 1000) {
            if (mShowFPS) {
                // For 61 frames over 1220 ms this is 61 * 1000 / 1220 = 50.0; without a prior
                // start, mTime is 0 and the first rate comes out near zero.
                mFps = (float) mFrameCount * 1000 / gap;
                mTextView = tv;
                mText = text;
                tv.post(mShowFpsTask);
            }
            mTime = now;
            mFrameCount = 0;
            mOutputSec = 0;
        }
    }

    public void reset() {
        mFrameCount = 0;
        mOutputSec = 0;
        mTime = System.currentTimeMillis();
    }

    public String toString() {
        return mOutputSec == 0 ? Integer.toString(mFrameCount) :
            Float.toString((float) mFrameCount / mOutputSec);
    }

    public void showFPS(boolean show) {
        mShowFPS = show;
    }
}
