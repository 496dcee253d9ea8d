package com.sylerex.videoviewer3d.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.sylerex.videoviewer3d.R;
import com.sylerex.videoviewer3d.util.GroupItemView;
import com.sylerex.videoviewer3d.util.VideoItemView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * adapter for VideoDataHelper
 *
 */
public class ExpandableListDataAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "ExpandableListDataAdapter";
    private static final boolean SHOW_LOG = false;
    
    private Context mContext;

    private ArrayList<String> mGroupNameList = null;
    private ArrayList<ArrayList<VideoDataHelper.VideoData>> mGroupDataList = null; 
    
    private HashMap<Long, VideoItemView> mItemList = new HashMap<Long, VideoItemView>();
    
    private static final int MAX_CACHE = 500;
    private BglBitmapKeeper mBitmapKeeper;

    private boolean mIsNoData = false;
    
    private Bitmap mDefaultImageBitmap;
    private ExpandableListView mListView = null;

    private Drawable mNormalIcon;
    private Drawable mPressIcon;
    
    private Drawable mNormalBackground;
    private Drawable mPressBackground;
    
    private Drawable mNormalArrow;
    private Drawable mPressArrow;
    
    /**
     * Construct the ExpandableListDataAdapter object which retrieve video data from VideoDataSource
     * @param context Context instance of application
     */
    public ExpandableListDataAdapter(Context context) {
        super();
        
        mContext = context;
        
        mNormalIcon = context.getResources().getDrawable(R.drawable.group);
    	mPressIcon = context.getResources().getDrawable(R.drawable.groupp);
    	mNormalBackground = context.getResources().getDrawable(R.drawable.listitem);
        mPressBackground = context.getResources().getDrawable(R.drawable.listitemp);
        mNormalArrow = context.getResources().getDrawable(R.drawable.arrow);
        mPressArrow = context.getResources().getDrawable(R.drawable.arrowp);
        createDefaultImage();
    }
 
    private void createDefaultImage() {
        // The placeholder is built only once: an opaque grey RGB_565 fill at the thumbnail size.
        if(mDefaultImageBitmap == null){
            mDefaultImageBitmap = Bitmap.createBitmap(
                    94, 68, Bitmap.Config.RGB_565 
                    );
			
        	Canvas tmpCanvas = new Canvas ();
        	tmpCanvas.setBitmap(mDefaultImageBitmap);
			tmpCanvas.drawColor(0xff666666);
        }
    }
    
    /**
     * Set the data source of ExpandableListDataAdapter
     * @param grouplist ArrayList of String, which is group name for UI display.
     * @param datalist ArrayList of VideoData Array, which grouped VideoData with group name.
     */
    public void setDataSource(ArrayList<String> grouplist, ArrayList<ArrayList<VideoDataHelper.VideoData>> datalist){
        // ArrayList.clone is shallow, so the inner per-group lists are still shared with the
        // caller. An empty data list sets the no-data state.
        mGroupNameList = (ArrayList<String>) grouplist.clone();
        mGroupDataList = (ArrayList<ArrayList<VideoDataHelper.VideoData>>) datalist.clone();
        
        if((mGroupDataList != null) && !mGroupDataList.isEmpty()) {
        	mIsNoData = false;
        } else {
            mIsNoData = true;
        }
    }

    /**
     * Set Thumbnail generate engine
     * @param loadingThread LoadingThread the engine used to produce thumbnail from video data
     */
    public void setLoadingThread(LoadingThread loadingThread) {
        // The old keeper's bitmaps are recycled and its pending entries dropped. Thumbnails reload
        // through the new thread as rows bind again.
        if(mBitmapKeeper != null){
            mBitmapKeeper.destroy();
            mBitmapKeeper = null;
        }
        mBitmapKeeper = new BglBitmapKeeper(loadingThread);
    }
    
    /**
     * Get VideoData ArrayList with certain group name.
     * @param name String group name 
     * @return ArrayList<VideoDataHelper.VideoData> of the group, or null if not found
     */
    private ArrayList<VideoDataHelper.VideoData> getListByName(String name){
        // contains() matches case-sensitively, while the loop matches ignoring case. If two names
        // differ only in case, the first one in the list wins.
        if(mIsNoData || !mGroupNameList.contains(name)){
            return null;
        }
        int index = -1;
        for(int i = 0; i < mGroupNameList.size(); i++) {
            if(mGroupNameList.get(i).equalsIgnoreCase(name)){
                index = i;
                break;
            }
        }
        if(index >= 0) {
            return mGroupDataList.get(index);
        }
        return null;        
    }
    
    /**
     * Get VideoData with position of GroupItem and ChildItem
     * @param groupPosition int the position of specific group in the list
     * @param childPosition int the position of specific child in the group
     * @return VideoData: The VideoData extracted from position
     * @exception IndexOutOfBoundsException if group position is out of bound
     * 
     */
    private VideoDataHelper.VideoData getVideoData(int groupPosition, int childPosition) 
    throws IndexOutOfBoundsException {
        if(mIsNoData){
            return null;
        }
        // An out-of-range group position throws from get(). An out-of-range child gives null.
        ArrayList<VideoDataHelper.VideoData> list = getListByName(mGroupNameList.get(groupPosition));
        if((list != null)) {
            if(childPosition >=0 && childPosition < list.size()){
                return list.get(childPosition);
            }
        }
        return null;        
    }
    
    /**
     * Get ChildName with its position
     * @param groupPosition int the position of specific group in the list
     * @param childPosition int the position of specific child in the group
     * @return String Name of child
     */
    private String getChildName(int groupPosition, int childPosition) {
        if(mIsNoData || !isPostitionIndexInBoundary(groupPosition)) {
            return null;
        }
        ArrayList<VideoDataHelper.VideoData> list = getListByName(mGroupNameList.get(groupPosition));        
        if((list != null)) {
            if(childPosition >=0 && childPosition < list.size()){
                VideoDataHelper.VideoData data = list.get(childPosition);
                return data.mTitle;
            }
        }
        return null;
    }
    
    /**
     * Get Child Data with its position
     * @param groupPosition int the position of specific group in the list
     * @param childPosition int the position of specific child in the group
     * @return VideoData Data of child
     */    
    public Object getChild(int groupPosition, int childPosition) {
        if(mIsNoData || !isPostitionIndexInBoundary(groupPosition)){
            return null;
        }
       ArrayList<VideoDataHelper.VideoData> list = getListByName(mGroupNameList.get(groupPosition));        
        if((list != null)) {
            if(childPosition >=0 && childPosition < list.size()){
                return list.get(childPosition);
            }
        }
        return null;        
    }

	/**
	* Get Child ID with its position
	* @param groupPosition int the position of specific group in the list
	* @param childPosition int the position of specific child in the group
	* @return long ID of VideoData
	*/    
    public long getChildId(int groupPosition, int childPosition) {
        if(mIsNoData || !isPostitionIndexInBoundary(groupPosition)){
			return 0;
        }
        ArrayList<VideoDataHelper.VideoData> list = getListByName(mGroupNameList.get(groupPosition));        
        if((list != null)) {
            if(childPosition >=0 && childPosition < list.size()){
            	// hasStableIds returns true, so these ids come from mId. 0 is returned for any
            	// position that is out of range.
            	return list.get(childPosition).mId;
            }
        }
        return 0;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if(mListView == null) {
            // The first parent seen is kept and assumed to be the ExpandableListView. Later
            // visibility lookups use it.
            mListView = (ExpandableListView) parent;
        }
    	
        VideoItemView ret = null;

        if(mIsNoData){
            return ret;
        }

        VideoDataHelper.VideoData data = null;
        try {
            data = getVideoData(groupPosition, childPosition);
        } catch(Exception e) {
        }
        
        if(convertView != null) {
			ret = (VideoItemView) convertView;            
        } else {
            ret = (VideoItemView) LayoutInflater.from(mContext).inflate(R.layout.videoitem, parent, false);
            ret.loadLayout(mContext);
        }

        // Backgrounds alternate by child position, so a recycled row must always be reset here.
        if(childPosition%2 == 0) {
        	ret.setEvenImageBackground();
        } else {
        	ret.setOddImageBackground();
        }
        
        if(data != null) {
            long id = data.mId;

            ret.setData(data);
            ret.setText(data.mTitle);
            // This packs the group and child into one long, which getVisibleListItemView later
            // turns back into a row.
            long packedPosition = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
            //get Bitmap
            Bitmap newBitmap = null;
            if (mBitmapKeeper != null) {
                newBitmap = mBitmapKeeper.getBitmap(id);
            }
            if (newBitmap != null) {
                ret.getImageView().setImageBitmap(newBitmap);
            } else {
            	// show the default image until the thumbnail is ready
            	if(mDefaultImageBitmap != null) {
                    // The placeholder stays until the thumbnail finishes. Repeated binds of the
                    // same id while scrolling queue only one runnable, because the keeper rejects
                    // pending ids.
                    ret.getImageView().setImageBitmap(mDefaultImageBitmap);
                }
                //add Runnable
                if ((mBitmapKeeper != null )) {
                    mBitmapKeeper.addRunnable(id, data, packedPosition);
                }
            }
		}
        return ret;
    }

    private boolean isPostitionIndexInBoundary(int groupposition){
        return groupposition >= 0 && groupposition < mGroupNameList.size();
    }

    public int getChildrenCount(int groupPosition) {
        if(mIsNoData || !isPostitionIndexInBoundary(groupPosition)){
        	return 0;
        }
        String gpname = mGroupNameList.get(groupPosition);
        if(gpname != null){
            ArrayList<VideoDataHelper.VideoData> list = getListByName(gpname);
            if(list != null){
                return list.size();
            }
        }
        return 0;
    }

    public Object getGroup(int groupPosition) {
        return ((!mIsNoData) && (isPostitionIndexInBoundary(groupPosition)) ? mGroupNameList.get(groupPosition):null);
    }
    
    public int getGroupCount() {
    	// The list view calls this often, so the no-data flag is reset here from the name list,
    	// not from the data list checked in setDataSource.
    	mIsNoData = false;
    	int size = 0;
    	if((mGroupNameList != null) && (!mGroupNameList.isEmpty())){
    		size = mGroupNameList.size();
    	} else {
    		mIsNoData = true;
    	}
    	return size;
    }

	/**
	* Get Group ID with its position
	* @param groupPosition int the position of specific group in the list
	* @return long the group position, or -1 if there is no data
	*/ 
    public long getGroupId(int groupPosition) {
        // -1 is returned when there is no data; otherwise the position itself is the id.
        return mIsNoData?-1:(long)groupPosition;
    }
    
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if(mListView == null) {
            mListView = (ExpandableListView) parent;
            
        }

        GroupItemView ret = null;

        if(mIsNoData){
            return ret;
        }
        
        String group = (String)getGroup(groupPosition);

        // A recycled header keeps the drawables set when it was inflated. It is collapsed first
        // and then set from isExpanded.
        if(convertView != null) {
            ret = (GroupItemView) convertView;
            ret.collapse();
        } else {
            ret = (GroupItemView) LayoutInflater.from(mContext).inflate(R.layout.groupitem, parent, false);
            ret.loadLayout(mContext);

            ret.setBackgroundDrawable(mNormalBackground, mPressBackground);
            ret.setIcongroundDrawable(mNormalIcon, mPressIcon);
            ret.setArrowDrawable(mNormalArrow, mPressArrow);
        }
        
        if(isExpanded){
            ret.expand();
        } else {
            ret.collapse();
        }

        try{
            String display = new StringBuilder(String.valueOf(group))
            .append(" (")
            .append(mGroupDataList.get(groupPosition).size())
            .append(")")
            .toString();
            ret.setText(display);
        }catch(Exception ea){
        	ea.getStackTrace();
        }

        return ret;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    /**
     * Destroy method to clear and recycle resource, must call destroy to avoid memory leak
     *
     */
    public void destroy() {
        if(mBitmapKeeper != null){
            mBitmapKeeper.destroy();
            mBitmapKeeper = null;
        }
        if(mItemList != null) {
            mItemList.clear();
            mItemList = null;
        }
        
        // After this, restoreDefaultBitmap does nothing, because the field is null.
        if(mDefaultImageBitmap != null){
            mDefaultImageBitmap.recycle();
            mDefaultImageBitmap = null;
        }        
    }    
	
    /**
     * Restore the default bitmap of one given VideoItemView
     * @param item VideoItemView the default bitmap will be set to the imageview of this item
     *
     */
    public void restoreDefaultBitmap(VideoItemView item){
		Bitmap bitmap = mDefaultImageBitmap;
		if ((bitmap != null) && (!bitmap.isRecycled())){
            ImageView image = item.getImageView();
			image.setImageBitmap(bitmap);
		}    
    }

    public void onFinishedEx(VideoRunnable r) {
        if (r != null){
            if (r instanceof ThumbnailRunnable) {
            	ThumbnailRunnable tr = (ThumbnailRunnable) r;
                VideoDataHelper.VideoData data = tr.getData();
				View view = null;
				long packedPosition = (Long)tr.getTag();
				view = getVisibleListItemView(packedPosition);
				// A null thumbnail marks the video unsupported. A later success clears the mark.
				if (data != null){
					if (tr.getBitmap() == null){
						data.mIsUnSupport = true;
					} else{
						data.mIsUnSupport = false;
					}
				}	
                // A visible VideoItemView gets the bitmap at once. A visible row of another kind
                // (for example a group header now in that slot) drops the result. A row that is
                // off screen only caches it, within the same limit as onFinished, and it is shown
                // on the next bind.
                if (view != null) {
				    if (view instanceof VideoItemView) {
				        VideoItemView itemView = (VideoItemView) view;
				        onFinished(itemView, tr);
                    } else {
					    tr.destroy();
				    }
            	} else if (mBitmapKeeper != null && mBitmapKeeper.getBitmapCount() <= MAX_CACHE) {
				    addToQueue(tr); 
				} else {
				    tr.destroy();
				}
            } else {
            	r.destroy();
            }
		}
	}

    public void onFinished(VideoItemView item, ThumbnailRunnable tr) {
		int currentCache = -1;

		if (mBitmapKeeper != null) {
            currentCache = mBitmapKeeper.getBitmapCount();
        }
		// The check uses <=, so a bitmap is still added at 500 entries and the keeper can reach
		// 501. At 501 or more, or with no keeper (-1), the runnable is destroyed instead.
		if ((currentCache >= 0) && (currentCache <= MAX_CACHE)) {
		    Bitmap bitmap = tr.getBitmap() ;
            if (bitmap != null && !bitmap.isRecycled()) {
        	    ImageView image = item.getImageView();
                image.setImageBitmap(bitmap);
				// The bitmap is also cached so that later binds of the same id show it without
				// reloading.
				addToQueue(tr);
	        }
		} else {
	        tr.destroy();
	    }
    }

    public void removeRunnable(int id) {
    	if (mBitmapKeeper != null) {
    		mBitmapKeeper.removeRunnable(id);
    	}
    }

    public void addRunnable(long id, VideoDataHelper.VideoData data, long packedPosition) {
    	if (mBitmapKeeper != null) {
    		mBitmapKeeper.addRunnable(id, data, packedPosition);
    	}
    }    

    public void removeFromQueue(long id) {
    }

    public void addToQueue(ThumbnailRunnable tr) {
        if (mBitmapKeeper != null) {
            // The keeper ignores duplicate ids, null bitmaps and recycled bitmaps.
            mBitmapKeeper.addBitmap(tr.getData().mId, tr.getBitmap());
		}
    }

	// returns the list row currently showing the packed position, or null
    private View getVisibleListItemView(long packagePosition){
		int index;
		View view = null;
        if(mListView != null) {
    		try {
                // The flat position minus the first visible position gives the child index. For
                // example, flat position 12 with first visible 9 gives getChildAt(3). A row that
                // has scrolled off gives an index out of range, and getChildAt returns null for
                // it.
                index = mListView.getFlatListPosition(packagePosition) - mListView.getFirstVisiblePosition();
                view = mListView.getChildAt(index); 	    
    		} catch (Exception ea){
                view = null;
    		}
        }

		return view;
    }

}
