/*
 * Busy state that keeps the viewer animating on every tick, advancing it before the base control
 * when it exists. A static flag shared by all instances makes only the first instance created
 * reset the camera to item 0 and start the entering animation. setFirstTime(true) re-arms that
 * reset for the next instance.
 */
package com.sylerex.videoviewer3d.state;

import android.os.Message;
import android.view.MotionEvent;

import com.sylerex.opengl.renderer.BGLMessage;
import com.sylerex.videoviewer3d.VideoRender;
import com.sylerex.videoviewer3d.controller.VideoRootController;
import com.sylerex.videoviewer3d.controller.ViewerBaseController;
import com.sylerex.widget.viewer.ScrollingDirectionDef;

public class VideoBusyState extends ViewerBaseController {
	/**
	 * Static, so its value is shared by every instance; the constructor clears it after the first
	 * reset.
	 */
	private static boolean mIsFirstTime = true;

	public VideoBusyState(VideoRender render, VideoRootController root) {
		super(render, root);
		if (mIsFirstTime){
			mVideoViewer.setFirstCameraItem(0);
			mVideoViewer.setViewType(ScrollingDirectionDef.ViewType_vtEntering, 0);
			mIsFirstTime = false;
		}
	}

	@Override
	public void control() {
		if (mVideoViewer != null) {
			mVideoViewer.control();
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

	public static void setFirstTime(boolean isFirst){
		mIsFirstTime = isFirst;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}
	
}
