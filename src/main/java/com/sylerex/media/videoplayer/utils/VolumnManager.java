/*
 * Converts between the music stream's volume steps and a percentage, reading the stream's maximum
 * on each call.
 */
package com.sylerex.media.videoplayer.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * The music stream's volume as a percentage, 0..100.
 */
public class VolumnManager {
    private final AudioManager mAudioManager;

    public VolumnManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public int getVolume() {
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return Math.round(100f * mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max);
    }

    public void setVolume(int percentage) {
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The percentage is rounded back to a step: with 15 steps, 47 gives 7.05, so step 7; flag
        // 0 shows no system volume panel.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(percentage * max / 100f), 0);
    }
}
