/*
 * Drives the player's circular controller through its popup. setUp records the MediaPlayer the
 * activity creates, opens the player on a 60 s clip and taps it so the popup shows, then keeps
 * that popup for lookups. The helpers run the main looper in fake time, click popup buttons, read
 * ImageView icons by resource id and read the time text by reflection. drag touches the controller
 * at an angle. The tests cover auto-hide, play/pause, seeking by button and by time bar, and the
 * volume bar with its icon.
 */
package com.sylerex.media.videoplayer.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.sylerex.media.JcodecMediaInfoProvider;
import com.sylerex.media.TestClips;
import com.sylerex.videoviewer3d.R;
import com.sylerex.videoviewer3d.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The player's controller: a 60 s clip, the popup opened by a touch on the player. */
@RunWith(RobolectricTestRunner.class)
public class VPMediaControllerTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();
    private MediaPlayer mPlayer;
    private VideoPlayerActivity mActivity;
    private PopupWindow mPopup;

    @Before
    public void setUp() throws Exception {
        JcodecMediaInfoProvider.install();
        // The listener keeps each MediaPlayer as it is created, so tests read the player's real
        // state and position.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayer = player);
        Uri clip = Uri.fromFile(TestClips.make(mTmp.newFile("clip.mp4"), 60));
        mActivity = Robolectric.buildActivity(VideoPlayerActivity.class, new Intent().setData(clip)).setup().get();
        touchPlayer();
        // Fetched only after the touch, since the touch is what opens the popup.
        mPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private void touchPlayer() {
        // A down then an up at the same point make a tap; idle(0) then runs the work it posted.
        mActivity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 300, 0));
        mActivity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, 300, 0));
        idle(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View find(int id) {
        return mPopup.getContentView().findViewById(id);
    }

    private void click(int id) {
        find(id).performClick();
        idle(0);
    }

    private int iconOf(int id) {
        // The id the drawable was loaded from, comparable with R.drawable values.
        return shadowOf(((ImageView) find(id)).getDrawable()).getCreatedFromResId();
    }

    private String timeText() {
        // The text lives in the seek bar's parent under the field m_time_text.
        return ReflectionHelpers.getField(find(R.id.seekbar_time).getParent(), "m_time_text");
    }

    /** A touch on the controller at the given angle (degrees clockwise from 3 o'clock). */
    private void drag(double degrees, boolean release) {
        View controller = mPopup.getContentView();
        // A point 150 px from (165, 165) in the controller's coordinates; screen y grows downward,
        // so angles turn clockwise: 180 gives (15, 165), the middle of the left side, and -45 the
        // upper right.
        float x = 165 + 150 * (float) Math.cos(Math.toRadians(degrees));
        float y = 165 + 150 * (float) Math.sin(Math.toRadians(degrees));
        // The down must be consumed, or the controller never took the touch; without release the
        // press stays held, so a pressed icon can be checked.
        assertTrue(controller.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0)));
        if (release) {
            controller.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        }
        idle(0);
    }

    @Test
    public void showsOnTouchHidesWhilePlayingAndPlayPauseToggles() {
        assertTrue(mPopup.isShowing());
        assertEquals("00:00", timeText());
        // The time text follows fake time: two seconds of idling read "00:02".
        idle(2000);
        assertEquals("00:02", timeText());
        // While playing, the popup still shows at 2.9 s and is gone by 3.1 s, so auto-hide falls
        // between them.
        idle(900);
        assertTrue(mPopup.isShowing());
        idle(200);
        assertFalse(mPopup.isShowing());

        touchPlayer();
        click(R.id.playpause);
        assertFalse(mPlayer.isPlaying());
        assertEquals(R.drawable.btn_play, iconOf(R.id.playpause));
        int paused = mPlayer.getCurrentPosition();
        // While paused, ten seconds pass with the popup still shown and the position unchanged.
        idle(10000);
        assertTrue(mPopup.isShowing());
        assertEquals(paused, mPlayer.getCurrentPosition());

        click(R.id.playpause);
        assertTrue(mPlayer.isPlaying());
        assertEquals(R.drawable.btn_pause, iconOf(R.id.playpause));
    }

    @Test
    public void controllerMadeInCodeDrawsItsTimeText() {
        // Both constructors are drawn into a 330x330 bitmap; any pixel differing from a blank
        // bitmap proves something was drawn.
        for (VPCustomizedRelativeLayout view : new VPCustomizedRelativeLayout[] {
                new VPCustomizedRelativeLayout(mActivity), new VPCustomizedRelativeLayout(mActivity, null, 0)}) {
            view.layout(0, 0, 330, 330);
            Bitmap bitmap = Bitmap.createBitmap(330, 330, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            assertFalse(bitmap.sameAs(Bitmap.createBitmap(330, 330, Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void forwardBackwardAndTimeBarSeek() {
        // Pausing first keeps the position fixed between reads.
        click(R.id.playpause);
        int paused = mPlayer.getCurrentPosition();
        click(R.id.forward);
        // Forward adds 5000 ms.
        assertEquals(paused + 5000, mPlayer.getCurrentPosition());
        click(R.id.forward);
        click(R.id.backward);
        assertEquals(paused + 5000, mPlayer.getCurrentPosition());
        click(R.id.backward);
        click(R.id.backward);
        // Two steps back from paused + 5000 would go below zero; the position stops at 0.
        assertEquals(0, mPlayer.getCurrentPosition());

        // The time bar runs up the left side: its middle is half the clip.
        drag(180, true);
        // 180 degrees is the middle of the left side: 30000 ms of the 60000 ms clip.
        assertEquals(30000, mPlayer.getCurrentPosition());
        assertEquals("00:30", timeText());
        drag(225, true);
        // 225 degrees is the upper left, the top of the time bar, so it seeks to the clip's full
        // 60000 ms.
        assertEquals(60000, mPlayer.getCurrentPosition());
    }

    @Test
    public void volumeBarSetsTheVolumeAndItsIcon() {
        AudioManager audio = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume bar runs down the right side, loudest at the top.
        drag(-45, false);
        // -45 degrees is the top of the volume bar, so the volume reaches the stream maximum; the
        // touch is still held, so the icon is the pressed one.
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_volume_loud_pressed, iconOf(R.id.volume_level));
        drag(0, true);
        // 0 degrees is the bar's middle: half the maximum, rounded, for example 15 of 15 gives 8.
        assertEquals(Math.round(max / 2f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_volume_middle_unpressed, iconOf(R.id.volume_level));
        drag(45, true);
        // 45 degrees is the bottom, volume 0, with the soft icon unpressed after the release.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_volume_soft_unpressed, iconOf(R.id.volume_level));
    }
}
