/*
 * Keeps thumbnail bitmaps by long id with strong references, alongside a record of which ids
 * already have a thumbnail job on the LoadingThread. ExpandableListDataAdapter creates one per
 * loading thread and calls addRunnable with a packed list position when a row has no bitmap.
 * Finished bitmaps come back through addBitmap, and the adapter adds them only while
 * getBitmapCount is at most 500. A stored bitmap stays in memory until removeBitmap or destroy
 * recycles it.
 */
package com.sylerex.videoviewer3d.data;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BglBitmapKeeper {
	private static final String TAG = "BglBitmapKeeper";
	/**
	 * One entry per id with a queued job; it makes repeat addRunnable calls for the same id return
	 * false.
	 */
	private HashMap<Long, ThumbnailRunnable> mRunnableQueue = new HashMap<Long, ThumbnailRunnable>();
	/**
	 * Strong references keep every stored bitmap alive, so memory grows with each addBitmap until
	 * entries are removed.
	 */
	private HashMap<Long, Bitmap> mBitmapQueue = new HashMap<Long, Bitmap>();
	private LoadingThread mLoadingthread;
	
    /**
     * Construct the BglBitmapKeeper object
     * @param loadingthread LoadingThread which runs the thumbnail runnables
     */
	public BglBitmapKeeper(LoadingThread loadingthread) {
		mLoadingthread = loadingthread;
	}

	/**
	* get from key-value keeper
	* @param id: key
	* @return kept bitmap, or null if missing
	*/
	public Bitmap getBitmap(long id) {
		// The map never holds null values because addBitmap rejects null, so null here means the
		// id is missing.
		if(mBitmapQueue.containsKey(id))
			return mBitmapQueue.get(id);
		else
			return null;
	}

	public boolean addRunnable(long id, VideoDataHelper.VideoData data) {
        boolean result = true;
        
    	if (!mRunnableQueue.containsKey(id)) {
            ThumbnailRunnable tr = new ThumbnailRunnable(data, 94, 68, VideoRunnable.CREATE_THUMBNAIL);  
	        mRunnableQueue.put(id, tr); 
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
            // The adapter later reads this tag back as a Long to look up the visible row. data
            // must be non-null, because the log line below reads its fields.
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
            mBitmapQueue.put(id, bitmap);
            result = true;
        }
        return result;
    }

    public boolean removeBitmap(long id)
        {
        boolean result = false;

        if (mBitmapQueue.containsKey(id))
	        {
	        Bitmap bitmap = mBitmapQueue.get(id);
	        if ((bitmap != null) && (!bitmap.isRecycled())) {
	            // Recycling frees the pixels immediately, so no view may still be drawing this
	            // bitmap.
	            bitmap.recycle();
	        }
	        mBitmapQueue.remove(id);
            result = true;
	        }
        return result;
        }

    public int getBitmapCount() {
    	// The adapter treats a negative count as having no room and discards the finished
    	// thumbnail.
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
    	    Set<Map.Entry<Long, Bitmap>> set = mBitmapQueue.entrySet();
    	    if(set != null && !set.isEmpty()) {
    	    	for (Map.Entry<Long, Bitmap> entry : set) {
    	    		Bitmap bitmap = entry.getValue();
    	    		// Every stored bitmap is recycled before the map is emptied, so views must
    	    		// stop using them first.
    	    		if ((bitmap != null)  && (!bitmap.isRecycled())) {
    	    			bitmap.recycle();
    	    		}
    	    	}
    	    }
			// Clearing happens after the loop, since changing the map while iterating its entry
			// set would fail.
			mBitmapQueue.clear();
			
		}
	}

}
