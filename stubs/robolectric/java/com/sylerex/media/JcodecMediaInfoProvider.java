/*
 * Stand-in for the device's media framework: under Robolectric, MediaPlayer (ShadowMediaPlayer)
 * plays only sources it has media info for. This provider answers for any file path by reading
 * the file with jcodec: a file jcodec reads gets its duration, one it can't read makes
 * setDataSource fail, as an unplayable file does on a device. Install it once per test (or start)
 * with JcodecMediaInfoProvider.install(); Robolectric resets it after each test.
 */
package com.sylerex.media;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class JcodecMediaInfoProvider implements ShadowMediaPlayer.MediaInfoProvider {

    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(new JcodecMediaInfoProvider());
    }

    @Override
    public ShadowMediaPlayer.MediaInfo get(DataSource source) {
        String path = ReflectionHelpers.getField(source, "dataSource");
        SeekableByteChannel channel = null;
        try {
            channel = NIOUtils.readableChannel(new File(path));
            double seconds = FrameGrab.createFrameGrab(channel).getVideoTrack().getMeta().getTotalDuration();
            return new ShadowMediaPlayer.MediaInfo((int) Math.round(seconds * 1000), 0);
        } catch (Exception e) {
            throw new IllegalArgumentException("Can't play " + path + ": " + e, e);
        } finally {
            NIOUtils.closeQuietly(channel);
        }
    }
}
