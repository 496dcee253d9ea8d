/*
 * Extends BGLObject for a video entry whose pictures are textures built from bitmaps. A group name
 * is rendered as text and bound to the "video" material of child "icon01". setBitmap and
 * setTextBitmap bind to this object's own "video" and "word" materials. The loaded flag is set
 * when a group or text texture is bound. restoreResource rebuilds the group texture or falls back
 * to a gray bitmap.
 */
package com.sylerex.videoviewer3d.util;

import android.graphics.Bitmap;

import com.sylerex.minibgl.util.BGLError;
import com.sylerex.minibgl.util.BGLMaterial;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLTexture;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.util.TextBitmap;
import com.sylerex.util.TextBitmapParam;
import com.sylerex.videoviewer3d.controller.VideoRootController;
import com.sylerex.videoviewer3d.data.VideoDataHelper;

public class BGLVideoObject extends BGLObject {
	private static final String TAG = "BGLVideoObject";
	private static final boolean SHOW_LOG = false;
	
	public static final String TEXT_MATERIAL_NAME = "word";
	public static final String TEXT_CHILD_NAME = "word01";
	public static final String IMAGE_MATERIAL_NAME = "video";
	public static final String IMAGE_CHILD_NAME = "icon01";
	
	private String mGroupName;
	private boolean mIsUnsupport = false;
	public boolean mIsLoaded = false;
	
	private VideoDataHelper.VideoData mData;
	
	
	public BGLVideoObject(BGLWorld world, String name, Boolean toInit) {
		super(world, name, toInit);
	}
	
	public void setVideoData(VideoDataHelper.VideoData data) {
		mData = data;
	}
	
	/**
	 * Renders the name into a 256x128 bitmap as centered text at size 32, clipped to one line with
	 * an ellipsis.
	 */
	public void createGroupTexture() {
		
		TextBitmapParam param = new TextBitmapParam(256, 128, 32, TextBitmap.Style.NORMAL, 
				TextBitmap.Align.CENTER, TextBitmap.VAlign.VCENTER,  mGroupName);
		param.setLineClip(TextBitmap.SingleLineClip.ELLIPSIS);
		Bitmap bitmap = TextBitmap.createTextBitmap(param); 
		BGLTexture text = BGLTexture.loadTexture(bitmap);
        
        BGLObject imageObj = getObjectByName(IMAGE_CHILD_NAME);
		BGLMaterial mtl = imageObj.getMaterialByName(IMAGE_MATERIAL_NAME);
		mtl.bindTexture(text);
		this.setLoaded(true);	
	}
	public void setGroupName(String name) {
		mGroupName = name;
		// The name is stored even when it is null or "dummy" in any case, but no texture is built
		// then.
		if(mGroupName != null && !mGroupName.equalsIgnoreCase("dummy")) {
			createGroupTexture();
		}
	}
	
	public void restoreResource() {
		
		// As in setGroupName, a null name or "dummy" builds no texture.
		if(mGroupName != null && !mGroupName.equalsIgnoreCase("dummy")) {
			createGroupTexture();
		} else {
			// Entries without a group name, or with "dummy", get a gray 128x128 bitmap, and the
			// unsupported flag is cleared.
			setBitmap(VideoRootController.getGrayColorBitmap(128, 128));
			setIsUnsupportFormat(false);
		}
	}
	

	
	public void setLoaded(boolean isloaded) {
		mIsLoaded = isloaded;
	}
	
	public boolean getLoaded() {
		return mIsLoaded;
	}
	
	public void setIsUnsupportFormat(boolean isunsurpport) {
		mIsUnsupport = isunsurpport;
	}
	
	public boolean IsUnSupportFormat() {
		return mIsUnsupport;
	}
	
	/**
	 * Null or recycled bitmaps are ignored. If loading throws BGLError, the error is printed and
	 * the material is not rebound. The loaded flag is not touched.
	 */
	public void setBitmap(Bitmap bitmap){
		
		if (bitmap == null || bitmap.isRecycled() == true) {
			return;
		}
		
		BGLTexture texture;
		try {
			texture = BGLTexture.loadTexture(bitmap);
			BGLMaterial mtl = this.getMaterialByName(IMAGE_MATERIAL_NAME);
			mtl.bindTexture(texture);
			
		} catch (BGLError e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike setBitmap, this marks the object loaded even when loading the texture fails.
	 */
	public void setTextBitmap(Bitmap bitmap){
		
		if (bitmap == null || bitmap.isRecycled() == true) return;
		
		BGLTexture texture = null;
		try {
			texture = BGLTexture.loadTexture(bitmap);
			BGLMaterial mtl = getMaterialByName(TEXT_MATERIAL_NAME);
			mtl.bindTexture(texture);
		} catch (BGLError e) {
			e.printStackTrace();
		}
		
		setLoaded(true);
	}
	
	public void releaseText() {
	}
	public void releaseImage() {
	}
	
}
