/*
 * Checks that each of four ways of leaving the video player finishes both the player and the test
 * activity that launched it, and shows the matching toast. The four ways are the return button,
 * the back key, the home button and the clip running out. On setup the tester starts the player.
 * The test reads that started intent, writes a two-second clip at the path in its "Filename"
 * extra, then builds the player from the same intent. The loop index picks the exit and indexes
 * the toast table.
 */
package com.sylerex.media.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.sylerex.media.JcodecMediaInfoProvider;
import com.sylerex.media.TestClips;
import com.sylerex.videoviewer3d.R;
import com.sylerex.videoviewer3d.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTestActivityTest {

    /** Return, back, home and the end of the clip: the player's broadcast, then both close. */
    @Test
    public void playerBroadcastsCloseThePlayerAndTheTester() throws Exception {
        JcodecMediaInfoProvider.install();
        // The return button and the back key expect the same back-button text; the end of the clip
        // expects no toast at all (null).
        String[] toasts = {"YOU JUST PRESS THE BACK BUTTON.", "YOU JUST PRESS THE BACK BUTTON.",
                "YOU JUST PRESS THE HOME BUTTON.", null};
        for (int exit = 0; exit < 4; exit++) {
            // Cleared each round so the latest toast belongs to this round; otherwise the null
            // case would see the previous round's home-button toast.
            ShadowToast.reset();
            ActivityController<VideoPlayerTestActivity> testerController =
                    Robolectric.buildActivity(VideoPlayerTestActivity.class).setup();
            VideoPlayerTestActivity tester = testerController.get();
            Intent intent = shadowOf(tester).getNextStartedActivity();
            assertEquals(RuntimeEnvironment.getApplication().getPackageName(), intent.getComponent().getPackageName());
            assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
            // The clip is written before the player is built, so the file named in the extra
            // exists when the player starts.
            TestClips.make(new File(intent.getStringExtra("Filename")), 2);
            ActivityController<VideoPlayerActivity> playerController =
                    Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
            VideoPlayerActivity player = playerController.get();

            if (exit == 0) {
                player.findViewById(R.id.ReturnButton).performClick();
            } else if (exit == 1) {
                player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (exit == 2) {
                player.findViewById(R.id.HomeButton).performClick();
            }
            // For the end-of-clip exit the looper runs two seconds of fake time, the clip's
            // length, so playback reaches its end; the other exits only need the tasks already due
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(exit == 3 ? 2 : 0));
            assertTrue(player.isFinishing());
            assertTrue(tester.isFinishing());
            assertEquals(toasts[exit], ShadowToast.getTextOfLatestToast());
            // Both are destroyed so the next round builds fresh activities.
            playerController.destroy();
            testerController.destroy();
        }
    }
}
