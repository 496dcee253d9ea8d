/*
 * Shows a transient message panel, a background image with a title, inflated from msgboxex into
 * the EntranceActivity's main layout. start() plays a 1 s fade-in and, after a 1.5 s offset, a 1 s
 * fade-out. When the set ends, onAnimationEnd calls stop(), which hides the panel. The Context
 * constructor also makes the panel visible, while the VideoRender one leaves the inflated
 * visibility as is. destroy() removes the panel and drops the references.
 */
package com.sylerex.videoviewer3d.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylerex.videoviewer3d.EntranceActivity;
import com.sylerex.videoviewer3d.R;
import com.sylerex.videoviewer3d.VideoRender;

public class MessageBoxEx implements  Animation.AnimationListener  {
	
	// Log debug tag
	private static final String TAG = "MessageBoxEx";
	
	private static final int FADEIN_TIME = 1000;
	private static final int FADEOUT_TIME = 1000;

	private String	mTitleString = null;
	private Resources mResource  = null;
	private RelativeLayout mRootLayout = null;
	
	private ImageView	mBackgroundImageView = null;
	private TextView	mTitleCaption = null;
	private Drawable	mBackgroundDrawable = null;

	private Context mContext = null;
	private FrameLayout	mMainLayout = null;
	private AlphaAnimation	mFadeInAnimation = null;
	private AlphaAnimation	mFadeOutAnimation = null;
	private AnimationSet mAnimationSet = null;
	
	
	/**
	 * context must be an EntranceActivity, since the main layout and the resolution code come from
	 * it.
	 */
	public MessageBoxEx(Context context, String titleString)
	{
		mContext = context;
		mMainLayout = ((EntranceActivity)context).getMainLayout(); 
		
		mTitleString = titleString;
		
		try{
			mResource = mContext.getPackageManager().getResourcesForApplication(mContext.getApplicationInfo().packageName);
			XmlResourceParser 	p = mResource.getLayout(R.layout.msgboxex);
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// Inflating with a null parent ignores the root's layout_* attributes, so addView
			// gives it default params.
			mRootLayout = (RelativeLayout) inflater.inflate(p, null);
			mMainLayout.addView(mRootLayout);
			loadDrawable();
			loadViews();
			setText(mTitleString);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		setVisble(true);
		
	}
	
	public MessageBoxEx(VideoRender render, String titleString)
	{
		mContext = render.getActivity();
		mMainLayout = ((EntranceActivity)render.getActivity()).getMainLayout(); 
		
		mTitleString = titleString;
		
		try{
			mResource = mContext.getPackageManager().getResourcesForApplication(mContext.getApplicationInfo().packageName);
			XmlResourceParser 	p = mResource.getLayout(R.layout.msgboxex);
			LayoutInflater inflater = LayoutInflater.from(mContext);
			mRootLayout = (RelativeLayout) inflater.inflate(p, null);
			mMainLayout.addView(mRootLayout);
			loadDrawable();
			loadViews();
			setText(mTitleString);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The animation set is built once and reused on later calls.
	 */
	public void	start()
	{
		if(mRootLayout!=null)
		{
			addAnimation();
			mRootLayout.startAnimation(mAnimationSet);
			setVisble(true);
		}
	}
	
	public void stop()
	{
		if(mRootLayout!=null)
		{
			mRootLayout.clearAnimation();
			setVisble(false);
		}
	}
	
	/**
	 * Needs a non-null mRootLayout.
	 */
	public void	setVisble(boolean vis)
	{
		if(vis)mRootLayout.setVisibility(View.VISIBLE);
		else mRootLayout.setVisibility(View.GONE);
	}
	
	/**
	 * AnimationSet(false) lets each child keep its own interpolator. Timeline: fade-in over 0–1000
	 * ms, full opacity until 1500 ms, fade-out over 1500–2500 ms, then onAnimationEnd.
	 */
	private void	addAnimation()
	{
		if(mAnimationSet==null)
		{
			Log.e(TAG,"addAnimation");
			mAnimationSet = new AnimationSet(false);
			
			
			mFadeInAnimation = new AlphaAnimation(0, 1);
			
			mFadeInAnimation.setDuration(FADEIN_TIME);
			mFadeOutAnimation = new AlphaAnimation(1,0);
			
			mFadeOutAnimation.setDuration(FADEOUT_TIME);
			mFadeOutAnimation.setStartOffset(1500);
		
			
			mAnimationSet.addAnimation(mFadeInAnimation);
			mAnimationSet.addAnimation(mFadeOutAnimation);
			
			mAnimationSet.setAnimationListener(this);
		}
	}
	
	
	private	Drawable	getDrawable(int id)
	{
		return mResource.getDrawable(id);
	}
	
	@Override
	public	void	onAnimationEnd(Animation animation)
	{
		// Clears the animation and hides the panel once the fade-out completes.
		stop();
	}
	
	@Override
	public	void	onAnimationRepeat(Animation animation)
	{
	}
	
	@Override
	public	void	onAnimationStart(Animation animation)
	{
	}
	
	public void	keyEvent(int code, int stKeyUpDown)
	{
		
	}
	
	/**
	 * Removal is skipped when inflation failed. The fields are cleared either way.
	 */
	public void	destroy()
	{
		mFadeInAnimation = null;
		mFadeOutAnimation = null;
		mAnimationSet = null;
		if(mRootLayout!=null)
		{
			mMainLayout.removeView(mRootLayout);
		}


		mContext = null;
		mMainLayout = null;
		mRootLayout = null;
		mResource = null;
	}
	
	private	void	loadDrawable()
	{
		mBackgroundDrawable = getDrawable(R.drawable.dialogbg);
	}
	
	private	void	setText(String	titleString)
	{
		mTitleCaption.setText(titleString);
		mTitleString = titleString;
	}
	
	private	void	loadViews()
	{
		mBackgroundImageView = (ImageView)mRootLayout.findViewById(R.id.msgEx_bg);
		mTitleCaption = (TextView)mRootLayout.findViewById(R.id.msgEx_title);
		mBackgroundImageView.setImageDrawable(mBackgroundDrawable);
		
		// 2: 1280x800 layout, 3: 800x480 layout
		int res = ((EntranceActivity)mContext).getCurrentResolution();
		if(res == 2)
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mBackgroundImageView.getLayoutParams();
			
			int left = (1280-params.width)/2;
			int top = (800-params.height)/2;
			
			params.leftMargin = left;
			params.topMargin = top;
			
			mBackgroundImageView.setLayoutParams(params);
			
			RelativeLayout.LayoutParams captionParams = (RelativeLayout.LayoutParams)mTitleCaption.getLayoutParams();
			captionParams.leftMargin = left+62;
			captionParams.topMargin = top+93;
			mTitleCaption.setLayoutParams(captionParams);
			
		}else if(res == 3)
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mBackgroundImageView.getLayoutParams();
			
			int left = (800-params.width)/2;
			int top = (480-params.height)/2-20;
			
			params.leftMargin = left;
			params.topMargin = top;
			
			mBackgroundImageView.setLayoutParams(params);
			
			RelativeLayout.LayoutParams captionParams = (RelativeLayout.LayoutParams)mTitleCaption.getLayoutParams();
			captionParams.leftMargin = left+62;
			captionParams.topMargin = top+93-10;
			mTitleCaption.setLayoutParams(captionParams);
			
		}
	}

}
