package com.sylerex.opengles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

/**
 * Stand-in for the MiniBGL engine: its native binding. It draws nothing and keeps the scene in
 * memory: worlds, cameras, objects and textures behind int handles (0 = none). Every bgl* call
 * returns 0 on success. Numbers are 16.16 fixed point (65536 is 1.0).
 * - Objects "load" by name from the resource file last selected (ResCombineManager). There is no
 *   model data, so each object is a placeholder box, HALF_SIZE each way times its scale, with
 *   KEY_FRAME_LENGTH key frames. Named children are made on first lookup and sit at their
 *   parent's place.
 * - bglGetShootingVector is the unit ray from the camera through screen pixel (x, y) of the
 *   camera's window (its own size, else the one bglSetWindowSize sets); the field of view is
 *   horizontal, x runs to the right of the screen and y up. bglRayHitObject tests a ray against
 *   the placeholder box of a shown object.
 * - Textures keep their size and a reference count: loading the same bitmap, or the same name
 *   (the path of an image file), again gives the same handle and one more reference; unloading
 *   takes one off and frees the texture at 0.
 * The calls below the EGL_ helpers are the stand-in's own, for its wrapper classes.
 */
public class MiniBgl {
    public static final int KEY_FRAME_LENGTH = 10;
    private static final double[] HALF_SIZE = {1.0, 0.5, 1.0};
    private static final int OK = 0;
    private static final int ERROR = 1;

    private static final class World {
        boolean mVisible;
    }

    private static final class Camera {
        final BglVector mFrom = new BglVector();
        final BglVector mAt = new BglVector();
        int mFov;
        int mWidth;
        int mHeight;
    }

    private static final class Obj {
        String mName;
        String mFile;
        Obj mParent;
        int mWorld;
        final HashMap<String, Integer> mChildren = new HashMap<String, Integer>();
        final BglLocalWorld mLocal = new BglLocalWorld();
        int mVisible;
        int mKeyFrame;
    }

    private static final class Texture {
        String mName;
        Bitmap mBitmap;
        int mWidth;
        int mHeight;
        int mRef;
    }

    private static final HashMap<Integer, Object> sNodes = new HashMap<Integer, Object>();
    private static int sNextHandle = 1;
    private static String sResourceFile;
    private static int sWindowWidth;
    private static int sWindowHeight;

    private static int add(Object node, BglHandle out) {
        out.mHandle = sNextHandle++;
        sNodes.put(out.mHandle, node);
        return OK;
    }

    private static <T> T get(BglHandle h, Class<T> type) {
        Object node = h != null ? sNodes.get(h.mHandle) : null;
        return type.isInstance(node) ? type.cast(node) : null;
    }

    public static synchronized int bglNewWorld(int flags, BglHandle out) {
        World w = new World();
        w.mVisible = true;
        return add(w, out);
    }

    public static synchronized int bglDeleteWorld(BglHandle world) {
        return get(world, World.class) != null && sNodes.remove(world.mHandle) != null ? OK : ERROR;
    }

    public static synchronized int bglSetWorldVisibility(BglHandle world, int visible) {
        World w = get(world, World.class);
        if (w == null) return ERROR;
        w.mVisible = visible != 0;
        return OK;
    }

    /** Nothing is drawn: the call only checks that camera and world exist. */
    public static synchronized int bglRenderWorld(BglHandle camera, BglHandle world) {
        return get(camera, Camera.class) != null && get(world, World.class) != null ? OK : ERROR;
    }

    public static synchronized int bglNewCamera(BglCamera info, BglHandle out) {
        Camera c = new Camera();
        c.mFrom.setAs(info.m_From);
        c.mAt.setAs(info.m_At);
        c.mFov = info.m_Fov;
        return add(c, out);
    }

    public static synchronized int bglDeleteCamera(BglHandle camera) {
        return get(camera, Camera.class) != null && sNodes.remove(camera.mHandle) != null ? OK : ERROR;
    }

    public static synchronized int bglGetCameraPos(BglHandle camera, BglVector out) {
        Camera c = get(camera, Camera.class);
        if (c == null) return ERROR;
        out.setAs(c.mFrom);
        return OK;
    }

    public static synchronized int bglSetCameraPos(BglHandle camera, BglVector v) {
        Camera c = get(camera, Camera.class);
        if (c == null) return ERROR;
        c.mFrom.setAs(v);
        return OK;
    }

    public static synchronized int bglGetCameraAt(BglHandle camera, BglVector out) {
        Camera c = get(camera, Camera.class);
        if (c == null) return ERROR;
        out.setAs(c.mAt);
        return OK;
    }

    public static synchronized int bglSetCameraAt(BglHandle camera, BglVector v) {
        Camera c = get(camera, Camera.class);
        if (c == null) return ERROR;
        c.mAt.setAs(v);
        return OK;
    }

    public static synchronized int bglGetCameraInfo(BglHandle camera, BglCameraInfo info) {
        return bglGetCameraPos(camera, info.m_From);
    }

    public static synchronized int bglGetShootingVector(BglHandle camera, int x, int y, BglVector out) {
        Camera c = get(camera, Camera.class);
        double[][] b = c != null ? basis(c) : null;
        if (b == null) return ERROR;
        double nx = 2.0 * x / b[3][0] - 1;
        double ny = (1 - 2.0 * y / b[3][1]) * b[3][1] / b[3][0];
        double[] d = new double[3];
        for (int i = 0; i < 3; i++) {
            d[i] = b[0][i] + (b[1][i] * nx + b[2][i] * ny) * b[3][2];
        }
        double len = Math.sqrt(d[0] * d[0] + d[1] * d[1] + d[2] * d[2]);
        out.setXYZ(fix(d[0] / len), fix(d[1] / len), fix(d[2] / len));
        return OK;
    }

    public static synchronized int bglBindObjectToWorld(BglHandle object, BglHandle world) {
        Obj o = get(object, Obj.class);
        if (o == null || get(world, World.class) == null) return ERROR;
        o.mWorld = world.mHandle;
        return OK;
    }

    /** The child of the given name, made on first lookup. */
    public static synchronized int bglGetObjectByName(BglHandle object, String name, BglHandle out) {
        Obj o = get(object, Obj.class);
        out.mHandle = 0;
        if (o == null || name == null) return ERROR;
        Integer h = o.mChildren.get(name);
        if (h == null) {
            Obj child = new Obj();
            child.mName = name;
            child.mFile = o.mFile;
            child.mParent = o;
            child.mVisible = 1;
            add(child, out);
            o.mChildren.put(name, out.mHandle);
        } else {
            out.mHandle = h;
        }
        return OK;
    }

    public static synchronized int bglGetObjectKeyFrame(BglHandle object, BglInt out) {
        Obj o = get(object, Obj.class);
        if (o == null) return ERROR;
        out.setValue(o.mKeyFrame);
        return OK;
    }

    public static synchronized int bglGetObjectKeyFrameLength(BglHandle object, BglInt out) {
        if (get(object, Obj.class) == null) return ERROR;
        out.setValue(KEY_FRAME_LENGTH);
        return OK;
    }

    /** The frame is kept within 0 .. KEY_FRAME_LENGTH - 1. */
    public static synchronized int bglSetObjectKeyFrame(BglHandle object, int frame) {
        Obj o = get(object, Obj.class);
        if (o == null) return ERROR;
        o.mKeyFrame = Math.max(0, Math.min(KEY_FRAME_LENGTH - 1, frame));
        return OK;
    }

    /** The position in the world (flag 1); a child adds its own offset to its parent's place. */
    public static synchronized int bglGetObjectPosition(BglHandle object, BglVector out, int flag) {
        Obj o = get(object, Obj.class);
        if (o == null) return ERROR;
        int[] p = worldPosition(o);
        out.setXYZ(p[0], p[1], p[2]);
        return OK;
    }

    public static synchronized int bglSetObjectPosition(BglHandle object, BglVector v, int flag) {
        Obj o = get(object, Obj.class);
        if (o == null) return ERROR;
        int[] p = o.mLocal.mPosition;
        int[] parent = o.mParent != null ? worldPosition(o.mParent) : new int[3];
        p[0] = v.getX() - parent[0];
        p[1] = v.getY() - parent[1];
        p[2] = v.getZ() - parent[2];
        return OK;
    }

    public static synchronized int bglSetObjectAlpha(BglHandle object, int alpha) {
        return get(object, Obj.class) == null ? ERROR : OK;
    }

    /** 1 when the object, its parents and its world are shown, else 0. */
    public static synchronized int bglGetObjectVisibility(BglHandle object, BglInt out) {
        Obj o = get(object, Obj.class);
        if (o == null) return ERROR;
        out.setValue(isShown(o) ? 1 : 0);
        return OK;
    }

    /**
     * Hits a shown object when the ray from origin along dir meets its placeholder box; hit
     * receives the first point inside the box. Returns 0 on a hit.
     */
    public static synchronized int bglRayHitObject(BglVector origin, BglVector dir, BglHandle object,
            BglVector hit, int mode) {
        Obj o = get(object, Obj.class);
        if (o == null || !isShown(o)) return ERROR;
        int[] c = worldPosition(o);
        float[] s = worldScale(o);
        double[] p = {real(origin.getX()), real(origin.getY()), real(origin.getZ())};
        double[] d = {real(dir.getX()), real(dir.getY()), real(dir.getZ())};
        double near = 0;
        double far = Double.MAX_VALUE;
        for (int i = 0; i < 3; i++) {
            double lo = real(c[i]) - HALF_SIZE[i] * Math.abs(s[i]);
            double hi = real(c[i]) + HALF_SIZE[i] * Math.abs(s[i]);
            if (d[i] == 0) {
                if (p[i] < lo || p[i] > hi) return ERROR;
            } else {
                double t1 = (lo - p[i]) / d[i];
                double t2 = (hi - p[i]) / d[i];
                near = Math.max(near, Math.min(t1, t2));
                far = Math.min(far, Math.max(t1, t2));
            }
        }
        if (near > far) return ERROR;
        if (hit != null) {
            hit.setXYZ(fix(p[0] + near * d[0]), fix(p[1] + near * d[1]), fix(p[2] + near * d[2]));
        }
        return OK;
    }

    public static synchronized int bglGetTextureByName(String name, BglHandle out) {
        out.mHandle = 0;
        for (java.util.Map.Entry<Integer, Object> e : sNodes.entrySet()) {
            if (e.getValue() instanceof Texture && name != null && name.equals(((Texture) e.getValue()).mName)) {
                out.mHandle = e.getKey();
                return OK;
            }
        }
        return ERROR;
    }

    /** Loads the image file at the path name; a name already loaded gets one more reference. */
    public static synchronized int bglLoadTexture(String name, BglHandle out) {
        if (bglGetTextureByName(name, out) == OK) {
            get(out, Texture.class).mRef++;
            return OK;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(name, o);
        if (o.outWidth <= 0 || o.outHeight <= 0) return ERROR;
        Texture t = new Texture();
        t.mName = name;
        t.mWidth = o.outWidth;
        t.mHeight = o.outHeight;
        t.mRef = 1;
        return add(t, out);
    }

    /** A bitmap already loaded gets one more reference on its texture. */
    public static synchronized int bglLoadTextureFromBitmap(Bitmap bitmap, BglHandle out) {
        for (java.util.Map.Entry<Integer, Object> e : sNodes.entrySet()) {
            if (e.getValue() instanceof Texture && ((Texture) e.getValue()).mBitmap == bitmap) {
                ((Texture) e.getValue()).mRef++;
                out.mHandle = e.getKey();
                return OK;
            }
        }
        Texture t = new Texture();
        t.mBitmap = bitmap;
        t.mWidth = bitmap.getWidth();
        t.mHeight = bitmap.getHeight();
        t.mRef = 1;
        return add(t, out);
    }

    public static synchronized int bglUnloadTexture(BglHandle texture) {
        Texture t = get(texture, Texture.class);
        if (t == null) return ERROR;
        if (--t.mRef <= 0) sNodes.remove(texture.mHandle);
        return OK;
    }

    /** Fills the outs given (null ones are skipped); an unknown texture reads 0 everywhere. */
    public static synchronized int bglGetTextureInfo(BglHandle texture, BglInt width, BglInt height,
            BglInt refCount) {
        Texture t = get(texture, Texture.class);
        if (width != null) width.setValue(t != null ? t.mWidth : 0);
        if (height != null) height.setValue(t != null ? t.mHeight : 0);
        if (refCount != null) refCount.setValue(t != null ? t.mRef : 0);
        return t != null ? OK : ERROR;
    }

    public static int EGL_FixedFromFloat(float f) {
        return (int) (f * 65536f);
    }

    public static float EGL_FloatFromFixed(int x) {
        return x / 65536f;
    }

    public static int EGL_Mul(int a, int b) {
        return (int) (((long) a * b) >> 16);
    }

    public static int EGL_Div(int a, int b) {
        return (int) (((long) a << 16) / b);
    }

    /** The resource file that objects load from until another is selected (null: none). */
    public static synchronized void bglSelectResourceFile(String name) {
        sResourceFile = name;
    }

    /** The window size for cameras made without one. */
    public static synchronized void bglSetWindowSize(int width, int height) {
        sWindowWidth = width;
        sWindowHeight = height;
    }

    public static synchronized int bglSetCameraWindow(BglHandle camera, int width, int height) {
        Camera c = get(camera, Camera.class);
        if (c == null) return ERROR;
        c.mWidth = width;
        c.mHeight = height;
        return OK;
    }

    public static synchronized int bglGetCameraFov(BglHandle camera, BglInt out) {
        Camera c = get(camera, Camera.class);
        if (c == null) return ERROR;
        out.setValue(c.mFov);
        return OK;
    }

    public static synchronized int bglSetCameraFov(BglHandle camera, int fov) {
        Camera c = get(camera, Camera.class);
        if (c == null) return ERROR;
        c.mFov = fov;
        return OK;
    }

    /** Loads the object of this name from the selected resource file into the world. */
    public static synchronized int bglLoadObject(BglHandle world, String name, int visible, BglHandle out) {
        out.mHandle = 0;
        if (get(world, World.class) == null || name == null) return ERROR;
        Obj o = new Obj();
        o.mName = name;
        o.mFile = sResourceFile;
        o.mWorld = world.mHandle;
        o.mVisible = visible;
        return add(o, out);
    }

    /** Deletes the object with its children. */
    public static synchronized int bglDeleteObject(BglHandle object) {
        Obj o = get(object, Obj.class);
        if (o == null) return ERROR;
        delete(object.mHandle, o);
        return OK;
    }

    public static synchronized int bglSetObjectVisibility(BglHandle object, int visible) {
        Obj o = get(object, Obj.class);
        if (o == null) return ERROR;
        o.mVisible = visible;
        return OK;
    }

    public static synchronized int bglGetObjectLocalWorld(BglHandle object, BglLocalWorld out) {
        Obj o = get(object, Obj.class);
        if (o == null) return ERROR;
        copy(o.mLocal, out);
        return OK;
    }

    public static synchronized int bglSetObjectLocalWorld(BglHandle object, BglLocalWorld local) {
        Obj o = get(object, Obj.class);
        if (o == null) return ERROR;
        copy(local, o.mLocal);
        return OK;
    }

    public static synchronized int bglSetObjectScale(BglHandle object, float x, float y, float z) {
        Obj o = get(object, Obj.class);
        if (o == null) return ERROR;
        o.mLocal.mScale[0] = x;
        o.mLocal.mScale[1] = y;
        o.mLocal.mScale[2] = z;
        return OK;
    }

    /** Multiplies the object's scale (x, y, z of scale) by the given factors. */
    public static synchronized int bglScaleObject(BglHandle object, float x, float y, float z) {
        Obj o = get(object, Obj.class);
        if (o == null) return ERROR;
        o.mLocal.mScale[0] *= x;
        o.mLocal.mScale[1] *= y;
        o.mLocal.mScale[2] *= z;
        return OK;
    }

    /**
     * Turns the object by angle (fixed-point degrees) about axis. The rotation is kept with the
     * transform; the placeholder box stays aligned with the axes.
     */
    public static synchronized int bglRotateObject(BglHandle object, BglVector axis, int angle) {
        Obj o = get(object, Obj.class);
        double len = Math.sqrt(real(axis.getX()) * real(axis.getX()) + real(axis.getY()) * real(axis.getY())
                + real(axis.getZ()) * real(axis.getZ()));
        if (o == null || len == 0) return ERROR;
        double half = Math.toRadians(real(angle)) / 2;
        double s = Math.sin(half) / len;
        double[] a = {real(axis.getX()) * s, real(axis.getY()) * s, real(axis.getZ()) * s, Math.cos(half)};
        float[] q = o.mLocal.mRotation;
        double x = a[3] * q[0] + a[0] * q[3] + a[1] * q[2] - a[2] * q[1];
        double y = a[3] * q[1] - a[0] * q[2] + a[1] * q[3] + a[2] * q[0];
        double z = a[3] * q[2] + a[0] * q[1] - a[1] * q[0] + a[2] * q[3];
        double w = a[3] * q[3] - a[0] * q[0] - a[1] * q[1] - a[2] * q[2];
        q[0] = (float) x;
        q[1] = (float) y;
        q[2] = (float) z;
        q[3] = (float) w;
        return OK;
    }

    /** Projects the object's place to the camera's screen: out = {x, y, depth along the view}. */
    public static synchronized int bglGetObjectScreenPosition(BglHandle camera, BglHandle object, float[] out) {
        Camera c = get(camera, Camera.class);
        Obj o = get(object, Obj.class);
        double[][] b = c != null ? basis(c) : null;
        if (o == null || b == null) return ERROR;
        int[] p = worldPosition(o);
        double[] d = {real(p[0] - c.mFrom.getX()), real(p[1] - c.mFrom.getY()), real(p[2] - c.mFrom.getZ())};
        double depth = dot(d, b[0]);
        double w = b[3][0];
        double h = b[3][1];
        out[0] = (float) (w / 2 * (1 + dot(d, b[1]) / (depth * b[3][2])));
        out[1] = (float) (h / 2 * (1 - dot(d, b[2]) / (depth * b[3][2] * h / w)));
        out[2] = (float) depth;
        return OK;
    }

    // --- helpers -----------------------------------------------------------------------------

    /** {forward, right, up, {width, height, tan(fov / 2)}}, or null without a window size. */
    private static double[][] basis(Camera c) {
        double w = c.mWidth > 0 ? c.mWidth : sWindowWidth;
        double h = c.mHeight > 0 ? c.mHeight : sWindowHeight;
        if (w <= 0 || h <= 0) return null;
        double[] f = {real(c.mAt.getX() - c.mFrom.getX()), real(c.mAt.getY() - c.mFrom.getY()),
                real(c.mAt.getZ() - c.mFrom.getZ())};
        normalize(f);
        double[] r = {f[2], 0, -f[0]};
        normalize(r);
        double[] u = {f[1] * r[2] - f[2] * r[1], f[2] * r[0] - f[0] * r[2], f[0] * r[1] - f[1] * r[0]};
        return new double[][] {f, r, u, {w, h, Math.tan(Math.toRadians(real(c.mFov) / 2))}};
    }

    private static void normalize(double[] v) {
        double len = Math.sqrt(dot(v, v));
        for (int i = 0; i < 3 && len > 0; i++) v[i] /= len;
    }

    private static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    private static double real(int fixed) {
        return fixed / 65536.0;
    }

    private static int fix(double v) {
        return (int) Math.round(v * 65536.0);
    }

    private static boolean isShown(Obj o) {
        for (; o.mParent != null; o = o.mParent) {
            if (o.mVisible == 0) return false;
        }
        World w = (World) sNodes.get(o.mWorld);
        return o.mVisible != 0 && w instanceof World && w.mVisible;
    }

    private static int[] worldPosition(Obj o) {
        int[] p = o.mParent != null ? worldPosition(o.mParent) : new int[3];
        for (int i = 0; i < 3; i++) p[i] += o.mLocal.mPosition[i];
        return p;
    }

    private static float[] worldScale(Obj o) {
        float[] s = o.mParent != null ? worldScale(o.mParent) : new float[] {1f, 1f, 1f};
        for (int i = 0; i < 3; i++) s[i] *= o.mLocal.mScale[i];
        return s;
    }

    private static void delete(int handle, Obj o) {
        sNodes.remove(handle);
        for (int child : o.mChildren.values()) {
            Object c = sNodes.get(child);
            if (c instanceof Obj) delete(child, (Obj) c);
        }
    }

    private static void copy(BglLocalWorld from, BglLocalWorld to) {
        System.arraycopy(from.mPosition, 0, to.mPosition, 0, 3);
        System.arraycopy(from.mScale, 0, to.mScale, 0, 3);
        System.arraycopy(from.mRotation, 0, to.mRotation, 0, 4);
    }
}
