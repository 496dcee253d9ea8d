package com.sylerex.opengl.renderer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Stand-in for the MiniBGL engine: the render thread's handler. It hands on to an
 * android.os.Handler: new BGLHandler() binds to the calling thread's looper like new Handler(),
 * times are SystemClock.uptimeMillis() like Handler's, and a message runs the Callback first,
 * then handleMessage unless the Callback returned true.
 */
public class BGLHandler {

    public interface Callback {
        boolean handleMessage(BGLMessage msg);
    }

    private final Handler mHandler;
    private final Callback mCallback;

    public BGLHandler() {
        this(Looper.myLooper(), null);
    }

    public BGLHandler(BGLMessageQueue queue, Callback callback) {
        this(queue.getLooper(), callback);
    }

    private BGLHandler(Looper looper, Callback callback) {
        if (looper == null) {
            throw new RuntimeException("Can't create handler inside thread that has not called Looper.prepare()");
        }
        mCallback = callback;
        mHandler = new Handler(looper, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message m) {
                BGLMessage msg = (BGLMessage) m.obj;
                if (mCallback == null || !mCallback.handleMessage(msg)) {
                    BGLHandler.this.handleMessage(msg);
                }
                return true;
            }
        });
    }

    public void handleMessage(BGLMessage msg) {
    }

    public BGLMessage obtainMessage(int what, Object obj) {
        BGLMessage msg = BGLMessage.obtain();
        msg.what = what;
        msg.obj = obj;
        return msg;
    }

    public boolean sendMessage(BGLMessage msg) {
        return sendMessageDelayed(msg, 0);
    }

    public boolean sendMessageDelayed(BGLMessage msg, long delayMillis) {
        return sendMessageAtTime(msg, SystemClock.uptimeMillis() + Math.max(0, delayMillis));
    }

    public boolean sendMessageAtTime(BGLMessage msg, long uptimeMillis) {
        return mHandler.sendMessageAtTime(mHandler.obtainMessage(msg.what, msg), uptimeMillis);
    }

    public boolean sendEmptyMessage(int what) {
        return sendMessage(obtainMessage(what, null));
    }

    public boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return sendMessageDelayed(obtainMessage(what, null), delayMillis);
    }

    public boolean post(Runnable r) {
        return mHandler.post(r);
    }

    public boolean hasMessages(int what) {
        return mHandler.hasMessages(what);
    }

    public void removeMessages(int what) {
        mHandler.removeMessages(what);
    }

    /** Removes every pending message and posted Runnable. */
    public void removeMessages() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
