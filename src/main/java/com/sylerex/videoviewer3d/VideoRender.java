package com.sylerex.videoviewer3d;

import android.app.Activity;
import android.view.ViewGroup;

import com.sylerex.minibgl.util.scene.BGLSceneController;
import com.sylerex.minibgl.util.scene.BGLScenesRender;
import com.sylerex.videoviewer3d.controller.VideoRootController;

/**
 * The viewer's renderer: runs VideoRootController, the 3D wall's scene, and holds the
 * VideoContext that links it with its EntranceActivity.
 */
public class VideoRender extends BGLScenesRender {
    private static final String TAG = "VideoRender";

    private VideoContext mVideoContext = null;

    public VideoRender(Activity activity, ViewGroup mainLayout) {
        super(activity, mainLayout);
        mVideoContext = new VideoContext(this);
    }

    @Override
    public Class<? extends BGLSceneController> getClassOfRootController() {
        return VideoRootController.class;
    }

    public VideoContext getVideoContext() {
        return mVideoContext;
    }

    /**
     * A new size (the screen turned) lets the root controller switch between list and wall. At the
     * first size there is no root controller yet: the base class makes it, and its
     * onSceneCreated does the switch.
     */
    @Override
    public void onSurfaceChanged(int width, int height) {
        mVideoContext.onSurfaceChange();
        super.onSurfaceChanged(width, height);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mVideoContext.destroy();
        mVideoContext = null;
    }
}
