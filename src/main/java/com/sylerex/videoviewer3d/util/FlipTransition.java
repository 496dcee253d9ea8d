/*
 * Plays a flip effect by showing one of several preloaded BGLObject frames at a time, moving it in
 * a straight line from a focused item's position to a point near the camera over 750 ms. The
 * constructor loads one object per name from a b3z resource. start() hides the item's own object,
 * binds its "video" texture to each frame's "turn" child, and shows frame 0 at the start point.
 * The caller then calls control() once per rendered frame until it returns true. control() reads
 * mStartVec and mStopVec, so start() must come first.
 */
package com.sylerex.videoviewer3d.util;

import com.sylerex.development.tool.ResCombineManager;
import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.BGLMaterial;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLTexture;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.opengles.BglCameraInfo;
import com.sylerex.opengles.BglHandle;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;
import com.sylerex.widget.viewer.Item;

import java.util.ArrayList;

public class FlipTransition {
	/**
	 * These offsets are applied to the camera position to get the end point of the motion.
	 */
	private static float X_OFFSET = 0.0f;
	private static float Y_OFFSET = 1.648f;
	private static float Z_OFFSET = -2.621f;
	
	private static final int TRANSITION_DURATION = 750;
	private BglVector mStartVec;
	private BglVector mStopVec;
	private BGLVideoObject mFocusObject;
	
	private BGLTexture mVideoTexture;
	private ArrayList<BGLObject> mTransitionObject;
	private boolean mIsFinished ;
	private long mStartTime;
	private Item mHitItem;
	private int mLastIndex ;
	
	public FlipTransition()
	{
		mFocusObject = null;
		mVideoTexture = null;
		mTransitionObject = new ArrayList<BGLObject>();
		mIsFinished = false;
		mStartTime = 0;
		mLastIndex = 0;
	}
	
	/**
	 * The resource file is selected only while the objects are created, then reset to null.
	 */
	public FlipTransition(ResCombineManager manager , BGLWorld world , String b3zName , String[] objname)
	{
		this();
		
		manager.selectBglResourceFile(b3zName);
		for(int i = 0;i<objname.length;i++)
		{
			BGLObject obj = new BGLObject(world, objname[i], false);
			mTransitionObject.add(obj);
		}
		manager.selectBglResourceFile(null);
	}
	
	public void start(BGLCamera camera , Item item)
	{
		mHitItem = item;
		
		// The item's mB3D must be a BGLVideoObject with a "video" material, or the cast fails.
		mFocusObject = (BGLVideoObject)item.mB3D;
		mVideoTexture = mFocusObject.getMaterialByName("video").getTexture();

		mStopVec = getLastVector(camera);
		mStartVec = new BglVector(mFocusObject.getPosition(1));
		
		mFocusObject.setVisibility(0);
		bindMaterial("turn", "video", mVideoTexture);
		
		setObjectVisible(0, 1);
		setObjectPosition(0, mStartVec, 1);
			
		mStartTime = System.currentTimeMillis();
		mLastIndex = 0;
		mIsFinished = false;

	}
	
	public Item getHitItem()
	{
		return mHitItem;
	}
	
	public boolean isFinished()
	{
		return mIsFinished;
	}
	
	/**
	 * Transition objects lacking the named child are skipped.
	 */
	public void bindMaterial(String childname , String matName , BGLTexture texture)
	{
		for(int i = 0;i<mTransitionObject.size();i++)
		{
			BGLObject obj = mTransitionObject.get(i).getObjectByName(childname);
			if(obj!=null)
			{
				BGLMaterial mat = obj.getMaterialByName(matName);
				mat.bindTexture(texture);
			}
		}
	}
	
	/**
	 * Frame index and position both follow ratio. With 10 frames and 375 ms elapsed, ratio is 0.5,
	 * the index is (int)(0.5*9)=4, and the frame sits midway. From 750 ms on, ratio is clamped to
	 * 1, so the index is 9, the frame sits at the stop point, and the method returns true.
	 */
	public boolean control()
	{
		long elpastime = System.currentTimeMillis() - mStartTime;
		float ratio =  elpastime/(float)TRANSITION_DURATION;

		if(ratio>=1.0f){
			ratio = 1.0f;
			mIsFinished = true;
		}
		
		int nIndex;
		// With an empty list this gives index 0, which the setObject methods ignore as out of
		// range.
		nIndex = (int)(ratio*(float)(getCount()-1));
		
		BGLFloatVector temp = new BGLFloatVector();
		BGLFloatVector s1 = new BGLFloatVector();
		s1.setAs(mStartVec);
		temp.setAs(mStopVec);
		temp.substract(mStartVec);
		temp.scale(ratio);
		s1.add(temp);
		
		// The last frame is hidden before the new one is shown, so an unchanged index still leaves
		// its frame visible.
		setObjectVisible(mLastIndex,0);
		setObjectVisible(nIndex,1);
		setObjectPosition(nIndex, s1.asBglVector(), 1);

		
		mLastIndex = nIndex;
		
		return mIsFinished;
	}

	/**
	 * Subtracting (0, 1.648, -2.621) lowers y by 1.648 and raises z by 2.621 relative to the
	 * camera.
	 */
	private BglVector getLastVector(BGLCamera camera)
	{
		BglVector vLast = camera.getCameraPosition();
	    BGLFloatVector vOffset = new BGLFloatVector(X_OFFSET,Y_OFFSET,Z_OFFSET);
	    vLast.subtract(vOffset.asBglVector());
		return vLast;
	}
	
	/**
	 * This overload adds the offsets, converted to fixed point, to the camera's m_From, rather
	 * than subtracting them.
	 */
	private BglVector getLastVector(BglHandle camera)
	{
		BglVector vLast = new BglVector();
		
		BglCameraInfo info = new BglCameraInfo();
		MiniBgl.bglGetCameraInfo(camera, info);
		info.m_From.setX(info.m_From.getX()+MiniBgl.EGL_FixedFromFloat(X_OFFSET));
		info.m_From.setY(info.m_From.getY()+MiniBgl.EGL_FixedFromFloat(Y_OFFSET));
		info.m_From.setZ(info.m_From.getZ()+MiniBgl.EGL_FixedFromFloat(Z_OFFSET));
		vLast.setAs(info.m_From);
	
		return vLast;
	}
	
	public void setVisibile(int vis)
	{
		for(int i = 0;i<mTransitionObject.size();i++)
		{
			setObjectVisible(i,vis);
		}
	}
	
	public int getCount()
	{
		return mTransitionObject.size();
	}
	
	public void setPosition(BglVector vec , int flag)
	{
		for(int i = 0;i<mTransitionObject.size();i++)
		{
			setObjectPosition(i,vec,flag);
		}
	}
	
	public void setObjectPosition(int nIndex , BglVector vec , int flag)
	{
		if(nIndex >=0 && nIndex<mTransitionObject.size()){
			BGLObject obj = mTransitionObject.get(nIndex);
			obj.setPosition(vec, flag);
		}
	}
	
	
	public void setObjectVisible(int nIndex , int vis)
	{
		if(nIndex>=0 && nIndex < mTransitionObject.size())
		{
			BGLObject obj = mTransitionObject.get(nIndex);
			obj.setVisibility(vis);
		}
	}
	
	public void addObject(ArrayList<BGLObject> list)
	{
		mTransitionObject.addAll(list);
	}
	
	public void clearObject()
	{
		mTransitionObject.clear();
	}
	
	
	/**
	 * After this, mTransitionObject is null, so no other method may be called.
	 */
	public void destroy()
	{
		mTransitionObject.clear();
		mTransitionObject = null;
	}
	
}
