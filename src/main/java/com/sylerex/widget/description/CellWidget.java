/*
 * Base for widgets built from an inflated Android view. It keeps that view and runs a background
 * HandlerThread whose NonUiHandler passes each posted message to handleWidgetMessage off the UI
 * thread. onWidgetCreated stores the view and starts the thread, postMessage queues onto it, and
 * onWidgetRemoved quits the looper, so postMessage needs onWidgetCreated to have run first. State
 * bytes, configuration and component name are left empty for subclasses to override.
 */
package com.sylerex.widget.description;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.View;

public abstract class CellWidget extends AbstractWidget {

	private static final String TAG = "CellWidget" ;

	protected View mWidgetView ;
	protected Context mContext ;
	
	protected HandlerThread mHandlerThread ;
	protected Looper mLooper ;
	protected NonUiHandler mNonUiHandler ;

	protected int mInflateCount = 0 ;
	protected boolean mLayoutRemoved = false ;

	public CellWidget (Context widgetContext) {
		this.mContext = widgetContext ;
	}

	@Override
	public int getType () {
		// WIDGET_TYPE_CELL marks cell widgets; GenericWidget returns WIDGET_TYPE_HOME.
		return WIDGET_TYPE_CELL ;
	}

	public View getWidgetView() {
		return mWidgetView ;
	}


	public void postMessage (int what, Object obj) {

		Message msg = Message.obtain() ;
		msg.what = what ;
		msg.obj = obj ;
		// mNonUiHandler is only assigned in onWidgetCreated, so this needs that call to have
		// happened first.
		mNonUiHandler.sendMessage(msg) ;
	}

	public byte[] getStateValues() {
	    return null;
	}

	public void setStateValues(byte[] values) {
	}

	public void onStartCreateWidget (View receiverView) {
	}

	/**
	 * Every call quits the background thread of the call before, starts a new one and rebinds
	 * mNonUiHandler to it. mInflateCount counts these calls.
	 */
	public void onWidgetCreated (View view) {
		mWidgetView = view ;
		mInflateCount++ ;

		if (mLooper != null) {
			// Quitting the old looper ends its thread and drops any messages still queued on the
			// handler it backed.
			mLooper.quit();
		}

	    mHandlerThread = new HandlerThread(getClass().getName(), Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        // getLooper waits until the new thread has prepared its looper, so mLooper is non-null for
        // the handler created below.
        mLooper = mHandlerThread.getLooper();
        
		mNonUiHandler = new NonUiHandler(mLooper, null) ;
	}

	public void onPause()  {
	}

	public void onResume() {
	}

	public void onStop() {	
	}

	public void onStart() {	
	}

	public void onWidgetRemoved() {
		// stop the widget's worker thread so it does not leak
		if (mLooper != null) {
			// mLooper keeps its reference after quit; a later onWidgetCreated quits it again,
			// which has no further effect, and then starts a fresh thread.
			mLooper.quit();
		}
	}

	public ComponentName getComponentName() {
        return null ;
    }
	
    public boolean isNeedConfigure () {
        return false ;
    }


	@Override
	public void onActivityResult (int requestCode, int resultCode,
	        Intent data) {
	}

	public void onSlideIn() {
	}

	public void onSlideOut() {
	}

	public void onStartDrag () {
	}

    public void onDrop () {
    }

	public class NonUiHandler extends Handler {
		public NonUiHandler (Looper looper, Callback callback) {
			super(looper, callback) ;
		}

		public void handleMessage (Message msg) {
			// Runs on the background thread; super.handleMessage is empty for a plain Handler.
			super.handleMessage(msg) ;
			handleWidgetMessage(msg) ;
		}
	}
}
