/*
 * Reads the external MediaStore video table into VideoData records grouped by bucket display name,
 * and updates or inserts rows in the video thumbnails table. fetchAllData queries every video and
 * builds one VideoData per row through createVideoData, which runs a second query for that video's
 * thumbnail path and size. It groups the records in a map keyed by bucket name, then publishes the
 * sorted bucket names and each bucket's title-sorted list as two index-aligned lists. destroy sets
 * a volatile flag that makes a running fetch stop at its next row and publish nothing.
 */
package com.sylerex.videoviewer3d.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.Media;

import com.sylerex.minibgl.util.scene.BGLScenesRender;
import com.sylerex.videoviewer3d.VideoRender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

public class VideoDataHelper
{
	private static final String TAG = "VideoDataHelper";

	public static final String KEY_ID = Media._ID;
	public static final String DATA = Media.DATA;
	public static final String SIZE = Media.SIZE;
	public static final String DISPLAYNAME = Media.DISPLAY_NAME;
	public static final String MIMETYPE = Media.MIME_TYPE;
	public static final String TITLE = Media.TITLE;
	public static final String BUCKETDISPALY = Media.BUCKET_DISPLAY_NAME;
	public static final String DATEMODIFIED = Media.DATE_MODIFIED;
	public static final String DATEADDED = Media.DATE_ADDED;
	/**
	 * This is the projection for the main query; createVideoData looks up each column by name, so
	 * every field it reads must be listed here.
	 */
	private static final String VIDEO[]=
	{
		KEY_ID, DATA, SIZE, DISPLAYNAME, MIMETYPE, TITLE, BUCKETDISPALY, DATEMODIFIED, DATEADDED
	};
	/**
	 * This is the projection for the per-video thumbnail lookup in createVideoData.
	 */
	private static final String THUMBNAILS[] =
	{
		Video.Thumbnails.VIDEO_ID,
		Video.Thumbnails.DATA,
		Video.Thumbnails.WIDTH,
		Video.Thumbnails.HEIGHT
	};

	private Context mContext = null;
	private ContentResolver mContentResolver = null;
	private VideoRender mRender = null;
	/**
	 * The flag is volatile because destroy can be called from another thread while fetchAllData
	 * loops; the loop reads it on every row.
	 */
	private volatile boolean mIsDestroyed = false;
	
	/**
	 * The two lists are parallel: mGroupDataList.get(i) holds the videos of the bucket named
	 * mGroupNamesList.get(i). Each fetch reuses and clears them, and destroy sets them to null.
	 */
	private ArrayList<String> mGroupNamesList;
	private ArrayList<ArrayList<VideoData>> mGroupDataList;


	/**
	 * Two non-null names are ordered by case-sensitive String.compareTo. A null name comes first.
	 */
	private Comparator<String> mNameComparator = new Comparator<String>(){

		public int compare(String object1, String object2)
		{
			if(object1 != null && object2 != null)
			{
				return object1.compareTo(object2);
			}
			return object1 == null ? (object2 == null ? 0 : -1) : 1;
		}
	};

	/**
	 * Titles compare ignoring case, and a null title comes first. A null video on either side
	 * returns -1.
	 */
	private Comparator<VideoData> mListComparator = new Comparator<VideoData>(){

		public int compare(VideoData object1, VideoData object2)
		{
			if(object1 == null || object2 == null)
			{
				return -1;
			}
			String title1 = object1.mTitle;
			String title2 = object2.mTitle;
			if( title1 == null || title2 == null)
			{
				return title1 == null ? (title2 == null ? 0 : -1) : 1;
			}else{
				return object1.mTitle.compareToIgnoreCase(object2.mTitle);
			}
		}
	};

	/**
	 * mRender stays null here, so every VideoData built through this helper carries a null
	 * mRender.
	 */
	public VideoDataHelper(Context context)
	{
		mRender = null;
		mContext = context.getApplicationContext();
		mContentResolver = mContext.getContentResolver();
		mContext.getSharedPreferences("com.sylerex.videoviewery3d", Context.MODE_PRIVATE);
		mIsDestroyed = false;
	}
	
	public VideoDataHelper(BGLScenesRender render)
	{
		// The render must be a VideoRender, or the cast throws ClassCastException; its activity
		// supplies the application context.
		mRender = (VideoRender) render;
		mContext = mRender.getActivity().getApplicationContext();
		mContentResolver = mContext.getContentResolver();
		mContext.getSharedPreferences("com.sylerex.videoviewery3d", Context.MODE_PRIVATE);
		mIsDestroyed = false;
	}

	/***
	 * fetch data count
	 * @return the number of videos on external storage
	 */
	public int getDataCount()
	{
		Cursor rc = null;
		// Only the id column is fetched because just the row count is needed; a null cursor counts
		// as 0.
		rc = mContentResolver.query(Media.EXTERNAL_CONTENT_URI, new String[]{KEY_ID}, null, null, KEY_ID);
		if(rc != null)
		{
			int count = rc.getCount();
			rc.close();
			return count;
		}else{
			return 0;
		}
	}
	
	/**
	 * Returns true only when the fetch ran to completion and found at least one video. A cancel, a
	 * destroy or an empty table returns false, with the lists left empty, or null after destroy.
	 */
	public boolean fetchAllData(boolean isCancel)
	{
		long id = 0;
		boolean rc = false;
		// HashMap accepts a null key, so videos with no bucket name form their own group.
		HashMap<String, ArrayList<VideoData>> datalist = new HashMap<String, ArrayList<VideoData>>();
		Cursor c = null;
		String buckName = null;
		if(mGroupNamesList == null)
		{
			mGroupNamesList = new ArrayList<String>();
		}else{
			mGroupNamesList.clear();
		}
		
		if(mGroupDataList != null)
		{
			mGroupDataList.clear();
		}else{
			mGroupDataList	= new ArrayList<ArrayList<VideoData>>();
		}

		// The query orders rows by bucket name descending, but grouping through the map loses that
		// order; the sorts below set the final order.
		c = mContentResolver.query(Media.EXTERNAL_CONTENT_URI, VIDEO, null, null, BUCKETDISPALY+" desc");
		if(c != null && c.moveToFirst())
		{
			while(true)
			{
				int index;

				index = c.getColumnIndex(KEY_ID);
				id = c.getLong(index);

				index = c.getColumnIndex(BUCKETDISPALY);
				buckName = c.getString(index);

				VideoData video = createVideoData(c);
				// The first video of a bucket creates its list; later ones are appended to it.
				if(datalist != null && datalist.containsKey(buckName) == false)
				{
					ArrayList<VideoData> bucketlist = new ArrayList<VideoData>();
					bucketlist.add(video);
					datalist.put(buckName, bucketlist);
				}else{
					ArrayList<VideoData> bucketlist = datalist.get(buckName);
					bucketlist.add(video);
				}
				// The cursor advances before the flags are checked, so the first row is always
				// read; with isCancel true the loop stops after that one row.
				if(c.moveToNext() == false || isCancel == true || mIsDestroyed == true)
				{
					c.close();
					break;
				}
			}
		}else if(c != null){
			c.close();
		}

		// Nothing is published after a cancel or a destroy, even though rows were read.
		if(isCancel == false && mIsDestroyed == false)
		{
			if(datalist != null && datalist.isEmpty() == false)
			{
				Set< String > keys = datalist.keySet();
				if(keys != null && keys.isEmpty() == false)
				{
					for(String key : keys)
					{
						mGroupNamesList.add(key);
					}
					// Names are sorted case-sensitively with a null name first, e.g. "Camera"
					// before "Download" before "camera".
					Collections.sort(mGroupNamesList, mNameComparator);
				}
				// Each bucket list is added in sorted name order and then sorted in place by
				// title, ignoring case, which keeps the two lists index-aligned.
				for(int i = 0 ; i < mGroupNamesList.size() ; i++)
				{
					ArrayList<VideoData> bucketlist = datalist.get(mGroupNamesList.get(i));
					mGroupDataList.add(bucketlist);
					Collections.sort(bucketlist, mListComparator);
				}
				rc = true;
			}
		}
		return rc;
	}
	
	/**
	 * One cursor row becomes a VideoData, then one extra thumbnails query runs per video, so a
	 * fetch of N videos makes N+1 queries.
	 */
	private VideoData createVideoData(Cursor c)
	{
		int index;
		VideoData video = new VideoData();

		video.mRender = mRender;

		/** store display name of video */
		index = c.getColumnIndex(DISPLAYNAME);
		video.mDisplayName = c.getString(index);

		/** store id of video */
		index = c.getColumnIndex(KEY_ID);
		// The id is read as a string, parsed in base 10 into an int and widened into the long mId;
		// an id outside int range throws NumberFormatException.
		String id = c.getString(index);
		video.mId = Integer.parseInt(id,10);

		/** store data path of video */
		index = c.getColumnIndex(DATA);
		video.mVideoData = c.getString(index);

		/** store title of video */
		index = c.getColumnIndex(TITLE);
		video.mTitle = c.getString(index);

		/** store size of video */
		index = c.getColumnIndex(SIZE);
		video.mSize = c.getLong(index);

		/** store mime type of video */
		index = c.getColumnIndex(MIMETYPE);
		video.mMimeType = c.getString(index);

		/** store bucket name of video */
		index = c.getColumnIndex(BUCKETDISPALY);
		video.mBucketName = c.getString(index);

		/** store date modified of video */
		index = c.getColumnIndex(DATEMODIFIED);
		video.mModifiedDate = c.getLong(index);

		/** store date added of video */
		index = c.getColumnIndex(DATEADDED);
		video.mAddedDate = c.getLong(index);

		Cursor s = null;
		// This selects thumbnail rows whose VIDEO_ID equals this id; if there are several, only
		// the first in _id order is used.
		s = mContentResolver.query(Video.Thumbnails.EXTERNAL_CONTENT_URI, THUMBNAILS, Video.Thumbnails.VIDEO_ID + " = " +video.mId, null, KEY_ID);
		// With no thumbnail row, mThumbData stays null and mThumbId, mWidth and mHeight stay 0, so
		// ThumbnailRunnable falls back to the MediaStore.
		if(s != null && s.moveToFirst())
		{
			/** store data path pictrue of video */
			index = s.getColumnIndex(Video.Thumbnails.DATA);
			video.mThumbData = s.getString(index);

			// mThumbId holds the video id, not the thumbnail row id, to match how updateThumbNails
			// selects rows by VIDEO_ID.
			video.mThumbId = Integer.parseInt(id,10);

			index = s.getColumnIndex(Video.Thumbnails.WIDTH);
			video.mWidth = s.getInt(index);

			index = s.getColumnIndex(Video.Thumbnails.HEIGHT);
			video.mHeight = s.getInt(index);
		}

		if(s != null)
		{
			s.close();
		}
		return video;
	}

	/**
	 * Only the DATA path column changes, on every thumbnail row whose VIDEO_ID equals mThumbId; if
	 * no such row exists, nothing is updated.
	 */
	public static void updateThumbNails(ContentResolver cr, VideoData theVideoData)
	{
		ContentValues values = new ContentValues();
		values.put(Video.Thumbnails.DATA, theVideoData.mThumbData);
		cr.update(Video.Thumbnails.EXTERNAL_CONTENT_URI,values,Video.Thumbnails.VIDEO_ID + " = "+ theVideoData.mThumbId, null);
	}

	/**
	 * Adds a new MINI_KIND thumbnail row built from the record's width, height, video id and path.
	 */
	public static void insertThumbnail(ContentResolver cr, VideoData theVideoData){
		ContentValues values = new ContentValues();
		values.put(Video.Thumbnails.WIDTH, theVideoData.mWidth);
		values.put(Video.Thumbnails.HEIGHT, theVideoData.mHeight);
		values.put(Video.Thumbnails.VIDEO_ID, theVideoData.mId);
		values.put(Video.Thumbnails.DATA, theVideoData.mThumbData);
		values.put(Video.Thumbnails.KIND, Video.Thumbnails.MINI_KIND);
		cr.insert(Video.Thumbnails.EXTERNAL_CONTENT_URI,values);
	}

	/**
	 * Returns the live list, not a copy; a later fetch or a destroy clears it.
	 */
	public ArrayList<String> getGroupNameList() {
		return mGroupNamesList;
	}

	public ArrayList<ArrayList<VideoData>> getGroupDataList() {
		return mGroupDataList;
	}

	/**
	 * The flag is set before the lists are cleared so that a running fetch stops at its next row;
	 * afterwards the getters return null.
	 */
	public void destroy(){
		mIsDestroyed = true;
		if(mGroupNamesList != null)
		{
			mGroupNamesList.clear();
			mGroupNamesList = null;
		}
		if(mGroupDataList != null)
		{
			mGroupDataList.clear();
			mGroupDataList = null;
		}
	}

	/**
	 * A mutable record of one video row; ThumbnailRunnable rewrites mThumbData and mThumbId when
	 * it saves a new thumbnail.
	 */
	public static class VideoData
	{
		public int mWidth;
		public int mHeight;
		public long mSize;
		public int mBucketID = 0;

		public boolean mIsUnSupport = false;

		public String mTitle;
		public String mMimeType;
		public String mBucketName;
		public String mThumbData;
		public String mVideoData;
		public String mDisplayName;

		public long mId;
		public long mModifiedDate;
		public long mAddedDate;
		public long mThumbId;

		public VideoRender mRender = null;
	}
}
