/*
 * Starts a video player activity on a fixed test file as soon as it is created, and stays alive to
 * listen for broadcasts that close it. onCreate registers one receiver for three custom actions,
 * then starts the player by explicit package and class name with the file path as an extra. The
 * receiver finishes this activity on any of the three actions, and onDestroy unregisters it.
 */
package com.sylerex.media.test;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class VideoPlayerTestActivity extends Activity {

    private static final String TAG = "VideoPlayerTestActivity";

    /**
     * Root of external storage with a trailing separator, so a file name can be appended directly.
     */
    private static final String TESTVIDEOS_PATH1 = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator;
    private static final String TESTVIDEOS_PATH2 = "/data/data/com.sylerex.media/";
    private static final String TESTVIDEOS_FILE1 = "1_115kbps_352x288_H263_25fps_Amr_nb_8khz_1ch.3gp";
    private static final String TESTVIDEOS_FILE2 = "3_330kbps_352x288_H263_25fps_Amr_nb_8khz_1ch.3gp";
    private static final String TESTVIDEOS_FILE3 = "6_176x144_mpeg4_24fps_H263_amr_8khz_1ch.3gp";
    private static final String TESTVIDEOS_FILE4 = "Missing You.3gp";
    private static final String TESTVIDEOS_FILE5 = "Rolling Credits.3gp";
    private static final String TESTVIDEOS_FILE6 = "Success.3gp";
    private static final String TESTVIDEOS_FILE7 = "toystory3_640x480.mp4";
    private static final String TESTVIDEOS_FILE8 = "Dragon Ball Kai Opening _MP4 High Quality.mp4";
    private static final String TESTVIDEOS_FILE9 = "HD_Video.mp4";
    private static final String TESTVIDEOS_FILE10 = "mp4_mpeg4_aac_50MB_Kitaro.mp4";
    private static final String TESTVIDEOS_FILE11 = "3GP_Mpeg4_AMR_GhostRider_trailer_HD.3gp";

    private static final String PACKAGE_NAME = "com.sylerex.videoviewer3d";
    private static final String CLASS_NAME = "com.sylerex.videoviewer3d.VideoPlayerActivity";
    private static final String EXTRA_NAME = "Filename";

    private static final String PREVIEW_CLASS_NAME = "com.sylerex.media.VideoPlayerPreviewActivity";

    private BroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back and home actions show a long toast before finishing, while ACTION_FINISH finishes
        // silently; actions are matched by exact string.
        mBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                Log.v(TAG, "onReceive()");
                if (intent.getAction().equals("ACTION_PRESS_BACK_BUTTON")) {
                    Toast toast = Toast.makeText(VideoPlayerTestActivity.this,
                            "YOU JUST PRESS THE BACK BUTTON.",
                            Toast.LENGTH_LONG);
                    toast.show();
                    finish();
                } else if (intent.getAction().equals("ACTION_PRESS_HOME_BUTTON")) {
                    Toast toast = Toast.makeText(VideoPlayerTestActivity.this,
                            "YOU JUST PRESS THE HOME BUTTON.",
                            Toast.LENGTH_LONG);
                    toast.show();
                    finish();
                } else if (intent.getAction().equals("ACTION_FINISH")) {
                    finish();
                }
            }
        };

        // One receiver is registered under three filters, and the single unregisterReceiver call
        // in onDestroy removes all three registrations.
        registerReceiver(mBroadcastReceiver, new IntentFilter("ACTION_PRESS_BACK_BUTTON"));
        registerReceiver(mBroadcastReceiver, new IntentFilter("ACTION_PRESS_HOME_BUTTON"));
        registerReceiver(mBroadcastReceiver, new IntentFilter("ACTION_FINISH"));

        // Explicit intent naming this app's player activity.
        Intent intent = new Intent();

        intent.setClassName(PACKAGE_NAME, CLASS_NAME);
        // The full path is passed under the Filename extra key; of the listed test files, only
        // TESTVIDEOS_FILE7 is sent.
        intent.putExtra(EXTRA_NAME, TESTVIDEOS_PATH1 + TESTVIDEOS_FILE7);
        Log.e(TAG, "path=" + TESTVIDEOS_PATH1 + TESTVIDEOS_FILE7);

        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // No content view is set, so this activity shows nothing of its own while the player runs,
        // and every new creation starts the player again.
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The receiver is assigned in onCreate before registration, so it is non-null whenever
        // onCreate ran.
        if (mBroadcastReceiver != null)
            unregisterReceiver(mBroadcastReceiver);
    }
}
