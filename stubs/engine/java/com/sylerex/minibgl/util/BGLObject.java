package com.sylerex.minibgl.util;

import android.view.MotionEvent;

import com.sylerex.opengles.BglLocalWorld;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

import java.util.HashMap;

/**
 * Stand-in for the MiniBGL engine: a 3D object. new BGLObject(world, name, shown) loads the
 * object of that name from the selected resource file into the world (see MiniBgl: a
 * placeholder box), shown or hidden. Children and materials are made on first lookup by name;
 * a model's materials are shared by all its children. An object takes a touch that reaches it
 * (onTouchEvent returns true). Nothing is animated, and release() keeps no GPU data to free.
 */
public class BGLObject extends BGLHandle implements BGLAnimatable {
    private final String mName;
    private final HashMap<String, BGLObject> mChildren = new HashMap<String, BGLObject>();
    private final HashMap<String, BGLMaterial> mMaterials;

    public BGLObject(BGLWorld world, String name, boolean toInit) {
        mName = name;
        mMaterials = new HashMap<String, BGLMaterial>();
        MiniBgl.bglLoadObject(world, name, toInit ? 1 : 0, this);
    }

    private BGLObject(String name, HashMap<String, BGLMaterial> materials) {
        mName = name;
        mMaterials = materials;
    }

    public String getName() {
        return mName;
    }

    public BGLObject getObjectByName(String name) {
        BGLObject child = mChildren.get(name);
        if (child == null) {
            child = new BGLObject(name, mMaterials);
            if (MiniBgl.bglGetObjectByName(this, name, child) != 0) {
                return null;
            }
            mChildren.put(name, child);
        }
        return child;
    }

    public <T> T getObjectByName(String name, Class<T> clazz) {
        return clazz.cast(getObjectByName(name));
    }

    public BGLMaterial getMaterialByName(String name) {
        BGLMaterial material = mMaterials.get(name);
        if (material == null) {
            material = new BGLMaterial();
            mMaterials.put(name, material);
        }
        return material;
    }

    public BglVector getPosition(int flag) {
        BglVector v = new BglVector();
        MiniBgl.bglGetObjectPosition(this, v, flag);
        return v;
    }

    public void setPosition(BglVector v, int flag) {
        MiniBgl.bglSetObjectPosition(this, v, flag);
    }

    /** 1 shows the object, 0 hides it. */
    public void setVisibility(int visibility) {
        MiniBgl.bglSetObjectVisibility(this, visibility);
    }

    public void setScale(float x, float y, float z) {
        MiniBgl.bglSetObjectScale(this, x, y, z);
    }

    public void scale(float x, float y, float z) {
        MiniBgl.bglScaleObject(this, x, y, z);
    }

    public void rotateQuat(BglVector axis, int angle) {
        MiniBgl.bglRotateObject(this, axis, angle);
    }

    public void getTransformMatrix(BglLocalWorld out) {
        MiniBgl.bglGetObjectLocalWorld(this, out);
    }

    public void setTransformMatrix(BglLocalWorld local) {
        MiniBgl.bglSetObjectLocalWorld(this, local);
    }

    /** Screen x and y of the object's place seen by the camera, z its depth along the view. */
    public BGLFloatVector getScreenPosition(BGLCamera camera) {
        float[] p = new float[3];
        MiniBgl.bglGetObjectScreenPosition(camera, this, p);
        return new BGLFloatVector(p[0], p[1], p[2]);
    }

    public boolean rayHitObject(BglVector origin, BglVector ray, BglVector hit, int mode) {
        return MiniBgl.bglRayHitObject(origin, ray, this, hit, mode) == 0;
    }

    public boolean onTouchEvent(BGLCamera camera, MotionEvent event) {
        return true;
    }

    public void release() {
        onRelease();
    }

    protected void onRelease() {
    }

    public void delete() {
        MiniBgl.bglDeleteObject(this);
    }

    public void control() {
    }

    public void clearAnimation() {
    }
}
