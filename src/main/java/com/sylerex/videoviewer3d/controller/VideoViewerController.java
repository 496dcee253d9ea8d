/*
 * Runs the video viewer as a state machine. Six BGL message codes replace the current state with a
 * new state object. All other calls (frame control, touch, keys, UI messages, orientation switches
 * and resource release or restore) are forwarded to whichever state is current. Until the first
 * such message arrives there is no state, and forwarded calls do nothing. The controller also
 * shows the shared viewer only in landscape.
 */
package com.sylerex.videoviewer3d.controller;

import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.sylerex.opengl.renderer.BGLMessage;
import com.sylerex.videoviewer3d.VideoRender;
import com.sylerex.videoviewer3d.state.VideoBackState;
import com.sylerex.videoviewer3d.state.VideoBusyState;
import com.sylerex.videoviewer3d.state.VideoEnterState;
import com.sylerex.videoviewer3d.state.VideoIdleState;
import com.sylerex.videoviewer3d.state.VideoNoDataState;
import com.sylerex.videoviewer3d.state.VideoTransitionState;

public class VideoViewerController extends ViewerBaseController {

    private static final String TAG = "VideoViewerController";

    /**
     * Stays null until handleBGLMessage receives one of the six state-creating codes, and each
     * later such code replaces it.
     */
    private ViewerBaseController mCurrentState = null;

    public VideoViewerController(VideoRender render, VideoRootController rootController) {
        super(render, rootController);
    }

    public void onCreate() {

        super.onCreate();

        int width = getWidth();
        int height = getHeight();

        // A square screen counts as portrait: 480x480 hides the viewer, while 800x480 shows it.
        if (width > height) {
            mVideoViewer.setVisibility(true);
        } else {
            mVideoViewer.setVisibility(false);
        }
    }

    public void onDestroy() {

        super.onDestroy();
        // Sets VideoBusyState's static first-time flag back to true, which persists past this
        // controller.
        VideoBusyState.setFirstTime(true);

    }

    public void control() {

        if (mCurrentState != null) {
            mCurrentState.control();
        }

    }

    public void handleMessage(BGLMessage msg){

    }

    /**
     * Always returns true, so the event counts as consumed even when there is no state or the
     * state ignores it.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (mCurrentState != null) {
            mCurrentState.dispatchTouchEvent(ev);
        }
        return true;
    }

    public void handleBGLMessage(BGLMessage msg){

        switch(msg.what){

            // Each of these codes builds a fresh state from the render and root controller, and
            // the previous state object is simply dropped.
            case VideoConstants.MSG_ENTER:
                mCurrentState = new VideoEnterState(mRender, mRootController);
                break;
            case VideoConstants.MSG_IDLE:
                mCurrentState = new VideoIdleState(mRender, mRootController);;
                break;
             case VideoConstants.MSG_BACK:
                 mCurrentState = new VideoBackState(mRender, mRootController);
                break;
             case VideoConstants.MSG_NODATA:
                 mCurrentState = new VideoNoDataState(mRender, mRootController);
                 break;
             case VideoConstants.MSG_TRANSITION:
                 mCurrentState = new VideoTransitionState(mRender, mRootController);
                 break;
             case VideoConstants.MSG_BUSY:
                 mCurrentState = new VideoBusyState(mRender, mRootController);
                 break;

        }
        // The triggering message is then passed to the state, so a new state receives the same
        // message that created it; codes not listed above go to the existing state.
        if(mCurrentState != null){
            mCurrentState.handleBGLMessage(msg);
        }
    }

    public void handleUIMessage(Message msg){
        if(mCurrentState != null){
            mCurrentState.handleUIMessage(msg);
        }
    }

    public void onSwitchPortrait(){

        mVideoViewer.setVisibility(false);
        if(mCurrentState != null){
            mCurrentState.onSwitchPortrait();
        }
    }

    public void onSwitchLandScape(){

        // In landscape the viewer is shown only while the root controller reports data; with no
        // data it stays hidden.
        if (mRootController.isNodata() == false) {
            mVideoViewer.setVisibility(true);
        }
        if(mCurrentState != null){
            mCurrentState.onSwitchLandScape();
        }
    }

    public void releaseResource(){
        if(mCurrentState != null){
            mCurrentState.releaseResource();
        }
    }

    public void restoreResource(){

        Log.d(TAG, "restoreResource()");
        // Rebinding through the loading manager happens before the state restores its own
        // resources, and is skipped when the root controller has no loading manager.
        if (mRootController.getViewLoadingManager() != null) {
            mRootController.getViewLoadingManager().firstTimeBinding(true);
        }

        if(mCurrentState != null){
            mCurrentState.restoreResource();
        }
    }

    public void onKeyEvent(int keycode, KeyEvent event){
        if(mCurrentState != null){
            mCurrentState.onKeyEvent(keycode, event);
        }
    }

    public void onPause(){
    }

    public void onResume(){
    }
}
