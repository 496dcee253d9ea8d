package com.sylerex.videoviewer3d.state;

import android.os.Message;
import android.view.MotionEvent;

import com.sylerex.opengl.renderer.BGLMessage;
import com.sylerex.videoviewer3d.VideoRender;
import com.sylerex.videoviewer3d.controller.VideoRootController;
import com.sylerex.videoviewer3d.controller.ViewerBaseController;
import com.sylerex.widget.viewer.ScrollingDirectionDef;

/**
 * Same pattern as VideoBackState, with its own message. The camera and view type are reset on
 * every construction.
 */
public class VideoEnterState extends ViewerBaseController {
	private int mBackMessage = 0;

	public VideoEnterState(VideoRender render, VideoRootController root) {
		super(render, root);
		mVideoViewer.setFirstCameraItem(0);
		mVideoViewer.setViewType(ScrollingDirectionDef.ViewType_vtEntering, 0);
		mBackMessage = 36873;
	}

	@Override
	public void control() {
		// The viewer is stepped before super.control() here, unlike VideoBackState.
		if (!mVideoViewer.control()) {
			mRootController.getHandler().sendEmptyMessage(mBackMessage);
			// Zeroed so repeated false results post 0 rather than the enter message again.
			mBackMessage = 0;
		}
		super.control();
	}

	@Override
	public void releaseResource() {

	}

	@Override
	public void restoreResource() {
	}

	@Override
	public void onSwitchLandScape() {

	}

	@Override
	public void onSwitchPortrait() {

	}

	@Override
	public void handleUIMessage(Message msg) {
		
	}

	@Override
	public void handleBGLMessage(BGLMessage msg) {
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}
}
