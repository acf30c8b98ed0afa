/*
 * Mutable holder for one report's analog values and the gamepad slot it came from. Setters store
 * values exactly as given, with no clamping, so a value outside the documented ranges is kept
 * unchanged.
 */
package com.xj.prirofen.sdk;

/**
 * The analog state of one gamepad report: both sticks, both triggers and the hat (d-pad) axes,
 * each in -1..1 (triggers 0..1).
 */
public class AxisEvent {

	/**
	 * Slot of the gamepad that sent the report. It can be set here but has no getter in this
	 * class.
	 */
	private int gamepadIndex;
	/**
	 * Time of the report, stored as given. Like the index, it has a setter and no getter.
	 */
	private long eventTime;
	private float left3DX;
	private float left3DY;
	private float right3DZ;
	private float right3DRZ;
	private float l2;
	private float r2;
	private float hatX;
	private float hatY;

	public void setGamepadIndex(int gamepadIndex) {
		this.gamepadIndex = gamepadIndex;
	}

	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}

	public float getLeft3DX() {
		return left3DX;
	}

	public void setLeft3DX(float left3DX) {
		this.left3DX = left3DX;
	}

	public float getLeft3DY() {
		return left3DY;
	}

	public void setLeft3DY(float left3DY) {
		this.left3DY = left3DY;
	}

	public float getRight3DZ() {
		return right3DZ;
	}

	public void setRight3DZ(float right3DZ) {
		this.right3DZ = right3DZ;
	}

	public float getRight3DRZ() {
		return right3DRZ;
	}

	public void setRight3DRZ(float right3DRZ) {
		this.right3DRZ = right3DRZ;
	}

	public float getL2() {
		return l2;
	}

	public void setL2(float l2) {
		this.l2 = l2;
	}

	public float getR2() {
		return r2;
	}

	public void setR2(float r2) {
		this.r2 = r2;
	}

	public float getHatX() {
		return hatX;
	}

	public void setHatX(float hatX) {
		this.hatX = hatX;
	}

	public float getHatY() {
		return hatY;
	}

	public void setHatY(float hatY) {
		this.hatY = hatY;
	}
}
