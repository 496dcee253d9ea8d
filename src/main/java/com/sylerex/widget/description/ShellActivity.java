/*
 * Lets the shell use activity-only calls while holding the activity only weakly. It is a
 * ContextWrapper over a base context, and attachActivity stores a WeakReference that each
 * forwarding method reads afresh. Once the activity has been collected, every call does nothing
 * and returns null or false instead, so callers must handle those results. attachActivity has to
 * run before any forwarding method, because mActivityRef starts out null.
 */
package com.sylerex.widget.description;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import java.lang.ref.WeakReference;

/*
 * Wraps a weakly referenced activity and forwards activity calls to it
 */
public class ShellActivity extends ContextWrapper {
    /**
     * The reference is weak so that holding this wrapper does not keep a finished activity in
     * memory.
     */
    protected WeakReference<Activity> mActivityRef;

    public ShellActivity(Context base) {
        super(base);
    }

    public void attachActivity(Activity activity) {
        mActivityRef = new WeakReference<Activity>(activity);
    }

    /**
     * Overrides the ContextWrapper version so the intent is started from the activity rather than
     * the base context; when there is no activity, the intent is dropped silently.
     */
    @Override
    public void startActivity(Intent intent) {
        Activity activity = mActivityRef.get();
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        Activity activity = mActivityRef.get();
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public void startActivityFromChild (Activity child, Intent intent, int requestCode) {
        Activity activity = mActivityRef.get();
        if (activity != null) {
            activity.startActivityFromChild(child, intent, requestCode);
        }
    }

    /**
     * Returns false both when the activity declined and when no activity is attached, so the two
     * cases can't be told apart.
     */
    public boolean startActivityIfNeeded (Intent intent, int requestCode) {
        boolean b = false;
        Activity activity = mActivityRef.get();
        if (activity != null) {
            b = activity.startActivityIfNeeded(intent, requestCode);
        }
        return b;
    }

    public void runOnUiThread(Runnable action) {
        Activity activity = mActivityRef.get();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    public View findViewById(int id) {
        View view = null;
        Activity activity = mActivityRef.get();
        if (activity != null) {
            view = activity.findViewById(id);
        }

        return view;
    }
    
    /**
     * The builder is built on the activity itself, not on the base context; null means the
     * activity is gone.
     */
    public AlertDialog.Builder newAlertDialogBuilder() {
        AlertDialog.Builder builder = null;
        Activity activity = mActivityRef.get();
        if (activity != null) {
            builder = new AlertDialog.Builder(activity);
        }
        
        return builder;
    }

    /*
     * Following are the methods of Activity
     */
    public final Cursor managedQuery(Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        Activity activity = mActivityRef.get();
        if (activity != null) {
            cursor = activity.managedQuery(uri, projection, selection, selectionArgs, sortOrder);
        }

        return cursor;
    }

    public void startManagingCursor(Cursor c) {
        Activity activity = mActivityRef.get();
        if (activity != null) {
            activity.startManagingCursor(c);
        }
    }

    public Activity getActivity() {
        return mActivityRef.get();
    }
}
