/*
 * Exercises the media retriever against one-second orange MP4s made with jcodec. It checks
 * metadata strings, frame capture with and without a target size, and data sources given as a
 * path, a file Uri or a media store content Uri. assertFrame checks a bitmap's size, and that one
 * sample pixel is opaque and close to orange. Its tolerance of 24 per channel absorbs the colour
 * loss from H.264 coding. Letterbox checks sample a pixel inside a bar and expect it transparent.
 */
package com.sylerex.media.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.sylerex.standin.MediaStoreProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SylerexMediaRetrieverTest {
    /**
     * Each test gets a fresh folder for its clips, removed after the test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void metadataGivesDurationAndVideoSize() throws Exception {
        SylerexMediaRetriever retriever = retriever(clip(64, 48));
        // Five frames at five frames a second make a 1000 ms clip; all metadata comes back as
        // strings.
        assertEquals("1000", retriever.extractMetadata(SylerexMediaRetriever.METADATA_KEY_DURATION));
        assertEquals("64", retriever.extractMetadata(SylerexMediaRetriever.METADATA_KEY_VIDEO_WIDTH));
        assertEquals("48", retriever.extractMetadata(SylerexMediaRetriever.METADATA_KEY_VIDEO_HEIGHT));
    }

    @Test
    public void capturedFramesAreScaledAndLetterboxed() throws Exception {
        SylerexMediaRetriever landscape = retriever(clip(64, 48));
        SylerexMediaRetriever portrait = retriever(clip(48, 64));

        // A single size fits the longer side and keeps the aspect: 64x48 becomes 32x24 and 48x64
        // becomes 24x32, sampled at the centre.
        assertFrame(landscape.captureFrame(32), 32, 24, 16, 12);
        assertFrame(portrait.captureFrame(32), 24, 32, 12, 16);
        // Already at size: the frame itself comes back, still usable.
        assertFrame(landscape.captureFrame(64), 64, 48, 32, 24);

        // 64x48 into 40x40 is 40x30, rows 5 to 35; 48x64 is 30x40, columns 5 to 35.
        Bitmap letterboxed = landscape.captureFrame(40, 40);
        assertFrame(letterboxed, 40, 40, 20, 20);
        // y 2 and y 37 lie in the bars above row 5 and below row 35, so they must be transparent.
        assertEquals(Color.TRANSPARENT, letterboxed.getPixel(20, 2));
        assertEquals(Color.TRANSPARENT, letterboxed.getPixel(20, 37));
        Bitmap pillarboxed = portrait.captureFrame(40, 40);
        assertFrame(pillarboxed, 40, 40, 20, 20);
        assertEquals(Color.TRANSPARENT, pillarboxed.getPixel(2, 20));
        assertEquals(Color.TRANSPARENT, pillarboxed.getPixel(37, 20));
        // A fitted height past the target is fitted by height: 64x48 into 40x20 is 26x20, columns
        // 7 to 33; a fitted width past it by width: 48x64 into 20x40 is 20x26, rows 7 to 33.
        Bitmap wide = landscape.captureFrame(40, 20);
        assertFrame(wide, 40, 20, 20, 10);
        // x 2 lies left of column 7, inside the left bar.
        assertEquals(Color.TRANSPARENT, wide.getPixel(2, 10));
        Bitmap tall = portrait.captureFrame(20, 40);
        assertFrame(tall, 20, 40, 10, 20);
        assertEquals(Color.TRANSPARENT, tall.getPixel(10, 2));
    }

    @Test
    public void fileAndMediaStoreUrisReachTheFrame() throws Exception {
        File file = clip(64, 48);
        // A copy under external storage's Movies folder gives the media store Uri something to
        // reach.
        File stored = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
        stored.getParentFile().mkdirs();
        Files.copy(file.toPath(), stored.toPath());
        MediaStoreProvider.install();
        // The test expects row id 1 to reach the copied clip and row id 2 to be rejected.
        Uri video = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1);

        SylerexMediaRetriever retriever = new SylerexMediaRetriever();
        retriever.setDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file));
        assertFrame(retriever.captureFrame(), 64, 48, 32, 24);
        // The first source is released before the same retriever takes a second one.
        retriever.release();
        retriever.setDataSource(RuntimeEnvironment.getApplication(), video);
        assertFrame(retriever.captureFrame(), 64, 48, 32, 24);

        // A null Uri, a missing file and an unknown media store row must each raise
        // IllegalArgumentException.
        assertRejected(retriever, null);
        assertRejected(retriever, Uri.fromFile(new File(mFolder.getRoot(), "missing.mp4")));
        assertRejected(retriever, ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2));
    }

    private File clip(int width, int height) throws IOException {
        File file = mFolder.newFile(width + "x" + height + ".mp4");
        Picture picture = Picture.create(width, height, ColorSpace.RGB);
        byte[] data = picture.getPlaneData(0);
        // Every RGB triple of the single plane is set, so each pixel of the frame is the same
        // orange.
        for (int i = 0; i < data.length; i += 3) {
            // Orange: 255, 128, 0, stored minus 128.
            data[i] = 127;
            data[i + 1] = 0;
            data[i + 2] = -128;
        }
        // Five identical frames at five frames a second give a one-second clip.
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 5);
        for (int frame = 0; frame < 5; frame++) {
            encoder.encodeNativeFrame(picture);
        }
        encoder.finish();
        return file;
    }

    private static SylerexMediaRetriever retriever(File file) {
        SylerexMediaRetriever retriever = new SylerexMediaRetriever();
        retriever.setDataSource(file.getPath());
        return retriever;
    }

    private static void assertFrame(Bitmap bitmap, int width, int height, int x, int y) {
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
        int pixel = bitmap.getPixel(x, y);
        assertEquals(255, Color.alpha(pixel));
        // The pixel in hex is the failure message; red and green must lie within 24 of 255 and
        // 128, and blue below 24.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - 255) < 24
                && Math.abs(Color.green(pixel) - 128) < 24 && Color.blue(pixel) < 24);
    }

    private static void assertRejected(SylerexMediaRetriever retriever, Uri uri) {
        try {
            retriever.setDataSource(RuntimeEnvironment.getApplication(), uri);
            // Reached only if the source was accepted; the message names the Uri.
            fail(String.valueOf(uri));
        } catch (IllegalArgumentException expected) {
        }
    }
}
