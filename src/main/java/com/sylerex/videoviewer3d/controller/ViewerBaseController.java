/*
 * Base for the viewer controllers. It holds the render, the root controller and the shared viewer,
 * and supplies empty defaults for lifecycle, frame, touch and key hooks. Message handling,
 * orientation switches and resource release and restore are left to subclasses. onSurfaceChanged
 * maps the display's shape onto the two orientation callbacks.
 */
package com.sylerex.videoviewer3d.controller;

import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.sylerex.opengl.renderer.BGLMessage;
import com.sylerex.videoviewer3d.VideoRender;
import com.sylerex.widget.viewer.Viewer;

public abstract class ViewerBaseController {

	protected VideoRender mRender;
	protected VideoRootController mRootController;
	protected Viewer mVideoViewer = null;
	private static final String TAG ="ViewerBaseController";
	public ViewerBaseController(VideoRender render, VideoRootController root){
		this.mRender = render;
		this.mRootController = root;
		// The viewer is fetched once here, so the root controller must already hold it when a
		// controller is built.
		this.mVideoViewer = mRootController.getVideoViewer();
	}

    public void onSurfaceChanged(){

	int width = mRender.getActivity().getWindowManager().getDefaultDisplay()
                .getWidth();
        int height = mRender.getActivity().getWindowManager().getDefaultDisplay()
                .getHeight();

        // For example, an 800x480 display calls onSwitchLandScape, while 480x800 or a square
        // display calls onSwitchPortrait.
        if(width > height){
            Log.e(TAG , "onSwitchLandScape()");
            onSwitchLandScape();
        }else{
            Log.e(TAG , "onSwitchPortrait()");
            onSwitchPortrait();
        }
    }

	public int getWidth(){

		return mRender.getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
	}

	public int getHeight(){

		return mRender.getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
	}

	public void onCreate(){

	}

	public void onDestroy(){

	}

	protected void LOG(String tag, String msg){
		Log.d(tag, msg);
	}

	public void control(){

	}

	public void render3D(){}

	public boolean dispatchTouchEvent(MotionEvent ev){
		// By default the event is reported as not handled; VideoViewerController overrides this to
		// return true.
		return false;
	}

	public void onKeyEvent(int keycode, KeyEvent event){}

	public void onPause(){}

	public void onResume(){}

	public abstract void handleBGLMessage(BGLMessage msg);

	public abstract void handleUIMessage(Message msg);

	public abstract void onSwitchPortrait();

    public abstract void onSwitchLandScape();

	public abstract void releaseResource();

	public abstract void restoreResource();
}
