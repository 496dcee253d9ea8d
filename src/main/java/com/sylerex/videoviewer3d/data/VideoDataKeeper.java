/*
 * Loads the grouped video lists on a background thread and hands them back through a listener. run
 * creates a VideoDataHelper, fetches, and keeps the helper's two lists. onFinish then posts
 * onRunFinish to whichever of the render or UI handler was supplied. setCancel and release are
 * called from other threads: they stop the helper, and release also drops the handlers and
 * listener so no result is reported.
 */
package com.sylerex.videoviewer3d.data;

import android.content.Context;
import android.os.Handler;

import com.sylerex.opengl.renderer.BGLHandler;
import com.sylerex.videoviewer3d.data.VideoDataHelper.VideoData;

import java.util.ArrayList;

public class VideoDataKeeper extends Thread{
	
	private Context mContext = null;
	private ArrayList<String> mGroupNameList = null;
	private ArrayList<ArrayList<VideoData>> mDataList = null;
	private boolean mIsSuccess = false;
	private Listener mListener = null;
	private BGLHandler mRenderHandler = null;
	private Handler mUIHandler = null;
	/**
	 * The flag is volatile because setCancel writes it from another thread while run and onFinish
	 * read it.
	 */
	private volatile boolean mIsBreak = false;
	private volatile VideoDataHelper mVideoDataHelper = null;
	private boolean mIsDestroy = false;
	
	public interface Listener{
		public void onRunFinish();
	}
	
	
	/**
	 * This constructor reports on the UI handler and the other on the render handler; each sets
	 * only one of the two.
	 */
	public VideoDataKeeper(Context context,Handler uiHandler,Listener listener){
		mContext = context;
		mListener = listener;
		mUIHandler = uiHandler;
		mIsBreak = false;
		mIsDestroy = false;
	}
	
	public VideoDataKeeper(Context context,BGLHandler handler,Listener listener){
		mContext = context;
		mListener = listener;
		mRenderHandler = handler;
		mIsBreak = false;
		mIsDestroy = false;
	}
	
	public void setCancel(){
		mIsBreak = true;
		if(mVideoDataHelper != null){
			mVideoDataHelper.destroy();
			mVideoDataHelper = null;
		}
	}
	
	public void release(){
		setCancel();
		if(mRenderHandler != null){
			mRenderHandler.removeMessages();
		}
		mListener = null;
		mRenderHandler = null;
		mUIHandler = null;
	}
	
	@Override
	public void run(){
		if(isInterrupted() == false){
				mIsSuccess = false;
				// A local reference, since setCancel on another thread nulls the field.
				VideoDataHelper helper = mVideoDataHelper = new VideoDataHelper(mContext);
				// mIsBreak is read only once here, so a later cancel reaches the helper only
				// through the destroy call in setCancel.
				if(helper.fetchAllData(mIsBreak) == true){
					mGroupNameList = helper.getGroupNameList();
					mDataList = helper.getGroupDataList();
					mIsSuccess = true;
					onFinish();
				}else{
					onFinish();
				}
		}
	}
	
	/**
	 * Nothing is posted after a cancel, and a post that runs after release reports nothing. A
	 * failed fetch still notifies, and the getters then return null.
	 */
	public void onFinish(){
		if(mIsBreak == false){
			if(mRenderHandler != null && mListener != null){
				mRenderHandler.post(new Runnable(){

					@Override
					public void run() {
						if(mListener != null){
							mListener.onRunFinish();
						}
					}
				});
			}
			if(mUIHandler != null && mListener != null){
				mUIHandler.post(new Runnable(){

					@Override
					public void run() {
						if(mListener != null){
							mListener.onRunFinish();
						}
					}
				});
			}
		}
	}
	
	public ArrayList<String> getGroupNameList() {
		return mGroupNameList;
	}

	public ArrayList<ArrayList<VideoData>> getDataList() {
		return mDataList;
	}
}
