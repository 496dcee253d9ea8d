package com.sylerex.media.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Java side of a native media retriever. Every native method relies on the library loaded in the
 * static block and on native_setup() having run in the constructor.
 */
public class SylerexMediaRetriever {
    /**
     * Modes for processing data sources
     */
    public static final int MODE_GET_METADATA_ONLY = 1;
    public static final int MODE_CAPTURE_FRAME_ONLY = 2;

    /**
     * The Java code in this class never reads or writes this field.
     */
    private int mNativeContext;
    private static final String TAG = null;

    /**
     * Some keys for metadata
     */
    public static final int METADATA_KEY_ALBUM = 1;
    public static final int METADATA_KEY_ARTIST = 2;
    public static final int METADATA_KEY_AUTHOR = 3;
    public static final int METADATA_KEY_BIT_RATE = 16;
    public static final int METADATA_KEY_CD_TRACK_NUMBER = 0;
    public static final int METADATA_KEY_CODEC = 12;
    public static final int METADATA_KEY_COMMENT = 14;
    public static final int METADATA_KEY_COMPOSER = 4;
    public static final int METADATA_KEY_COPYRIGHT = 15;
    public static final int METADATA_KEY_DATE = 5;
    public static final int METADATA_KEY_DURATION = 9;
    public static final int METADATA_KEY_FRAME_RATE = 17;
    public static final int METADATA_KEY_GENRE = 6;
    public static final int METADATA_KEY_IS_DRM_CRIPPLED = 11;
    public static final int METADATA_KEY_NUM_TRACKS = 10;
    public static final int METADATA_KEY_RATING = 13;
    public static final int METADATA_KEY_TITLE = 7;
    public static final int METADATA_KEY_VIDEO_FORMAT = 18;
    public static final int METADATA_KEY_VIDEO_HEIGHT = 19;
    public static final int METADATA_KEY_VIDEO_WIDTH = 20;
    public static final int METADATA_KEY_YEAR = 8;

    /**
     * Default constructor.
     */
    public SylerexMediaRetriever() {
        // Runs once per instance, after class initialization has loaded the native library.
        native_setup();
    }

    /**
     * Sets the data source (file path or URI string) to use.
     *
     * @param path The path of the input media data source.
     * @throws IllegalArgumentException if the path is invalid.
     */
    public native void setDataSource(String path) throws IllegalArgumentException;

    /**
     * Sets the data source (FileDescriptor) to use.
     *
     * @param fd the FileDescriptor for the file you want to use
     * @param offset the offset into the file where the data starts, in bytes
     * @param length the length in bytes of the data
     * @throws IllegalArgumentException if the FileDescriptor is invalid
     */
    public native void setDataSource(FileDescriptor fd, long offset, long length)
        throws IllegalArgumentException;

    /**
     * Sets the data source (FileDescriptor) to use.
     *
     * @param fd the FileDescriptor for the file you want to use
     * @throws IllegalArgumentException if the FileDescriptor is invalid
     */
    public void setDataSource(FileDescriptor fd) throws IllegalArgumentException {
        // intentionally less than LONG_MAX
        setDataSource(fd, 0, 0x7ffffffffffffffL);
    }

    /**
     * Sets the data source as a content Uri.
     *
     * @param context the Context to use when resolving the Uri
     * @param uri the Content URI of the data you want to use
     * @throws IllegalArgumentException if the Uri is invalid
     * @throws SecurityException if the Uri cannot be used due to lack of permission.
     */
    public void setDataSource(Context context, Uri uri)
        throws IllegalArgumentException, SecurityException {
        // A null Uri is rejected before the context is used.
        if (uri == null) {
            throw new IllegalArgumentException();
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme, or a file scheme, is handed on as its plain path instead of being
        // opened through the content resolver.
        if (scheme == null || scheme.equals("file")) {
            setDataSource(uri.getPath());
            return;
        }

        AssetFileDescriptor fd = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            try {
                // A missing resource surfaces as IllegalArgumentException, the same as a null or
                // invalid descriptor below.
                fd = resolver.openAssetFileDescriptor(uri, "r");
            } catch(FileNotFoundException e) {
                throw new IllegalArgumentException();
            }
            if (fd == null) {
                throw new IllegalArgumentException();
            }
            FileDescriptor descriptor = fd.getFileDescriptor();
            if (!descriptor.valid()) {
                throw new IllegalArgumentException();
            }
            // A negative declared length means the length is unknown, so the whole-file overload
            // is used. Otherwise only the declared slice, starting at the start offset, is read.
            if (fd.getDeclaredLength() < 0) {
                setDataSource(descriptor);
            } else {
                setDataSource(descriptor, fd.getStartOffset(), fd.getDeclaredLength());
            }
            // The finally block still runs after this return, so the descriptor is closed on
            // success as well as on failure.
            return;
        } catch (SecurityException ignored) {
        } finally {
            // Close errors are ignored, since they cannot change whether the source was set.
            try {
                if (fd != null) {
                    fd.close();
                }
            } catch(IOException ignored) {
            }
        }

        // Without permission to open the descriptor, fall back to the Uri string
        setDataSource(uri.toString());
    }

    /**
     * Sets the mode(s) to process.
     * Valid mode(s) are
     * MODE_GET_METADATA_ONLY
     * and
     * MODE_CAPTURE_FRAME_ONLY.
     *
     * @param mode the mode(s) your application is interested in.
     */
    public native void setMode(int mode);

    /**
     * Call this method to query the mode(s) currently set.
     *
     * @return the mode(s) currently set.
     */
    public native int getMode();

    /**
     * Call this method after setDataSource() to get a frame of the data source.
     *
     * @return a Bitmap containing a video frame.
     */
    public native Bitmap captureFrame();

    /**
     * Scales so the longer side equals maxWidth and keeps the aspect ratio, truncating the shorter
     * side. Example: 1920x1080 with maxWidth 320 gives 320x180, and 1080x1920 gives 180x320.
     * Frames smaller than maxWidth are enlarged the same way.
     */
    private Bitmap getScaledImage(Bitmap orgBmp, int maxWidth) {
        int width  = orgBmp.getWidth();
        int height = orgBmp.getHeight();
        int newWidth, newHeight;

        if (width >= height) {
            newWidth  = maxWidth;
            newHeight = (maxWidth * height) / width;
        } else {
            newHeight = maxWidth;
            newWidth  = (maxWidth * width) / height;
        }
        // Passing false samples without bilinear filtering.
        return Bitmap.createScaledBitmap(orgBmp, newWidth, newHeight, false);
    }

    public Bitmap captureFrame(int maxWidth) {
        Bitmap orgBmp = captureFrame();
        Bitmap bmp    = getScaledImage(orgBmp, maxWidth);
        // The unscaled frame is recycled here, so only the returned bitmap belongs to the caller,
        // unless scaling handed back the frame itself.
        if (bmp != orgBmp) {
            orgBmp.recycle();
        }
        return bmp;
    }

    /**
     * Call this method after setDataSource(). Captures a frame and draws it
     * centered, keeping its aspect ratio, into a bitmap of the given size.
     *
     * @param width the output screen width of bitmap to fill.
     * @param height the output screen height of bitmap to fill.
     */
    public Bitmap captureFrame(int width, int height) {
        Bitmap orgBmp = captureFrame();
        // Uses the same pixel config as the frame. Pixels outside rect are left as created.
        Bitmap bmp    = Bitmap.createBitmap(width, height, orgBmp.getConfig());
        Canvas canvas = new Canvas();

        canvas.setBitmap(bmp);
        Rect rect = new Rect();
        // Landscape or square frames are fitted to the full width and centered vertically.
        // Portrait frames are fitted to the full height and centered horizontally. A frame too
        // large for that is fitted the other way.
        if (orgBmp.getWidth() >= orgBmp.getHeight()) {
            rect.left = 0;
            rect.right = width;
            // Example: a 1920x1080 frame into 400x300 gives newValue 225, so rect runs from top 37
            // to bottom 262.
            int newValue = orgBmp.getHeight() * width / orgBmp.getWidth();
            // If the fitted height would exceed the target, the frame is fitted to the full height
            // and centered horizontally instead.
            if (newValue > height) {
                rect.top = 0;
                rect.bottom = height;
                newValue = orgBmp.getWidth() * height / orgBmp.getHeight();
                rect.left = (width - newValue) / 2;
                rect.right = rect.left + newValue;
            } else {
                rect.top = (height - newValue) / 2;
                rect.bottom = rect.top + newValue;
            }
        } else {
            rect.top = 0;
            rect.bottom = height;
            int newValue = orgBmp.getWidth() * height / orgBmp.getHeight();
            if (newValue > width) {
                rect.left = 0;
                rect.right = width;
                newValue = orgBmp.getHeight() * width / orgBmp.getWidth();
                rect.top = (height - newValue) / 2;
                rect.bottom = rect.top + newValue;
            } else {
                rect.left = (width - newValue) / 2;
                rect.right = rect.left + newValue;
            }
        }
        Log.d(TAG, "rect = " + rect);
        // A null source rect draws the whole frame, scaled into rect.
        canvas.drawBitmap(orgBmp, null, rect, null);
        orgBmp.recycle();
        return bmp;
    }

    /**
     * Call this method after setDataSource() to get the album art
     * associated with the data source.
     */
    public native byte[] extractAlbumArt();

    /**
     * Call this method after setDataSource(). This method retrieves the
     * meta data value associated with the keyCode.
     *
     * @param keyCode One of the METADATA_KEY_* constants.
     *
     * @return the meta data for the key.
     */
    public native String extractMetadata(int keyCode);

    /**
     * Releases the native resources of this retriever.
     */
    public native void release();

    @Override
    protected void finalize() throws Throwable {
        // native_finalize runs first, and super.finalize() runs even if it throws.
        try {
            native_finalize();
        } finally {
            super.finalize();
        }
    }

    private final native void native_finalize();

    static {
        // Loaded when the class is initialized, so before any instance exists or any native method
        // is called.
        System.loadLibrary("bgt_media_jni");
    }

    private native void native_setup();
}
