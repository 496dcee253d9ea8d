/*
 * Shows an animated busy indicator inside a host FrameLayout and polls its own state through a
 * Handler every 600 ms. start() shows the overlay, starts the AnimationDrawable and queues the
 * first CHECK_RESTART message. stop() only sets a flag. The next poll acts on that flag: it stops
 * the drawable, hides the overlay and calls onStop. destroy() either removes the overlay at once
 * or leaves a terminator for the next poll to run. If loadLayout fails before the drawable is
 * loaded, start() does nothing.
 */
package com.sylerex.videoviewer3d.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sylerex.videoviewer3d.EntranceActivity;
import com.sylerex.videoviewer3d.R;
import com.sylerex.videoviewer3d.VideoRender;

/**
 *   Shows a busy cursor icon
 */

public class BusyCursor implements  Handler.Callback  {
	
	// Log debug tag
	private static final String TAG = "busycursor";
	/**
	 * Message code for the periodic poll that handleMessage re-queues while running.
	 */
	private static final int CHECK_RESTART = 0;

	private Context mContext = null;
	private FrameLayout	mMainLayout = null;
	private AnimationDrawable mAnimationDrawable = null;
	private RelativeLayout mRootLayout = null;
	
	private ImageView	mAnimationImage = null;
	private Resources mResource  = null;

	/**
	 * Starts true, so isRunning() reports false until start() succeeds.
	 */
	private boolean isStop = true;
	private Handler mHandler;
	
	private long	mStartTime;
	
	/**
	 * Set by destroy() while the animation is still running, then run and cleared by the next
	 * poll.
	 */
	private Runnable mTerminator = null;
	
	private BusyCursorListener mListener = null;
	
	/**
	 * The layout is inflated before the Handler exists. Handler(Callback) binds to the calling
	 * thread's Looper, so construct this on a thread that has one, normally the UI thread.
	 */
	public BusyCursor(Activity act, FrameLayout layout)
	{
		mContext = act;
		mMainLayout = layout; 
		loadLayout();
		mHandler = new Handler(this);
	}
	
	
	public BusyCursor(VideoRender widget)
	{
		mContext = widget.getActivity();
		mMainLayout = ((EntranceActivity)mContext).getMainLayout();
		
		loadLayout();
		mHandler = new Handler(this);
	}
	
	private Drawable	getDrawable(int id)
	{
		return null;
	}
	
	private void loadViews()
	{
		mAnimationImage = (ImageView)mRootLayout.findViewById(R.id.fore_cursor);
		mAnimationImage.setImageDrawable(mAnimationDrawable);
	}
	
	public void start()
	{
		Log.e("debug", "start busy cursor, drawable is null : " + (mAnimationDrawable==null));
		if(mAnimationDrawable!=null)
		{
			isStop = false;
			setVisible(true);
			// The first poll is queued here, replacing any still pending, and each poll queues the
			// next while running, so a stop() request takes effect within about 600 ms.
			mHandler.removeMessages(CHECK_RESTART);
			mHandler.sendEmptyMessageDelayed(CHECK_RESTART, 600);
			mAnimationDrawable.start();
			mStartTime = System.currentTimeMillis();
		}
	}

	public void stop()
	{
		isStop = true;
	}
	
	public boolean isRunning()
	{
		return !isStop;
	}
	
	/**
	 * Does nothing when the layout failed to load.
	 */
	public void	setVisible(Boolean vis)
	{
		if(mRootLayout!=null){
			if(vis)mRootLayout.setVisibility(View.VISIBLE);
			else mRootLayout.setVisibility(View.GONE);			
		}
	}
	
	/**
	 * Reports View.VISIBLE, not GONE, when no layout was loaded.
	 */
	public int getVisible()
	{
		return mRootLayout!=null?mRootLayout.getVisibility():View.VISIBLE;
	}
	
	/**
	 * The layout is inflated against mMainLayout with attachToRoot false, so it gets layout params
	 * from that parent, and is then added explicitly. Any exception is swallowed, leaving later
	 * fields null, and the overlay ends up hidden.
	 */
	private void loadLayout()
	{
		try{
			mResource = mContext.getPackageManager().getResourcesForApplication(mContext.getApplicationInfo().packageName);
			XmlResourceParser 	p = mResource.getLayout(R.layout.cursor);
			LayoutInflater inflater = LayoutInflater.from(mContext);
			mRootLayout = (RelativeLayout)inflater.inflate(p,mMainLayout,false);
			p.close();
			mMainLayout.addView(mRootLayout);
			//Animation loading
			mAnimationDrawable = (AnimationDrawable )mResource.getDrawable(R.drawable.busycursor);
			
			loadViews();
			setVisible(false);
			
		}catch(Exception e)
		{
			
		}		
	}
	
	/**
	 * mListener is cleared here, so a poll still pending after destroy() runs the terminator,
	 * which calls the captured listener's onDestroy, but skips onStop. When mRootLayout is null,
	 * only the references are dropped.
	 */
	public void	destroy()
	{
		if(mRootLayout!=null)
		{
			// The terminator keeps its own references, since the fields are cleared below.
			final FrameLayout mainLayout = mMainLayout;
			final RelativeLayout rootLayout = mRootLayout;
			final BusyCursorListener listener = mListener;
			mTerminator = new Runnable(){

				@Override
				public void run() {
					mTerminator = null;
					mainLayout.removeView(rootLayout);
					if(listener!=null) listener.onDestroy();
				}
			};
			
			isStop = true;
			if(!mAnimationDrawable.isRunning())
			{
				// When the drawable has already stopped, the view is removed and onDestroy fires
				// right here. Otherwise the pending poll runs the terminator.
				mHandler.removeMessages(CHECK_RESTART);
				mTerminator.run();
				mTerminator = null;
			}
		}

		mContext = null;
		mMainLayout = null;
		mRootLayout = null;
		mListener = null;
		mHandler = null;
	}
	
	public void setListener(BusyCursorListener listener)
	{
		mListener = listener;
	}
	
	/**
	 * Callback interface for busy cursor operation
	 *  
	 */
	public interface BusyCursorListener{
		
		public void onStop();
		public void onDestroy();
		
	}

	/**
	 * In the stopped state the poll does not re-queue itself, which ends the loop. Otherwise it
	 * queues the next poll and calls start() on the drawable again. Every message, known or not,
	 * is reported as handled.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what == CHECK_RESTART)
		{
			if(isStop){
				mAnimationDrawable.stop();
				setVisible(false);
				if(mTerminator!=null)
				{
					mTerminator.run();
					mTerminator = null;
				}
				
				if(mListener!=null) mListener.onStop();
				return true;
			}else
			{
				mHandler.sendEmptyMessageDelayed(CHECK_RESTART, 600);
				mAnimationDrawable.start();
			}
		}else
		{
			return true;
		}
		
		return true;
	}
	
	

}
