/*
 * A portrait-mode controller that gets the render and root controller through ViewerBaseController
 * and keeps the activity. It answers every message, orientation and resource callback with no
 * action.
 */
package com.sylerex.videoviewer3d.controller;

import android.os.Message;
import android.widget.ExpandableListView;

import com.sylerex.opengl.renderer.BGLMessage;
import com.sylerex.videoviewer3d.EntranceActivity;
import com.sylerex.videoviewer3d.VideoRender;

public class PortraitViewController extends ViewerBaseController{
	private static final String TAG = "PortraitViewController";
	/**
	 * This field initializer runs after the super constructor has assigned mRender, so getActivity
	 * can be called here.
	 */
	private EntranceActivity mActivity = (EntranceActivity)mRender.getActivity();
	private ExpandableListView mListView; 
	public PortraitViewController(VideoRender render,
			VideoRootController rootController) {
		super(render, rootController);
	}

	public void onCreate(){
		super.onCreate();
	}

	public void onDestroy(){
		// The activity reference is dropped before the base class teardown runs.
		mActivity =null;
		super.onDestroy();
	}

	@Override
	public void onSwitchPortrait() {
		
	}

	@Override
	public void onSwitchLandScape() {
		
	}

	@Override
	public void handleUIMessage(Message msg) {
		
	}

	@Override
	public void handleBGLMessage(BGLMessage msg) {
		
	}

	@Override
	public void restoreResource() {
		
	}

	@Override
	public void releaseResource() {
		
	}

	@Override
	public void control() {
		
	}

}
