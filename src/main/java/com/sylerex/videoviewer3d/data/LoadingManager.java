/*
 * Keeps thumbnail loading in step with the viewer's focused position: the positions from focus
 * minus mTopBufferIndex up to focus plus VIEW_RECT plus mBottomBufferIndex minus one form a window
 * of (list, item) pairs. firstTimeBinding records and loads the first window, and each later focus
 * change seen by onControll goes through updateRunnable, which loads only the newly entered part
 * and unloads the part that left. Loading queues a ThumbnailRunnable on the LoadingThread and
 * records it in mAddedRunnable by video id. Finished tasks come back through mCallback, which
 * hands the bitmaps to the item's BGLVideoObject and drops the id. setViewer and setItemList must
 * be called before binding, and pause and resume act only once the thread has been started through
 * getThread().
 */
package com.sylerex.videoviewer3d.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.Pair;

import com.sylerex.opengl.renderer.BGLHandler;
import com.sylerex.opengles.BglInt;
import com.sylerex.videoviewer3d.util.BGLVideoObject;
import com.sylerex.widget.viewer.Item;
import com.sylerex.widget.viewer.Viewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Control the loading of video
 * 
 * 
 */
public class LoadingManager {

    private static final boolean SHOW_LOG = false;
    private static final String TAG = "LoadingManager";

    /**
     * Every thumbnail is requested at 128 by 128 with the fit-scale mode.
     */
    private static final int THUMBNAIL_WIDTH = 128;
    private static final int THUMBNAIL_HEIGHT = 128;
    /**
     * Sentinel start index meaning "the whole list", used instead of a real range.
     */
    private static final int LISTALL_FLAG = -1;
    /**
     * Count of positions after the focus that are treated as on screen; with the default buffers,
     * the last buffered position is focus + 20 + 12 - 1 = focus + 31.
     */
    private static final int VIEW_RECT = 20;

    /** second means the index in screen */
    private Pair<Integer, Integer> mFirstBufferIndex, mLastBufferIndex;
    /** the index for the ItemList to loading */
    private ArrayList<ArrayList<Item>> mItemList;
    private ArrayList<ArrayList<BGLVideoObject>> mObjectList;
    private Viewer mVideoViewer;
    /** the currently focus index */
    private BglInt mFocusIndex = new BglInt();
    /**
     * Focus position at the last update, compared in onControll to detect a change and in
     * updateRunnable to pick the scroll direction.
     */
    private int mLastindex = -1;
    private Item mFocusItem = new Item();
    /**
     * Positions kept before the focus; for focus 40 the window starts at position 24.
     */
    private int mTopBufferIndex = 16;
    /**
     * Positions kept after the visible rect; for focus 40 the window ends at position 40 + 20 + 12
     * - 1 = 71.
     */
    private int mBottomBufferIndex = 12;
    /**
     * Shared out-parameters for both find methods, which copy them into a new Pair right away.
     */
    private BglInt mDummyListInt = new BglInt(), mDummyItemInt = new BglInt();

    /** the runnable is added in the FIFO ( Loading Que ) */
    private HashMap<Long, ThumbnailRunnable> mAddedRunnable = new HashMap<Long, ThumbnailRunnable>();
    private LoadingThread mLoadingThread;
    private Listener mListener = null;

    private boolean mIsReset = false;
    private BGLHandler mBGLHandler = null;
    /**
     * While set, finished tasks are still dropped from bookkeeping but their bitmaps are not
     * attached.
     */
    private volatile boolean mIsPause = false;
    private HashMap<Long, ThumbnailRunnable> mSwapRunnable = null;
    /**
     * Once set, callbacks that arrive late only destroy their task and touch no object.
     */
    private volatile boolean mIsDestroyed = false;

    /**
     * the image changing and free the bitamp. is via this callback.
     * 
     */
    private LoadingThread.CallBack mCallback = new LoadingThread.CallBack() {

        @Override
        public void onFinished(VideoRunnable r) {

        	if(mIsDestroyed){
        		r.destroy();
        		return ; 
        	}
            if (r instanceof ThumbnailRunnable) {
                ThumbnailRunnable tr = (ThumbnailRunnable)r;
                VideoDataHelper.VideoData data = tr.mData;

                // A paused manager skips attaching, yet still forgets the id below, so the item
                // can be queued again later.
                if (!mIsPause) {
                    BGLVideoObject obj = (BGLVideoObject)tr.getTag();
                    Bitmap imageBitmap = tr.getBitmap();
                    Bitmap textBitmap = tr.getTextBitmap();
                    if (obj != null) {
                        // A null or recycled image marks the object unsupported;
                        // addRunableFromItemList then never queues that item again.
                        if (imageBitmap != null && !imageBitmap.isRecycled()) {
                            obj.setBitmap(imageBitmap);

                        } else {
                            obj.setIsUnsupportFormat(true);
                        }

                        if (textBitmap != null && !textBitmap.isRecycled()) {
                            obj.setTextBitmap(textBitmap);
                        }
                    }
                }

                // Dropping the id lets a later loadItems queue this item again if it re-enters the
                // window.
                if (mAddedRunnable.containsKey(data.mId)) {
                    mAddedRunnable.remove(data.mId);
                }

                if (mSwapRunnable != null && mSwapRunnable.containsKey(data.mId)) {
                    mSwapRunnable.remove(data.mId);
                }

                tr.destroy();

            } else {
                Log.e(TAG, "r IS NOT instanceof ThumbnailRunnable ");
            }

        }

        @Override
        public void onDestroy() {
        }
    };

    /**
     * The loading thread is created here but not started; call getThread().start() before pause or
     * resume can act.
     */
    public LoadingManager(Context context) {
        mBGLHandler = new BGLHandler();
        mLoadingThread = new LoadingThread(context, mBGLHandler, mCallback);
        mLoadingThread.setName("Video Loading thread");
        mIsDestroyed = false;
    }

    public LoadingManager(Context context, Listener listener) {
        mBGLHandler = new BGLHandler();
        mLoadingThread = new LoadingThread(context, mBGLHandler, mCallback);
        mLoadingThread.setName("Video Loading thread");
        mListener = listener;
        mIsDestroyed = false;
    }

    public void setObjectList(ArrayList<ArrayList<BGLVideoObject>> objList) {
        mObjectList = objList;
    }

    /**
     * Outer index is a list, inner index an item; each Item carries its VideoData in mParam and
     * its BGLVideoObject in mB3D.
     */
    public void setItemList(ArrayList<ArrayList<Item>> ItemList) {
        mItemList = ItemList;
    }

    public void setViewer(Viewer VideoViewer) {
        mVideoViewer = VideoViewer;
    }

    /**
     * add runnable to que, means to load image, and setVisibility for 3D object
     * 
     * @param list
     * @param startIndex
     * @param endIndex
     */
    private void addRunableFromItemList(ArrayList<Item> list, int startIndex, int endIndex) {
        int index1, index2;

        // The end index is inclusive, so index2 is endIndex + 1; with the flag the loop covers 0
        // to size - 1.
        if (startIndex == LISTALL_FLAG) {
            index1 = 0;
            index2 = list.size();
        } else {
            index1 = startIndex;
            index2 = endIndex + 1;
        }

        for (int i = index1; i < index2; i++) {
            Item item = list.get(i);
            VideoDataHelper.VideoData data = (VideoDataHelper.VideoData)item.mParam;
            BGLVideoObject obj = (BGLVideoObject)item.mB3D;
            // Every item in range becomes visible, including titles and unsupported formats, even
            // though those get no task.
            obj.setVisibility(1);
            if (!item.mIsTitle && !obj.IsUnSupportFormat()){
                // Locked on mAddedRunnable so pause() cannot clear the map while tasks are being
                // added.
                synchronized (mAddedRunnable) {
	                // The id check keeps one task per video until onFinished or an unload removes
	                // it.
	                if (!mAddedRunnable.containsKey(data.mId)) {
	                    // for bitmap trigger
	                    ThumbnailRunnable tr = new ThumbnailRunnable(data,THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, VideoRunnable.CREATE_FITSCALE);
	                    tr.setTag(obj);
	                    mLoadingThread.addRunnable(tr);
	                    mAddedRunnable.put(data.mId, tr);
	                }
                }
            }
        }
    }

    /**
     * 
     * Judeg:<br>
     * load the image from start-end.
     * 
     * @param startIndex
     * @param endIndex
     */
    private void loadItems(Pair<Integer, Integer> startIndex, Pair<Integer, Integer> endIndex) {
        // Both ends are inclusive (list, item) pairs; for (0,5) to (2,3) it loads list 0 from item
        // 5 to its end, all of list 1, then list 2 items 0 to 3.
        int listIndex1 = startIndex.first, itemIndex1 = startIndex.second;
        int listIndex2 = endIndex.first, itemIndex2 = endIndex.second;
        ArrayList<Item> firstlist = mItemList.get(listIndex1);
        ArrayList<Item> lastlist = mItemList.get(listIndex2);

        // When both ends fall in one list, only the range between them is loaded, as in
        // unloadItems.
        addRunableFromItemList(firstlist, itemIndex1, listIndex1 == listIndex2 ? itemIndex2 : firstlist.size() - 1);

        for (int i = listIndex1 + 1; i < listIndex2; i++) {
            addRunableFromItemList(mItemList.get(i), LISTALL_FLAG, LISTALL_FLAG);
        }

        if (listIndex1 != listIndex2) {
            addRunableFromItemList(lastlist, 0, itemIndex2);
        }
    }

    /**
     * remove ThumbnailRunnable and set setVisibility for certain 3D object
     * 
     * @param list
     * @param startIndex
     * @param endIndex
     */
    private void removeRunnableFromItemList(ArrayList<Item> list, int startIndex, int endIndex) {
        int index1, index2;
        // Either end set to the flag clears the whole list.
        if (startIndex == LISTALL_FLAG || endIndex == LISTALL_FLAG) {
            index1 = 0;
            index2 = list.size();
        } else {
            index1 = startIndex;
            index2 = endIndex + 1;
        }
        for (int i = index1; i < index2; i++) {
            Item item = list.get(i);
            VideoDataHelper.VideoData data = (VideoDataHelper.VideoData)item.mParam;
            BGLVideoObject obj = (BGLVideoObject)item.mB3D;
            // Titles stay visible; for other items the queued task is removed and the object
            // hidden. A task the thread has already taken is not in the queue, so its result still
            // arrives through onFinished.
            if (!item.mIsTitle) {
                if (mAddedRunnable.containsKey(data.mId)) {
                    ThumbnailRunnable r = mAddedRunnable.remove(data.mId);
                    mLoadingThread.removeRunnable(r);
                }
                obj.setVisibility(0);
            }
        }
    }

    /**
     * 
     * Judge item list to remove
     * 
     * @param startIndex
     * @param endIndex
     */
    private void unloadItems(Pair<Integer, Integer> startIndex, Pair<Integer, Integer> endIndex) {
        // Mirrors loadItems over the same inclusive (list, item) range, hiding instead of showing.
        int listIndex1 = startIndex.first, itemIndex1 = startIndex.second;
        int listIndex2 = endIndex.first, itemIndex2 = endIndex.second;
        ArrayList<Item> firstlist = mItemList.get(listIndex1);
        ArrayList<Item> lastlist = mItemList.get(listIndex2);

        for (int i = listIndex1 + 1; i < listIndex2; i++) {
            removeRunnableFromItemList(mItemList.get(i), LISTALL_FLAG, LISTALL_FLAG);
        }
        if (listIndex1 != listIndex2) {
            removeRunnableFromItemList(firstlist, itemIndex1, firstlist.size() - 1);
            removeRunnableFromItemList(lastlist, 0, itemIndex2);
        } else {
            removeRunnableFromItemList(firstlist, itemIndex1, itemIndex2);
        }
    }

    /**
     * Compares (list, item) pairs first by list and then by item, strictly: (1,5) against (1,5) is
     * false, and (0,9) against (1,0) is true.
     */
    private static boolean checkFirstIsBeforeSecond(Pair<Integer, Integer> first, Pair<Integer, Integer> second) {
        if (first.first < second.first)
            return true;
        else if (first.first.intValue() == second.first.intValue())
            if (first.second < second.second)
                return true;
        return false;
    }

    /**
     * At item 0 it steps to the last item of the previous list: (2,0) with list 1 of size 7 gives
     * (1,6). updateRunnable only calls it on a pair known to lie after another one, so list index
     * -1 is never reached.
     */
    private Pair<Integer, Integer> getIndexOfPreviousItem(Pair<Integer, Integer> index) {
        int listIndex = index.first, itemIndex = index.second;
        if (itemIndex > 0)
            itemIndex--;
        else {
            listIndex--;
            itemIndex = mItemList.get(listIndex).size() - 1;
        }

        return new Pair<Integer, Integer>(listIndex, itemIndex);
    }

    /**
     * At a list's last item it moves to item 0 of the next list: (1,6) in a list of size 7 gives
     * (2,0). Callers pass only pairs known to lie before another one.
     */
    private Pair<Integer, Integer> getIndexOfNextItem(Pair<Integer, Integer> index) {
        int listIndex = index.first, itemIndex = index.second;

        if (itemIndex < mItemList.get(listIndex).size() - 1)
            itemIndex++;
        else {
            listIndex++;
            itemIndex = 0;
        }

        return new Pair<Integer, Integer>(listIndex, itemIndex);
    }

    /**
     * update ThumbnailRunnable by Checking the index for mLastBufferIndex.
     * 
     */
    private void updateRunnable() {
        Pair<Integer, Integer> startIndex = findFirstListAndIndexInBufferAndScreen(mFocusIndex);
        Pair<Integer, Integer> endIndex = findLastListAndIndexInBufferAndScreen(mFocusIndex);

        // Moving forward extends the tail and trims the head; otherwise the head is extended and
        // the tail trimmed. For an old window of positions 24 to 71 and a new focus of 41, the
        // window becomes 25 to 72, so 72 is loaded and 24 unloaded.
        if (mFocusIndex.getValue() > mLastindex) {
            if (checkFirstIsBeforeSecond(mLastBufferIndex, endIndex))
                loadItems(getIndexOfNextItem(mLastBufferIndex), endIndex);
            if (checkFirstIsBeforeSecond(mFirstBufferIndex, startIndex))
                unloadItems(mFirstBufferIndex, getIndexOfPreviousItem(startIndex));
        } else {
            if (checkFirstIsBeforeSecond(startIndex, mFirstBufferIndex))
                loadItems(startIndex, getIndexOfPreviousItem(mFirstBufferIndex));
            if (checkFirstIsBeforeSecond(endIndex, mLastBufferIndex))
                unloadItems(getIndexOfNextItem(endIndex), mLastBufferIndex);
        }
        // Stored so the next call diffs against this window.
        mFirstBufferIndex = startIndex;
        mLastBufferIndex = endIndex;
    }

    /**
     * Moves the viewer's camera, then rebinds from the new focus without notifying the listener.
     */
    public void resetFocusIndex(int focusIndx) {
        if (mVideoViewer != null) {
            mVideoViewer.setFirstCameraItem(focusIndx);
            mLastindex = -1;
            firstTimeBinding(false);
        }
    }

    /**
     * Polls the viewer's focus; the window is updated and the listener told only when the position
     * differs from mLastindex.
     */
    public void onControll() {
    	if(!mIsPause){
    		if (mVideoViewer != null) {
    			mVideoViewer.getFirstCameraItem(mFocusItem, mFocusIndex);
    			if (mLastindex != mFocusIndex.getValue()) {
    				updateRunnable();
    				if (mListener != null) {
    					mListener.onFocusChange(mFocusIndex.getValue());
    				}
    				System.gc();
    			}
    			mLastindex = mFocusIndex.getValue();
    		}
    	}
    }

    public void setListener(Listener mListener) {
        this.mListener = mListener;
    }

    /**
     * Drops the listener and the queued tasks; the thread itself keeps running.
     */
    public void onExit() {
        mListener = null;
        mLoadingThread.clearQueue();
    }

    /**
     * Got pause.
     * Pause the thread and drop the queued thumbnail tasks.
     */
	public void pause() {
		// Acts once, and only on a started thread. The thread is flagged to pause, each tracked
		// task is taken off the queue and destroyed, and clearQueue drops any others. A task
		// already running reports later and finds mIsPause set.
		if (!mIsPause && mLoadingThread.isStarted()) {
			synchronized (mAddedRunnable) {
				if (mLoadingThread != null) {
					mLoadingThread.toPauseState();
					 Set<Map.Entry<Long, ThumbnailRunnable>> set = mAddedRunnable.entrySet();
					  if(set != null && !set.isEmpty()){
						   for(Map.Entry<Long, ThumbnailRunnable> entry : set){
							   ThumbnailRunnable tr = entry.getValue();
							   mLoadingThread.removeRunnable(tr);
							   if(tr != null){
		                           tr.destroy();
							   }
						   }
					   }
                    mAddedRunnable.clear();
					mLoadingThread.clearQueue();
				}
				mIsPause = true;
			}
		}
	}

    /**
     * Got resume.
     */
    public void resume() {
        // Wakes the thread; pause emptied mAddedRunnable, so only items that loadItems visits
        // afterwards get new tasks.
        if (mIsPause && mLoadingThread.isStarted()) {
            synchronized (mAddedRunnable) {
                if (mLoadingThread != null) {
                    mLoadingThread.toRunningState();
                }
                mIsPause = false;
            }
        }
    }

    public LoadingThread getThread() {
        return mLoadingThread;
    }

    /**
     * Pause and shutdown the loading thread.
     */
    public void destroyManager() {
        // pause() runs first so queued tasks are destroyed; mIsDestroyed then makes any callback
        // still in flight just destroy its task. toShutDown interrupts the thread, and its run
        // loop frees the tasks still queued.
        pause();
        mIsDestroyed = true;
        if (mLoadingThread != null) {
            mLoadingThread.toShutDown();
            mLoadingThread = null;
        }
        mBGLHandler = null;
        mCallback = null;
    }

    /**
     * @param position
     * @return
     */
    private Pair<Integer, Integer> findFirstListAndIndexInBufferAndScreen(BglInt position) {

        BglInt listIndex = mDummyListInt, itemIndex = mDummyItemInt;

        int objPosition = position.getValue();
        // The search starts mTopBufferIndex before the focus, clamped at 0, and steps forward
        // until positionToItem maps a position, stopping at the focus. For focus 10 it starts at
        // 0.
        int firstIndex = position.getValue() - mTopBufferIndex;

        firstIndex = (firstIndex < 0) ? 0 : firstIndex;// avoid to the minus
        // value.
        boolean getSucess = false;
        while (!getSucess && firstIndex <= objPosition) {
            getSucess = mVideoViewer.positionToItem(firstIndex, listIndex, itemIndex);
            firstIndex++;
        }

        return new Pair<Integer, Integer>(listIndex.getValue(), itemIndex.getValue());
    }

    /**
     * @param position
     *            focus index
     * @return
     */
    private Pair<Integer, Integer> findLastListAndIndexInBufferAndScreen(BglInt position) {
        BglInt listIndex = mDummyListInt, itemIndex = mDummyItemInt;
        int objPosition = position.getValue();
        // The search starts at the far end of the window and steps back toward the focus until a
        // position maps; for focus 40 with positions only up to 59, it stops at 59 instead of 71.
        int lastIndex = position.getValue() + VIEW_RECT + mBottomBufferIndex - 1;
        boolean getSucess = mVideoViewer.positionToItem(lastIndex, listIndex, itemIndex);
        while (!getSucess && lastIndex > objPosition) {
            lastIndex--;
            getSucess = mVideoViewer.positionToItem(lastIndex, listIndex, itemIndex);
        }
        return new Pair<Integer, Integer>(listIndex.getValue(), itemIndex.getValue());
    }

    /**
     * get focus index
     * 
     * @return
     */
    public int getFocusIndex() {
        return mFocusIndex.getValue();
    }

    /**
     * Receives the focus position after each window change, and after firstTimeBinding when
     * isCallback is true.
     */
    public interface Listener {
        public void onFocusChange(int focusIndex);
    }

    /**
     * request the loading image thread
     */
    public void firstTimeBinding(boolean isCallback) {
        // Sets the window directly from the current focus and loads all of it, with no diff
        // against an earlier window; the find methods need mVideoViewer set.
        if (mVideoViewer != null)
            mVideoViewer.getFirstCameraItem(mFocusItem, mFocusIndex);

        Pair<Integer, Integer> startIndex = findFirstListAndIndexInBufferAndScreen(mFocusIndex);
        Pair<Integer, Integer> endIndex = findLastListAndIndexInBufferAndScreen(mFocusIndex);
        mFirstBufferIndex = startIndex;
        mLastBufferIndex = endIndex;
        // Recording the focus here keeps the next onControll from treating the same position as a
        // change.
        mLastindex = mFocusIndex.getValue();
        loadItems(startIndex, endIndex);
        if(isCallback && mListener != null)
            mListener.onFocusChange(mFocusIndex.getValue());
        System.gc();
    }

}
