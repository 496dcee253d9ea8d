package com.sylerex.minibgl.util;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.sylerex.opengles.BglInt;
import com.sylerex.opengles.MiniBgl;
import com.sylerex.util.BgluImage;
import com.sylerex.util.BgluImageBuffer;

import java.util.HashMap;

/** 
 * A mini bgl texture wrapper
 */    

public class BGLTexture extends BGLHandle{
	
	private static final String TAG = "BGLTexture";
	// allocate memory before loop to reduce GC, because allocating memory
	// in loop will sometimes results in long pause

	private static HashMap<Integer, BGLTexture> sTextures = new HashMap<Integer, BGLTexture>();
	private static HashMap<BGLTexture, Integer> sTextureManager = new HashMap<BGLTexture, Integer>();

	private static TLBglInt sXStore =  new TLBglInt();
	private static TLBglInt sYStore = new TLBglInt();
	private static TLBglInt sRefStore =  new TLBglInt();
	
	protected String mImageName = null;
	private boolean isUnload = false;
	private Point mSize = null;

	BGLTexture() {
	}


	/** Load texture from resource
	 * @param imageName image name
	 * @return identity texture object
	 * */
	public static BGLTexture loadTexture(String imageName){
		BGLTexture t = new BGLTexture();
		// Look up by name first. If the native side already knows the image and a wrapper is
		// cached under that handle, it is reused and nothing is loaded again. Reuse does not
		// change the count, so each caller must call retain().
		int ret = MiniBgl.bglGetTextureByName(imageName, t);
		int h = t.getHandle();
		if(ret == 0 && h != 0 && sTextures.containsKey(h)){
			t = sTextures.get(h);
		}else{
			ret = MiniBgl.bglLoadTexture(imageName,t);
			if(ret != 0){
				throw new BGLTextureLoadError("could not load texture from image : "+imageName);
			}else{
				sTextures.put(t.getHandle(), t);
				t.mImageName = imageName;
				// The count starts at 0, so a new texture holds no references until retain() is
				// called.
				t.initCount();
			}
		}
		return t;
	}
	
	/** Load texture from android bitmap
	 * @param bitmap android bitmap
	 * @return identity texture object
	 * */
	public static BGLTexture loadTexture(Bitmap bitmap){
		BGLTexture t;
		if(bitmap != null && !bitmap.isRecycled()){
			if(bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0){
				return null;
			}
			t = new BGLTexture();
			int ret = MiniBgl.bglLoadTextureFromBitmap(bitmap, t);
			if(ret != 0){
				throw new BGLTextureLoadError("could not load texture from bitmap!");
			}else{
				int h = t.getHandle();
				// If the native load returned a handle that is already cached, the cached wrapper
				// is returned and the new one is dropped.
				if(sTextures.containsKey(h)){
					t = sTextures.get(h);
				}else{
					sTextures.put(h, t);
					t.initCount();
				}
			}
		}else{
			t = null;
		}

		return t;
	}
	
	/** Load texture from bgl image buffer
	 * @param imageBuffer the bgl image buffer
	 * @return identity texture object
	 * */
	public static BGLTexture loadTexture(BgluImageBuffer imageBuffer){
		BGLTexture t;
		if(imageBuffer != null){
			t = new BGLTexture();
			int ret = BgluImage.bgluLoadTextureFromImageBuffer(t, imageBuffer);
			if(ret != 0){
				throw new BGLTextureLoadError("could not load texture from bitmap!");
			}else{
				int h = t.getHandle();
				if(sTextures.containsKey(h)){
					t = sTextures.get(h);
				}else{
					sTextures.put(h, t);
					t.initCount();
				}
			}
		}else{
			t = null;
		}

		return t;
	}

	/**
	 * Whether the texture is unloaded
	 * @return true if unloaded, false if not
	 * */
	public boolean isUnloaded(){
		return isUnload;
	}
	
	/**
	 * Get the name of the texture
	 * @return the name of the texture, or null if texture not loaded from a resource image
	 * */
	public String getName() {
		return mImageName;
	}
	
	/**
	 * @deprecated It's recommended that using release() of reference counting instead
	 * @see com.sylerex.minibgl.util.BGLTexture#release()
	 * */
	@Deprecated
	public boolean unloadTexture(){
		// The count entry is removed first, so a second call returns false instead of throwing. It
		// throws only when an entry exists but the texture is already unloaded or its native
		// reference count is 0 or less. The wrapper also leaves the handle cache, so a later load
		// never hands it out again.
		Integer count = sTextureManager.remove(this);
		if(count == null || count < 0){
			return false;
		}
		sTextures.remove(this.getHandle());
		if(isUnload || getNativeRefCount() <= 0 ){//already unload...
			throw new BGLTextureAlreadyUnloadError("texture unload second time, handle : "+this.getHandle());
		}
		int ret = MiniBgl.bglUnloadTexture(this);
		if(ret != 0){
			throw new BGLTextureUnloadError("unable to unload texture of handle : "+this.getHandle());
		}
		isUnload = ret == 0;
		return true;
	}

	/** Get texture width
	 * @return width of texture
	 * */
	public int getWidth() {
		return getNativeSize().x;
	}

	/** Get texture height 
	 * @return height of texture
	 * */
	public int getHeight() {
		return getNativeSize().y;
	}

	private Point getNativeSize(){
		// The size is read from native code once and cached. Later native changes are not seen.
		if(mSize == null){
			BglInt x = sXStore.get();
			BglInt y = sYStore.get();
			MiniBgl.bglGetTextureInfo(this, x, y, null);
			mSize = new Point(x.getValue(),y.getValue());
		}
		return mSize;
	}

	private int getNativeRefCount(){
		BglInt ref = sRefStore.get();
		MiniBgl.bglGetTextureInfo(this,null,null,ref);
		return ref.getValue();
	}

	@Override
	public int hashCode() {
		// The hash is the native handle. equals is not overridden, so map lookups still need the
		// same wrapper instance.
		return getHandle();
	}
	
	/**
	 * Retain the reference of this texture.
	 * */
	public void retain(){
		incrementCount();
	}
	
	/**
	 * Release the reference of this texture. 
	 * */
	public void release(){
		// Only a count of exactly 0 unloads. A release with no matching retain takes the count
		// from 0 to -1 and unloads nothing.
		int count = decrementCount();
		if(count == 0){
			unloadTexture();
			// The wrapper is dropped from the handle cache, so the next load of this image builds
			// a new wrapper.
			if(sTextures.containsKey(this.getHandle())){
				sTextures.remove(this.getHandle());
			}
		}
	}
	
	/**
	 * Get the reference count of this texture
	 * @return the reference count of this image, or return -1 if the texture is already unloaded
	 * */
	public int getRefCount(){
		Integer count = sTextureManager.get(this);
		return count != null ? count : -1;
	}
	
	/*-----------------------------------------------------------------------
	 * The reference count of each texture
	 */
	private final void initCount(){
		if(!sTextureManager.containsKey(this)){
			sTextureManager.put(this, 0);
		}
	}
	/**
	 * Returns -1 and adds no entry when the texture was never registered or has been unloaded.
	 */
	private final int incrementCount(){
		if(sTextureManager.containsKey(this)){
			Integer count = sTextureManager.get(this);
			sTextureManager.put(this, ++count);
			return count;
		}else{
			return -1;
		}
	}
	private final int decrementCount(){
		if(sTextureManager.containsKey(this)){
			Integer count = sTextureManager.get(this);
			sTextureManager.put(this, --count);
			return count;
		}else{
			return -1;
		}
	}
	//---------------------------------------------------------------------*/

	public static class BGLTextureLoadError extends BGLError{

		private static final long serialVersionUID = 3952348029703756291L;

		public BGLTextureLoadError(String detailMessage) {
			super(detailMessage);
		}
	}

	public static class BGLTextureUnloadError extends BGLError{

		private static final long serialVersionUID = 4318599938594417608L;

		public BGLTextureUnloadError(String detailMessage) {
			super(detailMessage);
		}
	}

	public static class BGLTextureAlreadyUnloadError extends BGLError{

		private static final long serialVersionUID = -8045988365834134964L;

		public BGLTextureAlreadyUnloadError(String detailMessage) {
			super(detailMessage);
		}
	}

}
