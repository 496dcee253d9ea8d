/*
 * Base task for a loading thread: each instance is built either from one video data item or from a
 * group name (which makes it a title), along with a target size and a create flag. When run, it
 * first fetches a content resolver from the current loading thread's context, then calls the
 * subclass hooks to build a thumbnail and then a name texture. The results are kept in two bitmap
 * fields, which getters expose and clearBitmap recycles.
 */
package com.sylerex.videoviewer3d.data;

import android.content.ContentResolver;
import android.graphics.Bitmap;

public abstract class VideoRunnable implements Runnable {
	public static final int CREATE_THUMBNAIL = 1;
	public static final int CREATE_ORIGINAL = 2;
	public static final int CREATE_FITSCALE = 3;
	protected VideoDataHelper.VideoData mData;
	protected Bitmap mBitmap, mTextBitmap;
	protected ContentResolver mContentResolver;
	private volatile boolean mIsCanceled = false;
	protected int mTargetHeight, mTargetWidth;
	protected int mCreateFlag;
	protected Object mTag;
	/**
	 * Equals CREATE_THUMBNAIL, so the default flag value is 1.
	 */
	public static final int CREATE_DEFAULT = CREATE_THUMBNAIL;
	protected String mGroupName;



	public void setTag(Object tag) {
		mTag = tag;
	}

	public Object getTag() {
		return mTag;
	}

	public VideoDataHelper.VideoData getData() {
		return mData;
	}

	/**
	 * True only for instances made by the group-name constructor, because the data constructor
	 * leaves mGroupName null.
	 */
	public boolean isTitle() {
		return mGroupName != null;
	}

	public VideoRunnable(VideoDataHelper.VideoData data, int width, int height, int createFlag) {
		mCreateFlag = createFlag;
		mTargetWidth = width;
		mTargetHeight = height;
		mData = data;
		mIsCanceled = false;
	}

	public VideoRunnable(String groupName, int width, int height,
			int createFlag) {
		mCreateFlag = createFlag;
		mTargetWidth = width;
		mTargetHeight = height;
		mGroupName = groupName;
		mIsCanceled = false;
	}



	public void setCanceled(boolean cancel) {
		mIsCanceled = cancel;
	}

	/**
	 * The resolver is looked up lazily and cached. The first call must run on a LoadingThread, or
	 * the cast throws ClassCastException; later calls return the cached value from any thread.
	 */
	public ContentResolver getContentResolver() {
		if (mContentResolver == null) {
			// Runs on a LoadingThread, which carries the context to use
			LoadingThread t = (LoadingThread) Thread.currentThread();
			mContentResolver = t.getUseContext().getContentResolver();
		}
		return mContentResolver;
	}

	@Override
	public void run() {
		// Fetching the resolver first means the subclass hooks find it already cached; the
		// thumbnail is built before the name texture.
		getContentResolver();
		createThumbnail();
		createNameTexture();
	}

	public abstract void createTitle();

	public abstract void createThumbnail();

	public abstract void createNameTexture();

	public abstract void destroy();

	public abstract void release();

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public Bitmap getTextBitmap() {
		return mTextBitmap;
	}

	/**
	 * A field is set to null only when it is recycled here, so a bitmap that was already recycled
	 * keeps its reference.
	 */
	public void clearBitmap() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
		if (mTextBitmap != null && !mTextBitmap.isRecycled()) {
			mTextBitmap.recycle();
			mTextBitmap = null;
		}
	}

}
