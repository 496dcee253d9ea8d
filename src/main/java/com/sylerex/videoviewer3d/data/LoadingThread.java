package com.sylerex.videoviewer3d.data;

import android.content.Context;
import android.os.Handler;

import com.sylerex.opengl.renderer.BGLHandler;

import java.util.ArrayList;

/**
 * This class runs the queued loading tasks one by one on a single thread.
 */
public class LoadingThread extends Thread {
    /** for logcat */
    private static final String TAG = "LoadingThread";
    /**
     * Each wait pass lasts at most this many milliseconds.
     */
    private static final int SLEEP_TIME = 50;
    private static final int IDLE_TIME = 3000;
    private boolean mIsStarted = false;
    private long mSleepTime;
    /** tasks waiting to be run */
    private ArrayList<VideoRunnable> mRunnablelist = new ArrayList<VideoRunnable>();

    private CallBack mCallback = null;

    /** is running */
    private boolean isRunning = true;

    /** is shutdowm without any waiting */
    private boolean isShutdown = false;

    private Context mContext;
    private BGLHandler mHandler;
    private Handler mUIHander = null;

    /**
     * Without a callback or a handler, finished tasks are not reported.
     */
    public LoadingThread() {
    }

    /**
     * Constructor
     * 
     * @param context
     *            application context
     * @param callback
     *            user implemented method that is called when loading is done
     */
    public LoadingThread(Context context, Handler handler, CallBack callback) {
        this.mContext = context;
        this.mCallback = callback;
        this.mUIHander = handler;
    }

    /**
     * Constructor
     * 
     * @param context
     *            application context
     * @param callback
     *            user implemented method that is called when loading is done
     */
    public LoadingThread(Context context, BGLHandler handler, CallBack callback) {
        this.mContext = context;
        this.mCallback = callback;
        this.mHandler = handler;
    }

    /**
     * set context
     * 
     * @param context
     *            application context
     */
    public void setConetext(Context context) {
        this.mContext = context;
    }

    /**
     * set BGLHandler
     * 
     * @param handler
     *            BGLHandler
     */
    public void setHandler(BGLHandler handler) {
        this.mHandler = handler;
    }

    /**
     * Set UI Handler such that mCallback::onFinished() can run on UI thread.
     * 
     * @param handler
     *            Handler
     */
    public void setUIHandler(Handler handler) {
        this.mUIHander = handler;
    }

    /**
     * reset callback
     * 
     * @param callback
     *            CallBack
     */
    public void setCallback(CallBack callback) {
        this.mCallback = callback;
    }

    /**
     * @return the context user set
     */
    public Context getUseContext() {
        return mContext;
    }

    /**
     * @return the size of the task queue of loading thread
     */
    public int getQueueSize() {
        // Returns 0 after shutdown, when the queue is null.
        if (mRunnablelist == null || mRunnablelist.isEmpty()) {
            return 0;
        }
        return mRunnablelist.size();
    }

    /**
     * clear the task queue of loading thread
     */
    public void clearQueue() {
        synchronized (mRunnablelist) {

            if (mRunnablelist == null || mRunnablelist.isEmpty()) {
                return;
            }

            mRunnablelist.clear();
        }
    }

    /**
     * remove all queued tasks of the given class.
     */
    public void clearTasksOfClass(Class<? extends VideoRunnable> clazz) {
        synchronized (mRunnablelist) {
            ArrayList<VideoRunnable> tasks = new ArrayList<VideoRunnable>();
            for (int i = 0, size = mRunnablelist.size(); i < size; ++i) {
                VideoRunnable task = mRunnablelist.get(i);
                // Needs an exact class match, so subclasses of clazz stay queued. Matches are
                // collected first so the index loop never runs over a list that is shrinking.
                if (task.getClass() == clazz) {
                    tasks.add(task);
                }
            }
            for (int i = 0; i < tasks.size(); i++) {
                mRunnablelist.remove(tasks.get(i));
            }
        }

    }

    /**
     * Add a task into task queue
     * 
     * @param r
     */
    public void addRunnable(VideoRunnable r) {
        synchronized (mRunnablelist) {
            // contains() uses equals, so a task already queued is not added twice.
            if (!mRunnablelist.contains(r)) {
                mRunnablelist.add(r);
                mRunnablelist.notify();
            }
            // Called on every add, even a duplicate: it wakes enterPauseState and restarts the
            // idle count. Only the woken thread sets isRunning back to true.
            toRunningState();
        }
    }

    /**
     * wake the thread up and reset the idle time.
     */
    public void toRunningState() {
        synchronized (this) {
            notify();
            mSleepTime = 0;
        }
    }

    /**
     * Remove a task from task queue
     * 
     * @param r
     */
    public void removeRunnable(VideoRunnable r) {
        synchronized (mRunnablelist) {
            if (mRunnablelist.contains(r)) {
                mRunnablelist.remove(r);
            }
        }

    }

    @Override
    public void run() {
        while (!isInterrupted() && !isShutdown) {
            process();
            if (!isRunning && !isShutdown)
                enterPauseState();
        }

        // Tasks still queued at shutdown are destroyed and the queue becomes null, so the queue
        // methods must not be used after run() ends.
        synchronized (mRunnablelist) {
            if (!mRunnablelist.isEmpty()) {
                for (int i = 0; i < mRunnablelist.size(); i++) {
                    VideoRunnable r = mRunnablelist.get(i);
                    r.destroy();
                }
            }
            mRunnablelist.clear();
            mRunnablelist = null;
        }

        if (mCallback != null) {
            mCallback.onDestroy();
            mCallback = null;
        }
    }

    /**
     * Process the bitmap load for one time. If is a thread is not interrupted or be shutdown,
     * before this method returned if the task queue is empty, then the thread will enter into the
     * pause state.
     */
    public void process() {
        // Takes the head of the queue under the lock, then runs it outside the lock so add and
        // remove calls are not blocked during a load.
        VideoRunnable r = null;
        synchronized (mRunnablelist) {
            if (!mRunnablelist.isEmpty()) {
                r = mRunnablelist.get(0);
                mRunnablelist.remove(0);
            }
        }

        if (r != null) {
            final VideoRunnable task = r;
            r.run();
            // If both a BGLHandler and a UI Handler are set, onFinished runs once on each for the
            // same task.
            if (mHandler != null && mCallback != null) {
                mHandler.post(new Runnable() {
                    public void run() {
                        // mCallback is checked again when the post runs, because run() clears it
                        // at shutdown.
                        if (mCallback != null) {
                            mCallback.onFinished(task);
                        }
                    }
                });
            }

            if (mUIHander != null && mCallback != null) {
                mUIHander.post(new Runnable() {
                    public void run() {
                        if (mUIHander != null && mCallback != null && task != null) {
                            mCallback.onFinished(task);
                        }
                    }
                });
            }
        }

        synchronized (mRunnablelist) {
            try {
                // mSleepTime grows by 50 on every pass, whether or not a task ran, and only
                // toRunningState resets it. After 61 passes without an add it reaches 3050, which
                // is over 3000, and with an empty queue the thread pauses itself.
                mSleepTime += SLEEP_TIME;
                // The wait releases the queue lock, and the notify in addRunnable ends it early.
                mRunnablelist.wait(SLEEP_TIME);
                if (mSleepTime > IDLE_TIME && mRunnablelist.size() == 0) {
                    toPauseState();
                }
            } catch (InterruptedException e) {
                // An interrupt during the wait ends the run loop.
                isShutdown = true;
            }
        }
    }

    /**
     * Idle and wait
     */
    private void enterPauseState() {
        // Pausing waits on this thread object, not on the queue, and toRunningState notifies it.
        // A task added since the pause was marked is already queued, and its notify came before
        // this wait, so the thread then does not wait. isRunning returns to true either way.
        synchronized (this) {
            try {
                if (mRunnablelist.isEmpty())
                    wait();
            } catch (InterruptedException e) {
                isShutdown = true;
            }
            isRunning = true;
        }
    }

    /**
     * make thread to sleep.
     */
    public void toPauseState() {
        this.isRunning = false;
    }

    /**
     * If you want to start thread, calls the method first
     */

    @Override
    public synchronized void start() {
        // Thread.start() throws if called twice, so every call after the first is ignored.
        if (!mIsStarted) {
            super.start();
            mIsStarted = true;
        }
    }

    /**
     * If you want to know the status of the loading thread, calls the method.
     * 
     * @return is started
     */
    public synchronized boolean isStarted() {
        return mIsStarted;
    }

    /**
     * Shutdown the loading thread no matter what state the loading thread stays in.
     */
    public void toShutDown() {
        // Setting the flag and interrupting ends the loop whether the thread is waiting on the
        // queue or in the pause state.
        isShutdown = true;
        this.interrupt();
    }

    public interface CallBack {
        /** called when a task has finished running */
        public void onFinished(VideoRunnable r);

        /** Got destroy */
        public void onDestroy();
    }
}
