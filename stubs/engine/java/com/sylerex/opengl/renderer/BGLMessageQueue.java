package com.sylerex.opengl.renderer;

import android.os.Looper;

/**
 * Stand-in for the MiniBGL engine: the render thread's message queue. It wraps an Android
 * Looper; BGLHandlers made with it run their messages on that looper.
 */
public class BGLMessageQueue {
    private final Looper mLooper;

    public BGLMessageQueue(Looper looper) {
        mLooper = looper;
    }

    public Looper getLooper() {
        return mLooper;
    }
}
