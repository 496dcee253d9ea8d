/*
 * Shows playback controls in a popup centered over a parent view and relays the user's actions:
 * play/pause, forward, backward and time-bar seeks go to the listener if one is set, and
 * volume-bar moves go to the volume manager. One Handler orders the timed work: fade-out hides the
 * popup, a seek reports the new position and then asks for a refresh, and the refresh updates the
 * time bar and arc text and re-posts itself while the player plays. setParentView must run before
 * show, because show positions the popup over that view and reads the volume bar the controller
 * view provides.
 */
package com.sylerex.media.videoplayer.controller;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.sylerex.media.videoplayer.utils.VolumnManager;
import com.sylerex.videoviewer3d.R;

import java.util.Formatter;
import java.util.Locale;

public class VPMediaController extends FrameLayout {
    private static final String TAG = "VPMediaController";

    private Context mContext;
    private PopupWindow mPopupWindow;
    private VPCustomizedRelativeLayout mControllerView;
    private ViewGroup mParentView;
    private VPNewScrollBar mTimeScrollBar;
    private ImageView mVolumeView;
    private ImageButton mPlayPauseButton;
    private ImageButton mForwardButton;
    private ImageButton mBackwardButton;
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    private boolean mShowing = false;
    /**
     * True while the user holds the time bar; the refresh loop stops re-posting while it is set,
     * so refreshes do not move the bar during a drag.
     */
    private boolean mDragging = false;
    /**
     * Milliseconds before the fade-out message hides the popup, used only while the player is
     * playing.
     */
    protected static final int DEFAULT_SHOW_TIMEOUT = 3000;
    private static final int LEFT_CONTROLLER_POPUP_WINDOW = 346;
    private static final int TOP_CONTROLLER_POPUP_WINDOW = 135;
    private static final int HEIGHT_CONTROLLER_POPUP_WINDOW = 330;
    private static final int WIDTH_CONTROLLER_POPUP_WINDOW = 330;
    private final VolumnManager mVolumnManager;
    /**
     * The player is only queried here (playing state, position, duration); every playback change
     * goes through the listener.
     */
    private final MediaPlayer mMediaPlayer;
    private VideoPlayerControllerListener mListener;
    
    public VPMediaController(Context context, MediaPlayer mp, VolumnManager vm) {
        super(context);
        mContext      = context;
        mMediaPlayer  = mp;
        mVolumnManager= vm;
        initFloatingWindow();
    }
    
    public void setVideoPlayerControllerListener(VideoPlayerControllerListener listener) {
        mListener = listener;
    }
    
    private void initFloatingWindow() {
        // The popup's content is this FrameLayout itself, 330 by 330 pixels, the same size given
        // to the controller view in setParentView.
        mPopupWindow = new PopupWindow(this, WIDTH_CONTROLLER_POPUP_WINDOW,HEIGHT_CONTROLLER_POPUP_WINDOW);
        mPopupWindow.setBackgroundDrawable(null);
        // The popup is told of touches outside it, and with clipping off its window may extend
        // past the screen edges.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setClippingEnabled(false);
        mPopupWindow.setAnimationStyle(R.style.Animation_Popup);
        mPopupWindow.setTouchable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        requestFocus();
    }
    
    /**
     * Sets the view the popup is shown over and builds the controller view.
     * @param layout
     */
    public void setParentView(ViewGroup layout) {
        mParentView = layout;
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(WIDTH_CONTROLLER_POPUP_WINDOW, HEIGHT_CONTROLLER_POPUP_WINDOW);
        // Calling this again replaces the previous controller view instead of adding a second one.
        removeAllViews();
        addView(makeControllerView(), frameParams);
    }
    
    protected View makeControllerView() {
        LayoutInflater inflate = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout root must be a VPCustomizedRelativeLayout or the cast throws; with a null
        // root the inflated view comes back unattached and setParentView adds it.
        mControllerView = (VPCustomizedRelativeLayout) inflate.inflate(R.layout.media_controller, null, true);
        initControllerView(mControllerView);
        return mControllerView;
    }

    private void initControllerView(View v) {  
        // A button missing from the layout is skipped, leaving its field null and no listener set.
        mPlayPauseButton = (ImageButton)v.findViewById(R.id.playpause);
        if (mPlayPauseButton != null) {
            mPlayPauseButton.requestFocus();
            mPlayPauseButton.setOnClickListener(mPlayPauseListener);
        }
        mForwardButton = (ImageButton)v.findViewById(R.id.forward);
        if (mForwardButton != null) {
            mForwardButton.requestFocus();
            mForwardButton.setOnClickListener(mForwardListener);
        }
        mBackwardButton = (ImageButton)v.findViewById(R.id.backward);
        if (mBackwardButton != null) {
            mBackwardButton.requestFocus();
            mBackwardButton.setOnClickListener(mBackwardListener);
        }
        mVolumeView = (ImageView)v.findViewById(R.id.volume_level);
        mTimeScrollBar = (VPNewScrollBar)v.findViewById(R.id.seekbar_time);
        if (mTimeScrollBar != null) {
            mTimeScrollBar.setOnVPSeekBarChangeListener(mTimeSeekBarListener);
        }
        mVolumeScrollBar = (VPNewScrollBar)v.findViewById(R.id.seekbar_volume);
        if (mVolumeScrollBar != null) {
            mVolumeScrollBar.setOnVPSeekBarChangeListener(mVolumeSeekBarListener);
        }
        // One builder backs the formatter, so stringForTime clears it before each use.
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    }
    
    private VPNewScrollBar mVolumeScrollBar;
    public void updateVolumeLevelIcon(int volumeLevel, boolean isPressing) {
        // Above 66 shows the loud icon, 34 to 66 the middle one, anything lower the soft one;
        // isPressing picks the pressed variant.
        if (volumeLevel > 66) {
            if (isPressing) {
                mVolumeView.setImageResource(R.drawable.ic_volume_loud_pressed);
            } else {
                mVolumeView.setImageResource(R.drawable.ic_volume_loud_unpressed);
            }
        } else if (volumeLevel > 33) {
            if (isPressing) {
                mVolumeView.setImageResource(R.drawable.ic_volume_middle_pressed);
            } else {
                mVolumeView.setImageResource(R.drawable.ic_volume_middle_unpressed);
            }
        } else { 
            if (isPressing) {
                mVolumeView.setImageResource(R.drawable.ic_volume_soft_pressed);
            } else {
                mVolumeView.setImageResource(R.drawable.ic_volume_soft_unpressed);
            }
        }
        mVolumeView.setBackgroundDrawable(null);
        mVolumeView.invalidate();
    }
    
    private OnClickListener mPlayPauseListener = new OnClickListener() {
        public void onClick(View v) {
            try {
                if (mMediaPlayer != null) {
                    // The choice uses the playing state from before the listener hears of the
                    // click: while playing the popup stays up with no timeout, otherwise it hides;
                    // updatePausePlay then reads the state again after the listener has run.
                    if (mMediaPlayer.isPlaying()) {
                        show(0); // keep showing without timeout
                    } else {
                        hide();
                    }
                    if (mListener != null) {
                        mListener.onClickPlayPauseButton();
                    }
                    updatePausePlay();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    private OnClickListener mBackwardListener = new OnClickListener() {
        public void onClick(View v) {
            // Restarts the timeout so the popup stays up while the user presses, then refreshes
            // the time display after the listener has handled the jump.
            keepShowing();
            if (mListener != null) {
                mListener.onClickBackwardButton();
            }
            mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
        }
    };
    
    private OnClickListener mForwardListener = new OnClickListener() {
        public void onClick(View v) {
            keepShowing();
            if (mListener != null) {
                mListener.onClickForwardButton();
            }
            mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
        }
    };
    
    private VPNewScrollBar.OnVPSeekBarChangeListener mTimeSeekBarListener = new VPNewScrollBar.OnVPSeekBarChangeListener() {
        // Last progress set by the user, sent again as a final seek when the drag ends.
        private int mTimeSeekBarPos = 0;
        public void onSeekBarChanged(VPNewScrollBar seekBar, int progress, boolean fromUser) {
            // Changes not made by the user are ignored, so only user moves cause seeks.
            if (!fromUser) {
                return;
            }
            mTimeSeekBarPos = progress;
            sendSeekToMsg(progress);
            keepShowing();
        }
        
        public void onStartTrackingTouch(VPNewScrollBar seekBar) {
            mDragging = true;
        }

        public void onStopTrackingTouch(VPNewScrollBar seekBar) {
            mDragging = false;
            sendSeekToMsg(mTimeSeekBarPos);
        }
        
        private void sendSeekToMsg(int progress) {
            Message msgSeekTo = mHandler.obtainMessage(MSG_SEEK_TO);
            Bundle bundle = new Bundle();
            bundle.putInt("Position", progress);
            msgSeekTo.setData(bundle);
            // Pending refreshes and older seeks are dropped so only the newest position is sent
            // and no earlier refresh runs before the seek.
            if (mHandler.hasMessages(MSG_UPDATE_TIME)) {
                mHandler.removeMessages(MSG_UPDATE_TIME);
            }
            if (mHandler.hasMessages(MSG_SEEK_TO)) {
                mHandler.removeMessages(MSG_SEEK_TO);
            }
            mHandler.sendMessage(msgSeekTo);
        }
    
    };
    
    private VPNewScrollBar.OnVPSeekBarChangeListener mVolumeSeekBarListener = new VPNewScrollBar.OnVPSeekBarChangeListener() {
        int mPreviousPos = 0;
        public void onSeekBarChanged(VPNewScrollBar seekBar, int progress, boolean fromUser) {
            // Unlike the time bar, every change is acted on whether or not the user made it, and
            // negative progress is clamped to 0 before reaching the volume manager.
            updateVolumeLevelIcon(progress, true);
            int percentage = progress;
            if (percentage < 0) percentage = 0;
            mVolumnManager.setVolume(percentage);
            mPreviousPos = percentage;
            keepShowing();
        }
        
        public void onStartTrackingTouch(VPNewScrollBar seekBar) {
        }

        public void onStopTrackingTouch(VPNewScrollBar seekBar) {
            // Switches to the unpressed icon for the last level set during the drag.
            updateVolumeLevelIcon(mPreviousPos, false);
        }
    };
    
    public void show() {
        show(DEFAULT_SHOW_TIMEOUT);
    }
    
    /**
     * Restarts the fade-out timer while playing and keeps the popup up with no timeout while
     * paused; if isPlaying throws, show is not called.
     */
    private void keepShowing() {
        try {
            if (mMediaPlayer.isPlaying()) {
                show(DEFAULT_SHOW_TIMEOUT);
            } else {
                show(0);
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * The listener hears every call, even when the popup is already up; only the first call after
     * hiding opens the popup and syncs the volume bar, icon, progress and refresh loop.
     */
    public void show(int timeout) {
        if (mListener != null) {
            mListener.onShow();
        }
        if (!mShowing) {
            mPopupWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
            mShowing = true;
            int volumn = mVolumnManager.getVolume();
            // The bar gets 100 minus the volume, so a volume of 30 is passed as 70.
            mVolumeScrollBar.setPercentage(100 - volumn);
            updateVolumeLevelIcon(volumn, false);
            setProgress();
            mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
        }
        updatePausePlay();
        Message msg = mHandler.obtainMessage(MSG_FADE_OUT);
        // A nonzero timeout schedules fade-out only while playing; a zero timeout or a paused
        // player leaves the popup up until hide is called.
        if (timeout != 0) {
            mHandler.removeMessages(MSG_FADE_OUT);
            try {
                if (mMediaPlayer.isPlaying()) {
                    mHandler.sendMessageDelayed(msg, timeout);
                } else {
                    Log.d(TAG, "show : player paused we keep ui always on");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mHandler.removeMessages(MSG_FADE_OUT);
        }
    }
    
    public boolean isShowing() {
        return mShowing;
    }
    
    /**
     * The listener is told even if the popup is already hidden; pending messages stay queued, and
     * the refresh loop stops re-posting once mShowing is false.
     */
    public void hide() {
        if (mListener != null) {
            mListener.onHide();
        }
        if (mShowing) {
            mPopupWindow.dismiss();
            mShowing = false;
        }
    }
    
    protected static final int MSG_FADE_OUT    = 1;
    protected static final int MSG_SEEK_TO     = 2;
    protected static final int MSG_UPDATE_TIME = 3;
    
    /**
     * Bound to the Looper of the thread that constructs the controller, so all three messages are
     * handled there one at a time.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int pos;
            switch (msg.what) {
                case MSG_FADE_OUT:
                    hide();
                    break;
                case MSG_SEEK_TO:
                    {
                        // Falls back to 0 if the message carries no position.
                        pos = msg.getData().getInt("Position", 0);
                        if (mListener != null) {
                            mListener.onScrollVideoPosition(pos);
                        }
                        mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
                    }
                    break;
                case MSG_UPDATE_TIME:
                    pos = setProgress();
                    try {
                        // Re-posts itself for the next whole second of the position until a
                        // drag, hide or pause ends it.
                        if (!mDragging && mShowing && mMediaPlayer.isPlaying()) {
                            msg = obtainMessage(MSG_UPDATE_TIME);
                            // For example, at position 4300 ms the delay is 1000 - 300 = 700 ms,
                            // so the next refresh lands on 5000 ms.
                            sendMessageDelayed(msg, 1000 - (pos % 1000));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
            }
        }
    };
    
    /**
     * Empty override: setEnabled calls leave this view unchanged.
     */
    @Override
    public void setEnabled(boolean enabled) {
    }
    
    private void updatePausePlay() {
        if (mControllerView == null || mPlayPauseButton == null)
            return;
        mPlayPauseButton.setBackgroundDrawable(null);
        try {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mPlayPauseButton.setImageResource(R.drawable.btn_pause);
                } else {
                    mPlayPauseButton.setImageResource(R.drawable.btn_play);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private String stringForTime(int timeMs) {
        // Truncates to whole seconds and shows hours only when nonzero, so 3725000 ms gives
        // 1:02:05 and 65000 ms gives 01:05.
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }
    
    /**
     * Returns the position in milliseconds, or 0 if there is no player or reading the position
     * throws; the refresh loop uses it to time its next run.
     */
    private int setProgress() {
        if (mMediaPlayer == null) {
            return 0;
        }
        int duration,position = 0;
        try {
            position = mMediaPlayer.getCurrentPosition();
            duration = mMediaPlayer.getDuration();
            if (mTimeScrollBar != null && duration > 0) {
                // Computed as a long so 100 times the position cannot overflow an int; 30000 of
                // 120000 ms gives 25, and a zero or negative duration leaves the bar unchanged.
                long pos = 100L * position / duration;
                mTimeScrollBar.setPercentage((int)pos);
            }
            if (mControllerView != null) {
                mControllerView.updateTimeText(stringForTime(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return position;
    }
    
    /**
     * Every call site checks for a null listener, so the controller runs without one.
     */
    public interface VideoPlayerControllerListener {
        void onClickPlayPauseButton();
        void onClickForwardButton();
        void onClickBackwardButton();
        void onScrollVideoPosition(int pos);
        /**
         * Called when the controller is shown.
         */
        void onShow();
        /**
         * Called when the controller is hidden.
         */
        void onHide();
    }
    
    /**
     * Clears every pending message so no fade-out, seek or refresh runs afterwards; the popup
     * itself is not dismissed.
     */
    public void release() {
        if (mHandler.hasMessages(MSG_FADE_OUT)) {
            mHandler.removeMessages(MSG_FADE_OUT);
        }
        if (mHandler.hasMessages(MSG_SEEK_TO)) {
            mHandler.removeMessages(MSG_SEEK_TO);
        }
        if (mHandler.hasMessages(MSG_UPDATE_TIME)) {
            mHandler.removeMessages(MSG_UPDATE_TIME);
        }
    }
    
}
