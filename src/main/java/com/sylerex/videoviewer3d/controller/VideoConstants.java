/*
 * Shared codes and fixed settings: message ids passed between handlers and controllers, request
 * and result codes, list thumbnail size and asset file names.
 */
package com.sylerex.videoviewer3d.controller;

public class VideoConstants {

    /**
     * Message ids are offsets from this base. For example, MSG_BACK_PRESSED = 0x9000 + 2 = 0x9002
     * and MSG_STORAGE_ONMOUNTED = 0x9000 + 257 = 0x9101. Every MSG_ value below is distinct, so
     * one switch can handle them all.
     */
    public static final int MSG_BASE = 0x9000;

    public static final int MSG_HOME_PRESSED = MSG_BASE + 1;
    public static final int MSG_BACK_PRESSED = MSG_BASE + 2;

    public static final int MSG_ENTER = MSG_BASE + 3;
    public static final int MSG_EXIT = MSG_BASE + 4;
    public static final int MSG_IDLE = MSG_BASE + 5;
    public static final int MSG_BUSY = MSG_BASE + 6;
    /**
     * MSG_BACK is a separate code from MSG_BACK_PRESSED: the back button sends MSG_BACK_PRESSED,
     * while VideoViewerController builds its back state on MSG_BACK.
     */
    public static final int MSG_BACK = MSG_BASE + 8;
    public static final int MSG_CHECKDATA = MSG_BASE + 9;
    public static final int MSG_NODATA = MSG_BASE + 16;
    public static final int MSG_START_UPDATE = MSG_BASE + 17;
    public static final int MSG_FINISH_UPDATE = MSG_BASE + 18;

    public static final int MSG_STORAGE_ONMOUNTED = MSG_BASE + 257;
    public static final int MSG_STORAGE_UNMOUNTED = MSG_BASE + 258;
    public static final int MSG_STORAGE_START_SCAN = MSG_BASE + 259;
    public static final int MSG_STORAGE_STOP_SCAN = MSG_BASE + 260;
    public static final int MSG_STORAGE_RETRY = MSG_BASE + 261;
    public static final int MSG_PLAY_VIDEO = MSG_BASE + 262;

    public static final int MSG_TRANSITION = MSG_BASE + 263;

    public static final int MSG_SHOW_DIALOG = MSG_BASE + 264;
    public static final int MSG_HIDE_DIALOG = MSG_BASE + 265;
    public static final int MSG_WAIT = MSG_BASE + 272;

    public static final int MSG_LISTINDEX_CHANGE = MSG_BASE + 273;
    public static final int MSG_GROUPINDEX_CHANGE = MSG_BASE + 274;
    public static final int MSG_SCROLLING = MSG_BASE + 275;
    public static final int MSG_STORAGE_DATABASECHANGE = MSG_BASE + 276;

    public static final int MSG_SWITCH_LAND = MSG_BASE + 277;
    public static final int MSG_SWITCH_PORT = MSG_BASE + 278;
   
    /**
     * These codes are plain numbers, not offsets from MSG_BASE, so they live in a separate range.
     */
    public static final int KEY_UNSUPPORT =1325; 
    public static final int ERROR_MESG_ACTIVITY =99; 

    public static final int RESULTCODE_CHAIN_CLOSE =100; 
    public static final int RESULTCODE_AUTOBIND_FINISH =101; 
    public static final int RESULTCODE_AGREE_EULA =102; 
    
    /**
     * This is the only non-final field, so any code can change it at run time and every user of
     * the class sees the change.
     */
    public static boolean G_SENSOR = false;
    public static final boolean MODE_DEMO=false;
    public final static String DUMMY ="dummy";
    
    public final static String B3Z_FILE="VIDEOPLAYER.B3Z";
    public final static String B3D_NAME="4video.b3d";
    /**
     * List thumbnails are 94 by 68 pixels.
     */
    public final static int LIST_THUMB_WIDTH = 94;
    public final static int LIST_THUMB_HEIGHT = 68;
    public static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0,
     0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
     public static final String BASE64_PUBLIC_KEY=
     "YOUR_BASE64_PUBLIC_KEY";
     public static final String TEST_PUBLIC_KEY="YOUR_TEST_PUBLIC_KEY";
}
