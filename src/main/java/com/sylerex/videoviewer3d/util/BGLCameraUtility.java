/*
 * Static helpers that compute the rectangle a perspective camera sees at a given depth. Half-width
 * is distance times tan(fov/2), and half-height follows a fixed 1366:768 ratio. The rectangle is
 * centred on x = 0, y = 0 whatever the camera's x and y. getViewBoundOnBgZDepth then shifts that
 * rectangle to where the camera's ray meets a background plane. Every method writes the same
 * static scratch vector.
 */
package com.sylerex.videoviewer3d.util;

import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLCameraInfo;
import com.sylerex.minibgl.util.BGLFloatBoundBox;
import com.sylerex.minibgl.util.BGLFloatLine;
import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.BGLPlane;
import com.sylerex.minibgl.util.BGLWindow;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.BglWindow;

public class BGLCameraUtility {
	/**
	 * A single scratch vector shared by every method, so overlapping calls would overwrite each
	 * other's depth.
	 */
	private static BGLFloatVector mTempVector = new BGLFloatVector();

	public static final BGLFloatBoundBox getViewRectOfCameraAtZDepth(
			BGLCamera camera, BGLFloatVector pos) {
		mTempVector.setAs(pos);
		BGLCameraInfo info = camera.getCameraInfo();
		// Example: fov 90 and a camera 1000 units away in z give tan(45°) = 1, halfWidth 1000 and
		// halfHeight 768 * 1000 / 1366 ≈ 562.2.
		double distWidthRatio = Math.tan(Math.toRadians(info.getFov() / 2));
		// Only the z difference counts, so depths in front of and behind the camera give the same
		// size.
		double dist = Math.abs(mTempVector.getZ() - info.getFrom().getZ());

		double halfWidth = dist * distWidthRatio;
		// Keep the 1366x768 landscape aspect ratio
		double halfHeight = 768.0 * halfWidth / 1366.0;

		BGLFloatVector leftTop = new BGLFloatVector((float) -halfWidth,
				(float) halfHeight, mTempVector.getZ());
		BGLFloatVector rightBottom = new BGLFloatVector((float) halfWidth,
				(float) -halfHeight, mTempVector.getZ());

		return new BGLFloatBoundBox(leftTop, rightBottom);
	}
	
	public static final BGLFloatBoundBox getViewRectOfCameraAtZDepth(
			BGLCamera camera, BglVector pos) {
	
		// Copies the BglVector into the scratch vector and passes that along, so the callee's
		// setAs copies the scratch vector onto itself.
		return getViewRectOfCameraAtZDepth(camera, mTempVector.setAs(pos));
	}

	/**
	 * Same math as the camera overload, but with the camera position and fov given directly
	 * instead of read from a camera info object.
	 */
	public static final BGLFloatBoundBox getViewRectOfCameraAtZDepth(
			BGLFloatVector cameraPos, float fov, BGLFloatVector targetZ) {
		mTempVector.setAs(targetZ);

		double distWidthRatio = Math.tan(Math.toRadians(fov / 2));
		double dist = Math.abs(mTempVector.getZ() - cameraPos.getZ());

		double halfWidth = dist * distWidthRatio;
		double halfHeight = 768.0 * halfWidth / 1366.0;

		BGLFloatVector leftTop = new BGLFloatVector((float) -halfWidth,
				(float) halfHeight, mTempVector.getZ());
		BGLFloatVector rightBottom = new BGLFloatVector((float) halfWidth,
				(float) -halfHeight, mTempVector.getZ());

		return new BGLFloatBoundBox(leftTop, rightBottom);
	}

	public static final BGLFloatBoundBox getViewBoundOnBgZDepth(
			BGLCamera camera, float fov, BGLWindow window, BGLPlane plane) {
		// Refreshes the camera info first so the position read below is current.
		camera.updateCameraInfo();
		BglWindow info = window.getWindowInfo();

		camera.getShootingVector(info.m_w / 2, info.m_h / 2);

		// The line starts at the camera position and uses a vector whose only non-zero component
		// is z.
		BGLFloatLine line = new BGLFloatLine(camera.getCameraPosition(),
				new BglVector(0, 0, 65536));

		BGLFloatVector point = new BGLFloatVector();
		plane.getIntersectionPointWithLine(line, point);
		// Zeroing z means adding this point shifts only the rectangle's x and y, so it keeps its
		// depth.
		point.setZ(0);

		// The depth comes from whatever z the shared scratch vector last held, not from the plane.
		BGLFloatBoundBox currentRect = getViewRectOfCameraAtZDepth(
				camera.getFloatPosition(), fov, mTempVector);
		// Both corners move by the intersection offset, which re-centres the origin-centred
		// rectangle on the point where the line meets the plane.
		currentRect.getMax().add(point);
		currentRect.getMin().add(point);
		return currentRect;
	}
}
