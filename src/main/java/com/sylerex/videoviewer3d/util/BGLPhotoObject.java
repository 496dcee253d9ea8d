/*
 * Extends BGLObject for a photo that can be pushed along Z and back, scaled to fit a box while
 * keeping its aspect ratio, tagged with a group id, and switched between a thumbnail texture and a
 * full image texture. Both textures go on the "ndf" material of child "96x96", which is looked up
 * once and cached. Touches go to an optional listener only when the base class reports one.
 * Releasing the object unloads the full image and rebinds the thumbnail.
 */
package com.sylerex.videoviewer3d.util;

import android.view.MotionEvent;

import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.BGLMaterial;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLPlane;
import com.sylerex.minibgl.util.BGLTexture;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

public class BGLPhotoObject extends BGLObject {

	/**
	 * Holds the fixed-point Z from before the pop; restorePos writes it back.
	 */
	private int mOriginalZ;
	
	private BGLFloatVector mStartPos;
	private BGLPlane mPlane = null;
	private BGLFloatVector mTrackStartPos = new BGLFloatVector();
	private BGLFloatVector mTempPos = new BGLFloatVector();
	private int mGroup = 0;
	private BglVector mPopPos = null;
	private boolean isPopped = false;
	private BGLObjectOnTouchListener mListener = null;
	private BGLMaterial mSingleAMaterial = null;
	private BGLTexture mThumbTexture = null;
	private BGLTexture mOriginTexture = null;
	private boolean isOriginBind = false;
	
	public BGLPhotoObject(BGLWorld world, String name, Boolean toInit) {
		super(world, name, toInit);
	}	
	
	@Override
	public boolean onTouchEvent(BGLCamera camera, MotionEvent event){
		// When the listener is called, its result replaces the base result.
		boolean touching = super.onTouchEvent(camera, event);
		if(touching && mListener != null) {
			touching = mListener.onTouchEvent(event, camera, this);
		}
		return touching;
	}
	
	public void popUpGroup() {
		popUpGroup(3.618f);
	}

	/**
	 * Does nothing while already popped, so the original Z is recorded only once. dist is a float
	 * converted to and from fixed point; a Z of 0.0 with the default 3.618 becomes -3.618.
	 */
	public void popUpGroup(float dist) {
		if (!isPopped) {
			isPopped = true;
			BglVector cur_Pos = getPosition(1);
			mOriginalZ = cur_Pos.getZ();
			
			if (mPopPos == null) {
				mPopPos = new BglVector();
			}
			mPopPos.setAs(cur_Pos);
			float temp = MiniBgl.EGL_FloatFromFixed(mPopPos.getZ());
			temp -= dist;
			mPopPos.setZ(MiniBgl.EGL_FixedFromFloat(temp));
			setPosition(mPopPos, 1);
		}
	}

	/**
	 * Only Z is restored, so X and Y changes made while popped are kept.
	 */
	public void restorePos() {
		if(isPopped) {
			isPopped = false;
			BglVector cur_Pos = getPosition(1);
			cur_Pos.setZ(mOriginalZ);
			setPosition(cur_Pos, 1);
			mPopPos = null;
		}
	}
	
	/**
	 * orginaH2W is the height-to-width ratio. Target 200x100 and original 100x100 with ratio 1
	 * give scaleW 2 and scaleH 1; h2w of 2 exceeds 1, and w2h of 1 is within 2, so the scale is
	 * (1,1,1). If neither test holds, the scale is left unchanged.
	 */
	public void scaleToFit(float targetW, float targetH, float originalW, float originalH, float orginaH2W) {
		float scaleW = targetW / originalW;
		float scaleH = targetH / originalH;
		float h2w = scaleW * orginaH2W;
		float w2h = scaleH / orginaH2W;
		if(h2w <= scaleH) {
			setScale(scaleW, h2w, 1.0f);
		} else if(w2h <= scaleW) {
			setScale(w2h, scaleH, 1.0f);
		}
	}
	
	public void setGroup(int groupId) {
		mGroup = groupId;
	}
	
	public boolean isGroup(int groupId) {
		// Group id 0 means no group and never matches, not even 0.
		return (mGroup != 0) && (mGroup == groupId);
	}
	
	public int getGroupId() {
		return mGroup;
	}
	
	public void setOnTouchListener(BGLObjectOnTouchListener listener) {
		mListener = listener;
	}
	
	private int mZDepth;
	public void setZDepth(int zDepth) {
		mZDepth = zDepth;
	}
	
	public int getZDepth() {
		return mZDepth;
	}
	
	private BGLMaterial getSingleAMaterial() {
		if(mSingleAMaterial == null) mSingleAMaterial = getObjectByName("96x96", BGLObject.class).getMaterialByName("ndf");
		return mSingleAMaterial;
	}
	
	public void bindThumbnail(BGLTexture thumbTexture) {
		BGLMaterial surfMat = getSingleAMaterial();
		mThumbTexture = thumbTexture;
		surfMat.bindTexture(thumbTexture);
	}
	
	public void bindThumbnail() {
		BGLMaterial surfMat = getSingleAMaterial();
		if(mThumbTexture != null) surfMat.bindTexture(mThumbTexture);
	}	
	
	/**
	 * A null texture is ignored. The previous full image is unloaded only after the new one is
	 * bound.
	 */
	public void bindOriginImage(BGLTexture originTexture) {
		BGLMaterial surfMat = getSingleAMaterial();
		if(originTexture != null) {
			BGLTexture old = mOriginTexture;
			mOriginTexture = originTexture;
			surfMat.bindTexture(originTexture);
			isOriginBind = true; 
			
			if(old != null) old.unloadTexture();
		}
	}
	
	public void releaseOriginImage() {
		if(mOriginTexture != null) {
			// The thumbnail, if any, is rebound before the full image is unloaded.
			bindThumbnail();
			mOriginTexture.unloadTexture();
			mOriginTexture = null;
			isOriginBind = false;
		}		
	}
	
	public boolean isOriginalImageBind() {
		return isOriginBind;
	}
	
	@Override
	protected void onRelease() {
		releaseOriginImage();
		super.onRelease();
	}
}
