package com.sylerex.videoviewer3d.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylerex.videoviewer3d.R;
import com.sylerex.videoviewer3d.data.VideoDataHelper;

/**
 * List row of one video: its thumbnail and title, on a background that alternates between even
 * and odd rows. Its children are looked up by loadLayout after inflation.
 */
public class VideoItemView extends RelativeLayout {

	private static final String TAG = "VideoItemView";

	private ImageView mImageView = null;
	private TextView mTextView = null;
	private VideoDataHelper.VideoData mData = null;

	public VideoItemView(Context context) {
		super(context);
	}

	public VideoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadLayout(Context context) {
		mImageView = (ImageView) findViewById(R.id.videoimage);
		mTextView = (TextView) findViewById(R.id.videopath);
	}

	public void setEvenImageBackground() {
		setBackgroundResource(R.drawable.black);
	}

	public void setOddImageBackground() {
		setBackgroundResource(R.drawable.darkgray);
	}

	public void setData(VideoDataHelper.VideoData data) {
		mData = data;
	}

	public VideoDataHelper.VideoData getData() {
		return mData;
	}

	public void setText(String title) {
		mTextView.setText(title);
	}

	public ImageView getImageView() {
		return mImageView;
	}
}
