/*
 * Builds and manages the overlay views laid over the activity's main layout: a warning message
 * box, a no-data panel, a busy cursor and a control bar with back and indicator buttons. init
 * creates them and uninit tears them down. The show and hide methods toggle visibility, with a 500
 * ms fade-in on show. The back button forwards MSG_BACK_PRESSED to each handler registered through
 * setListener. A separate modal ProgressDialog serves as a loading indicator through startCursor
 * and stopCursor.
 */
package com.sylerex.videoviewer3d.controller;

import android.app.ProgressDialog;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.sylerex.opengl.renderer.BGLHandler;
import com.sylerex.videoviewer3d.EntranceActivity;
import com.sylerex.videoviewer3d.R;
import com.sylerex.videoviewer3d.util.BgtButton;
import com.sylerex.videoviewer3d.util.BgtTextView;
import com.sylerex.videoviewer3d.util.BusyCursor;
import com.sylerex.videoviewer3d.util.MessageBoxEx;

public class UIController {
	private static final String TAG = "UIController";
	private static final int FADE_DURATION = 500;
	private BGLHandler mBGLHandler;
	private Handler mHandler;
	private EntranceActivity mActivity;
	private FrameLayout mMainLayout;
	private RelativeLayout mUIController = null;
	private BgtButton mBackButton = null;
	private BgtButton mIndicatorButton = null;
	private BgtTextView mAppname = null;
	private BusyCursor mBusyCursor = null;
	private RelativeLayout mNoData = null;
	private MessageBoxEx mMessageBox;
	private volatile boolean mIsBusyCursorRunning = false;
	private ProgressDialog myDialog;
	
	public UIController(EntranceActivity act){
		mActivity = act;
		mMainLayout = mActivity.getMainLayout();
	}

	/**
	 * Creates the warning box and the hidden no-data panel, then the busy cursor and the hidden
	 * control bar over the main layout.
	 */
	public void init() {
		loadUnSupportDialog();
		loadNoData();
		mBusyCursor = new BusyCursor(mActivity, mMainLayout);
		loadControllers();
	}

    public BusyCursor getBusyCursor() {
    	return mBusyCursor;
    }

	public void startCursor(){
		// Only one dialog exists at a time: a call while one is showing does nothing, and
		// stopCursor clears the field so that the next call opens a new dialog.
		if(myDialog == null){
		myDialog = ProgressDialog.show(mActivity, "", "Loading...", true);
		}
	}

	public void stopCursor(){
		if(myDialog != null){
			myDialog.dismiss();
			myDialog  = null;
		}
	}

	public void showControllers(){
		if(mUIController != null){
			// Visibility is set before the fade so the 0-to-1 alpha animation is seen; calling
			// this on a visible bar restarts the fade.
			mUIController.setVisibility(View.VISIBLE);
			Animation mAnimation = new AlphaAnimation(0, 1);
			mAnimation.setDuration(FADE_DURATION);
			mUIController.startAnimation(mAnimation);
		}
	}
	
	public void hideControllers(){
		if(mUIController !=  null){
			// Any running fade-in is cancelled before the bar is hidden.
			mUIController.clearAnimation();
			mUIController.setVisibility(View.GONE);
		}
	}

	public void showWarningDialog() {
		if(mMessageBox != null){
			mMessageBox.start();
		}
	}

	public void hideWarningDialog() {
		Log.e(TAG,"hideWarningDialog()");
		if(mMessageBox != null){
			mMessageBox.stop();
		}
	}

	public void showNodata() {
		if (mNoData != null) {
			mNoData.setVisibility(View.VISIBLE);
			Animation mAnimation = new AlphaAnimation(0, 1);
			mAnimation.setDuration(FADE_DURATION);
			mNoData.startAnimation(mAnimation);
		}
	}

	public void hideNoData() {
		if (mNoData != null) {
			mNoData.clearAnimation();
			mNoData.setVisibility(View.GONE);
		}
	}
	
	private void loadUnSupportDialog(){
		mMessageBox = new MessageBoxEx(mActivity, mActivity.getResources().getString(R.string.file_warning));
		mMessageBox.setVisble(false);
	}

	private void loadNoData(){
		XmlResourceParser parser = mActivity.getResources().getLayout(R.layout.nodata);

		// Inflated with attachToRoot false so it gets the main layout's params, then attached
		// hidden until showNodata fades it in.
		mNoData = (RelativeLayout)
	               LayoutInflater.from(mActivity).inflate(parser, mMainLayout, false);
		parser.close();
		mNoData.setVisibility(View.GONE);
		mMainLayout.addView(mNoData);
	}

	private void loadControllers(){
		XmlResourceParser parser = mActivity.getResources().getLayout(R.layout.ui_controll);

		mUIController = (RelativeLayout)
	               LayoutInflater.from(mActivity).inflate(parser, mMainLayout, false);
		parser.close();
		// The buttons and title are looked up only when inflation produced a view, and the bar
		// stays hidden until showControllers.
		if(mUIController != null){
			mBackButton = (BgtButton) mUIController.findViewById(R.id.backicon);
			mBackButton.setListDrawable(
					mActivity.getResources().getDrawable(R.drawable.back),
					mActivity.getResources().getDrawable(R.drawable.back),
					mActivity.getResources().getDrawable(R.drawable.backp));
			mBackButton.setOnClickListener(mBackButtonClickListener);
			mIndicatorButton = (BgtButton) mUIController.findViewById(R.id.indicatoricon);
			mIndicatorButton.setListDrawable(
					mActivity.getResources().getDrawable(R.drawable.indicator),
					mActivity.getResources().getDrawable(R.drawable.indicator),
					mActivity.getResources().getDrawable(R.drawable.indicator));
			mAppname = (BgtTextView)mUIController.findViewById(R.id.app_title);
			mMainLayout.addView(mUIController);
			mUIController.setVisibility(View.GONE);
		}
	}

	public void uninit() {
		unloadControllers();
	}

	/**
	 * Teardown runs in this order: the no-data panel, the message box (stopped before it is
	 * destroyed), the control bar, the busy cursor and finally any loading dialog. The back
	 * button's listener is removed before its views go.
	 */
	private void unloadControllers() {
		if (mNoData != null) {
			mNoData.removeAllViews();
			mMainLayout.removeView(mNoData);
		}
		if(mMessageBox != null){
			mMessageBox.stop();
			mMessageBox.destroy();
			mMessageBox = null;
		}
		if (mUIController != null) {
			mBackButton.setOnClickListener(null);
			mUIController.removeAllViews();
			mMainLayout.removeView(mUIController);
		}
		if( mBusyCursor != null){
			mBusyCursor.destroy();
			mBusyCursor =  null;
		}
		mUIController = null;
		mMainLayout = null;
		if(myDialog != null){
			myDialog.dismiss();
			myDialog =  null;
		}
	}
	
	public static interface Listener {
		void onBackPressed();
	}
	
	/**
	 * The two overloads let a BGLHandler, a plain Handler or both receive back-button messages;
	 * each call replaces only the handler of its own kind.
	 */
	public void setListener(BGLHandler handler){
		this.mBGLHandler = handler;
	}
	
	public void setListener(Handler handler){
		this.mHandler = handler;
	}
	
	private View.OnClickListener mBackButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Each registered handler gets its own empty MSG_BACK_PRESSED message, so with neither
			// registered a click has no effect.
			if(mBGLHandler != null){
				mBGLHandler.sendEmptyMessage(VideoConstants.MSG_BACK_PRESSED);
			}
			if(mHandler != null){
				mHandler.sendEmptyMessage(VideoConstants.MSG_BACK_PRESSED);
			}
		}

	};

	/**
	 * The value goes straight to View.setVisibility, without the fade that showControllers uses.
	 */
	public void setVisibility(int visibility) {
		Log.e(TAG,"**** setVisibility() + " + visibility);
		if(mUIController != null){
			mUIController.setVisibility(visibility);
		}
	}
}
