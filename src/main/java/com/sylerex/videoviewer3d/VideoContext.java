/*
 * Holds state shared between a VideoRender and the root controller: the render's activity, a data
 * count and the controller once one is set. Surface changes and update flags are passed on to that
 * controller, and setUpdate delivers each flag as a message through the controller's handler.
 */
package com.sylerex.videoviewer3d;

import android.util.Log;

import com.sylerex.videoviewer3d.controller.VideoRootController;

public class VideoContext {
    private static final String TAG = "VideoContext";
    private VideoRender mRender = null;
    private volatile boolean mIsUpdating = false;
    private VideoRootController mRootController = null;
    private int mDataCount = 0;
    private EntranceActivity mActivity = null;

    public VideoContext(VideoRender render) {
        this.mRender = render;
        // The cast throws ClassCastException unless the render's activity is an EntranceActivity.
        this.mActivity = (EntranceActivity) this.mRender.getActivity();
    }

    public EntranceActivity getActivity() {
        return this.mActivity;
    }

    public void onSurfaceChange() {
        Log.d(TAG, "VideoContext onSurfaceChange");
        // Until setRootController has been called, a surface change is simply dropped.
        if (this.mRootController != null) {
            this.mRootController.onSurfaceChanged();
        }
    }

    public void setRootController(VideoRootController rootController) {
        this.mRootController = rootController;
    }

    public VideoRootController getRootController() {
        return this.mRootController;
    }

    public boolean isUpdating() {
        return this.mIsUpdating;
    }

    public void destroy() {
        this.mRender = null;
    }

    public void setDataCount(int count) {
        this.mDataCount = count;
    }

    public int getDataCount() {
        return this.mDataCount;
    }

    /**
     * Reaches the activity through mRender, so it has to run before destroy() clears that field.
     */
    public void destroyActivity() {
        this.mRender.getActivity().finish();
    }

    public void setUpdate(int flag) {
        if (this.mRootController != null) {
            Log.d(TAG, "0000 flag = " + flag);
            // The flag becomes the message's what code and is handled on the thread that owns the
            // controller's handler.
            this.mRootController.getHandler().sendEmptyMessage(flag);
            return;
        }
        Log.d(TAG, "1111 flag = " + flag);
        // Without a root controller there is none to tell; its own first fetch is still to come.
        if (this.mRootController != null) {
            this.mRootController.systemMessage(flag);
        }
    }
}
