/*
 * Takes the flip transition from the root controller once at construction. Each tick runs the base
 * control before the transition. While that transition is null, ticks do only the base work and
 * post nothing.
 */
package com.sylerex.videoviewer3d.state;

import android.os.Message;
import android.view.MotionEvent;

import com.sylerex.opengl.renderer.BGLMessage;
import com.sylerex.videoviewer3d.VideoRender;
import com.sylerex.videoviewer3d.controller.VideoConstants;
import com.sylerex.videoviewer3d.controller.VideoRootController;
import com.sylerex.videoviewer3d.controller.ViewerBaseController;
import com.sylerex.videoviewer3d.util.FlipTransition;

/**
 * Drives the root controller's flip transition and posts message MSG_PLAY_VIDEO on every frame where its
 * control() returns true.
 */
public class VideoTransitionState extends ViewerBaseController {

	private FlipTransition mFlipTransition;

	public VideoTransitionState(VideoRender render, VideoRootController root) {
		super(render, root);
		// The reference is cached here, so this state keeps driving this transition even if the
		// root controller later supplies a different one.
		mFlipTransition = mRootController.getFilpTransition();
	}

	@Override
	public void control() {
		super.control();
		if (mFlipTransition != null) {
			// This can post MSG_PLAY_VIDEO on several successive frames if control() keeps
			// returning true.
			if (mFlipTransition.control()) {
				mRootController.getHandler().sendEmptyMessage(VideoConstants.MSG_PLAY_VIDEO);
			}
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
