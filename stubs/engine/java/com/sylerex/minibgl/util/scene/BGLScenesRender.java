package com.sylerex.minibgl.util.scene;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sylerex.minibgl.util.BGLWindow;
import com.sylerex.opengl.renderer.MiniBGLSurfaceView;
import com.sylerex.opengles.MiniBgl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Stand-in for the MiniBGL engine: the renderer that runs a stack of scene controllers.
 * A subclass is made with the Activity and its main layout, super(activity, mainLayout), and
 * names its root controller in getClassOfRootController(); it is handed to
 * BGLSceneSurfaceView.setRenderer, whose render loop (MiniBGLSurfaceView, on the main looper)
 * calls it. At the first surface size the root controller is made with its
 * (String name, BGLScenesConductor) constructor, then onSurfaceCreated (onInitialization),
 * prepareStart, prepareCreate (onSceneCreated) and prepareResume. Each frame steps the top
 * controller's control() and its render pass. The view's queued TouchEvent, HardKeyEvent,
 * onPause, onResume and onDestroy go to the top controller (destroy: to every controller,
 * top first). A surface made again after onPause(false) asks each controller to
 * restoreResources.
 */
public abstract class BGLScenesRender implements MiniBGLSurfaceView.Renderer, BGLScenesConductor {
    private static final String TAG = "BGLScenesRender";

    private final Activity mActivity;
    private final ViewGroup mMainLayout;
    private final BGLWindow mWindow = new BGLWindow();
    private final ArrayList<BGLSceneController> mControllers = new ArrayList<BGLSceneController>();
    private final ArrayList<Integer> mResultIds = new ArrayList<Integer>();
    private int mWidth;
    private int mHeight;
    private boolean mPaused;
    private boolean mDestroyed;

    public BGLScenesRender(Activity activity, ViewGroup mainLayout) {
        mActivity = activity;
        mMainLayout = mainLayout;
    }

    public abstract Class<? extends BGLSceneController> getClassOfRootController();

    public Activity getActivity() {
        return mActivity;
    }

    public ViewGroup getMainLayout() {
        return mMainLayout;
    }

    public BGLWindow getWindow() {
        return mWindow;
    }

    /** The surface width, 0 before the first frame with a size. */
    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public boolean isTouchEnabled() {
        BGLSceneController top = getTop();
        return top != null && top.isSceneCreated();
    }

    @Override
    public void onSurfaceCreated() {
        for (BGLSceneController c : mControllers) {
            c.restoreResources();
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        mWidth = width;
        mHeight = height;
        mWindow.setSize(width, height);
        MiniBgl.bglSetWindowSize(width, height);
        if (mControllers.isEmpty() && !mDestroyed) {
            startControllerForResult(getClassOfRootController(), Integer.MIN_VALUE, 0, null);
        }
    }

    @Override
    public void onDrawFrame() {
        BGLSceneController top = getTop();
        if (top != null) {
            top.control();
            top.renderBackgroundImage();
            top.render3D();
            top.renderImage();
        }
    }

    public void onPause() {
        if (!mPaused) {
            mPaused = true;
            if (getTop() != null) getTop().preparePause();
        }
    }

    public void onResume() {
        if (mPaused) {
            mPaused = false;
            if (getTop() != null) getTop().prepareResume();
        }
    }

    public void onDestroy() {
        mDestroyed = true;
        while (!mControllers.isEmpty()) {
            mResultIds.remove(mResultIds.size() - 1);
            end(mControllers.remove(mControllers.size() - 1));
        }
    }

    /** Puts a new controller of clazz on top; a resultId other than 0 asks for onControllerResult. */
    public void startControllerForResult(Class<? extends BGLSceneController> clazz, int id, int resultId,
            Bundle extra) {
        BGLSceneController c;
        try {
            c = clazz.getConstructor(String.class, BGLScenesConductor.class).newInstance(clazz.getSimpleName(), this);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        if (getTop() != null && !mPaused) getTop().preparePause();
        c.setId(id);
        c.setExtra(extra);
        mControllers.add(c);
        mResultIds.add(resultId);
        c.onSurfaceCreated();
        c.prepareStart();
        c.prepareCreate();
        if (!mPaused) c.prepareResume();
    }

    /** Ends the top controller; the last one finishes the activity. */
    public void finishToPreviousController() {
        if (mControllers.isEmpty()) return;
        BGLSceneController c = mControllers.remove(mControllers.size() - 1);
        int resultId = mResultIds.remove(mResultIds.size() - 1);
        Bundle data = c.getResultData();
        end(c);
        BGLSceneController top = getTop();
        if (top == null) {
            mActivity.finish();
            return;
        }
        if (resultId != 0) top.onControllerResult(resultId, data);
        if (!mPaused) top.prepareResume();
    }

    /** Ends the controllers above the topmost one of clazz; nothing happens if none is of clazz. */
    public void finishToControllerFromStack(Class<? extends BGLSceneController> clazz) {
        int i = mControllers.size() - 1;
        while (i >= 0 && mControllers.get(i).getClass() != clazz) i--;
        if (i < 0 || i == mControllers.size() - 1) return;
        while (mControllers.size() - 1 > i) {
            BGLSceneController c = mControllers.remove(mControllers.size() - 1);
            mResultIds.remove(mResultIds.size() - 1);
            c.onFinishThroughToController(clazz);
            end(c);
        }
        if (!mPaused) getTop().prepareResume();
    }

    /** Calls the first public method of that name and argument count on the UI thread. */
    public boolean doOnUiThread(final Object target, String methodName, final Object... args) {
        final Object[] a = args != null ? args : new Object[0];
        for (final Method m : target.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.getParameterTypes().length == a.length) {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            m.invoke(target, a);
                        } catch (ReflectiveOperationException e) {
                            Log.e(TAG, "doOnUiThread " + m, e);
                        }
                    }
                });
                return true;
            }
        }
        return false;
    }

    public void setViewVisibility(final View view, final int visibility) {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                view.setVisibility(visibility);
            }
        });
    }

    private BGLSceneController getTop() {
        return mControllers.isEmpty() ? null : mControllers.get(mControllers.size() - 1);
    }

    private void end(BGLSceneController c) {
        if (!mPaused) c.preparePause();
        c.prepareStop();
        c.prepareDestroy();
        c.prepareFinalization();
    }

    /** A touch for the top controller, run on the render loop; the event is recycled after. */
    public class TouchEvent implements Runnable {
        private final MotionEvent mEvent;

        public TouchEvent(MotionEvent event) {
            mEvent = event;
        }

        public void run() {
            BGLSceneController top = getTop();
            if (top != null) top.dispatchTouchEvent(mEvent);
            mEvent.recycle();
        }
    }

    /** A key event for the top controller, run on the render loop. */
    public class HardKeyEvent implements Runnable {
        private final KeyEvent mEvent;

        public HardKeyEvent(KeyEvent event) {
            mEvent = event;
        }

        public void run() {
            BGLSceneController top = getTop();
            if (top != null) top.dispatchKeyEvent(mEvent);
        }
    }
}
