/*
 * Stand-in for the device's media store and media scanner (Robolectric has none): a content
 * provider for authority "media" that scans the emulated external storage for video files, keeps
 * MediaStore.Video.Media and Video.Thumbnails rows in an in-memory SQLite database, and makes a
 * video's thumbnail from a frame decoded with jcodec.
 */
package com.sylerex.standin;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Video;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.scale.AWTUtil;
import org.robolectric.Robolectric;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import javax.imageio.ImageIO;

public class MediaStoreProvider extends ContentProvider {

    /** Video file extensions the scanner picks up, each with its mime type. */
    private static final String[][] VIDEO_TYPES = {
        {"mp4", "video/mp4"}, {"m4v", "video/mp4"}, {"3gp", "video/3gpp"}, {"3g2", "video/3gpp2"},
        {"mkv", "video/x-matroska"}, {"webm", "video/webm"}, {"avi", "video/avi"},
        {"mov", "video/quicktime"}, {"wmv", "video/x-ms-wmv"}, {"mpg", "video/mpeg"},
        {"mpeg", "video/mpeg"}, {"ts", "video/mp2ts"}, {"flv", "video/x-flv"}
    };

    private SQLiteDatabase mDatabase;

    /** Registers the media store with Robolectric for authority "media" and scans the storage. */
    public static MediaStoreProvider install() {
        // Robolectric's native runtime looks up its JNI classes at its first native use of a NIO
        // buffer or file descriptor; made first on an app's loading thread (reading a thumbnail),
        // that aborted the JVM at times, so it is made here, on the calling thread.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _size INTEGER, _display_name TEXT, mime_type TEXT, title TEXT,"
                + " bucket_display_name TEXT, date_added INTEGER, date_modified INTEGER)");
        mDatabase.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " _data TEXT, video_id INTEGER, kind INTEGER, width INTEGER, height INTEGER)");
        scan();
        return true;
    }

    /**
     * Rescans the external storage like the media scanner: new video files get rows, known ones
     * keep their ids, and rows of files that are gone are dropped with their thumbnails.
     */
    public synchronized void scan() {
        Cursor c = mDatabase.query("video", new String[] {"_id", "_data"}, null, null, null, null, null);
        while (c.moveToNext()) {
            if (!new File(c.getString(1)).isFile()) {
                String[] id = {c.getString(0)};
                mDatabase.delete("video", "_id = ?", id);
                mDatabase.delete("thumbnails", "video_id = ?", id);
            }
        }
        c.close();
        scanFolder(Environment.getExternalStorageDirectory());
    }

    /** Rescans and broadcasts the scan's start and finish, as the device's media scanner does. */
    public void scanAndBroadcast() {
        Uri root = Uri.fromFile(Environment.getExternalStorageDirectory());
        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, root));
        scan();
        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, root));
    }

    private void scanFolder(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String mimeType = dot > 0 ? mimeTypeOf(name.substring(dot + 1)) : null;
            if (file.isDirectory()) {
                scanFolder(file);
            } else if (mimeType != null) {
                ContentValues values = new ContentValues();
                values.put("_size", file.length());
                values.put("date_modified", file.lastModified() / 1000);
                String[] path = {file.getAbsolutePath()};
                if (mDatabase.update("video", values, "_data = ?", path) == 0) {
                    values.put("_data", path[0]);
                    values.put("_display_name", name);
                    values.put("title", name.substring(0, dot));
                    values.put("mime_type", mimeType);
                    values.put("bucket_display_name", folder.getName());
                    values.put("date_added", file.lastModified() / 1000);
                    mDatabase.insert("video", null, values);
                }
            }
        }
    }

    private static String mimeTypeOf(String extension) {
        for (String[] type : VIDEO_TYPES) {
            if (type[0].equalsIgnoreCase(extension)) {
                return type[1];
            }
        }
        return null;
    }

    /** The table of content://media/external/video/media or .../thumbnails. */
    private static String tableOf(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 3 && path.get(0).equals("external") && path.get(1).equals("video")) {
            if (path.get(2).equals("media")) {
                return "video";
            } else if (path.get(2).equals("thumbnails")) {
                return "thumbnails";
            }
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return mDatabase.query(tableOf(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = mDatabase.insert(tableOf(uri), null, values);
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return mDatabase.update(tableOf(uri), values, selection, selectionArgs);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDatabase.delete(tableOf(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The file of a video's Uri, content://media/external/video/media/ID. */
    private synchronized File videoFileOf(Uri uri) throws FileNotFoundException {
        if (uri.getPathSegments().size() == 4 && uri.getPath().startsWith("/external/video/media/")) {
            Cursor c = mDatabase.query("video", new String[] {"_data"}, "_id = ?",
                    new String[] {uri.getLastPathSegment()}, null, null, null);
            try {
                if (c.moveToFirst()) {
                    return new File(c.getString(0));
                }
            } finally {
                c.close();
            }
        }
        throw new FileNotFoundException("No video for " + uri);
    }

    /**
     * A plain open of a video's Uri (mode "r", any type) gives the video file. A typed image open
     * (what Video.Thumbnails.getThumbnail asks for) gives its thumbnail: a JPEG of its first frame,
     * scaled down to fit the requested size, written to DCIM/.thumbnails and recorded as the
     * video's MINI_KIND thumbnail row. A file jcodec can't decode has none.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        File video = videoFileOf(uri);
        if (!mimeTypeFilter.startsWith("image/")) {
            return new AssetFileDescriptor(ParcelFileDescriptor.open(video,
                    ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        }
        BufferedImage frame;
        SeekableByteChannel channel = null;
        try {
            channel = NIOUtils.readableChannel(video);
            frame = AWTUtil.toBufferedImage(FrameGrab.createFrameGrab(channel).getNativeFrame());
        } catch (Exception e) {
            throw new FileNotFoundException("Can't decode " + video + ": " + e);
        } finally {
            NIOUtils.closeQuietly(channel);
        }
        Point size = opts == null ? null : opts.getParcelable(ContentResolver.EXTRA_SIZE, Point.class);
        if (size != null && (frame.getWidth() > size.x || frame.getHeight() > size.y)) {
            float scale = Math.min((float) size.x / frame.getWidth(), (float) size.y / frame.getHeight());
            BufferedImage scaled = new BufferedImage(Math.max(1, Math.round(frame.getWidth() * scale)),
                    Math.max(1, Math.round(frame.getHeight() * scale)), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = scaled.createGraphics();
            g.drawImage(frame, 0, 0, scaled.getWidth(), scaled.getHeight(), null);
            g.dispose();
            frame = scaled;
        }
        String id = uri.getLastPathSegment();
        File thumb = new File(Environment.getExternalStorageDirectory(), "DCIM/.thumbnails/" + id + ".jpg");
        try {
            thumb.getParentFile().mkdirs();
            // Written aside and moved into place whole: a request for the same video at the same
            // time goes on reading the file it opened.
            File written = File.createTempFile("video" + id + "-", ".jpg", thumb.getParentFile());
            ImageIO.write(frame, "jpg", written);
            Files.move(written.toPath(), thumb.toPath(), StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            throw new FileNotFoundException("Can't write " + thumb + ": " + e);
        }
        synchronized (this) {
            ContentValues values = new ContentValues();
            values.put("video_id", id);
            values.put("_data", thumb.getAbsolutePath());
            values.put("kind", Video.Thumbnails.MINI_KIND);
            values.put("width", frame.getWidth());
            values.put("height", frame.getHeight());
            mDatabase.delete("thumbnails", "video_id = ? AND kind = ?",
                    new String[] {id, String.valueOf(Video.Thumbnails.MINI_KIND)});
            mDatabase.insert("thumbnails", null, values);
        }
        return new AssetFileDescriptor(ParcelFileDescriptor.open(thumb,
                ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }
}
