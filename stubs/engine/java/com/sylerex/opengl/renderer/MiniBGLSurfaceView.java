package com.sylerex.opengl.renderer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Stand-in for the MiniBGL engine: its GL surface view. A plain View (nothing is drawn) whose
 * render loop runs on the main looper instead of a GL thread: once a Renderer is set, a frame
 * comes every FRAME_INTERVAL_MS of SystemClock time while the view is not paused or destroyed.
 * At a frame with a nonzero size the renderer gets onSurfaceCreated (first frame, and again after
 * onPause(false)), onSurfaceChanged when the size is new, then onDrawFrame. queueEvent work runs
 * in order on the main looper as soon as it idles, before the next frame, paused or not.
 * A test lets frames pass with shadowOf(Looper.getMainLooper()).idleFor(...); the loop never
 * runs out of tasks, so runToEndOfTasks does not return.
 */
public class MiniBGLSurfaceView extends View {

    public interface Renderer {
        void onSurfaceCreated();

        void onSurfaceChanged(int width, int height);

        void onDrawFrame();
    }

    public static final long FRAME_INTERVAL_MS = 33;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<Runnable> mEvents = new ArrayList<Runnable>();
    private Renderer mRenderer;
    private boolean mPaused;
    private boolean mDestroyed;
    private boolean mHasSurface;
    private boolean mFrameScheduled;
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    private final Runnable mRunEvents = new Runnable() {
        @Override
        public void run() {
            runEvents();
        }
    };

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            mFrameScheduled = false;
            drawFrame();
            scheduleFrame(FRAME_INTERVAL_MS);
        }
    };

    public MiniBGLSurfaceView(Context context) {
        super(context);
    }

    public MiniBGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(Renderer renderer) {
        mRenderer = renderer;
        scheduleFrame(0);
    }

    public void queueEvent(Runnable r) {
        synchronized (mEvents) {
            mEvents.add(r);
        }
        mHandler.post(mRunEvents);
    }

    /** Stops the frames; without keepHandle the surface is made again on resume. */
    public void onPause(boolean keepHandle) {
        mPaused = true;
        if (!keepHandle) {
            mHasSurface = false;
        }
    }

    public void onResume() {
        mPaused = false;
        scheduleFrame(0);
    }

    /** Stops the frames for good; events already queued still run. */
    public void onDestroy() {
        mDestroyed = true;
        mHandler.removeCallbacks(mFrame);
    }

    private void scheduleFrame(long delay) {
        if (mRenderer != null && !mPaused && !mDestroyed && !mFrameScheduled) {
            mFrameScheduled = true;
            mHandler.postDelayed(mFrame, delay);
        }
    }

    private void drawFrame() {
        runEvents();
        int w = getWidth();
        int h = getHeight();
        if (mPaused || mDestroyed || w <= 0 || h <= 0) {
            return;
        }
        if (!mHasSurface) {
            mHasSurface = true;
            mSurfaceWidth = 0;
            mSurfaceHeight = 0;
            mRenderer.onSurfaceCreated();
        }
        if (w != mSurfaceWidth || h != mSurfaceHeight) {
            mSurfaceWidth = w;
            mSurfaceHeight = h;
            mRenderer.onSurfaceChanged(w, h);
        }
        mRenderer.onDrawFrame();
    }

    private void runEvents() {
        while (true) {
            Runnable r;
            synchronized (mEvents) {
                if (mEvents.isEmpty()) {
                    return;
                }
                r = mEvents.remove(0);
            }
            r.run();
        }
    }
}
