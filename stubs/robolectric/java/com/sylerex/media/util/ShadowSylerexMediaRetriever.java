/*
 * Stand-in for the native library bgt_media_jni behind SylerexMediaRetriever: a Robolectric shadow
 * (registered in robolectric.properties) that implements the class's native methods with jcodec,
 * reading MP4 files (metadata, iTunes tags, cover art) and decoding their first video frame.
 * Robolectric instruments the class for this shadow and turns its System.loadLibrary into a no-op.
 */
package com.sylerex.media.util;

import android.graphics.Bitmap;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.ByteBufferSeekableByteChannel;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.MP4Util;
import org.jcodec.containers.mp4.boxes.MetaBox;
import org.jcodec.containers.mp4.boxes.MetaValue;
import org.jcodec.containers.mp4.boxes.MovieBox;
import org.jcodec.containers.mp4.boxes.NodeBox;
import org.jcodec.containers.mp4.demuxer.AbstractMP4DemuxerTrack;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.ColorUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

@Implements(SylerexMediaRetriever.class)
public class ShadowSylerexMediaRetriever {
    /** METADATA_KEY_* constants read from iTunes tags, with the tag each is read from. */
    private static final int[] TAG_KEYS = {
        SylerexMediaRetriever.METADATA_KEY_TITLE, SylerexMediaRetriever.METADATA_KEY_ARTIST,
        SylerexMediaRetriever.METADATA_KEY_ALBUM, SylerexMediaRetriever.METADATA_KEY_AUTHOR,
        SylerexMediaRetriever.METADATA_KEY_COMPOSER, SylerexMediaRetriever.METADATA_KEY_DATE,
        SylerexMediaRetriever.METADATA_KEY_GENRE, SylerexMediaRetriever.METADATA_KEY_COMMENT,
        SylerexMediaRetriever.METADATA_KEY_COPYRIGHT, SylerexMediaRetriever.METADATA_KEY_RATING,
    };
    private static final String[] TAG_NAMES = {
        "\u00a9nam", "\u00a9ART", "\u00a9alb", "\u00a9aut", "\u00a9wrt", "\u00a9day", "\u00a9gen",
        "\u00a9cmt", "cprt", "rtng",
    };

    private int mMode = SylerexMediaRetriever.MODE_GET_METADATA_ONLY
            | SylerexMediaRetriever.MODE_CAPTURE_FRAME_ONLY;
    private File mFile;
    private ByteBuffer mData;
    private Map<Integer, String> mMetadata = new HashMap<Integer, String>();
    private byte[] mAlbumArt;

    @Implementation
    protected void native_setup() {
        release();
    }

    @Implementation
    protected void native_finalize() {
        release();
    }

    @Implementation
    protected void release() {
        mFile = null;
        mData = null;
        mMetadata.clear();
        mAlbumArt = null;
    }

    @Implementation
    protected void setMode(int mode) {
        mMode = mode;
    }

    @Implementation
    protected int getMode() {
        return mMode;
    }

    @Implementation
    protected void setDataSource(String path) throws IllegalArgumentException {
        if (path == null) {
            throw new IllegalArgumentException();
        }
        open(new File(path), null);
    }

    @Implementation
    protected void setDataSource(FileDescriptor fd, long offset, long length)
            throws IllegalArgumentException {
        if (fd == null || !fd.valid() || offset < 0 || length < 0) {
            throw new IllegalArgumentException();
        }
        // The caller may close the descriptor once this returns, so the data is read now. The
        // stream is left open: closing it would close the caller's descriptor.
        try {
            FileChannel channel = new FileInputStream(fd).getChannel();
            long end = Math.min(channel.size(), offset + length);
            ByteBuffer data = ByteBuffer.allocate((int) Math.max(0, end - offset));
            while (data.hasRemaining() && channel.read(data, offset + data.position()) > 0) {
                // Positional reads leave the descriptor's own position alone.
            }
            data.flip();
            open(null, data);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Implementation
    protected Bitmap captureFrame() {
        if ((mMode & SylerexMediaRetriever.MODE_CAPTURE_FRAME_ONLY) == 0
                || (mFile == null && mData == null)) {
            return null;
        }
        Picture frame;
        SeekableByteChannel channel = null;
        try {
            channel = openChannel();
            frame = FrameGrab.createFrameGrab(channel).getNativeFrame();
        } catch (Exception e) {
            return null;
        } finally {
            NIOUtils.closeQuietly(channel);
        }
        if (frame == null) {
            return null;
        }
        Picture rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(frame, rgb);
        int width = frame.getCroppedWidth();
        int height = frame.getCroppedHeight();
        byte[] data = rgb.getPlaneData(0);
        int[] colors = new int[width * height];
        for (int y = 0; y < height; y++) {
            int in = ((y + frame.getStartY()) * rgb.getWidth() + frame.getStartX()) * 3;
            for (int x = 0; x < width; x++, in += 3) {
                colors[y * width + x] = 0xff000000 | (data[in] + 128) << 16
                        | (data[in + 1] + 128) << 8 | (data[in + 2] + 128);
            }
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        if ((mMode & SylerexMediaRetriever.MODE_GET_METADATA_ONLY) == 0) {
            return null;
        }
        return mMetadata.get(keyCode);
    }

    @Implementation
    protected byte[] extractAlbumArt() {
        if ((mMode & SylerexMediaRetriever.MODE_GET_METADATA_ONLY) == 0 || mAlbumArt == null) {
            return null;
        }
        return mAlbumArt.clone();
    }

    private SeekableByteChannel openChannel() throws IOException {
        return mFile != null ? NIOUtils.readableChannel(mFile)
                : ByteBufferSeekableByteChannel.readFromByteBuffer(mData.duplicate());
    }

    /** Reads the MP4 movie of the file or data, or throws IllegalArgumentException. */
    private void open(File file, ByteBuffer data) {
        release();
        mFile = file;
        mData = data;
        SeekableByteChannel channel = null;
        try {
            channel = openChannel();
            MP4Util.Movie movie = MP4Util.parseFullMovieChannel(channel);
            if (movie == null || movie.getMoov() == null) {
                throw new IOException("no movie");
            }
            readMetadata(movie, MP4Demuxer.createMP4Demuxer(channel), channel.size());
        } catch (Exception e) {
            release();
            throw new IllegalArgumentException(e);
        } finally {
            NIOUtils.closeQuietly(channel);
        }
    }

    private void readMetadata(MP4Util.Movie movie, MP4Demuxer demuxer, long size) {
        MovieBox moov = movie.getMoov();
        long durationMs = moov.getDuration() * 1000 / moov.getTimescale();
        put(SylerexMediaRetriever.METADATA_KEY_DURATION, durationMs);
        if (durationMs > 0) {
            put(SylerexMediaRetriever.METADATA_KEY_BIT_RATE, size * 8000 / durationMs);
        }
        put(SylerexMediaRetriever.METADATA_KEY_NUM_TRACKS, moov.getTracks().length);
        if (movie.getFtyp() != null) {
            put(SylerexMediaRetriever.METADATA_KEY_VIDEO_FORMAT, movie.getFtyp().getMajorBrand());
        }
        boolean protectedTrack = false;
        for (AbstractMP4DemuxerTrack track : demuxer.getTracks()) {
            String fourcc = track.getFourcc();
            protectedTrack |= "encv".equals(fourcc) || "enca".equals(fourcc);
        }
        put(SylerexMediaRetriever.METADATA_KEY_IS_DRM_CRIPPLED, protectedTrack);
        if (!demuxer.getVideoTracks().isEmpty()) {
            AbstractMP4DemuxerTrack video = (AbstractMP4DemuxerTrack) demuxer.getVideoTrack();
            DemuxerTrackMeta meta = video.getMeta();
            put(SylerexMediaRetriever.METADATA_KEY_CODEC, video.getFourcc());
            if (meta.getVideoCodecMeta() != null && meta.getVideoCodecMeta().getSize() != null) {
                put(SylerexMediaRetriever.METADATA_KEY_VIDEO_WIDTH,
                        meta.getVideoCodecMeta().getSize().getWidth());
                put(SylerexMediaRetriever.METADATA_KEY_VIDEO_HEIGHT,
                        meta.getVideoCodecMeta().getSize().getHeight());
            }
            if (meta.getTotalDuration() > 0) {
                put(SylerexMediaRetriever.METADATA_KEY_FRAME_RATE,
                        Math.round(meta.getTotalFrames() * 100 / meta.getTotalDuration()) / 100f);
            }
        }
        MetaBox udtaMeta = NodeBox.findFirstPath(moov, MetaBox.class, new String[] {"udta", "meta"});
        if (udtaMeta == null) {
            return;
        }
        Map<Integer, MetaValue> tags = udtaMeta.getItunesMeta();
        for (int i = 0; i < TAG_KEYS.length; i++) {
            MetaValue value = tags.get(fourcc(TAG_NAMES[i]));
            if (value != null && (value.isString() || value.isInt())) {
                put(TAG_KEYS[i], value.isString() ? value.getString() : value.getInt());
            }
        }
        String date = mMetadata.get(SylerexMediaRetriever.METADATA_KEY_DATE);
        if (date != null && date.matches("\\d{4}.*")) {
            put(SylerexMediaRetriever.METADATA_KEY_YEAR, date.substring(0, 4));
        }
        // trkn holds two bytes of padding, then the track number and the count, 16 bits each.
        MetaValue track = tags.get(fourcc("trkn"));
        if (track != null && track.getData() != null && track.getData().length >= 4) {
            put(SylerexMediaRetriever.METADATA_KEY_CD_TRACK_NUMBER,
                    ByteBuffer.wrap(track.getData()).getShort(2) & 0xffff);
        }
        MetaValue cover = tags.get(fourcc("covr"));
        if (cover != null && cover.getData() != null) {
            mAlbumArt = cover.getData();
        }
    }

    private void put(int keyCode, Object value) {
        mMetadata.put(keyCode, String.valueOf(value));
    }

    private static int fourcc(String name) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = value << 8 | (name.charAt(i) & 0xff);
        }
        return value;
    }
}
