/*
 * Checks the texture wrapper's cache and reference count. Loading the same bitmap or path returns
 * the same wrapper until it is unloaded. Retain and release move the count, and the last release
 * unloads the texture and marks the count -1. Loading by file name is checked too, along with the
 * load error for a missing file.
 */
package com.sylerex.minibgl.util;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.sylerex.opengles.MiniBgl;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BGLTextureTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @Test
    public void sameHandleSameWrapperAndCountingUnloads() {
        Bitmap bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        BGLTexture t = BGLTexture.loadTexture(bitmap);
        assertEquals(16, t.getWidth());
        assertEquals(8, t.getHeight());
        assertSame(t, BGLTexture.loadTexture(bitmap));
        t.retain();
        t.retain();
        t.release();
        // A fresh load counts 0, so two retains and one release leave 1; the next release reaches
        // 0, which unloads and marks -1.
        assertEquals(1, t.getRefCount());
        assertFalse(t.isUnloaded());
        t.release();
        assertTrue(t.isUnloaded());
        assertEquals(-1, t.getRefCount());
        BGLTexture u = BGLTexture.loadTexture(bitmap);
        // Once unloaded, the old wrapper is dropped from the cache and a new one is made.
        assertNotSame(t, u);
        // A direct unload drops the wrapper too: the next load gets a counted one.
        assertTrue(u.unloadTexture());
        assertEquals(0, BGLTexture.loadTexture(bitmap).getRefCount());
    }

    @Test
    public void loadsByNameAndReportsLoadAndUnloadErrors() throws Exception {
        File file = mTmp.newFile("t.png");
        FileOutputStream out = new FileOutputStream(file);
        // A 4x2 PNG, so loading by path can be checked by its height of 2.
        Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        final BGLTexture t = BGLTexture.loadTexture(file.getPath());
        assertEquals(2, t.getHeight());
        assertSame(t, BGLTexture.loadTexture(file.getPath()));
        assertThrows(BGLTexture.BGLTextureLoadError.class, () -> BGLTexture.loadTexture(file.getPath() + ".x"));

        // Unloaded in the engine by someone else: the wrapper's own unload then fails once.
        MiniBgl.bglUnloadTexture(t);
        // The first unload throws; the second returns false.
        assertThrows(BGLTexture.BGLTextureAlreadyUnloadError.class, () -> t.unloadTexture());
        assertFalse(t.unloadTexture());
    }
}
