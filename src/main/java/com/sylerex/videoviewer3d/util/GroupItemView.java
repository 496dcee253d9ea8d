/*
 * A list row for a group entry: an icon, a caption and an arrow shown while the group is
 * expandable or expanded. The child views come from inflated XML, so loadLayout() must run after
 * inflation and before the other methods, which dereference the cached views. It resizes the row
 * and places the children in pixels for two EntranceActivity resolution codes. The normal/pressed
 * drawable pairs and the position are only stored, and the position is also returned.
 */
package com.sylerex.videoviewer3d.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylerex.videoviewer3d.EntranceActivity;
import com.sylerex.videoviewer3d.R;

public class GroupItemView extends RelativeLayout {
	
	private static final String TAG = "GroupItemView";

	
	// UI Elements 
	private ImageView   mImageView=null;
	private ImageView   mImageArrow=null;
	private TextView	mTextView=null;
	
	private Drawable	mBackgroundNormal=null;
	private Drawable	mBackgroundPressed=null;
	
	private Drawable	mIconNormal=null;
	private Drawable	mIconPressed=null;
	
	private Drawable	mArrowNormal=null;
	private Drawable	mArrowPressed=null;
	
	private int			mPosition;


	public GroupItemView(Context context) {
		super(context);
		
	}
	
	public GroupItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public GroupItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	/**
	 * context must be an EntranceActivity. The arrow starts hidden, and resolution codes other
	 * than 2 and 3 keep the XML layout.
	 */
	public void loadLayout(Context context)
	{
		mImageView = (ImageView)findViewById(R.id.groupimage);
		mImageArrow = (ImageView)findViewById(R.id.arrowimage);

		mTextView = (TextView)findViewById(R.id.groupinfo);
		

		mImageArrow.setVisibility(View.GONE);
		
		// 2: 1280x800 layout, 3: 800x480 layout
		EntranceActivity act = (EntranceActivity)context;
		if(act.getCurrentResolution() == 2)
			adjustLayout();
		else if(act.getCurrentResolution() == 3)
			adjustLayoutNormal();
	}
	
	/**
	 * The cast needs the row to already carry AbsListView layout params. This sets a 480x120 row,
	 * the icon at margins 18,15, the text at 130,36, and a 48x48 arrow at 420,36.
	 */
	private void	adjustLayoutNormal()
	{
		
		AbsListView.LayoutParams rowParams = (AbsListView.LayoutParams)getLayoutParams();
		rowParams.height = 120;
		rowParams.width = 480;
		setLayoutParams(rowParams);
		
		
		RelativeLayout.LayoutParams	 params = (RelativeLayout.LayoutParams)mImageView.getLayoutParams();
		params.leftMargin = 18;
		params.topMargin = 15;
		mImageView.setLayoutParams(params);
		
		RelativeLayout.LayoutParams	 textParams = (RelativeLayout.LayoutParams)mTextView.getLayoutParams();
		textParams.leftMargin = 130;
		textParams.topMargin = 36;
		mTextView.setLayoutParams(textParams);
		
		RelativeLayout.LayoutParams	 arrowParams = (RelativeLayout.LayoutParams)mImageArrow.getLayoutParams();
		arrowParams.leftMargin = 420;
		arrowParams.topMargin = 36;
		arrowParams.width = 48;
		arrowParams.height = 48;
		mImageArrow.setLayoutParams(arrowParams);
	}
	
	/**
	 * This sets an 800x130 row with the text at margins 130,55 and the arrow at 712,36. The arrow
	 * keeps its size from the XML.
	 */
	private void	adjustLayout()
	{
		
		AbsListView.LayoutParams rowParams = (AbsListView.LayoutParams)getLayoutParams();
		rowParams.height = 130;
		rowParams.width = 800;
		setLayoutParams(rowParams);
		
		
		RelativeLayout.LayoutParams	 params = (RelativeLayout.LayoutParams)mImageView.getLayoutParams();
		params.leftMargin = 18;
		params.topMargin = 15;
		mImageView.setLayoutParams(params);
		
		RelativeLayout.LayoutParams	 textParams = (RelativeLayout.LayoutParams)mTextView.getLayoutParams();
		textParams.leftMargin = 130;
		textParams.topMargin = 55;
		mTextView.setLayoutParams(textParams);
		
		RelativeLayout.LayoutParams	 arrowParams = (RelativeLayout.LayoutParams)mImageArrow.getLayoutParams();
		arrowParams.leftMargin = 712;
		arrowParams.topMargin = 36;
		mImageArrow.setLayoutParams(arrowParams);
	}
	
	public void expand()
	{
		mImageArrow.setVisibility(View.VISIBLE);
	}
	public void collapse()
	{
		mImageArrow.setVisibility(View.GONE);
	}
	
	public void setBackgroundDrawable(Drawable normal , Drawable press)
	{
		mBackgroundNormal = normal;
		mBackgroundPressed = press;
	}
	
	public void setIcongroundDrawable(Drawable normal , Drawable press)
	{
		mIconNormal = normal;
		mIconPressed = press;
	}
	
	public void setArrowDrawable(Drawable normal , Drawable press)
	{
		mArrowNormal = normal;
		mArrowPressed = press;
	}
	
	/**
	 * Same effect as expand() or collapse(), chosen by the flag.
	 */
	public void	setExpandable(boolean isExpand)
	{
		if(isExpand){
			mImageArrow.setVisibility(View.VISIBLE);
		}else{
			mImageArrow.setVisibility(View.GONE);		
		}
	}
	
	public TextView getTextView()
	{
		return mTextView;
	}
	
	public ImageView getImageView()
	{
		return mImageView;
	}
	
	/**
	 * Needs loadLayout() to have found the caption view.
	 */
	public void	setText(String title)
	{
		getTextView().setText(title);
	}
	
	public void	setPosition(int position)
	{
		mPosition = position;
	}
	
	public int	getPosition()
	{
		return mPosition;
	}

}
