/*
 * Turns a view edge-on about a vertical axis through a given point over 300 ms, building each
 * frame's matrix from a Camera rotation.
 */
package com.tellano.ui.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * A rotation about the Y axis through (centerX, centerY). Modes 0 and 2 turn a view in (from
 * 90 and -90 degrees to 0), modes 1 and 3 turn it out (from 0 to -90 and 90 degrees).
 */
public class RotateAnimation extends Animation {
	private static final long DURATION = 300L;

	private final float centerX;
	private final float centerY;
	private final int mode;
	private Camera camera;

	public RotateAnimation(float centerX, float centerY, int mode) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.mode = mode;
		setDuration(DURATION);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The Camera is made here, so applyTransformation relies on initialize having run first.
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees;
		// Mode 0 at interpolatedTime 0.5 gives 90 × 0.5 = 45 degrees; mode 3 and any value other
		// than 0, 1 and 2 take the default branch.
		switch (mode) {
			case 0:
				degrees = 90f * (1f - interpolatedTime);
				break;
			case 1:
				degrees = -90f * interpolatedTime;
				break;
			case 2:
				degrees = -90f * (1f - interpolatedTime);
				break;
			default:
				degrees = 90f * interpolatedTime;
				break;
		}
		Matrix matrix = t.getMatrix();
		// save and restore leave the camera unrotated after each frame, so rotations do not add up
		// across frames.
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// Moving the centre to the origin before the rotation and back after it makes the view
		// pivot on (centerX, centerY), not on its top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
