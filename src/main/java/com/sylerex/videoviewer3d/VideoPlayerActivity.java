/*
 * onCreate wires everything before playback starts: the surface callback, both buttons, the
 * MediaPlayer's completion and error listeners, and a VPMediaController that shares the same
 * MediaPlayer and drives it through mControllerListener. The file is then prepared synchronously
 * and started, and the picture is drawn on whatever surface surfaceCreated hands the player. The
 * buttons, the back key and the end of playback all leave through close; a failure at start-up or
 * during playback goes through showError instead.
 */
package com.sylerex.videoviewer3d;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.sylerex.media.videoplayer.controller.VPMediaController;
import com.sylerex.media.videoplayer.utils.VolumnManager;
import com.sylerex.videoviewer3d.controller.VideoConstants;

/**
 * Plays one file, given as the intent's file Uri or its "Filename" extra, on the SurfaceView,
 * with the VPMediaController popup. Leaving sends ACTION_PRESS_BACK_BUTTON (return button, back
 * key), ACTION_PRESS_HOME_BUTTON (home button) or ACTION_FINISH (end of playback) first. A file
 * that can't be played goes to ShowErrorActivity, whose result closes the player.
 */
public class VideoPlayerActivity extends Activity {
    private static final String TAG = "VideoPlayerActivity";
    private static final String EXTRA_NAME = "Filename";
    /**
     * In milliseconds, the unit of MediaPlayer.seekTo, so each forward or backward press moves
     * five seconds.
     */
    private static final int SEEK_STEP = 5000;

    private MediaPlayer mMediaPlayer;
    private VolumnManager mVolumnManager;
    private VPMediaController mMediaController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_main);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.SurfaceView);
        // The player gets no display here; it is attached only when the callback learns the
        // surface exists.
        surfaceView.getHolder().addCallback(mSurfaceCallback);
        findViewById(R.id.ReturnButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                close("ACTION_PRESS_BACK_BUTTON");
            }
        });
        findViewById(R.id.HomeButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                close("ACTION_PRESS_HOME_BUTTON");
            }
        });

        mMediaPlayer = new MediaPlayer();
        mVolumnManager = new VolumnManager(this);
        // The controller works on this same MediaPlayer, so its popup and the listener below act
        // on one shared player.
        mMediaController = new VPMediaController(this, mMediaPlayer, mVolumnManager);
        mMediaController.setParentView((ViewGroup) findViewById(R.id.MainLayout));
        mMediaController.setVideoPlayerControllerListener(mControllerListener);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                close("ACTION_FINISH");
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "playback error " + what + ", " + extra);
                showError();
                // Returning true marks the error as handled, which keeps MediaPlayer from also
                // calling the completion listener and closing with ACTION_FINISH.
                return true;
            }
        });

        Uri uri = getIntent().getData();
        String path = uri != null ? uri.getPath() : getIntent().getStringExtra(EXTRA_NAME);
        try {
            mMediaPlayer.setDataSource(path);
            // prepare blocks the main thread until the file is ready; a failure in setDataSource,
            // prepare or start all land in the catch below.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, "can't play " + path, e);
            showError();
        }
    }

    private void showError() {
        ShowErrorActivity.show(this, getString(R.string.error_title), getString(R.string.error_play), true);
    }

    /**
     * Tells the listeners (such as VideoPlayerTestActivity) why the player closes, then closes it.
     */
    private void close(String action) {
        // The broadcast goes out before finish, so listeners learn the reason while the player is
        // still closing.
        sendBroadcast(new Intent(action));
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first touch of a gesture shows the controller, and consuming it keeps the rest
        // of the gesture here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mMediaController.show();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        close("ACTION_PRESS_BACK_BUTTON");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the error screen, whatever its resultCode, closes the player.
        if (requestCode == VideoConstants.ERROR_MESG_ACTIVITY) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The controller is hidden and released before the player it drives, so it no longer
        // touches a released MediaPlayer.
        mMediaController.hide();
        mMediaController.release();
        mMediaPlayer.release();
        super.onDestroy();
    }

    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder holder) {
            mMediaPlayer.setDisplay(holder);
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            // The player is detached so it no longer draws to a surface that is going away.
            mMediaPlayer.setDisplay(null);
        }
    };

    private final VPMediaController.VideoPlayerControllerListener mControllerListener =
            new VPMediaController.VideoPlayerControllerListener() {
        public void onClickPlayPauseButton() {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            } else {
                mMediaPlayer.start();
            }
        }

        public void onClickForwardButton() {
            // The target is clamped to the duration: at 58000 of 60000 ms a press seeks to 60000,
            // not 63000.
            mMediaPlayer.seekTo(Math.min(mMediaPlayer.getCurrentPosition() + SEEK_STEP, mMediaPlayer.getDuration()));
        }

        public void onClickBackwardButton() {
            mMediaPlayer.seekTo(Math.max(mMediaPlayer.getCurrentPosition() - SEEK_STEP, 0));
        }

        public void onScrollVideoPosition(int pos) {
            // pos is a percentage of the duration; the long product stays in range where an int
            // would not, as with a 30,000,000 ms duration times 100.
            mMediaPlayer.seekTo((int) ((long) mMediaPlayer.getDuration() * pos / 100));
        }

        // The activity needs no action when the popup appears or disappears.
        public void onShow() {
        }

        public void onHide() {
        }
    };
}
