package com.sylerex.minibgl.util.scene;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.sylerex.minibgl.util.BGLWindow;

/**
 * Stand-in for the MiniBGL engine: what a scene controller asks of the renderer that runs it
 * (BGLScenesRender).
 */
public interface BGLScenesConductor {
    Activity getActivity();

    ViewGroup getMainLayout();

    BGLWindow getWindow();

    Class<? extends BGLSceneController> getClassOfRootController();

    boolean doOnUiThread(Object target, String methodName, Object... args);

    void setViewVisibility(View view, int visibility);

    void startControllerForResult(Class<? extends BGLSceneController> clazz, int id, int resultId, Bundle extra);

    void finishToPreviousController();

    void finishToControllerFromStack(Class<? extends BGLSceneController> clazz);
}
