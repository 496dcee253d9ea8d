/*
 * The contract between the widget host shell and its widgets for everything that needs no 3D
 * objects. It fixes the integer message codes passed to sendMessage and sendMessageToAllWidgets,
 * and the key and mouse states passed to keyEvent and mouseEvent. It also declares the calls for
 * starting activities, creating, deleting and listing widgets, wallpaper, window size and status
 * bar. Every MSG_ code here has its own value, so one switch on the int can tell them apart. The
 * ST_ codes reuse small numbers and mean something only together with the method they arrive
 * through.
 */
package com.sylerex.widget.description;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

public interface PureShellInterface {
    /*
     * PureShellInterface does not touch 3D objects
     */

    static final boolean VISIBLE = true;
    static final boolean INVISIBLE = false;

    /**
     * Codes 0x0 to 0x1f cover focus, activation, setting, icon mode, orientation, launch requests
     * and activity results; 0xfe and 0xff sit apart, the SET_ group starts at 0x81 and the camera
     * and foreground group at 0x100.
     */
    static final int MSG_NULL_STATE = 0x0;
    static final int MSG_ACTIVATE = 0x1;
    static final int MSG_DEACTIVATE = 0x2;
    static final int MSG_FOCUS = 0x3;

    static final int MSG_SETTING = 0x4;
    static final int MSG_SETTING_TO_ACTIVATE = 0x5;

    static final int MSG_ICON_MODE_TO_ACTIVATE = 0x6;
    static final int MSG_ICON_MODE = 0x7;
    static final int MSG_ICON_MODE_FOCUS = 0x8;

    static final int MSG_ORINTATION_CHANGE = 0x9;
    static final int MSG_LANDSCAPE_MODE = 0xa;
    static final int MSG_PORTRAIT_MODE = 0xb;
    static final int MSG_ICON_MODE_OWNERDRAW_ICON = 0xc;
    static final int MSG_LANDSCAPE_OWNERDRAW_ICON = 0xd;
    static final int MSG_FORCE_UNFOCUS = 0xe;
    static final int MSG_FORCE_FOCUS = 0xf;
    static final int MSG_ICON_MODE_FORCE_UNFOCUS = 0x10;
    static final int MSG_ICON_MODE_FORCE_FOCUS = 0x11;
    static final int MSG_LANDSCAPE_FORCE_UNFOCUS = 0x12;
    static final int MSG_LANDSCAPE_FORCE_FOCUS = 0x13;

    /*
     * Widget
     */
    static final int MSG_WIDGET_CREATED = 0x14;

    /*
     * Launch Program
     */
    static final int MSG_LAUNCH_MUSIC = 0x15;
    static final int MSG_LAUNCH_VIDEO = 0x16;
    static final int MSG_LAUNCH_PHOTO = 0x17;
    static final int MSG_LAUNCH_PROGRAMS = 0x18;

    static final int MSG_LAUNCH_EXTRAS = 0x19;
    static final int MSG_LAUNCH_SETTINGS = 0x1a;
    static final int MSG_WALLPAPER_CHANGED = 0x1b;/*
     * For activity result
     */
    static final int MSG_VIDEO_EXIT_FROM_BACK_KEY = 0x1c;

    static final int MSG_VIDEO_EXIT_FROM_HOME_KEY = 0x1d;
    static final int MSG_LAUNCH_USERGUIDE = 0x1f;
    
    /**
     * Values do not follow declaration order (foreground 0x106 sits below background 0x107), so
     * match these by name rather than by range or offset.
     */
    static final int MSG_BACKGROUND = 0x107;
    static final int MSG_FOREGROUND = 0x106;
    static final int MSG_BACK_FOCUS = 0x113;

    static final int MSG_MY_SET_UNFOCUS = 0x111;
    static final int MSG_PLAYER_ALBUM   = 0x112;
    static final int MSG_LOCATE_CAMERA = 0xfe;
    
    /**
     * 0x900 lies above every other MSG_ code in this interface (the highest is 0x113), so
     * application messages numbered from here on cannot clash with the shell's own.
     */
    static final int MSG_APPLICATION_DEFINE_START 	= 0x900;

    /*
     * Sets message
     */
    static final int MSG_SET_FOCUS = 0x81;
    static final int MSG_SET_UNFOCUS = 0x82;
    static final int MSG_SET_ACTIVATE = 0x83;
    static final int MSG_SET_SETTING = 0x84;
    static final int MSG_SET_EXIT_SETTING_STATE = 0x85;
    static final int MSG_SET_ICON_MODE = 0x86;
    static final int MSG_SET_WIDGET_MODE = 0x87;
    static final int MSG_UPDATE_ICON_MODE_OWNERDRAW_ICON = 0x88;
    static final int MSG_UPDATE_LANDSCAPE_OWNERDRAW_ICON = 0x89;
    static final int MSG_SET_END_TRANSITON = 0x90;
    /**
     * Clockwise is 0x100 and anticlockwise 0x101, again the reverse of declaration order.
     */
    static final int MSG_SET_ANTICLOCKWISE_FOCUS = 0x101;
    static final int MSG_SET_CLOCKWISE_FOCUS = 0x100;


    /*
     * Shell Camera
     */
    static final int MSG_SET_CAMERA_X = 0xff;

    /*
     * Camera message
     */
    static final int MSG_SWITCH_CLOCKWISE = 0x102;
    static final int MSG_SWITCH_ANTICLOCKWISE = 0x103;
    static final int MSG_SET_BACKGROUND = 0x105;
    static final int MSG_SET_FOREGROUND = 0x104;

    /*
     * Message for mouse or keyboard.
     */
    //KEY
    static final int ST_KEYUP = 0;
    /**
     * Key states share the values 0 and 1 with ST_MOUSEUP and ST_MOUSEDOWN, so a state is only
     * meaningful together with whether it came through keyEvent or mouseEvent.
     */
    static final int ST_KEYDOWN = 1;
    //MOUSE
    static final int ST_MOUSEUP = 0;
    static final int ST_MOUSEDOWN = 1;
    static final int ST_MOUSEMOVE = 2;
    static final int ST_MOUSEWHEEL = 4;
    static final int ST_MOUSEABORT = 8;

    /**
     * PureShell initialize
     */
    int getWidth();
    int getHeight();
    Activity getActivity();
    void destroy();
    public boolean initialize(ClassLoader loader);
    public boolean isInitialized();
    public void startActivity(Intent intent);
    public void startActivityForResult(Intent intent, int requestCode);

    void setCurrentScreenIndex(int index);
    abstract int getCurrentScreenIndex();
    /**
     * PureShell widget access
     */
    abstract PureWidgetInterface createWidget(String className);
    abstract public void deleteWidget(PureWidgetInterface widget);

    /*
     * PureShell widget package adapter
     */
    abstract ListAdapter getWidgetAdapter(int nType);
    abstract ListAdapter getPackageAdapter(int nType);
    /**
     * Message dispatch
     */
    abstract public void sendMessage(PureWidgetInterface widget, int message);
    /**
     * sendMessage targets a single widget while this one broadcasts; both carry one of the MSG_
     * codes above or one numbered from MSG_APPLICATION_DEFINE_START.
     */
    abstract public void sendMessageToAllWidgets(int message);

    /**
     * View utilities
     */
    public View findViewById(int id);
    public void runOnUiThread(Runnable r);

    /**
     * Wallpaper
     */
    public void setWallpaper(String path);
    public String getWallpaper();

    /**
     * Mouse and Keyboard
     */
    abstract public void mouseEvent(int x, int y, int state);
    abstract public void keyEvent(int keyCode, int state);

    /**
     * Surface changed
     */
    public void changeWindowSize(int width, int height);

    /**
     * PureShell custom data
     */
    public Object getTag();
    public void setTag(Object obj);

    /**
    * Status bar
    */
    public void hideStatusBar();
    public void showStatusBar();
    
    abstract public boolean runOnce();
}
