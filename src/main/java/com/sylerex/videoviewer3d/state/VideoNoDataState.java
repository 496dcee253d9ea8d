/*
 * State for when there is nothing to show: the constructor hides the viewer. Each tick still runs
 * the base control and then the viewer's control when a viewer exists.
 */
package com.sylerex.videoviewer3d.state;

import android.os.Message;
import android.view.MotionEvent;

import com.sylerex.opengl.renderer.BGLMessage;
import com.sylerex.videoviewer3d.VideoRender;
import com.sylerex.videoviewer3d.controller.VideoRootController;
import com.sylerex.videoviewer3d.controller.ViewerBaseController;

public class VideoNoDataState extends ViewerBaseController {
	public VideoNoDataState(VideoRender render, VideoRootController root) {
		super(render, root);
		mVideoViewer.setVisibility(false);
	}

	@Override
	public void control() {
		super.control();
		if (mVideoViewer != null) {
			mVideoViewer.control();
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
