/*
 * Base for widgets owned by a widget package. It keeps the owning package, a screen index and a
 * free-form tag, and declares the lifecycle, drag, slide and message hooks that concrete widgets
 * fill in. UI-side messages go through postUiMessage to mUiHandler, which runs on the main looper
 * and passes each message to handleUiWidgetMessage. postMessage is left to subclasses to route to
 * their own queue. setPackage must run before getName, and finish drops the package reference
 * again.
 */
package com.sylerex.widget.description;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

public abstract class AbstractWidget implements PureWidgetInterface {

	private static final String TAG = "AbstractWidget" ;
	protected PureWidgetPackageInterface mWidgetPackage = null ;
	
	/**
	 * Bound to the main looper, so handleUiWidgetMessage runs on the UI thread no matter which
	 * thread calls postUiMessage.
	 */
	protected UiHandler mUiHandler = new UiHandler(Looper.getMainLooper(), null) ;
	
	/**
	 * -1 means no screen is assigned; while it stays -1, isOnScreen(-1) is true and every real
	 * screen index gives false.
	 */
	protected int mScreenIndex = -1 ;
	
	protected Object mTag ;

	protected void onSizeChanged (int w, int h, int oldw, int oldh) {
	}
	
	public void finish () {
		mWidgetPackage = null ;
	}
	
	public String getName() {
		// Reads through mWidgetPackage, so it needs setPackage to have run and finish not to have
		// cleared it since.
		return mWidgetPackage.getWidgetName() ;
	}

	public abstract ComponentName getComponentName();
	public abstract int getType();
	public abstract int getCellSpanX();
	public abstract int getCellSpanY();
	public abstract int getLayoutId();

    public final void setPackage(PureWidgetPackageInterface widgetPackage){
        mWidgetPackage = widgetPackage ;
    }
    
    public final PureWidgetPackageInterface getPackage() {
        return mWidgetPackage ;
    }

    public Object getTag () {
        return mTag ;
    }

    public void setTag (Object tag) {
        mTag = tag ;
    }

	public int getScreenIndex () {
		return mScreenIndex ;
	}
	
	public void setScreenIndex (int index) {
		mScreenIndex = index ;
	}
	
	public boolean isOnScreen (int screen) {
	    return mScreenIndex == screen ;
	}

    protected abstract void handleUiWidgetMessage (Message msg);

    protected abstract void handleWidgetMessage(Message msg) ;
    
    public abstract View getWidgetView() ;

    public abstract void onStartCreateWidget (View receiverView) ;
    public abstract void onWidgetCreated (View createdWidget) ;
    public abstract void onPause() ;
    public abstract void onResume() ;
    public abstract void onStop() ;
    public abstract void onStart() ;
    public abstract void onWidgetRemoved();
    public abstract boolean isNeedConfigure ();
    public abstract byte[] getStateValues();
    public abstract void setStateValues(byte[] values);
    
    public abstract void postMessage (int what, Object obj) ;

    public void postUiMessage (int what, Object obj) {
    	// Message.obtain takes a message from the shared pool; sendMessage queues it, and it is
    	// dispatched later on the main thread.
    	Message msg = Message.obtain() ;
    	msg.what = what ;
    	msg.obj = obj ;
    	mUiHandler.sendMessage(msg) ;
    }
    
    public abstract void onActivityResult(int requestCode, int resultCode,
            Intent data) ;

    public abstract void onSlideIn() ;
    public abstract void onSlideOut() ;

    public abstract void onStartDrag() ;
    public abstract void onDrop() ;
        
    public class UiHandler extends Handler {
        
        public UiHandler (Looper mainLooper, Callback callback) {
            super (mainLooper, callback) ;
        }
        
        public void handleMessage (Message msg) {
            // super.handleMessage does nothing for a plain Handler; the widget hook does the
            // actual work.
            super.handleMessage(msg) ;
            handleUiWidgetMessage(msg) ;
        }
    }
}
