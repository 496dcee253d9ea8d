/*
 * Logs a shorter memory snapshot at debug level: available system memory, this process's Java heap
 * total and free sizes, native heap sizes, and per-area dirty pages from Debug.MemoryInfo. Nothing
 * is returned or kept; every figure goes only to the log under the MemoryInfoUtil tag.
 */
package com.sylerex.media.test;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

public class MemoryInfoUtil {
    private static final String TAG = "MemoryInfoUtil";

    public static void printMemoryStatus(Context context) {
        /* Machine static memory information */
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
        // availMem is in bytes; dividing by 1024 gives whole kilobytes, so 3,000,000 bytes logs as
        // 2929(K).
        Log.d(TAG, "Total available memory on system: "
                + mi.availMem / 1024 + "(K)");

        /* The core of memory allocation. */
        Runtime runtime = Runtime.getRuntime();
        // totalMemory is the heap currently reserved by the VM and freeMemory the unused part of
        // it, so their difference is the heap in use.
        Log.d(TAG, "Dalvik VM total memory size: "
                + runtime.totalMemory() / 1024 + "(K)");
        Log.d(TAG, "Dalvik VM free memory size: "
                + runtime.freeMemory() / 1024 + "(K)");

        long nativeHeapSize = android.os.Debug.getNativeHeapSize() / 1024;
        long nativeHeapAllocatedSize = android.os.Debug.getNativeHeapAllocatedSize() / 1024;
        long nativeHeapFreeSize = android.os.Debug.getNativeHeapFreeSize() / 1024;

        // getMemoryInfo fills the supplied object in place; its fields are already in kilobytes,
        // so the dirty-page values are printed as read.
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
