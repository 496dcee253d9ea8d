/*
 * Base class for one scene: it holds the scene's world, active camera, background image and three
 * lists (controlled objects, touchable objects, 2D images), and the conductor drives it through
 * the prepare* lifecycle methods, which call the subclass hooks in a fixed order. Touch input goes
 * first to the images, then to the nearest touchable object hit by a ray from the camera, then to
 * onTouchEvent; once a DOWN is claimed, the rest of that gesture goes only to the same target. The
 * render methods draw only while the scene has focus. Navigation goes through mRender, and the
 * methods that null-check it do nothing after prepareFinalization clears it.
 */
package com.sylerex.minibgl.util.scene;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.sylerex.minibgl.util.BGLAnimatable;
import com.sylerex.minibgl.util.BGLBackgroundImage;
import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLError;
import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.BGLImage;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLWindow;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.minibgl.util.scene.event.SceneEvent;
import com.sylerex.opengl.renderer.BGLHandler;
import com.sylerex.opengl.renderer.BGLMessage;
import com.sylerex.opengles.BglInt;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

import java.util.ArrayList;

/**
 * Scene Controller 
 * */
public abstract class BGLSceneController extends BGLBaseController{

	/**
	 * Inner (non-static) handler, so it holds its controller; prepareFinalization clears its
	 * queued messages and drops it.
	 */
	final class H extends BGLHandler{

		@Override
		public void handleMessage(BGLMessage msg) {
			// messages with what == SceneEvent.EVENT_IDENTIFIER are not forwarded to the controller
			if (msg.what != SceneEvent.EVENT_IDENTIFIER) {
				BGLSceneController.this.handleMessage(msg);
			}
		}
		
	};

	private static final String TAG = "BGLSceneController";
	public static final int RESULT_OK = 1;
	public static final int RESULT_CANCEL = 0;
	
	private boolean isSceneCreated = false;
	private boolean hasFocus = false;

	/**
	 * Integer.MIN_VALUE marks "no id": startController passes it when prevId is null, and
	 * finalization resets to it.
	 */
	private int mId = Integer.MIN_VALUE;
	private String mName;
	private Bundle mExtra;

	private BGLObject mSceneObject;
	private H mH;

	protected BGLScenesConductor mRender = null;
	protected BGLWorld mWorld = null;
	protected BGLCamera mActiveCamera = null;
	private int mRequestCode = 0;
	private Bundle mResultData = null;

	/**
	 * True when the current gesture's DOWN was claimed by an image or object; when false, later
	 * events of that gesture go to onTouchEvent. It starts true, so events that arrive before any
	 * DOWN are not sent to onTouchEvent.
	 */
	private boolean wasTouchHandled = true;
	private boolean isTouchingImage = false;
	protected BGLImage mHitImage = null;
	/**
	 * Reused output and scratch vectors, so a touch event does not allocate.
	 */
	private BglVector mHitVector = new BglVector();
	private boolean isTouchingObject = false;
	protected BGLObject mHitObject = null;
	private BGLFloatVector mTempVector = new BGLFloatVector();

	BglInt mTempValue = new BglInt();

	private BGLBackgroundImage mBackgroundImage = null;
	private ArrayList<BGLObject> mControlledObjects = new ArrayList<BGLObject>();
	private ArrayList<BGLObject> mTouchableObjects = new ArrayList<BGLObject>();
	private ArrayList<BGLImage> mImages = new ArrayList<BGLImage>();

	/**
	 * Scratch list that control() fills and clears on every call.
	 */
	private ArrayList<BGLAnimatable> mObjectsToControl = new ArrayList<BGLAnimatable>();

	/**
	 * Subclasses must use the protected constructor, which creates the handler and stores the
	 * conductor.
	 */
	private BGLSceneController() {
	}

	protected BGLSceneController(String name,BGLScenesConductor render) {
		mName = name;
		mH = new H();
		mRender = render;
	}

	@Override
	public BGLHandler getHandler(){
		return mH;
	}

	public BGLWorld getWorld(){
		return mWorld;
	}
	
	public BGLWindow getWindow(){
		return mRender.getWindow();
	}

	public BGLCamera getCamera() {
		return mActiveCamera;
	}

	/**
	 * Only BACK on key-up navigates: in the root controller class it finishes the activity,
	 * otherwise it returns to the previous controller, and it returns true. BACK key-down and all
	 * other keys go to onKeyEvent.
	 */
	public boolean dispatchKeyEvent(KeyEvent event){
		boolean ret = true;
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
			if(this.getClass() == mRender.getClassOfRootController()){
				mRender.getActivity().finish();
			}else{
				finish();
			}
		}else{
			ret = onKeyEvent(event.getKeyCode(),event);
		}

		return ret;
	}

	public boolean dispatchTouchEvent(MotionEvent event){
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			wasTouchHandled = true;
		}
		// On DOWN, images are tried before objects. For example, if a DOWN misses every image and
		// object, onTouchEvent gets it and wasTouchHandled becomes false, so the following MOVE
		// and UP also reach onTouchEvent. If an image claims the DOWN, this returns true, and
		// later events return whatever the image dispatch returns.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(dispatchToVisibleImages(event)){
				wasTouchHandled = true;
			}else if(dispatchToTouchableObjects(mActiveCamera, event)){
				wasTouchHandled = true;
			}else{
				wasTouchHandled = false;
				return onTouchEvent(event);
			}
		} else if (isTouchingImage) {
			wasTouchHandled = dispatchToVisibleImages(event);
			return wasTouchHandled;
		} else if (isTouchingObject) {
			wasTouchHandled = dispatchToTouchableObjects(mActiveCamera, event);
			return wasTouchHandled;
		} else if (!wasTouchHandled) {
			return onTouchEvent(event);
		}
		return wasTouchHandled;
	}

	/**
	 * An image claims the gesture only if its onTouchEvent returns true on DOWN. MOVE, UP and
	 * CANCEL then go to that same mHitImage, and UP or CANCEL ends the gesture. Images receive a
	 * null camera.
	 */
	private boolean dispatchToVisibleImages(MotionEvent event){
		BGLImage image;
		int x = (int) event.getX();
		int y = (int) event.getY();
		boolean ret = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isTouchingImage = false;
			if(mImages != null){
				image = rayHitImage(x, y);
				if(image != null){
					ret = image.onTouchEvent(null, event);
					isTouchingImage = ret;	
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if(isTouchingImage && mHitImage != null){
				mHitImage.onTouchEvent(null, event);
			}
			ret = isTouchingImage;
			isTouchingImage = false;
			break;
		case MotionEvent.ACTION_MOVE:			
			if(isTouchingImage && mHitImage != null){
				mHitImage.onTouchEvent(null, event);
			}
			ret = isTouchingImage;
			break;
		default:
			ret = isTouchingImage;
			break;
		}	
		return ret;
	}

	/**
	 * The first image in list order whose rayHitImage passes wins. mHitImage is reset to null
	 * first, so a miss also clears the previous target.
	 */
	private BGLImage rayHitImage(int x,int y){
		mHitImage = null;
		for(BGLImage image : mImages){
			if(image.rayHitImage(x, y)){
				mHitImage = image;
				break;
			}
		}

		return mHitImage;
	}

	/**
	 * With no active camera, objects never receive touches and this returns false. The shooting
	 * ray is rebuilt from the screen coordinates on every event, and objects receive the camera
	 * along with the event.
	 */
	private boolean dispatchToTouchableObjects(BGLCamera camera, MotionEvent event){
		BGLObject object;
		BglVector shootingVector;
		BglVector cameraPosition;
		int x;
		int y;
		boolean ret = false;

		if(camera == null){
			return false;
		}
		x = (int) event.getX();
		y = (int) event.getY();
		shootingVector = camera.getShootingVector(x, y);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isTouchingObject = false;
			cameraPosition = camera.getCameraPosition();
			if(mTouchableObjects != null){
				// Mode 1 is passed unchanged to each object's rayHitObject. An object that returns
				// false from onTouchEvent does not claim the gesture, so the DOWN falls through to
				// the controller's onTouchEvent.
				object = rayHitObjectInFront(cameraPosition, shootingVector, mHitVector, 1);
				if(object != null){
					ret = object.onTouchEvent(camera, event);
					isTouchingObject = ret;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if(isTouchingObject){
				cameraPosition = camera.getCameraPosition();
				if(mHitObject != null){
					mHitObject.onTouchEvent(camera, event);
				}
			}
			ret = isTouchingObject;
			isTouchingObject  = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if(isTouchingObject && mHitObject != null){
				mHitObject.onTouchEvent(camera, event);
			}
			ret = isTouchingObject;
			break;
		default:
			ret = isTouchingObject;
			break;
		}

		return ret;
	}

	/**
	 * Finds the nearest hit object: for each object that is hit, the distance is the norm of (hit
	 * point minus camera position). For example, hits at distances 5 then 3 select the second
	 * object. Because the comparison is strict, an equal distance keeps the earlier object.
	 */
	private BGLObject rayHitObjectInFront(BglVector cameraPosition, BglVector shootingVector, 
			BglVector hitVector, int mode){

		mHitObject = null;
		BGLFloatVector pos;
		double distance = Double.MAX_VALUE;
		BGLFloatVector p21 = mTempVector;
		double p21Norm;

		for(BGLObject object : mTouchableObjects){

			if(object.rayHitObject(cameraPosition, shootingVector, hitVector, mode )){
				pos = p21;
				pos.setAs(hitVector);
				pos.substract(cameraPosition);
				p21Norm = pos.getNorm();
				if(p21Norm < distance){
					distance = p21Norm;
					mHitObject = object;
				}
			}
		}

		return mHitObject;
	}

	/**
	 * Default handler for touches no image or object claimed; returning false reports the event as
	 * unhandled.
	 */
	protected boolean onTouchEvent(MotionEvent event){
		return false;
	}

	protected boolean onKeyEvent(int keyCode,KeyEvent event){
		return false;
	}

	public boolean isHit(BglVector cameraPosition, BglVector shootingVector){
		return false;
	}

	public boolean doOnUiThread(Object target,String methodName,
			Object... args){
		return mRender.doOnUiThread(target, methodName, args);
	}

	public void setViewVisibility(View view , int visibility){
		mRender.setViewVisibility(view, visibility);
	}

	/**
	 * Resets the active camera before the subclass builds the scene, and sets the created flag
	 * only after onSceneCreated returns.
	 */
	public void prepareCreate(){
		if(mActiveCamera != null){
			mActiveCamera.reset();
		}
		onSceneCreated();
		isSceneCreated = true;
	}

	/**
	 * If the subclass returns null, a new BGLWorld(true) is used instead, so mWorld is non-null
	 * after this call.
	 */
	public void onSurfaceCreated(){
		mWorld = onInitialization();

		if(mWorld == null){//if null then create normal world 
			mWorld = new BGLWorld(true);
		}
	}

	public boolean isSceneCreated(){
		return isSceneCreated;
	}

	public boolean hasFocus(){
		return hasFocus;
	}

	public void onSceneResume(){
	}
	public void onScenePause(){
	}
	public void onResume(){
	}
	public void onPause(){
	}
	public void onStart(){
	}
	public void onStop(){
	}

	/**
	 * Guarded by hasFocus, so repeated calls invoke onSceneResume or onScenePause only on an
	 * actual change. prepareResume runs onResume before the scene resume, and preparePause undoes
	 * them in the reverse order.
	 */
	public void prepareSceneResume(){
		if(hasFocus == false){
			hasFocus = true;
			onSceneResume();
		}
	}
	public void prepareScenePause(){
		if(hasFocus == true){
			onScenePause();
			hasFocus = false;
		}
	}
	public void prepareResume(){
		onResume();
		prepareSceneResume();
	}
	public void preparePause(){
		prepareScenePause();
		onPause();
	}
	public void prepareStop(){
		onStop();
	}
	public void prepareStart(){
		onStart();
	}

	/**
	 * Order: subclass hook, then release of each controlled object, then deletion of controlled
	 * objects and images. Only mControlledObjects is cleared here; mImages and mTouchableObjects
	 * keep their entries.
	 */
	public void prepareDestroy(){
		onSceneDestroy();
		releaseResources();
		for(BGLObject obj : mControlledObjects){
			obj.delete();
		}
		for(BGLImage img : mImages){
			img.delete();
		}
		mControlledObjects.clear();
		isSceneCreated = false;
		Log.d(TAG, mName+" is destroyed");
	}

	/**
	 * After this, mRender is null, so the navigation and activity methods that check it do
	 * nothing. A camera for which isCommonCamera is true is left undeleted.
	 */
	public void prepareFinalization(){
		onFinalization();
		mId = Integer.MIN_VALUE;
		mRender = null;
		
		if(mH != null){
			mH.removeMessages();
			mH = null;
		}
		mExtra = null;
		if(mActiveCamera != null && mActiveCamera.isCommonCamera() == false){
			mActiveCamera.delete();
			mActiveCamera = null;
		}
		if(mSceneObject != null){
			mSceneObject.delete();
			mSceneObject = null;
		}
		
		// the common world is not deleted here
		if(mWorld!=null && mWorld.isCommonWorld() == false){
			mWorld.delete();
			mWorld = null;
		}
	}

	/**
	 * A BGLError from any object is rethrown with the object name and controller class, and the
	 * loop stops there, so objects later in the list are not released.
	 */
	public void releaseResources(){
		for(BGLObject obj : mControlledObjects){
			try{
				obj.release();
			}catch(BGLError err){
				throw new BGLError("unable to release obj : "+ 
						obj.getName()+" in release resources of controller : "+this.getClass().getSimpleName(),err);
			}
		}
	}

	public abstract void onSceneCreated();
	public abstract void onFinalization();
	public abstract void onSceneDestroy();
	public abstract void restoreResources();
	public abstract BGLWorld onInitialization();

	/**
	 * Draws only with focus, a world that is not the common one, and an active camera.
	 */
	public void render3D(){
		if(hasFocus && mWorld != null && !mWorld.isCommonWorld()){
			if(mActiveCamera != null){
				mWorld.render(mActiveCamera);
			}
		}
	}

	@SuppressWarnings("unused")
	private void checkObjectCameraVisible(BGLObject obj){
		MiniBgl.bglGetObjectVisibility(obj, mTempValue);
		int val = mTempValue.getValue();
		val &= 0x2000;
		Log.e("debug", "obj camera visible : "+val);
	}

	public void renderBackgroundImage(){
		if(hasFocus && mBackgroundImage != null){
			mBackgroundImage.draw();
		}
	}

	/**
	 * Images are drawn in list order, then onRenderImage runs, so subclass drawing follows them.
	 */
	public void renderImage(){
		BGLImage img;
		int count;
		if(hasFocus){
			count = mImages.size();
			for (int i = 0; i < count; i++) {
				img = mImages.get(i);
				img.draw();
			}	
			onRenderImage();
		}
	}

	public void onRenderImage(){

	}

	protected void startActivity(Intent intent){
		if(mRender != null){
			mRender.getActivity().startActivity(intent);
		}
	}

	protected void startActivityForResult(Intent intent,int requestCode){
		if(mRender != null){
			mRender.getActivity().startActivityForResult(intent,requestCode);
		}
	}

	/**
	 * A null prevId becomes Integer.MIN_VALUE and the result id is 0.
	 */
	public void startController(Class<? extends BGLSceneController> clazz,Integer prevId,Bundle extra){
		if(mRender != null){
			mRender.startControllerForResult(clazz,prevId!=null?prevId:Integer.MIN_VALUE,0,extra);
		}
	}

	public void startControllerForResult(Class<? extends BGLSceneController> clazz,Integer prevId,
			int resultId, Bundle extra){
		if(mRender != null){
			mRender.startControllerForResult(clazz,prevId!=null?prevId:Integer.MIN_VALUE,resultId,extra);
		}
	}

	public void finish(){
		if(mRender != null){
			mRender.finishToPreviousController();
		}
	}

	/**
	 * Try finding the scene controller within the given class clazz, and then finish to the scene controller.
	 * @param clazz the scene controller class to finish back
	 * */
	public final void finishBackToController(Class<? extends BGLSceneController> clazz){
		if(mRender != null){
			mRender.finishToControllerFromStack(clazz);
		}
	}
	
	public void onControllerResult(int requestCode,Bundle data){
		//override this method if you want to receive result by startControllerForResult
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data){

	}
	
	public void onFinishThroughToController(Class<? extends BGLSceneController> clazz){
		//override this method if you want to do any recycle resources when it finishes through to the controller witch is set by the given param 'clazz'
	}

	/**
	 * Stores a result that the conductor can read back through getRequestCode and getResultData.
	 */
	public void setResult(int requestCode,Bundle data){
		mRequestCode = requestCode;
		mResultData = data;
	}

	public int getRequestCode(){
		return mRequestCode;
	}

	public Bundle getResultData(){
		return mResultData;
	}

	public void setId(int id){
		mId = id;
	}

	public int getId(){
		return mId;
	}

	public void setExtra(Bundle extra){
		mExtra = extra;
	}

	public Bundle getExtra(){
		return mExtra;
	}

	/**
	 * A new image is sized to the conductor's main layout, so mRender must be set when image is
	 * non-null. The previous image is deleted even when null is passed, which removes the
	 * background.
	 */
	protected void setBackgroundImage(BGLBackgroundImage image){
		if(image != null){
			image.initWithScreenSize(mRender.getMainLayout().getWidth(), mRender.getMainLayout().getHeight());
		}
		if(mBackgroundImage != null){
			mBackgroundImage.delete();
			mBackgroundImage = null;
		}

		mBackgroundImage = image;
	}

	protected BGLBackgroundImage getBackgroundImage(){
		return mBackgroundImage;
	}

	public void addControlObject(BGLObject obj){
		mControlledObjects.add(obj);
	}

	public void removeControlObject(BGLObject obj){
		mControlledObjects.remove(obj);
	}

	protected void addTouchableObject(BGLObject obj){
		mTouchableObjects.add(obj);
	}

	protected void removeTouchableObject(BGLObject obj){
		mTouchableObjects.remove(obj);
	}

	protected void addImage(BGLImage image){
		mImages.add(image);
	}

	protected void removeImage(BGLImage image){
		mImages.remove(image);
	}

	/**
	 * Runs the camera, then controlled objects, then images, each frame whether or not the scene
	 * has focus. Iterating a copied list means objects added to or removed from the lists during a
	 * control() call take effect on the next call.
	 */
	@Override
	public void control(){
		if(mActiveCamera != null){
			mActiveCamera.control();
		}
		int size = mControlledObjects.size();
		for (int i = 0; i < size; i++) {
			BGLAnimatable obj = mControlledObjects.get(i);
			mObjectsToControl.add(obj);
		}

		size = mImages.size();
		for (int i = 0; i < size; i++) {
			BGLAnimatable obj = mImages.get(i);
			mObjectsToControl.add(obj);
		}

		size = mObjectsToControl.size();
		for (int i = 0; i < size; i++) {
			BGLAnimatable obj = mObjectsToControl.get(i);
			obj.control();
		}
		mObjectsToControl.clear();
		super.control();
	}

	
	/**
	 * Emotion Event handling
	 * @see com.sylerex.minibgl.util.scene.event.SceneEvent
	 * */
	public static interface EmotionEventHandler{
		public void dispatchEmotionEvent(SceneEvent event);
	}
}
