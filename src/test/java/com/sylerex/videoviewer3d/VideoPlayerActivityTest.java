/*
 * Starts VideoPlayerActivity with intents that name a clip, either as data URI or as a "Filename"
 * extra, and checks the source and playback state through Robolectric's ShadowMediaPlayer. A file
 * that cannot play goes through ShowErrorActivity, whose result then closes the player.
 */
package com.sylerex.videoviewer3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.sylerex.media.JcodecMediaInfoProvider;
import com.sylerex.media.TestClips;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();
    /**
     * Set by the create listener, so it always holds the most recently created player.
     */
    private MediaPlayer mPlayer;

    @Before
    public void setUp() {
        JcodecMediaInfoProvider.install();
        // Each start creates a new player, so the checks after the second start read that
        // activity's player rather than the first one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayer = player);
    }

    private static VideoPlayerActivity start(Intent intent) {
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void playsTheFileUriAndTheFilenameExtra() throws Exception {
        // Makes a test clip in the temporary folder, passing 4 to TestClips.make.
        File clip = TestClips.make(mTmp.newFile("clip.mp4"), 4);
        // The file URI in the intent data becomes the player's data source path.
        start(new Intent().setData(Uri.fromFile(clip)));
        assertEquals(DataSource.toDataSource(clip.getPath()), shadowOf(mPlayer).getDataSource());
        assertTrue(mPlayer.isPlaying());

        // The same clip named only by the "Filename" extra reaches the same data source.
        start(new Intent().putExtra("Filename", clip.getPath()));
        assertEquals(DataSource.toDataSource(clip.getPath()), shadowOf(mPlayer).getDataSource());
        assertTrue(mPlayer.isPlaying());
        // Playback time follows the looper clock, so after 1500 ms of idling the position is at
        // least 1500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(mPlayer.getCurrentPosition() >= 1500);
    }

    @Test
    public void unplayableFileShowsTheErrorAndItsResultClosesThePlayer() throws Exception {
        // Plain text under an .mp4 name, so the player cannot open it.
        File bad = mTmp.newFile("bad.mp4");
        Files.write(bad.toPath(), "not a video".getBytes());
        VideoPlayerActivity player = start(new Intent().putExtra("Filename", bad.getPath()));

        // The error comes up as ShowErrorActivity started for a result with request code 99,
        // carrying the error_play message.
        ShadowActivity.IntentForResult shown = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(99, shown.requestCode);
        assertEquals(ShowErrorActivity.class.getName(), shown.intent.getComponent().getClassName());
        ShowErrorActivity error = Robolectric.buildActivity(ShowErrorActivity.class, shown.intent).setup().get();
        assertEquals(player.getString(R.string.error_play),
                ((TextView) error.findViewById(R.id.content)).getText().toString());

        // Back on the error screen finishes it with result code 100; handing that result back to
        // the player finishes the player too.
        error.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(error.isFinishing());
        assertEquals(100, shadowOf(error).getResultCode());
        shadowOf(player).receiveResult(shown.intent, 100, null);
        assertTrue(player.isFinishing());
    }
}
