/*
 * Keeps thumbnail bitmaps by long id through soft references, so the garbage collector may reclaim
 * them when memory is short, and remembers which ids already have a thumbnail job. addRunnable
 * builds a 94 by 68 CREATE_THUMBNAIL ThumbnailRunnable, records it under the id and hands it to
 * the LoadingThread. addBitmap stores the finished bitmap, and getBitmap reads it back. Both maps
 * are plain HashMaps with no synchronization of their own. destroy recycles every bitmap that is
 * still reachable and empties the bitmap map.
 */
package com.sylerex.videoviewer3d.data;

import android.graphics.Bitmap;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/*
 * Class to keep thumbnail bitmaps through soft references
 */

public class BglBitmapCache {
	private static final String TAG = "BglBitmapKeeper";
	/**
	 * Holds one entry per id whose job was queued; while the entry exists, a second addRunnable
	 * for that id returns false.
	 */
	private HashMap<Long, ThumbnailRunnable> mRunnableQueue = new HashMap<Long, ThumbnailRunnable>();
	/**
	 * An entry can outlive its bitmap: after collection getBitmap returns null but containsKey
	 * still finds the id, so addBitmap refuses a new bitmap for that id until removeBitmap drops
	 * the entry.
	 */
	private HashMap<Long, SoftReference<Bitmap>> mBitmapQueue = new HashMap<Long, SoftReference<Bitmap>>();
	private LoadingThread mLoadingthread;
	
    /**
     * Construct the BglBitmapCache object
     * @param loadingthread LoadingThread which runs the thumbnail runnables
     */
	public BglBitmapCache(LoadingThread loadingthread) {
		mLoadingthread = loadingthread;
	}

	/**
	* get from key-value keeper
	* @param id: key
	* @return cached bitmap, or null if missing or already collected
	*/
	public Bitmap getBitmap(long id) {
		if (mBitmapQueue.containsKey(id)) {
			// SoftReference.get returns null once the bitmap has been collected, so a null result
			// means either never stored or reclaimed.
			SoftReference<Bitmap> value = mBitmapQueue.get(id);
			if(value != null) 
				return value.get();
			else 
				return null;
		}
		return null;
	}

	public boolean addRunnable(long id, VideoDataHelper.VideoData data) {
        boolean result = true;
        
    	if (!mRunnableQueue.containsKey(id)) {
            ThumbnailRunnable tr = new ThumbnailRunnable(data, 94, 68, VideoRunnable.CREATE_THUMBNAIL);  
	        mRunnableQueue.put(id, tr); 
            // The job is recorded before it is queued, so a repeated call for the same id is
            // refused even while the job is still running.
            mLoadingthread.addRunnable(tr);
		} else {
            result = false;
		}
    	return result;
	}

	public void removeRunnable(long id) {
        if (mRunnableQueue.containsKey(id)) {
		    ThumbnailRunnable tr;
			tr = mRunnableQueue.remove(id);
			// Only the record is dropped and logged here; the job already handed to the loading
			// thread is not touched.
			Object packedPosition = tr.getTag();
			VideoDataHelper.VideoData data;
			data = tr.getData();
			if (data != null)
			    Log.e(TAG, "id = " + data.mId + ", display name =" + data.mDisplayName + "packedPosition = " + packedPosition);
			else
				Log.e(TAG, "data is null ...");
		}
    }
    
    public boolean addRunnable(long id, VideoDataHelper.VideoData data, long packedPosition) {
        boolean result = true;
        
    	if (!mRunnableQueue.containsKey(id)) {
            ThumbnailRunnable tr = new ThumbnailRunnable(data, 94, 68, VideoRunnable.CREATE_THUMBNAIL);
            // The packed list position rides along as the tag, so whoever gets the finished job
            // can find the row it was made for.
            tr.setTag(packedPosition);
	        mRunnableQueue.put(id, tr); 
            mLoadingthread.addRunnable(tr);
            Log.e(TAG, "id = " + data.mId + ", display name =" + data.mDisplayName + "packedPosition = " + packedPosition);             
		} else {
            result = false;
		}
    	return result;
    }

    public boolean addBitmap(long id, Bitmap bitmap) {
        boolean result = false;

        // Duplicate ids, null bitmaps and already recycled bitmaps are all rejected with false.
        if ((!mBitmapQueue.containsKey(id)) && bitmap != null && !bitmap.isRecycled()) {
        	SoftReference<Bitmap> value = new SoftReference<Bitmap>(bitmap);
            mBitmapQueue.put(id, value);
            result = true;
        }
        return result;
    }

    public boolean removeBitmap(long id)
        {
        boolean result = false;

        if (mBitmapQueue.containsKey(id))
	        {
	    	SoftReference<Bitmap> value = mBitmapQueue.get(id);
	    	if (value != null){
	    		Bitmap bitmap = value.get();
	    		// Recycling frees the pixels at once, so any view still showing this bitmap must
	    		// be given another image first.
	    		if ((bitmap != null) && (!bitmap.isRecycled())) {
		            bitmap.recycle();
		        }
		        mBitmapQueue.remove(id);
	    	}

            result = true;
	        }
        return result;
        }

    public int getBitmapCount() {
    	// The count includes entries whose soft bitmap was already collected.
    	if (mBitmapQueue != null)
            return mBitmapQueue.size();
        else
            return -1;
    }

	public void destroy() {
		// there are two queues
		if (mRunnableQueue != null && !mRunnableQueue.isEmpty()) {
			mRunnableQueue.clear();
			mRunnableQueue = null;
		}
		if (mBitmapQueue != null && !mBitmapQueue.isEmpty()) {
    	    Set<Map.Entry<Long, SoftReference<Bitmap>>> set = mBitmapQueue.entrySet();
    	    if(set != null && !set.isEmpty()) {
    	    	// Only bitmaps still reachable through their soft reference need recycling;
    	    	// collected ones are already gone.
    	    	for (Map.Entry<Long, SoftReference<Bitmap>> entry : set) {
    	    		SoftReference<Bitmap> value = entry.getValue();
    	    		if (value != null) {
    	    			Bitmap bitmap = value.get();
    	    			if ((bitmap != null)  && (!bitmap.isRecycled())) {
    	    				bitmap.recycle();
    	    			}
    	    		}
    	    	
    	    	}
    	    }
			// Clearing after the loop, not inside it, avoids modifying the map while iterating its
			// entry set.
			mBitmapQueue.clear();
			
		}
	}
    

}
