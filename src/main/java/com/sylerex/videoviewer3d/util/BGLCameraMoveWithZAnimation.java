/*
 * Camera animation that moves the eye ("from") point in a straight line from a start to an end
 * position. It can also slide the look-at point by the same offset, and it swells the field of
 * view along a half sine wave toward 45 degrees and back. applyTransformation writes each frame
 * into the shared camera info object and reuses scratch vectors. applyEndTransformation sets the
 * exact final pose.
 */
package com.sylerex.videoviewer3d.util;

import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLCameraInfo;
import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.animation.BGLAnimation;

public class BGLCameraMoveWithZAnimation extends BGLAnimation<BGLCamera> {
	private BGLCameraInfo mInfo;
	private BGLFloatVector mStartAtPos;
	private BGLFloatVector mStartFromPos;
	private BGLFloatVector mEndFromPos;
	private float mStartFov;
	private boolean mConstantAt;

	public BGLCameraMoveWithZAnimation(BGLCameraInfo info,
			BGLFloatVector startPos, BGLFloatVector endPos, boolean constantAt) {
		mInfo = info;
		mStartAtPos = mInfo.getAt();
		mStartFromPos = startPos;
		mEndFromPos = endPos;
		mStartFov = info.getFov();
		// Fraction by which the fov must grow to reach 45 degrees. For example, start fov 30 gives
		// 45/30 - 1 = 0.5. Start fov 45 gives 0, so the fov stays constant. A start fov above 45
		// gives a negative value, so the fov dips toward 45.
		mFovScale = (45.f / mStartFov) - 1.f;
		mConstantAt = constantAt;

		// The end-minus-start displacement is computed once; each frame scales it by the
		// interpolated time.
		mDVec = new BGLFloatVector(endPos).substract(startPos);
	}

	private float mFovScale;
	private BGLFloatVector mTempDVector = new BGLFloatVector();
	private BGLFloatVector mTempPos = new BGLFloatVector();
	private BGLFloatVector mTempAt = new BGLFloatVector();
	private BGLFloatVector mDVec;

	@Override
	protected void applyTransformation(float interpolatedTime, BGLCamera camera) {
		// The angle runs from 0 to 180 degrees as t goes from 0 to 1, so the sine rises from 0 to
		// 1 and falls back to 0.
		float d = 180.f * interpolatedTime;
		double degree = Math.toRadians(d);

		// For example, at t = 0.25 the eye sits a quarter of the way along the displacement.
		mTempDVector.setAs(mDVec).scale(interpolatedTime);
		mTempPos.setAs(mStartFromPos).add(mTempDVector);
		mInfo.setFrom(mTempPos);
		mTempAt.setAs(mStartAtPos);
		// With mConstantAt set, the look-at point stays at its start and the camera turns toward
		// it. Otherwise the look-at point moves with the eye.
		if (!mConstantAt)
			mTempAt.add(mTempDVector);
		mInfo.setAt(mTempAt);

		// Field of view swells toward 45 degrees mid-way and returns to the start value
		float fov = (float) (mStartFov * (Math.sin(degree) * mFovScale + 1));
		mInfo.setFov(fov);

		camera.setCameraInfo(mInfo);
	}

	@Override
	protected void applyEndTransformation(BGLCamera camera) {
		// The end pose uses the full displacement and the exact start fov, because sin(pi) in
		// floating point is not exactly 0.
		mTempAt.setAs(mStartAtPos);
		if (!mConstantAt)
			mTempAt.add(mDVec);

		mInfo.setFrom(mEndFromPos);
		mInfo.setAt(mTempAt);
		mInfo.setFov(mStartFov);

		camera.setCameraInfo(mInfo);
	}

}
