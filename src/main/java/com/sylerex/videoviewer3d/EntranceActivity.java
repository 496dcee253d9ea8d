package com.sylerex.videoviewer3d;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.sylerex.minibgl.util.scene.BGLSceneSurfaceView;
import com.sylerex.videoviewer3d.controller.ExpandableLayoutController;
import com.sylerex.videoviewer3d.controller.UIController;
import com.sylerex.videoviewer3d.controller.VideoConstants;

/**
 * The launcher: the videos of the media store grouped by folder, in an expandable list in
 * portrait and on the 3D wall of VideoRender's scene in landscape. The activity survives
 * rotation (configChanges), so the scene's surface change switches between the two.
 */
public class EntranceActivity extends Activity {
    private static final String TAG = "EntranceActivity";

    private FrameLayout mMainLayout = null;
    private BGLSceneSurfaceView mSurfaceView = null;
    private VideoRender mRender = null;
    private UIController mUIController = null;
    private ExpandableLayoutController mExpandableLayoutController = null;

    /** A finished media scan lets the scene fetch the videos again. */
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VideoContext videoContext = mRender.getVideoContext();
            // Before the root controller exists its own first fetch is still to come.
            if (videoContext != null && videoContext.getRootController() != null) {
                videoContext.setUpdate(VideoConstants.MSG_STORAGE_STOP_SCAN);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.main, null);
        setContentView(mMainLayout);
        mSurfaceView = (BGLSceneSurfaceView) mMainLayout.findViewById(R.id.glview);

        // Both are built before the renderer makes VideoRootController, which reads them; the list
        // goes first so that the panels, the busy cursor and the control bar lie above it.
        mExpandableLayoutController = new ExpandableLayoutController(this);
        mExpandableLayoutController.init();
        mUIController = new UIController(this);
        mUIController.init();

        mRender = new VideoRender(this, mMainLayout);
        mSurfaceView.setRenderer(mRender);

        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addDataScheme("file");
        registerReceiver(mScanReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSurfaceView.onResume();
    }

    @Override
    protected void onPause() {
        mSurfaceView.onPause(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mScanReceiver);
        mSurfaceView.onDestroy();
        mUIController.uninit();
        mExpandableLayoutController.uninit();
        super.onDestroy();
    }

    /**
     * The back key goes to the scene, which plays the exit animation and then closes the activity
     * itself; its key-up is kept from closing it at once.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mSurfaceView.onKeyEvent(event);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public FrameLayout getMainLayout() {
        return mMainLayout;
    }

    public UIController getUIController() {
        return mUIController;
    }

    public ExpandableLayoutController getExpandableLayoutController() {
        return mExpandableLayoutController;
    }

    /**
     * The screen the layouts are sized for, either way round: 2 for 1280x800, 3 for 800x480, and
     * 1 for any other screen, where the layouts keep their own sizes.
     */
    public int getCurrentResolution() {
        Display display = getWindowManager().getDefaultDisplay();
        int longSide = Math.max(display.getWidth(), display.getHeight());
        int shortSide = Math.min(display.getWidth(), display.getHeight());
        if (longSide == 1280 && shortSide == 800) {
            return 2;
        } else if (longSide == 800 && shortSide == 480) {
            return 3;
        }
        return 1;
    }
}
