/*
 * Stand-in for the host 3D home shell that loads and hosts widgets (not rebuilt): the
 * ShellInterface it hands to each widget. Its message queue runs on the main looper, like the
 * engine stand-in's render loop; its activity is wrapped in a ShellActivity that widgets use as
 * their context; common cameras and worlds come from the engine stand-in. The rest gives plain
 * answers (no workspace, no widget packages, nothing to render).
 */
package com.sylerex.standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.opengl.renderer.BGLMessageQueue;
import com.sylerex.opengles.BglCamera;
import com.sylerex.opengles.MiniBgl;
import com.sylerex.widget.description.GenericWidget;
import com.sylerex.widget.description.PureWidgetInterface;
import com.sylerex.widget.description.ShellActivity;
import com.sylerex.widget.description.ShellInterface;
import com.sylerex.workspace.Workspace;

public class HomeShell implements ShellInterface {
    private final ShellActivity mShellActivity;
    private BGLMessageQueue mMessageQueue = new BGLMessageQueue(Looper.getMainLooper());
    private int mWidth;
    private int mHeight;
    private boolean mInitialized;
    private int mCurrentScreenIndex;
    private BGLCamera mActiveCamera;
    private GenericWidget mFocusWidget;
    private Object mTag;
    private String mWallpaper;

    public HomeShell(Activity activity) {
        mShellActivity = new ShellActivity(activity.getApplicationContext());
        mShellActivity.attachActivity(activity);
        mWidth = activity.getResources().getDisplayMetrics().widthPixels;
        mHeight = activity.getResources().getDisplayMetrics().heightPixels;
    }

    /** The context the shell gives its widgets. */
    public ShellActivity getShellActivity() {
        return mShellActivity;
    }

    public int getWidth() { return mWidth; }
    public int getHeight() { return mHeight; }
    public Activity getActivity() { return mShellActivity.getActivity(); }
    public void destroy() { mInitialized = false; }
    public boolean initialize(ClassLoader loader) { return mInitialized = true; }
    public boolean isInitialized() { return mInitialized; }
    public void startActivity(Intent intent) { mShellActivity.startActivity(intent); }
    public void startActivityForResult(Intent intent, int requestCode) {
        mShellActivity.startActivityForResult(intent, requestCode);
    }
    public void setCurrentScreenIndex(int index) { mCurrentScreenIndex = index; }
    public int getCurrentScreenIndex() { return mCurrentScreenIndex; }
    public PureWidgetInterface createWidget(String className) { return null; }
    public void deleteWidget(PureWidgetInterface widget) { }
    public ListAdapter getWidgetAdapter(int nType) { return null; }
    public ListAdapter getPackageAdapter(int nType) { return null; }
    public void sendMessage(PureWidgetInterface widget, int message) { widget.postMessage(message, null); }
    public void sendMessageToAllWidgets(int message) { }
    public View findViewById(int id) { return mShellActivity.findViewById(id); }
    public void runOnUiThread(Runnable r) { mShellActivity.runOnUiThread(r); }
    public void setWallpaper(String path) { mWallpaper = path; }
    public String getWallpaper() { return mWallpaper; }
    public void mouseEvent(int x, int y, int state) { }
    public void keyEvent(int keyCode, int state) { }
    public void changeWindowSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
    public Object getTag() { return mTag; }
    public void setTag(Object obj) { mTag = obj; }
    public void hideStatusBar() { }
    public void showStatusBar() { }
    public boolean runOnce() { return false; }

    public void control() { }
    public void render() { }
    public void resetRenderControl() { }

    /**
     * The camera shared under name, made on first call: at (0, 0, 10) looking at the origin with
     * a 60 degree field of view over the shell's window. The engine stand-in has no camera data in
     * resource files, so the file and default object names are not read.
     */
    public BGLCamera getCommonCamera(String name, String classname, String defaultObject) {
        BglCamera settings = new BglCamera();
        settings.m_From.setZ(MiniBgl.EGL_FixedFromFloat(10));
        settings.m_Fov = MiniBgl.EGL_FixedFromFloat(60);
        return BGLCamera.getCommonCamera(name, settings, mWidth, mHeight);
    }
    public void associateCommonWorldWithCamera(BGLWorld world, BGLCamera camera) { }
    public BGLWorld getCommonWorld(String szWorldName, boolean isPermanentWorld, BGLCamera pCamera) {
        return BGLWorld.getCommonWorld(szWorldName);
    }
    public BGLCamera getActiveCamera() { return mActiveCamera; }
    public void setActiveCamera(BGLCamera camera) { mActiveCamera = camera; }
    public void releaseResources() { }
    public void restoreResources() { }
    public ViewGroup getMainLayout() { return (ViewGroup) findViewById(android.R.id.content); }
    public void selectResourceFile(String resourceName) { MiniBgl.bglSelectResourceFile(resourceName); }
    public Workspace getWorkspace() { return null; }
    public void enableWidgetSelection() { }
    public void disableWidgetSelection() { }
    public void scrollBy(int dx, int dy) { }
    public void scrollTo(int dx, int dy) { }
    public PureWidgetInterface createWidgetOnScreen(int screenIndex, String className) { return null; }
    public BGLMessageQueue getMessageQueue() { return mMessageQueue; }
    public void setMessageQueue(BGLMessageQueue messageQueue) { mMessageQueue = messageQueue; }
    public void registerFocusWidget(GenericWidget widget) { mFocusWidget = widget; }
    public void unregisterFocusWidget() { mFocusWidget = null; }
    public GenericWidget getSelectedWidget() { return mFocusWidget; }
    public GenericWidget findWidgetUnderPoint(int x, int y, int size) { return null; }
    public void setFirstRenderWidget(GenericWidget widget) { }
    public void setLastRenderWidget(GenericWidget widget) { }
    public String getDataPath() { return mShellActivity.getFilesDir().getPath(); }
    public float getScreenWidthIn3D() { return 0; }
    public float getScreenHeightIn3D() { return 0; }
}
