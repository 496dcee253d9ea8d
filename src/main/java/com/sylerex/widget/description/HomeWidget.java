/*
 * Widget backed by one 3D object, mHomeObj, in the home scene. onWidgetCreated lets the subclass
 * build the object, then copies its transform into mInitialTransformMatrix, which
 * resetTransformMatrixToInitial and rotateQuat restore. Position, hit-testing, scaling and
 * rotation forward to the object. While mHomeObj is null, each of them does nothing, misses,
 * returns 0 or returns an empty vector.
 */
package com.sylerex.widget.description;

import android.content.Context;
import android.view.View;

import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.opengles.BglLocalWorld;
import com.sylerex.opengles.BglVector;

public abstract class HomeWidget extends GenericWidget {

    public BGLObject mHomeObj;
    public BglLocalWorld mInitialTransformMatrix = new BglLocalWorld();

    public HomeWidget(ShellInterface shell, Context widgetContext) {
        super(shell, widgetContext);
        
    }
    
    public void onWidgetCreated (View createdWidget) {
        // Order matters: the snapshot taken next is skipped when the object does not exist yet.
        createHomeObject();
        loadHomeObjectTransformMatrix();
    }
    
    protected abstract void createHomeObject() ;
    
    public void loadHomeObjectTransformMatrix() {
        if (mHomeObj != null)
            mHomeObj.getTransformMatrix(mInitialTransformMatrix);
    }
    
    public boolean doHitTest(BglVector vOrigin, BglVector vRay) {
        return mHomeObj != null ? isObjectHitByRay(mHomeObj, vOrigin, vRay) : false;
    }
    
    public BGLFloatVector getScreenPosition() {
    	// With no object this returns a new empty vector rather than null.
    	return mHomeObj != null ? mHomeObj.getScreenPosition(mCamera) : new BGLFloatVector();
    }
    
    public BGLFloatVector getPosition() {
    	// Wraps the object's position in a new BGLFloatVector before returning it.
    	return mHomeObj != null ? new BGLFloatVector(mHomeObj.getPosition(1)) : new BGLFloatVector();
    }
    
    public void setPosition(BGLFloatVector pos) {
    	// pos must be non-null whenever the object exists.
    	if (mHomeObj != null) mHomeObj.setPosition(pos.asBglVector(), 1);
    }
    
    public void resetTransformMatrixToInitial() {
        if (mHomeObj != null)
            mHomeObj.setTransformMatrix(mInitialTransformMatrix);
    }
    
    public void scale(float scaleX, float scaleY, float scaleZ) {
        if (mHomeObj != null)
            mHomeObj.scale(scaleX, scaleY, scaleZ);
    }
    
    public void rotateQuat(BglVector v, int angle) {
    	if (mHomeObj != null) {
    		// Resets first, so angle rotates from the initial pose instead of adding to the
    		// current one; rotateQuatDelta accumulates instead.
    		resetTransformMatrixToInitial();
    		mHomeObj.rotateQuat(v, angle);
    	}
    }
    
    public void rotateQuatDelta(BglVector v, int angle) {
        if (mHomeObj != null)
            mHomeObj.rotateQuat(v, angle);
    }
    
    public float getDistanceFromCamera() {
        float distance = 0;
        
        if (mHomeObj != null) {
        	// Needs mCamera, set by onStartCreateWidget, whenever mHomeObj exists. Without an
        	// object it returns 0, and GenericWidget.moveTo caches that value.
        	BGLFloatVector cpos = mCamera.getFloatPosition();
        	BglVector pos = mHomeObj.getPosition(1);
        	distance = cpos.substract(pos).length();
        }
        
        return distance;
    }
    
    public void moveTo(BglVector pos) {
    	if (mHomeObj != null) {
    		mHomeObj.setPosition(pos, 1);
    	}
    }
}
