/*
 * Normal browsing state: the constructor puts the viewer into the viewing type at near-full alpha,
 * then starts the loading manager's thread and asks it for its first binding. Each tick runs the
 * base control, then advances the viewer and lets the loading manager do its per-frame work. Touch
 * events reach the viewer before the base controller sees them.
 */
package com.sylerex.videoviewer3d.state;

import android.os.Message;
import android.view.MotionEvent;

import com.sylerex.opengl.renderer.BGLMessage;
import com.sylerex.opengles.MiniBgl;
import com.sylerex.videoviewer3d.VideoRender;
import com.sylerex.videoviewer3d.controller.VideoRootController;
import com.sylerex.videoviewer3d.controller.ViewerBaseController;
import com.sylerex.widget.viewer.ScrollingDirectionDef;

public class VideoIdleState extends ViewerBaseController {
	public VideoIdleState(VideoRender render, VideoRootController root) {
		super(render, root);

		if (mVideoViewer != null) {
			mVideoViewer.setViewType(ScrollingDirectionDef.ViewType_vtViewing, 0);
			mVideoViewer.setObjectAlpha(MiniBgl.EGL_FixedFromFloat(0.99f));
		}
		if (mRootController.getViewLoadingManager() != null) {
			// A Java Thread can be started only once, so this requires that the manager's thread
			// has not been started yet. The thread starts before the first binding is requested.
			mRootController.getViewLoadingManager().getThread().start();
			mRootController.getViewLoadingManager().firstTimeBinding(true);
		}
	}

	@Override
	public void control() {
		super.control();

		if (mVideoViewer != null) {
			mVideoViewer.control();
			// The loading manager ticks only when a viewer exists, and always after the viewer has
			// moved for this frame.
			mRootController.getViewLoadingManager().onControll();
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
		if (mVideoViewer!=null)
			mVideoViewer.dispathTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

}
