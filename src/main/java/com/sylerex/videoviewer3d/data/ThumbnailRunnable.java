/*
 * Builds a scaled thumbnail bitmap and a title label bitmap for one video entry. createThumbnail
 * first frees any earlier bitmap. It then loads the stored thumbnail path if that file exists;
 * otherwise it asks the MediaStore for a mini thumbnail, scales it, writes it as a JPEG under
 * DCIM/.thumbnails and records the new path in the thumbnails table. Both routes scale with the
 * same rule, chosen by the inherited create flag. createNameTexture draws the title into a
 * separate 256x32 bitmap, release frees both bitmaps, and destroy also drops the content resolver.
 */
package com.sylerex.videoviewer3d.data;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.sylerex.util.TextBitmap;
import com.sylerex.util.TextBitmapParam;
import com.sylerex.videoviewer3d.data.VideoDataHelper.VideoData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Results are left in the inherited mBitmap and mTextBitmap fields rather than returned.
 */
public class ThumbnailRunnable extends VideoRunnable {

	private static final String TAG = "ThumbnailRunnable";

	public ThumbnailRunnable(VideoData data, int targetWidth,
			int targetHeight, int flag) {
		super(data, targetWidth, targetHeight, flag);
	}

	/** create thumbnail bitmap for the video*/
	public void createThumbnail() {
		String thumbPath = mData.mThumbData;
		// The previous thumbnail is recycled first so repeated calls don't hold two bitmaps;
		// mBitmap stays null if neither source below yields one.
		if (mBitmap != null && mBitmap.isRecycled() == false) {
			mBitmap.recycle();
			mBitmap = null;
		}
		// An empty or null path, or a path whose file no longer exists, falls back to the
		// MediaStore thumbnail, which also rewrites mThumbData.
		if (thumbPath != null && thumbPath.equals("") == false) {
			File thumbFile = new File(thumbPath);
			if (thumbFile != null && thumbFile.exists()) {
				// If the stored file fails to decode, mBitmap is null and the MediaStore fallback
				// is not tried.
				mBitmap = getBitmapFromFile(mData.mThumbData);
			}else{
				getThumbFromDatabase();
			}
		} else {
			getThumbFromDatabase();
		}
	}
	
	
	/**
	 * create thumbnail from the video file on storage
	 */
	private void createThumbFromFile() {
		String filename = mData.mVideoData;
		String root = Environment.getExternalStorageDirectory().getAbsolutePath();
		String newThumbName = root + "/DCIM/.thumbnails/" + System.currentTimeMillis() + ".jpg";
		
		//get bitmap from original media file
		mBitmap = getBitmapFromFile(filename);
		
		//create new thumbnail file btmap
		if (mBitmap != null) {
			File thumbFile = new File(newThumbName);
			boolean isCreated = false;
			
			//create new file and update database
			if(thumbFile.exists()){
				thumbFile.delete();
			}else{
				try {
					isCreated = thumbFile.createNewFile();
			    } catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (isCreated) {
				// write bitmap to new thumbnail file
				mData.mThumbId = mData.mId;
				mData.mThumbData = newThumbName;
				VideoDataHelper.updateThumbNails(mContentResolver, mData);
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(mData.mThumbData);
					if (fos != null) {
						mBitmap.compress(Bitmap.CompressFormat.JPEG, 90,fos);
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					if(fos != null){
						try {
							fos.flush();
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	 * get bitmap from media file on storage
	 * @param name the filename
	 * @return the image bitmap
	 */
	private Bitmap getBitmapFromFile(String name){
		File file = new File(name);
		Bitmap bitmap = null;
		Bitmap bm = null;
		// Missing or zero-length files are logged and give null.
		if (file != null && file.exists() && file.length() > 0) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// This first pass only fills outWidth and outHeight, without allocating pixels.
			opts.inJustDecodeBounds = true;
			try {
				BitmapFactory.decodeFile(name, opts);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The second pass decodes the full image at its native size, with no subsampling.
			opts.inJustDecodeBounds = false;
			try {
				bm = BitmapFactory.decodeFile(name, opts);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Both a decoded bitmap and a known size are needed; otherwise null is returned.
			if (bm != null && opts.outWidth > 0 && opts.outHeight > 0) {
				int bitWidth = opts.outWidth;
				int bitHeight = opts.outHeight;
				// CREATE_FITSCALE scales both axes by the smaller factor and keeps the aspect ratio.
				// CREATE_ORIGINAL keeps the source size. Any other flag stretches to the exact target.
				// Example: a 320x240 source with a 160x160 target gives ax=0.5 and ay≈0.667.
				// CREATE_FITSCALE yields 160x120; the default yields 160x160.
				float ax = (float) mTargetWidth / (float) bitWidth;
				float ay = (float) mTargetHeight / (float) bitHeight;
				float a = Math.min(ax, ay);
				Matrix matrix = new Matrix();
				if (mCreateFlag == CREATE_FITSCALE) {
					matrix.setScale(a, a);
				} else if (mCreateFlag == CREATE_ORIGINAL) {
					matrix.setScale(1.0f, 1.0f);
				} else {
					matrix.setScale(ax, ay);
				}
				try {
					// One createBitmap call applies the scale matrix with filtering, because the
					// last argument is true.
					bitmap = Bitmap.createBitmap(bm, 0, 0, bitWidth,bitHeight, matrix, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// createBitmap can return the source itself when the matrix is the identity, as
				// with CREATE_ORIGINAL, so the source is recycled only when a new bitmap came
				// back.
				if (bitmap != bm) bm.recycle();
			}
		}else{
			Log.e(TAG, "getBitmapFromFile ERROR");
		}
		return bitmap;
	}
	
	/**
	 * get thumbnail bitmap from database of media and save it to a new thumbnail file
	 */
	private void getThumbFromDatabase() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// An inSampleSize of 1 decodes the mini thumbnail without subsampling.
		opts.inSampleSize = 1;
		Bitmap tmp = null;
		ContentResolver cr = getContentResolver();
		if (cr != null) {
			try {
				// The MINI_KIND thumbnail is looked up by the video's id; any exception leaves tmp
				// null and skips the save below.
				tmp = MediaStore.Video.Thumbnails.getThumbnail(cr, mData.mId, MediaStore.Video.Thumbnails.MINI_KIND, opts);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (tmp != null) {
				int bitWidth = tmp.getWidth();
				int bitHeight = tmp.getHeight();
				// The scaling matches getBitmapFromFile: a 512x384 thumbnail with a 256x256 target
				// gives ax=0.5 and ay≈0.667, so CREATE_FITSCALE yields 256x192.
				float ax = (float) mTargetWidth/ (float) bitWidth;
				float ay = (float) mTargetHeight/ (float) bitHeight;
				float a = Math.min(ax, ay);
				Matrix matrix = new Matrix();
				if (mCreateFlag == CREATE_FITSCALE) {
					matrix.setScale(a, a);
				} else if (mCreateFlag == CREATE_ORIGINAL) {
					matrix.setScale(1.0f, 1.0f);
				} else {
					matrix.setScale(ax, ay);
				}
				try {
					mBitmap = Bitmap.createBitmap(tmp, 0, 0, bitWidth, bitHeight, matrix, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The result is stored in mBitmap, and tmp is recycled only if createBitmap made a
				// new bitmap.
				if (mBitmap != tmp) tmp.recycle();
			}
			
			cr = getContentResolver();
			if (mBitmap != null && cr != null) {
				String root = Environment.getExternalStorageDirectory().getAbsolutePath();
				// A millisecond timestamp names the new JPEG under DCIM/.thumbnails on external
				// storage.
				String newThumbName = root + "/DCIM/.thumbnails/" + System.currentTimeMillis() + ".jpg";
				// mThumbId is set to the video id because updateThumbNails selects the row by
				// VIDEO_ID = mThumbId.
				mData.mThumbId = mData.mId;
				mData.mThumbData = newThumbName;
				VideoDataHelper.updateThumbNails(cr, mData);
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(mData.mThumbData);
					if (fos != null) {
						try {
							// The scaled bitmap, not the provider's original, is saved at JPEG
							// quality 100.
							mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.flush();
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Both bitmaps are recycled and nulled; a second call finds null fields and does nothing.
	 */
	public void release() {
		if (mBitmap != null && mBitmap.isRecycled() == false) {
			mBitmap.recycle();
			mBitmap = null;
		}
		if (mTextBitmap != null && mTextBitmap.isRecycled() == false) {
			mTextBitmap.recycle();
			mTextBitmap = null;
		}
	}

	/**
	 * Frees both bitmaps through release, then clears the inherited content resolver reference.
	 */
	public void destroy() {
		release();
		mContentResolver = null;
	}

	public void createNameTexture() {
		String name = mData.mTitle;
		// Any old label is recycled before a new one is made; a null title leaves mTextBitmap
		// null.
		if (mTextBitmap != null) {
			mTextBitmap.recycle();
			mTextBitmap = null;
		}
		Canvas canvas = new Canvas();
		if (name != null && canvas != null) {
			mTextBitmap = Bitmap.createBitmap(256, 32, Bitmap.Config.ARGB_8888);
			// Color.TRANSPARENT is fully transparent, so only the drawn text is visible.
			mTextBitmap.eraseColor(Color.TRANSPARENT);

			Bitmap tmp;
			canvas.setBitmap(mTextBitmap);
			TextBitmapParam textParam;
			// Titles of 15 or more characters are left-aligned, with ELLIPSIS clipping the
			// overflow at the end; shorter titles are centred in the text box.
			if (name.length() >= 15) {
				textParam = new TextBitmapParam(180, 32, 17,
						TextBitmap.Style.NORMAL, TextBitmap.Align.LEFT,
						TextBitmap.VAlign.VCENTER, name);
			} else {
				textParam = new TextBitmapParam(180, 32, 17,
						TextBitmap.Style.NORMAL, TextBitmap.Align.CENTER,
						TextBitmap.VAlign.VCENTER, name);
			}
			textParam.setLineClip(TextBitmap.SingleLineClip.ELLIPSIS);
			textParam.setBlod(false);
			textParam.setColor(Color.WHITE);
			textParam.setOutlineColor(Color.BLACK);
			tmp = TextBitmap.createTextBitmap(textParam);
			Paint paint = new Paint();
			// The 180-pixel-wide text is drawn at x=38, leaving 38 pixels on each side of the
			// 256-pixel texture (38+180+38=256).
			canvas.drawBitmap(tmp, 38, 0, paint);
		}
	}

	public void createTitle() {

	}
}
