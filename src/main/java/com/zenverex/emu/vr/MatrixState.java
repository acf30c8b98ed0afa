package com.zenverex.emu.vr;

import android.opengl.Matrix;

/**
 * Static projection, camera and model matrices of the VR scene, with a model-matrix stack.
 * The final matrix is projection x view x model; setViewMatrix puts a head-view matrix in front
 * of the camera set by setCamera.
 */
public class MatrixState {
	private static float[] mProjMatrix = new float[16];
	private static float[] mVMatrix = new float[16];
	private static float[] currMatrix = new float[16];
	private static float[] mCameraMatrix = new float[16];
	private static float[][] mStack = new float[16][16];
	private static int stackTop = -1;

	static {
		Matrix.setIdentityM(mProjMatrix, 0);
		Matrix.setIdentityM(mVMatrix, 0);
		Matrix.setIdentityM(mCameraMatrix, 0);
		Matrix.setIdentityM(currMatrix, 0);
	}

	public static void setInitStack() {
		Matrix.setIdentityM(currMatrix, 0);
		stackTop = -1;
	}

	public static void pushMatrix() {
		stackTop++;
		System.arraycopy(currMatrix, 0, mStack[stackTop], 0, 16);
	}

	public static void popMatrix() {
		if (stackTop < 0) {
			return;
		}
		System.arraycopy(mStack[stackTop], 0, currMatrix, 0, 16);
		stackTop--;
	}

	public static void rotate(float angle, float x, float y, float z) {
		if (angle == 0) {
			return;
		}
		Matrix.rotateM(currMatrix, 0, angle, x, y, z);
	}

	public static void setCamera(float cx, float cy, float cz, float tx, float ty, float tz,
			float upx, float upy, float upz) {
		Matrix.setLookAtM(mCameraMatrix, 0, cx, cy, cz, tx, ty, tz, upx, upy, upz);
		System.arraycopy(mCameraMatrix, 0, mVMatrix, 0, 16);
	}

	/**
	 * The view becomes headView x camera (the head rotation applied after the eye's camera).
	 */
	public static void setViewMatrix(float[] headView) {
		Matrix.multiplyMM(mVMatrix, 0, headView, 0, mCameraMatrix, 0);
	}

	public static void setProjectFrustum(float left, float right, float bottom, float top,
			float near, float far) {
		Matrix.frustumM(mProjMatrix, 0, left, right, bottom, top, near, far);
	}

	public static float[] getFinalMatrix() {
		float[] mvMatrix = new float[16];
		float[] mvpMatrix = new float[16];
		Matrix.multiplyMM(mvMatrix, 0, mVMatrix, 0, currMatrix, 0);
		Matrix.multiplyMM(mvpMatrix, 0, mProjMatrix, 0, mvMatrix, 0);
		return mvpMatrix;
	}
}
