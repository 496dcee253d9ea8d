/*
 * Builds a test MP4 of a given length by encoding the same blank 16x16 RGB frame once per second
 * at one frame per second, so the frame count equals the clip's seconds. The channel is closed in
 * the finally block even when encoding throws.
 */
package com.sylerex.media;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;

import java.io.File;
import java.io.IOException;

/** Test clips made with jcodec: tiny H.264 MP4s, one 16x16 frame a second. */
public class TestClips {
    public static File make(File file, int seconds) throws IOException {
        file.getParentFile().mkdirs();
        SeekableByteChannel out = NIOUtils.writableChannel(file);
        try {
            SequenceEncoder encoder = SequenceEncoder.createWithFps(out, new Rational(1, 1));
            Picture frame = Picture.create(16, 16, ColorSpace.RGB);
            for (int i = 0; i < seconds; i++) {
                encoder.encodeNativeFrame(frame);
            }
            // finish completes the MP4 container; a file left without it is not a complete clip.
            encoder.finish();
        } finally {
            NIOUtils.closeQuietly(out);
        }
        return file;
    }
}
