package com.sylerex.videoviewer3d.state;

import android.os.Message;
import android.view.MotionEvent;

import com.sylerex.opengl.renderer.BGLMessage;
import com.sylerex.opengles.MiniBgl;
import com.sylerex.videoviewer3d.VideoRender;
import com.sylerex.videoviewer3d.controller.VideoRootController;
import com.sylerex.videoviewer3d.controller.ViewerBaseController;
import com.sylerex.widget.viewer.ScrollingDirectionDef;

/**
 * Steps the viewer each frame until its control() returns false, then posts mBackMessage to the
 * root handler.
 */
public class VideoBackState extends ViewerBaseController {
	private int mBackMessage = 0;

	public VideoBackState(VideoRender render, VideoRootController root) {
		super(render, root);
		mVideoViewer.setViewType(ScrollingDirectionDef.ViewType_vtExiting, 0);
		mVideoViewer.setObjectAlpha(MiniBgl.EGL_FixedFromFloat(0.99f));
		mBackMessage = 36868;
	}

	@Override
	public void control() {
		super.control();
		if (!mVideoViewer.control()) {
			mRootController.getHandler().sendEmptyMessage(mBackMessage);
			// Zeroed after posting, so later frames where control() still returns false post 0,
			// not the back message again.
			mBackMessage = 0;
		}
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
