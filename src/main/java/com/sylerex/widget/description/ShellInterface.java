/*
 * Extends the shell contract with the 3D side. It adds per-frame control and render calls, named
 * shared cameras and worlds, the active camera, and releasing and restoring resources. It also
 * covers the workspace, scrolling, a replaceable message queue, the focused and selected widget,
 * and which widgets render first and last. getScreenWidthIn3D and getScreenHeightIn3D return
 * floats, unlike the int getWidth and getHeight.
 */
package com.sylerex.widget.description;

import android.view.ViewGroup;

import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.opengl.renderer.BGLMessageQueue;
import com.sylerex.workspace.Workspace;

/**
 * Define the Shell interface
 * Shell will release and restore the resources when necessary
 *
 */
public interface ShellInterface extends PureShellInterface {
    void control();
    void render();
    void resetRenderControl();
    abstract BGLCamera getCommonCamera(String name, String classname, String defaultObject);
    abstract void associateCommonWorldWithCamera(BGLWorld world, BGLCamera camera);
    abstract BGLWorld getCommonWorld(String szWorldName, boolean isPermanentWorld, BGLCamera pCamera);
    abstract BGLCamera getActiveCamera();
    abstract void setActiveCamera(BGLCamera camera);
    abstract void releaseResources();
    abstract void restoreResources();
    public ViewGroup getMainLayout();
    public void selectResourceFile(String resourceName);
    abstract public Workspace getWorkspace();
    public void enableWidgetSelection();
    public void disableWidgetSelection();
    public void scrollBy(int dx, int dy);
    public void scrollTo(int dx, int dy);
    /*
     * Create a widget on the specific screen.
     */
    abstract public PureWidgetInterface createWidgetOnScreen(int screenIndex, String className);
    /**
     * The getter and setter let the message queue be swapped while running.
     */
    abstract public BGLMessageQueue getMessageQueue();
    abstract public void setMessageQueue(BGLMessageQueue messageQueue);

    /**
     * registerFocusWidget takes the GenericWidget to focus, while unregisterFocusWidget takes
     * none.
     */
    abstract public void registerFocusWidget(GenericWidget widget);
    abstract public void unregisterFocusWidget();

    abstract public GenericWidget getSelectedWidget();
    abstract public GenericWidget findWidgetUnderPoint(int x, int y, int size);

    abstract public void setFirstRenderWidget(GenericWidget widget);
    abstract public void setLastRenderWidget(GenericWidget widget);
    abstract public String getDataPath();

    abstract public float getScreenWidthIn3D();
    abstract public float getScreenHeightIn3D();
}
