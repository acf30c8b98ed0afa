/*
 * Draws an on-screen virtual gamepad made of a stick, fire buttons and a pause control over a
 * parent view, and turns touches on it into bits of AppConfig.mInputData for the current player.
 * Initialise builds the stick, button set and pause menu and registers the view as its own touch
 * listener; onLayout then loads their positions for the current orientation, and onDraw paints
 * them with one shared Paint. onTouch records which pointer owns the stick and which owns each
 * button. Stick motion goes to handleStickKeys, or to handleRocker when NEW_ROKER is set, and bits
 * are cleared when the owning pointer lifts. In edit mode the same touches move the controls
 * instead, and save stores the result per slot and orientation.
 */
package com.zenverex.emu.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import com.zenverex.emu.afba.AppConfig;
import com.zenverex.emu.afba.GameConfig;
import com.zenverex.emu.common.IButtons;
import com.zenverex.emu.common.IGamepad;
import com.zenverex.emu.fba.FbaActivity;

import java.util.Iterator;

public class SoftwareInputView extends View implements IButtons,
		View.OnTouchListener, IGamepad {
	private Display display;
	private SoftwareStick mStick;
	private SoftwareButtonList buttons;
	private View parent;
	private boolean editMode = false;
	/**
	 * Last stick direction code, 0 for none and 1 to 8 for the eight directions; handleStickKeys
	 * compares against it so the thumb image moves and vibrates only when the direction changes.
	 */
	private int mActionPrev = 0;
	private boolean mActive = true;
	private int mButtonCount = 4;
	Paint paint = new Paint();
	private Vibrator vibrator = null;
	/**
	 * Vibration length passed to Vibrator.vibrate, which takes milliseconds.
	 */
	private final int vibrateInterval = 20;
	/**
	 * Selects the ButtonTwo/ButtonFour set instead of SoftwareButtonList; every method branches on
	 * it, so only the chosen set's objects exist.
	 */
	boolean NEW_BUTTON = false;
	/**
	 * Selects handleRocker and the RockerRect/SmallRockerRect drawing instead of handleStickKeys
	 * and the stick's own bounds.
	 */
	boolean NEW_ROKER = false;
	final boolean hasPauseButton = true;
	/**
	 * When false, the pause button, start (32) and coin (16) are neither drawn nor able to produce
	 * input.
	 */
	private boolean flag = true;
	private boolean startBtnShow = true;
	private boolean coinBtnShow = true;
	private boolean PBtnShow = true;
	SoftwareMenu mPause;
	/**
	 * Created only in onLayout, reset or setStickScale while NEW_ROKER is set; handleRocker and
	 * the release path write into both rects, so one of those must run first.
	 */
	private Rect RockerRect;
	private Rect SmallRockerRect;
	private ButtonFour btnFour;
	private ButtonTwo btnTwo;
	// 圆心x
	private int RockerCircleX = 100;
	// 圆心y
	private int RockerCircleY = 100;
	// 摇杆范围圆半径
	private int RockerCircleR = 60;
	// 摇杆在圆心向量上的位置
	private int SmallRockerCircleX = 100;
	private int SmallRockerCircleY = 100;
	private int SmallRockerCircleR = 30;
	// 22.5度, 67.5度, 112.5度, 157.5度 的弧度值
	final float rad_1 = 0.3927f;
	final float rad_3 = 1.1781f;
	final float rad_5 = 1.9634999f;
	final float rad_7 = 2.7489f;

	private final static int INVALID_POINTER_ID = -1;
	/**
	 * The rocker base is drawn only while this is true; a new press clears it and handleRocker
	 * sets it once the thumb has been placed.
	 */
	boolean bTouchDown;
	private final Context mCtx;

	public SoftwareInputView(Context context, AttributeSet attribs) {
		super(context, attribs);
		mCtx = context;
		// Clears the E and F turbo toggles, which button presses flip on each touch.
		GameConfig.eTurboClicked = false;
		GameConfig.fTurboClicked = false;
	}

	@Override
	public void Initialise(Display display, String layout, View parent,
			int buttons) {
		// Set to false just before the branch below, so Initialise always builds a
		// SoftwareButtonList here.
		NEW_BUTTON = false;
		this.parent = parent;

		this.display = display;
		setWillNotDraw(false);
		paint.setARGB(255, 255, 255, 255);
		// Looked up once; each press and direction change vibrates only if
		// AppConfig.enableVibrator is set.
		vibrator = (Vibrator) mCtx.getSystemService(Context.VIBRATOR_SERVICE);

		mButtonCount = buttons;
		mStick = new SoftwareStick(buttons, parent);
		if (NEW_BUTTON) {
			this.btnTwo = new ButtonTwo(buttons, parent);
			this.btnFour = new ButtonFour(buttons, parent);
		} else {
			this.buttons = new SoftwareButtonList(layout, parent, mButtonCount);
		}

		// Must run before layout or touch, since onLayout, onDraw and onTouch use mStick, the
		// buttons and mPause without null checks.
		mPause = new SoftwareMenu(buttons, parent);

		setOnTouchListener(this);
	}

	/**
	 * Returns the angle from (px1,py1) to (px2,py2) in radians: acos of dx over distance gives 0
	 * to pi, then the sign is made negative when the second point lies above the first on screen.
	 * Example: centre (100,100), touch (100,140) gives dx 0, distance 40, acos(0)=1.5708, kept
	 * positive because the touch is below. A touch exactly on the centre divides 0 by 0 and yields
	 * NaN.
	 */
	public double getRad(float px1, float py1, float px2, float py2) {
		// 得到两点X的距离
		float x = px2 - px1;
		// 得到两点Y的距离
		float y = py1 - py2;
		// 算出斜边长
		float xie = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
		// 得到这个角度的余弦值（通过三角函数中的定理 ：邻边/斜边=角度余弦值）
		float cosAngle = x / xie;
		// 通过反余弦定理获取到其角度的弧度
		float rad = (float) Math.acos(cosAngle);
		// 注意：当触屏的位置Y坐标<摇杆的Y坐标我们要取反值-0~-180
		if (py2 < py1) {
			// Screen y grows downward, so positive angles mean below the centre and negative ones
			// above, matching how handleRocker splits the two halves.
			rad = -rad;
		}
		return rad;
	}

	/**
	 * 根据圆心、圆周半径和弧度设置摇杆位置
	 * 
	 * @param cx
	 *            圆心x
	 * @param cy
	 *            圆心y
	 * @param R
	 *            圆周半径
	 * @param rad
	 *            弧度
	 */
	public void setRokerXY(float cx, float cy, float R, double rad) {
		// 获取通过环绕获得X值
		int x = (int) ((float) (R * Math.cos(rad)) + cx);
		// 获取通过环绕获得Y值
		int y = (int) ((float) (R * Math.sin(rad)) + cy);
		// Places the thumb centre R pixels from (cx,cy) along the angle; example cx=100, cy=100,
		// R=30, rad=1.5708 gives x=100, y=130, since the float is truncated toward zero.
		SmallRockerCircleX = x;
		SmallRockerCircleY = y;
	}

	/**
	 * Maps a direction code from handleRocker to bits 0 to 3 of the current player's input word
	 * and records it in mActionPrev. It only ORs bits in, so the caller must clear them first.
	 * When bit value 4 of GameConfig.romOrient is set, each code uses its alternative bit pair.
	 */
	void handleRockerHit(int hit) {
		switch (hit) {
		case 1:
			if ((GameConfig.romOrient & 4) != 0) {
				AppConfig.mInputData[AppConfig.curPlayer] |= (1 << 0);
				AppConfig.mInputData[AppConfig.curPlayer] |= (1 << 3);
			} else {
				AppConfig.mInputData[AppConfig.curPlayer] |= (1 << 0);
				AppConfig.mInputData[AppConfig.curPlayer] |= (1 << 2);
			}
			mActionPrev = 1;
			break;
		case 2:
			if ((GameConfig.romOrient & 4) != 0) {
				AppConfig.mInputData[AppConfig.curPlayer] |= (1 << 3);
			} else {
				AppConfig.mInputData[AppConfig.curPlayer] |= (1 << 0);
			}
			mActionPrev = 2;
			break;
		case 3:
			if ((GameConfig.romOrient & 4) != 0) {
				AppConfig.mInputData[AppConfig.curPlayer] |= (1 << 1);
				AppConfig.mInputData[AppConfig.curPlayer] |= (1 << 3);
			} else {
				AppConfig.mInputData[AppConfig.curPlayer] |= (1 << 0);
				AppConfig.mInputData[AppConfig.curPlayer] |= (1 << 3);
			}
			mActionPrev = 3;
			break;
		case 4:
			if ((GameConfig.romOrient & 4) != 0) {
				AppConfig.mInputData[AppConfig.curPlayer] |= (1 << 0);
			} else {
				AppConfig.mInputData[AppConfig.curPlayer] |= (1 << 2);
			}
			mActionPrev = 4;
			break;
		case 5:
			if ((GameConfig.romOrient & 4) != 0) {
				AppConfig.mInputData[AppConfig.curPlayer] |= (1 << 1);
			} else {
				AppConfig.mInputData[AppConfig.curPlayer] |= (1 << 3);
			}
			mActionPrev = 5;
			break;
		case 6:
			if ((GameConfig.romOrient & 4) != 0) {
				AppConfig.mInputData[AppConfig.curPlayer] |= (1 << 0);
				AppConfig.mInputData[AppConfig.curPlayer] |= (1 << 2);
			} else {
				AppConfig.mInputData[AppConfig.curPlayer] |= (1 << 1);
				AppConfig.mInputData[AppConfig.curPlayer] |= (1 << 2);
			}
			mActionPrev = 6;
			break;
		case 7:
			if ((GameConfig.romOrient & 4) != 0) {
				AppConfig.mInputData[AppConfig.curPlayer] |= (1 << 2);
			} else {
				AppConfig.mInputData[AppConfig.curPlayer] |= (1 << 1);
			}
			mActionPrev = 7;
			break;
		case 8:
			if ((GameConfig.romOrient & 4) != 0) {
				AppConfig.mInputData[AppConfig.curPlayer] |= (1 << 1);
				AppConfig.mInputData[AppConfig.curPlayer] |= (1 << 2);
			} else {
				AppConfig.mInputData[AppConfig.curPlayer] |= (1 << 1);
				AppConfig.mInputData[AppConfig.curPlayer] |= (1 << 3);
			}
			mActionPrev = 8;
			break;
		// Code 0 or any unknown code sets no bits and marks the stick as centred.
		default:
			mActionPrev = 0;
			break;
		}
	}

	/**
	 * In edit mode a touch on the base moves the whole stick there and rebuilds both rocker rects
	 * from the new centres, returning false. Otherwise it clears the four direction bits, moves
	 * the thumb toward the touch, picks one of eight directions by angle and sets their bits. It
	 * returns true only for DOWN or MOVE.
	 */
	boolean handleRocker(int action, int x, int y) {
		boolean bRet = true;
		if (editMode) {
			if (mStick.stickBottom.getBounds().contains(x, y)) {
				mStick.setCenter(x, y);
				SmallRockerCircleX = mStick.stick.getCenter().x;
				SmallRockerCircleY = mStick.stick.getCenter().y;
				SmallRockerCircleR = mStick.stick.getWidth() / 2;
				RockerCircleX = mStick.stickBottom.getCenter().x;
				RockerCircleY = mStick.stickBottom.getCenter().y;
				RockerCircleR = mStick.stickBottom.getWidth() / 2;
				SmallRockerRect.left = SmallRockerCircleX
						- mStick.stick.getBounds().width() / 2;
				SmallRockerRect.top = SmallRockerCircleY
						- mStick.stick.getBounds().height() / 2;
				SmallRockerRect.right = SmallRockerRect.left
						+ mStick.stick.getBounds().width();
				SmallRockerRect.bottom = SmallRockerRect.top
						+ mStick.stick.getBounds().height();

				RockerRect.left = RockerCircleX
						- mStick.stickBottom.getBounds().width() / 2;
				RockerRect.top = RockerCircleY
						- mStick.stickBottom.getBounds().height() / 2;
				RockerRect.right = RockerRect.left
						+ mStick.stickBottom.getBounds().width();
				RockerRect.bottom = RockerRect.top
						+ mStick.stickBottom.getBounds().height();

				invalidate();
			}
			bRet = false;
		} else {
			// Direction bits are dropped before deciding the new direction, so a move back to the
			// dead zone leaves no direction held.
			AppConfig.mInputData[AppConfig.curPlayer] &= ~(1 << 0);
			AppConfig.mInputData[AppConfig.curPlayer] &= ~(1 << 2);
			AppConfig.mInputData[AppConfig.curPlayer] &= ~(1 << 1);
			AppConfig.mInputData[AppConfig.curPlayer] &= ~(1 << 3);

			if (action == MotionEvent.ACTION_DOWN
					|| action == MotionEvent.ACTION_MOVE) {

				// 获取到两点间的弧度（摇杆圆心作为参照点）
				double tempRad = getRad(RockerCircleX, RockerCircleY, x, y);
				// Touches at or beyond the base radius pin the thumb at RockerCircleR -
				// SmallRockerCircleR from the centre; example radii 60 and 30 keep the thumb 30
				// pixels out. Closer touches move the thumb to the finger itself.
				if (Math.sqrt(Math.pow(RockerCircleX - x, 2)
						+ Math.pow(RockerCircleY - y, 2)) >= RockerCircleR) {
					// 控制摇杆的位置在圆环上面移动
					setRokerXY(RockerCircleX, RockerCircleY, RockerCircleR - SmallRockerCircleR, tempRad);
				} else {
					// 点在圆内
					// 摇杆的位置设置在触屏坐标
					SmallRockerCircleX = x;
					SmallRockerCircleY = y;
				}

				// Offsets use the thumb position, which is the clamped one, while the angle below
				// comes from the raw touch.
				int xoff = SmallRockerCircleX - RockerCircleX;
				int yoff = SmallRockerCircleY - RockerCircleY;

				// A direction is chosen only when both offsets exceed 5 pixels; if either is 5 or
				// less, code 0 is used and no direction bit is set.
				if (Math.abs(xoff) > 5 && Math.abs(yoff) > 5)
				{
					// Y坐标值大于当前摇杆圆心Y坐标值，则说明 是在摇杆正方向的下面
					if (yoff > 0) {
						// arccos弧度值
						if (tempRad <= rad_1) {
							// 0 - 22.5度 为横向右
							handleRockerHit(5);
						} else if (tempRad <= rad_3) {
							// 22.5度 - 67.5度 为 右下
							handleRockerHit(3);
						} else if (tempRad <= rad_5) {
							// 67.5度 - 112.5度 为 下
							handleRockerHit(2);
						} else if (tempRad <= rad_7) {
							// 112.5度 - 157.5度 为左下
							handleRockerHit(1);
						} else {
							// Angles above rad_7 (157.5 degrees) below the centre count as left,
							// code 4.
							handleRockerHit(4);
						}
					}
					// arccos弧度值为负数，则这个触屏点 是在摇杆正方向的上面
					else {
						// arccos弧度值
						if (-tempRad <= rad_1) {
							// 0 - 22.5度 为横向右
							handleRockerHit(5);
						} else if (-tempRad <= rad_3) {
							// 22.5度 - 67.5度 为 右 上
							handleRockerHit(8);
						} else if (-tempRad <= rad_5) {
							// 67.5度 - 112.5度 为 上
							handleRockerHit(7);
						} else if (-tempRad <= rad_7) {
							// 112.5度 - 157.5度 为 左上
							handleRockerHit(6);
						} else {
							// The upper half mirrors the lower one using the negated angle;
							// example tempRad = -1.5 gives 1.5, which lies between rad_3 and
							// rad_5, so code 7.
							handleRockerHit(4);
						}
					}
				} else {
					// 没有方向
					handleRockerHit(0);
				}
				// 绘制摇杆
				SmallRockerRect.left = SmallRockerCircleX
						- mStick.stick.getBounds().width() / 2;
				SmallRockerRect.top = SmallRockerCircleY
						- mStick.stick.getBounds().height() / 2;
				SmallRockerRect.right = SmallRockerRect.left
						+ mStick.stick.getBounds().width();
				SmallRockerRect.bottom = SmallRockerRect.top
						+ mStick.stick.getBounds().height();

				// Shows the base from now on; release clears this again and recentres the thumb.
				bTouchDown = true;

				invalidate();
				bRet = true;
			}
		}
		return bRet;
	}

	/**
	 * Remaps direction bits for a rotated screen: 1 becomes 8, 8 becomes 2, 2 becomes 4 and 4
	 * becomes 1. Example: 1|8 = 9 becomes 8|2 = 10.
	 */
	private int rotate(int key) {
		int newkey = 0;

		if ((key & 1) > 0) {
			newkey = newkey | 8;
		}
		if ((key & 8) > 0) {
			newkey = newkey | 2;
		}
		if ((key & 2) > 0) {
			newkey = newkey | 4;

		}
		if ((key & 4) > 0) {
			newkey = newkey | 1;
		}
		return newkey;
	}

	/**
	 * Fixed-base stick handling. In edit mode the stick follows the finger. Otherwise a touch
	 * inside the base ring sets direction bits from its angle, and the thumb image jumps to the
	 * rim in that direction when the direction changes.
	 */
	private void handleStickKeys(int action, int x, int y) {

		if (editMode) {
			mStick.setCenter(x, y);
			invalidate();
		} else {
			Rect base = mStick.stickBottom.getBounds();
			int dx = x - base.centerX();
			int dy = y - base.centerY();

			// Squared radius of the base, width times height over 4; for a square base of 120 this
			// is 3600. Only distances above a third of the radius (squared 400) and up to the
			// radius (60) are handled, so touches in the dead zone or outside the base leave the
			// previous bits untouched.
			int radius2 = base.height() * base.width() / 4;
			// 只处理摇杆底盘内、且离中心超过三分之一半径的触点
			if ((dx * dx + dy * dy) <= radius2
					&& (dx * dx + dy * dy) > (radius2 / 9)) {

				int keys = 0;

				// Fixed true, so key 1 means the finger is above the centre (dy < 0) and key 2
				// below.
				boolean flipY = true;
				boolean rotate = false;
				if ((GameConfig.romOrient & 4) != 0) {
					rotate = true;
				}

				// change y to "mathematical" axis
				if (dx == 0) {
					// Straight vertical or horizontal offsets skip the ratio test, which would
					// otherwise divide by zero.
					keys |= (dy > 0) ^ flipY ? 1 : 2;
				} else if (dy == 0) {
					keys |= (dx > 0) ? 8 : 4;
				} else {
					// A direction bit is set when the other axis's ratio exceeds tan 22.5 degrees
					// (about 0.414); both bits are set between 22.5 and 67.5 degrees. Example
					// dx=30, dy=-20: yox 0.667 and xoy 1.5 both pass, giving 1|8.
					float yox = Math.abs(1.0f * dy / dx);
					float xoy = Math.abs(1.0f * dx / dy);
					final double tan225 = Math.tan(Math.toRadians(22.5));

					if ((dy > 0) ^ flipY && yox > tan225)
						keys |= 1;
					if ((dy < 0) ^ flipY && yox > tan225)
						keys |= 2;
					if ((dx > 0) && xoy > tan225)
						keys |= 8;
					if ((dx < 0) && xoy > tan225)
						keys |= 4;
				}

				// The four direction bits are cleared and replaced here on every handled touch,
				// not only when the direction changes.
				AppConfig.mInputData[AppConfig.curPlayer] &= ~(1 << 0);
				AppConfig.mInputData[AppConfig.curPlayer] &= ~(1 << 2);
				AppConfig.mInputData[AppConfig.curPlayer] &= ~(1 << 1);
				AppConfig.mInputData[AppConfig.curPlayer] &= ~(1 << 3);
				AppConfig.mInputData[AppConfig.curPlayer] |= rotate ? rotate(keys)
						: keys;

				// Converts keys to unit steps, xdir -1 for left and +1 for right and ydir +1 for
				// key 1, then flips ydir so it matches screen y.
				int xdir = 0;
				int ydir = 0;
				if ((keys & 4) > 0) {
					xdir = -1;
				} else if ((keys & 8) > 0) {
					xdir = 1;
				}

				if ((keys & 1) > 0) {
					ydir = 1;
				} else if ((keys & 2) > 0) {
					ydir = -1;
				}

				if (flipY) {
					ydir = -ydir;
				}

				// idx is 0 to 8 across a 3x3 grid, rows by ydir -1, 0, +1 and columns by xdir; m
				// gives the same direction codes as handleRocker. Example key 1 only: ydir ends as
				// -1, xdir 0, idx = 6+0+1 = 7, code 7.
				int[] m = { 1, 2, 3, 4, 0, 5, 6, 7, 8 };
				int idx = (ydir - 1) * -3 + xdir + 1;
				int current = m[idx];
				// Repeats of the same direction do not move the image, vibrate or redraw.
				if (mActionPrev != current) {
					float xo = xdir;
					float yo = ydir;
					// Pushes the thumb to the rim: the free travel is half the width difference,
					// and a diagonal is divided by sqrt 2. Example travel 40 diagonal gives sr
					// about 28.28, so offsets of 28 on both axes.
					int stick_offset = (base.width() - mStick.stick.getWidth()) / 2;
					double rad = Math.sqrt(xo * xo + yo * yo);
					double sr = stick_offset / rad;
					dx = (int) (xo * sr);
					dy = (int) (yo * sr);
					mStick.setStickCenter(base.centerX() + dx, base.centerY()
							+ dy);
					if (AppConfig.enableVibrator) {
						vibrator.vibrate(vibrateInterval);
					}

					mActionPrev = current;
					invalidate(base);
				}
			}
		}
	}

	/**
	 * Reports the first button's scale as the scale of the whole set.
	 */
	@Override
	public float getButtonsScale() {
		if (NEW_BUTTON) {
			return btnFour.ButtonA.getScale();
		} else {
			return buttons.getButtons().get(0).getScale();
		}
	}

	@Override
	public int getPadAlpha() {
		return mStick.stick.getAlpha();
	}

	@Override
	public float getStickScale() {
		return mStick.stick.getScale();
	}

	/**
	 * Only has effect when GameConfig.bOldPadStyle is set and a button with this ID exists.
	 */
	@Override
	public void setFireButtonVisible(int ID, boolean visi) {
		if (GameConfig.bOldPadStyle) {
			if (this.buttons.getButton(ID) != null)
				this.buttons.getButton(ID).visible = visi;
		}
	}

	@Override
	public void updateVisible() {
		invalidate();
	}

	@Override
	public void setStyle(int a) {

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Nothing is drawn while the view is inactive or the pad is disabled.
		if (this.mActive && AppConfig.enablePad) {

			if (flag) {
				if (PBtnShow)
					canvas.drawBitmap(mPause.getBitmap(), null,// src
							mPause.menu[0].getBounds(), // dest
							paint);
			}
			if (NEW_ROKER) {
				Bitmap bmpBG = mStick.stickBottom.getBitmap();
				Bitmap bmpRocker = mStick.stick.getBitmap();
				// The rocker base appears only while the stick is pressed; the thumb is always
				// drawn.
				if (bTouchDown) {
					canvas.drawBitmap(bmpBG, null, RockerRect, paint);
				}
				canvas.drawBitmap(bmpRocker, null, SmallRockerRect, paint);

			} else {
				canvas.drawBitmap(mStick.stickBottom.getBitmap(), null,// src
						mStick.stickBottom.getBounds(), // dest
						paint);
				canvas.drawBitmap(mStick.stick.getBitmap(), null,// src
						mStick.stick.getBounds(), // dest
						paint);

			}

			if (NEW_BUTTON) {
				for (CustomDrawable d : btnFour.getButtons()) {
					canvas.drawBitmap(d.getBitmap(), null, d.getBounds(), paint);
				}
				canvas.drawBitmap(btnTwo.ButtonE.getBitmap(), null,
						btnTwo.ButtonE.getBounds(), paint);
				canvas.drawBitmap(btnTwo.ButtonF.getBitmap(), null,
						btnTwo.ButtonF.getBounds(), paint);

			} else {
				for (CustomDrawable d : buttons.getButtons()) {

					// 32: start, 16: coin
					if (!flag) {
						if ((d.id == 32) || (d.id == 16))
							continue;
					} else {
						if (d.id == 32 && !startBtnShow)
							continue;
						else if (d.id == 16 && !coinBtnShow)
							continue;
					}

					if (d.visible)
						canvas.drawBitmap(d.getBitmap(), null, d.getBounds(),
								paint);
				}

			}

		}
	}

	/**
	 * Lays this view out over the parent's bounds rather than the ones passed in, then loads
	 * control positions for orientation 0 (landscape) or 1 (portrait).
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		AppConfig.log(changed + ": " + parent.getWidth() + ":"
				+ parent.getHeight());
		super.onLayout(changed, parent.getLeft(), parent.getTop(),
				parent.getRight(), parent.getBottom());
		AppConfig.log("this view: " + getWidth() + ":" + getHeight());
		if (AppConfig.enablePad) {
			int orient = (AppConfig.landscape ? 0 : 1);
			mStick.load(orient);
			mPause.load(orient);
			if (NEW_BUTTON) {
				btnTwo.load(orient);
				btnFour.load(orient);
			} else {
				buttons.load(orient);
			}

			// Rocker geometry is derived from the loaded stick: the circle centres and radii come
			// from the drawables, and each rect is the drawable's size centred on its circle.
			if (NEW_ROKER) {
				SmallRockerCircleX = mStick.stick.getCenter().x;
				SmallRockerCircleY = mStick.stick.getCenter().y;
				SmallRockerCircleR = mStick.stick.getWidth() / 2;
				RockerCircleX = mStick.stickBottom.getCenter().x;
				RockerCircleY = mStick.stickBottom.getCenter().y;
				RockerCircleR = mStick.stickBottom.getWidth() / 2;
				SmallRockerRect = new Rect(
						SmallRockerCircleX
								- mStick.stick.getBounds().width() / 2,
						SmallRockerCircleY
								- mStick.stick.getBounds().height() / 2,
						SmallRockerCircleX
								- mStick.stick.getBounds().width()
								/ 2
								+ mStick.stick.getBounds().width(),
						SmallRockerCircleY
								- mStick.stick.getBounds().height()
								/ 2
								+ mStick.stick.getBounds().height());
				RockerRect = new Rect(
						RockerCircleX
								- mStick.stickBottom.getBounds().width() / 2,
						RockerCircleY
								- mStick.stickBottom.getBounds().height() / 2,
						RockerCircleX
								- mStick.stickBottom.getBounds().width()
								/ 2
								+ mStick.stickBottom.getBounds().width(),
						RockerCircleY
								- mStick.stickBottom.getBounds().height()
								/ 2
								+ mStick.stickBottom.getBounds().height());

			}

			// The shared Paint carries the pad transparency, so every control is drawn with the
			// stick's alpha.
			paint.setAlpha(mStick.stick.getAlpha());
			invalidate();
		}
	}

	/**
	 * Sizes the view to the whole display given in Initialise.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (display != null) {
			AppConfig.log(display.getWidth() + "x" + display.getHeight());
			setMeasuredDimension(display.getWidth(), display.getHeight());
		}
	}

	/**
	 * Turns a button ID into the input bits it sets. Coin and start map to their own values only
	 * while flag and their show flag allow it, otherwise 0. Fire buttons 64 to 2048 map to the
	 * GameConfig key for A to F. Any other ID gives 0.
	 */
	int getMappedKeyValue(int ID) {
		int key = 0;
		switch (ID) {
		case 16: // coin
			if (!this.flag || !coinBtnShow) {
				key = 0;
			} else {
				key = 16;
			}
			break;
		case 32: // start
			if (!this.flag || !startBtnShow) {
				key = 0;
			} else {
				key = 32;
			}
			break;
		case 64:
			key = GameConfig.akey;
			break;
		case 128:
			key = GameConfig.bkey;
			break;
		case 256:
			key = GameConfig.ckey;
			break;
		case 1024:
			key = GameConfig.ekey;
			break;
		case 2048:
			key = GameConfig.fkey;
			break;
		case 512:
			key = GameConfig.dkey;
			break;
		}
		return key;
	}

	/**
	 * Dispatches on the masked action and returns true whenever the pad is enabled, consuming the
	 * events. Each button keeps the pointer ID that pressed it, so releases of other fingers leave
	 * it held.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent events) {
		if (!AppConfig.enablePad)
			return false;

		FbaActivity.self.showVirtualPad(true);

		boolean handled = true;
		int action = events.getAction();
		// Index of the pointer that triggered a POINTER_DOWN or POINTER_UP; for plain DOWN, UP and
		// MOVE it is 0.
		int p = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int id = events.getPointerId(p);
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_OUTSIDE:

			// MOVE events carry every pointer, so the stick's own finger is looked up by ID; -1
			// means no finger currently owns the stick.
			int a = events
					.findPointerIndex(mStick.mStickPointerID);
			if (a != -1) {
				if (NEW_ROKER) {
					handleRocker(MotionEvent.ACTION_MOVE, (int) events
							.getX(a), (int) events.getY(a));
				} else {
					handleStickKeys(MotionEvent.ACTION_MOVE, (int) events
							.getX(a), (int) events.getY(a));
				}
			}

			// Edit-mode dragging: the first visible button under the finger is recentred there.
			if (editMode) {

				// For MOVE this reads pointer 0, so the first finger down drags the buttons.
				int x = (((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) ? (int) events
						.getX() : (int) events.getX(p));
				int y = (((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) ? (int) events
						.getY() : (int) events.getY(p));

				if (NEW_BUTTON) {
					if (btnTwo.getBounds().contains(x, y)) {
						btnTwo.setCenter(x, y);
						invalidate();
						break;
					}
					if (btnFour.getBounds().contains(x, y)) {
						btnFour.setCenter(x, y);
						invalidate();
					}
				} else {
					Iterator<CustomDrawable> i = buttons.getButtons()
							.iterator();
					while (i.hasNext()) {
						CustomDrawable c = i.next();
						invalidate();
						if (!c.visible || !c.getBounds().contains(x, y))
							continue;
						buttons.setCenter(c.id, x, y);
						break;
					}
				}
			}
			break;

		// Release: when the stick's finger lifts, the thumb recentres, direction bits clear and
		// ownership resets; then one button held by that pointer is released.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_POINTER_UP:
			if (id == mStick.mStickPointerID) {
				if (!editMode) {
					if (NEW_ROKER) {
						SmallRockerCircleX = RockerCircleX;
						SmallRockerCircleY = RockerCircleY;
						SmallRockerRect.left = SmallRockerCircleX
								- mStick.stick.getBounds().width() / 2;
						SmallRockerRect.top = SmallRockerCircleY
								- mStick.stick.getBounds().height() / 2;
						SmallRockerRect.right = SmallRockerRect.left
								+ mStick.stick.getBounds().width();
						SmallRockerRect.bottom = SmallRockerRect.top
								+ mStick.stick.getBounds().height();
						bTouchDown = false;
					} else {
						mStick.setStickCenter(
								mStick.stickBottom.getCenter().x,
								mStick.stickBottom.getCenter().y);
					}
					invalidate();
				}
				// Direction bits are cleared even in edit mode.
				AppConfig.mInputData[AppConfig.curPlayer] &= ~(1 << 0);
				AppConfig.mInputData[AppConfig.curPlayer] &= ~(1 << 2);
				AppConfig.mInputData[AppConfig.curPlayer] &= ~(1 << 1);
				AppConfig.mInputData[AppConfig.curPlayer] &= ~(1 << 3);
				mStick.mStickPointerID = -1;
				mActionPrev = 0;
			}

			// check buttons
			if (!NEW_BUTTON) {
				// Only the first visible button owned by this pointer is released, clearing the
				// bits its mapping gives now.
				for (CustomDrawable c : buttons.getButtons()) {
					if (!c.visible || id != c.pointer)
						continue;
					c.pointer = -1;
					AppConfig.mInputData[AppConfig.curPlayer] &= ~(getMappedKeyValue(c.id));
					break;
				}
			} else {
				boolean breaks = false;
				for (CustomDrawable c : btnFour.getButtons()) {
					if (id != c.pointer)
						continue;
					c.pointer = -1;
					AppConfig.mInputData[AppConfig.curPlayer] &= ~(c.id);
					breaks = true;
					break;
				}

				if (!breaks) {
					// Cross keys are checked only if none of the four buttons matched, and E/F
					// only after both.
					for (int t = 0; t < 5; t++) {
						if (btnFour.crossKey[t] != 0
								&& id == btnFour.crossPointer[t]) {
							btnFour.crossPointer[t] = -1;
							AppConfig.mInputData[AppConfig.curPlayer] &= ~(btnFour.crossKey[t]);
							breaks = true;
							break;
						}
					}
				}

				if (!breaks) {
					if (id == btnTwo.ButtonE.pointer) {
						btnTwo.ButtonE.pointer = -1;
						AppConfig.mInputData[AppConfig.curPlayer] &= ~(GameConfig.ekey);
					} else if (id == btnTwo.ButtonF.pointer) {
						btnTwo.ButtonF.pointer = -1;
						AppConfig.mInputData[AppConfig.curPlayer] &= ~(GameConfig.fkey);
					}
				}
			}

			break;

		// Press: a touch inside the stick base takes the stick. The same touch is then checked
		// against the pause button and, failing that, against the buttons.
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// ACTION_DOWN always concerns pointer 0, so the plain getters are used; POINTER_DOWN
			// needs index p.
			int x = (((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) ? (int) events
					.getX() : (int) events.getX(p));
			int y = (((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) ? (int) events
					.getY() : (int) events.getY(p));

			if (NEW_ROKER) {
				if (mStick.stickBottom.getBounds().contains(x, y)) {
					bTouchDown = false;
					mStick.mStickPointerID = id;
					handleRocker(MotionEvent.ACTION_DOWN, x, y);
				}
			} else {
				if (mStick.stickBottom.getBounds().contains(x, y)) {
					mStick.mStickPointerID = id;
					handleStickKeys(MotionEvent.ACTION_DOWN, x, y);
				}
			}

			// A touch on the pause button is never passed to the fire buttons, even when it does
			// nothing because flag or PBtnShow is false.
			if (mPause.menu[0].getBounds().contains(x, y)) {
				if (this.flag && PBtnShow) {
					mPause.switchPressed();
					// The pause control doubles as a player selector: its new state becomes the
					// index into mInputData for all later input.
					AppConfig.curPlayer = mPause.getState();
					invalidate();
				}
				break;
			}

			if (NEW_BUTTON) {
				boolean bStop = false;
				for (CustomDrawable c : btnFour.getButtons()) {
					if (c.getBounds().contains(x, y)) {
						c.pointer = id;
						AppConfig.mInputData[AppConfig.curPlayer] |= c.id;
						GameConfig.setTurboKeyClickIfEnabled(c.id);
						if (AppConfig.enableVibrator) {
							vibrator.vibrate(vibrateInterval);
						}
						bStop = true;
						break;
					}
				}

				if (!bStop) {
					if (btnFour.getBounds().contains(x, y)) {
						for (int t = 0; t < 5; t++) {
							if (btnFour.crossKey[t] != 0
									&& btnFour.crossRect[t].contains(x, y)) {
								btnFour.crossPointer[t] = id;
								AppConfig.mInputData[AppConfig.curPlayer] |= btnFour.crossKey[t];
								if (AppConfig.enableVibrator) {
									vibrator.vibrate(vibrateInterval);
								}
								bStop = true;
								break;
							}
						}
					}
				}

				// E and F flip their turbo toggle on each press as well as setting their key.
				if (!bStop && btnTwo.ButtonE.getBounds().contains(x, y)) {
					btnTwo.ButtonE.pointer = id;
					GameConfig.eTurboClicked = !GameConfig.eTurboClicked;
					AppConfig.mInputData[AppConfig.curPlayer] |= GameConfig.ekey;
					if (AppConfig.enableVibrator) {
						vibrator.vibrate(vibrateInterval);
					}
					bStop = true;
				}
				if (!bStop && btnTwo.ButtonF.getBounds().contains(x, y)) {
					btnTwo.ButtonF.pointer = id;
					GameConfig.fTurboClicked = !GameConfig.fTurboClicked;
					AppConfig.mInputData[AppConfig.curPlayer] |= GameConfig.fkey;
					if (AppConfig.enableVibrator) {
						vibrator.vibrate(vibrateInterval);
					}
				}
			} else {
				// Only the first visible button under the touch is pressed. E (1024) and F (2048)
				// flip their turbo toggle; other buttons go through setTurboKeyClickIfEnabled.
				for (CustomDrawable c : buttons.getButtons()) {
					if (!c.visible || !c.getBounds().contains(x, y))
						continue;
					c.pointer = id;
					if (c.id == 1024) {
						GameConfig.eTurboClicked = !GameConfig.eTurboClicked;
					} else if (c.id == 2048) {
						GameConfig.fTurboClicked = !GameConfig.fTurboClicked;
					} else {
						GameConfig.setTurboKeyClickIfEnabled(c.id);
					}
					AppConfig.mInputData[AppConfig.curPlayer] |= getMappedKeyValue(c.id);
					if (AppConfig.enableVibrator) {
						vibrator.vibrate(vibrateInterval);
					}
					break;

				}
			}

			break;

		}
		if (editMode)
			handled = true;
		return handled;
	}

	/**
	 * Stores the stick and button positions for this slot under the current orientation, 0 for
	 * landscape and 1 for portrait.
	 */
	@Override
	public void save(int slot) {
		AppConfig.log("saving new input configuration!");
		int orient = (AppConfig.landscape ? 0 : 1);
		mStick.save(slot, orient);
		if (this.NEW_BUTTON) {
			btnTwo.save(slot, orient);
			btnFour.save(slot, orient);
		} else {
			buttons.save(slot, orient);
		}
		invalidate();
	}

	/**
	 * Restores defaults: alpha 100, both scales 1.0 and the stick's slot position. With NEW_ROKER
	 * the rocker circles and rects are then rebuilt from the repositioned stick.
	 */
	@Override
	public void reset(int slot) {
		setAlpha(100);
		setStickScale(1.0f);
		setButtonsScale(1.0f);

		mStick.stick.reset(slot);
		mStick.updatePos();

		if (NEW_ROKER) {
			SmallRockerCircleX = mStick.stick.getCenter().x;
			SmallRockerCircleY = mStick.stick.getCenter().y;
			SmallRockerCircleR = mStick.stick.getWidth() / 2;
			RockerCircleX = mStick.stickBottom.getCenter().x;
			RockerCircleY = mStick.stickBottom.getCenter().y;
			RockerCircleR = mStick.stickBottom.getWidth() / 2;
			SmallRockerRect = new Rect(SmallRockerCircleX
					- mStick.stick.getBounds().width() / 2,
					SmallRockerCircleY - mStick.stick.getBounds().height() / 2,
					SmallRockerCircleX - mStick.stick.getBounds().width() / 2
							+ mStick.stick.getBounds().width(),
					SmallRockerCircleY - mStick.stick.getBounds().height() / 2
							+ mStick.stick.getBounds().height());
			RockerRect = new Rect(RockerCircleX
					- mStick.stickBottom.getBounds().width() / 2, RockerCircleY
					- mStick.stickBottom.getBounds().height() / 2,
					RockerCircleX - mStick.stickBottom.getBounds().width() / 2
							+ mStick.stickBottom.getBounds().width(),
					RockerCircleY - mStick.stickBottom.getBounds().height() / 2
							+ mStick.stickBottom.getBounds().height());
		}

		if (NEW_BUTTON) {
			btnTwo.updatePos();
			btnFour.updatePos();
		} else {
			buttons.updatePos();
		}
		invalidate();
	}

	@Override
	public void setActive(boolean value) {
		mActive = value;
		invalidate();
	}

	@Override
	public void setAlpha(int value) {
		// Values outside 0 to 255 are ignored, though the view is still redrawn.
		if (value >= 0 && value <= 255) {
			mStick.setAlpha(value);
			if (NEW_BUTTON) {
				btnTwo.setAlpha(value);
				btnFour.setAlpha(value);
			} else {
				buttons.setAlpha(value);
			}
			paint.setAlpha(value);
		}
		invalidate();
	}

	/**
	 * Scales outside 0.2 to 2.0 are ignored.
	 */
	@Override
	public void setButtonsScale(float value) {
		if (value >= 0.2f && value <= 2.0f) {
			if (NEW_BUTTON) {
				btnTwo.setScale(value);
				btnFour.setScale(value);
			} else {
				buttons.setScale(value);
			}
		}
		invalidate();
	}

	@Override
	public void setEditMode(boolean value) {
		editMode = value;
	}

	@Override
	public void setStickScale(float value) {
		if (value >= 0.2f && value <= 2.0f) {
			mStick.setScale(value);
			// The rects keep the current circle centres and take only the new drawable sizes.
			if (NEW_ROKER) {
				SmallRockerRect = new Rect(
						SmallRockerCircleX
								- mStick.stick.getBounds().width() / 2,
						SmallRockerCircleY
								- mStick.stick.getBounds().height() / 2,
						SmallRockerCircleX
								- mStick.stick.getBounds().width()
								/ 2
								+ mStick.stick.getBounds().width(),
						SmallRockerCircleY
								- mStick.stick.getBounds().height()
								/ 2
								+ mStick.stick.getBounds().height());
				RockerRect = new Rect(
						RockerCircleX
								- mStick.stickBottom.getBounds().width() / 2,
						RockerCircleY
								- mStick.stickBottom.getBounds().height() / 2,
						RockerCircleX
								- mStick.stickBottom.getBounds().width()
								/ 2
								+ mStick.stickBottom.getBounds().width(),
						RockerCircleY
								- mStick.stickBottom.getBounds().height()
								/ 2
								+ mStick.stickBottom.getBounds().height());
			}
		}
		invalidate();
	}

	@Override
	public void postInvalidate(int delay) {

	}

	/**
	 * Sets whether start, coin and pause are shown; start and coin also stop producing input when
	 * hidden.
	 */
	public void setDrawType(boolean s, boolean c, boolean p) {
		startBtnShow = s;
		coinBtnShow = c;
		PBtnShow = p;
		invalidate();
	}

	/**
	 * Sets flag, which hides pause, start and coin together and makes them give no input.
	 */
	public void setDrawType(boolean f) {
		this.flag = f;
		invalidate();
	}

}
