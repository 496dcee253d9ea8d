/*
 * Writes a debug-log snapshot of memory use in three groups: system-wide figures from
 * ActivityManager, this process's Java heap from Runtime, and native heap plus dirty-page counts
 * from Debug. It only reads and logs, so it can be called at any point with any Context that can
 * reach the activity service.
 */
package com.sylerex.lib.widget;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

public class MemoryInfoUtil {

    private static final String TAG = "MemoryInfoUtil";

    public static void printMemoryStatus(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // The system service is cast to ActivityManager, which fills mi in place instead of
        // returning a new object.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        Log.d(TAG, "System memory information");
        // Byte counts are divided by 1024 to print kilobytes; integer division truncates, so 1536
        // bytes logs as 1(K).
        Log.d(TAG, "Total available memory on system: "
                  + mi.availMem/1024 + "(K)");
        Log.d(TAG, "The threshold of availMem considering memory to be low: "
                  + mi.threshold/1024 + "(K)");
        Log.d(TAG, "Is low memory: " + mi.lowMemory);

        Runtime runtime = Runtime.getRuntime();
        Log.d(TAG, "VMRuntime info");
        Log.d(TAG, "Maximum memory may be used by Dalvik VM: "
                 + runtime.maxMemory()/1024 + "(K)");
        Log.d(TAG, "Dalvik VM total memory size: "
                 + runtime.totalMemory()/1024 + "(K)");
        Log.d(TAG, "Dalvik VM free memory size: "
                 + runtime.freeMemory()/1024 + "(K)");

        // Native heap figures are read before memInfo is filled, and each is converted to
        // kilobytes.
        long nativeHeapSize = android.os.Debug.getNativeHeapSize()/1024;
        long nativeHeapAllocatedSize = android.os.Debug.getNativeHeapAllocatedSize()/1024;
        long nativeHeapFreeSize = android.os.Debug.getNativeHeapFreeSize()/1024;

        // Debug.MemoryInfo fields are already in kilobytes, so they are logged without the 1024
        // division used above.
        android.os.Debug.MemoryInfo memInfo = new android.os.Debug.MemoryInfo();
        android.os.Debug.getMemoryInfo(memInfo);

        Log.d(TAG, "Heap from native OS memory:");
        Log.d(TAG, "Native heap size: " + nativeHeapSize + "(K)");
        Log.d(TAG, "Native heap allocated size: " + nativeHeapAllocatedSize + "(K)");
        Log.d(TAG, "Native heap free size:" + nativeHeapFreeSize + "(K)");

        Log.d(TAG, "Info from Debug.MemoryInfo");
        Log.d(TAG, "Private dirty pages used by native heap: "
                  + memInfo.nativePrivateDirty + "(K)");
        Log.d(TAG, "Shared dirty pages used by native heap: "
                  + memInfo.nativeSharedDirty + "(K)");
        Log.d(TAG, "Private dirty pages used by Dalvik: "
                  + memInfo.dalvikPrivateDirty + "(K)");
        Log.d(TAG, "Shared dirty pages used by Dalvik: "
                  + memInfo.dalvikSharedDirty + "(K)");
        Log.d(TAG, "Private dirty pages used by everything else: "
                  + memInfo.otherPrivateDirty + "(K)");
        Log.d(TAG, "Shared dirty pages used by everything else: "
                  + memInfo.otherSharedDirty + "(K)");
    }
}
