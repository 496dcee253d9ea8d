/*
 * A surface view that forwards touch, key, pause, resume and destroy to a BGLScenesRender by
 * queueing work onto the GL thread with queueEvent. The renderer is held through a weak reference,
 * and after destroy it is cleared, so later touch and key events return false. Touches are
 * forwarded only while the renderer reports touch as enabled.
 */
package com.sylerex.minibgl.util.scene;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.sylerex.opengl.renderer.MiniBGLSurfaceView;

import java.lang.ref.WeakReference;

public class BGLSceneSurfaceView extends MiniBGLSurfaceView{

	private volatile WeakReference<BGLScenesRender> mRender;
	private Context mContext;
	
	public BGLSceneSurfaceView(Context context) {
		super(context);
		this.mContext = context;
	}

	public BGLSceneSurfaceView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    this.mContext = context;
	}

	public void setRenderer(BGLScenesRender renderer){
		mRender = new WeakReference<BGLScenesRender>(renderer);
		super.setRenderer(renderer);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		BGLScenesRender render;
		boolean ret = false;
		if(mRender != null){
			render = mRender.get();
			if(render != null && render.isTouchEnabled()){
				final MotionEvent e;
				// The event is copied because the queued runnable runs later, after the framework
				// may have recycled the original.
				e = MotionEvent.obtain(event);//just in case lag...
				queueEvent(render.new TouchEvent(e));
				ret = true;
			}
		}		
		return ret;
	}

	/**
	 * dispatch key event to the render's thread, the event will happen during the opengl thread!
	 * @param event KeyEvent
	 * */
	public boolean onKeyEvent(final KeyEvent event) {
		BGLScenesRender render;
		boolean ret = false;
		if(mRender != null){
			render = mRender.get();
			if(render != null){
				queueEvent(render.new HardKeyEvent(event));
				ret = true;
			}
		}		
		return ret;
	}

	
	/**
	 * The renderer's pause is queued before super.onPause(keepHandle) runs.
	 */
	@Override
	public void onPause(boolean keepHandle) {
		final BGLScenesRender render;
		if(mRender != null){
			render = mRender.get();
			if(render != null){
				queueEvent(new Runnable(){
					@Override
					public void run() {
						render.onPause();
					}
				});
			}
		}
		super.onPause(keepHandle);
	}

	@Override
	public void onResume() {
		final BGLScenesRender render;
		if(mRender != null){
			render = mRender.get();
			if(render != null){
				queueEvent(new Runnable(){
					@Override
					public void run() {
						render.onResume();
					}
				});
			}
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		final BGLScenesRender render = mRender != null ? mRender.get() : null;
		if(render != null){
			queueEvent(new Runnable(){
				@Override
				public void run() {
					render.onDestroy();
					// Cleared on the GL thread after the renderer is destroyed, so later events
					// are not queued.
					mRender = null;
				}
			});
		}
		super.onDestroy();
	}
	
	
}
