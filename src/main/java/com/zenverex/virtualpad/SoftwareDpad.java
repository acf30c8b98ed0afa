package com.zenverex.virtualpad;

import android.graphics.Bitmap;
import android.view.View;

import com.zenverex.virtualpad.util.XReadPreferences;
import com.zenverex.virtualpad.util.XUtil;

/**
 * Software Dpad class
 */
public class SoftwareDpad implements IButtons {

	/**
	 * dpad drawables
	 */
    public CustomDrawable[] dpadDraws;
    
    /**
     * bitMask for current state, 0 = no keys
     */
    public int bitMask;
    
    /**
     * id of pointer pressed on dpad
     */
    public int pointerID = -1;
    
    /**
     * number of dpad drawables
     */
    public final int DPAD_NUM = 9 ;
	private int state = 0;

	private final int [] btnid={
			99,
			100,
			101,
			102,
			103,
			104,
			105,
			106,
			107
	};
	/**
	 * Each entry is the mask for the btnid at the same index. Id 99 maps to 0, the no-keys state.
	 */
	private final int [] stateBitMask={
			0,
			2,
			10,
			8,
			40,
			32,
			160,
			128,
			130
	};
	public boolean visible = true;
	
    /**
     * reference to parent view
     */
    private final View parent;

    /**
     * heightscale
     */
    private float heightscale = 1.0f;
    
    /**
     * Constructor
     * @param view parent view, used to access resources
     */
    public SoftwareDpad(View view) {
        // store reference to parent
    	parent=view;
    	 // create drawable array
    	dpadDraws=new CustomDrawable[DPAD_NUM];
    	
    	view.getContext();

		// create the drawable objects
		for (int i = 0; i < DPAD_NUM; i++) {
			Bitmap tempbit  = XUtil.getvirtualpadic(parent.getContext(),btnid[i]);
			dpadDraws[i] = new CustomDrawable(parent.getContext(),tempbit,btnid[i]);
			//check size
			if ( tempbit .getHeight() == 1 || tempbit .getWidth() == 1)
				visible = false;
		}
		// update position
		updatePos();
    }
    
	/**
	 * Load the position of the buttons
	 */
	public void load() {
		updatePos();
	}

	/**
	 * Load the position of the buttons
	 */
	public  boolean load(int orient) {
		// Only the first drawable is loaded. On success its visibility, center, scale and alpha
		// are copied to all nine, so they stay stacked on one spot.
		boolean loaded = dpadDraws[0].load(orient);
		if (!loaded) {
			updatePos();
		} else {
			this.visible = dpadDraws[0].visible;
			this.setCenter(dpadDraws[0].getCenter().x, dpadDraws[0].getCenter().y);
			this.setScale(dpadDraws[0].getScale());
			this.setAlpha(dpadDraws[0].getAlpha());
		}
		return loaded;
	}

	/**
	 * Save the position of the buttons
	 */
	public void save(int orient) {
		// All nine drawables share one stored record, kept under the id of dpadDraws[0].
		XReadPreferences xrp = new XReadPreferences(parent.getContext());
		xrp.setVirtualpadPos(dpadDraws[0].id, dpadDraws[0].getBounds().left,
				dpadDraws[0].getBounds().top, orient);
		xrp.setVirtualpadVisiable(dpadDraws[0].id, dpadDraws[0].visible);
		xrp.setVirtualpadScale(dpadDraws[0].id, dpadDraws[0].getScale());
		xrp.setVirtualpadAlpha(dpadDraws[0].id, dpadDraws[0].getAlpha());

	}

	/**
	 * Save the position of the buttons
	 */
	public void save(boolean global,int orient) {
		// set visibility
		dpadDraws[0].visible = this.visible;
		dpadDraws[0].save(global,orient);
	}

	public void reset() {
		XReadPreferences xrp = new XReadPreferences(parent.getContext());
		xrp.setVirtualpadPos(dpadDraws[0].id, Short.MAX_VALUE, Short.MAX_VALUE, 0);
		xrp.setVirtualpadPos(dpadDraws[0].id, Short.MAX_VALUE, Short.MAX_VALUE, 1);
		// reset the scale
		xrp.setVirtualpadScale(dpadDraws[0].id, 1.0f);
		// reset the alpha
		xrp.setVirtualpadAlpha(dpadDraws[0].id, 160);
		this.setAlpha(160);
		this.setScale(1.0f);
	}
	/**
	 * Modify the alpha of all the dpad Drawables
	 *
	 * @param alpha New alpha value (0-255)
	 */
	public void setAlpha(int alpha) {

		for (int i = 0; i < DPAD_NUM; i++) {
			dpadDraws[i].setAlpha(alpha);
		}

	}

	/**
	 * Set new center for dpad
	 *
	 * @param newCenterX new x coordinate
	 * @param newCenterY new y coordinate
	 */
	public void setCenter(int newCenterX, int newCenterY) {
		// set center for all
		for (int i = 0; i < DPAD_NUM; i++) {
			dpadDraws[i].setCenter(newCenterX, newCenterY);
		}
	}
	 /**
     * returns the scale of virtual pad.
     */
	public float getScale() {
		return dpadDraws[0].getScale();
		
	};
	/**
	 * Modify the scale of the button
	 * 
	 * @param scale New scale value
	 */
	public void setScale(float scale) {
		for (int i = 0; i < DPAD_NUM; i++) {
			dpadDraws[i].setScale(scale);
		}
	}

	@Override
	public void setVisibility(boolean visibility) {
		this.visible = visibility;
		for (int i = 0; i < DPAD_NUM; i++) {
			dpadDraws[i].setVisibility(visibility);
		}
	}

	/**
	 * update dpad position using saved preferences
	 */
	public void updatePos() {
		XReadPreferences xrp = new XReadPreferences(parent.getContext());
		XReadPreferences.Pos pos;
		for (int i = 0; i < DPAD_NUM; i++) {
			pos = xrp.getVirtualpadPos(dpadDraws[i].id, XUtil.getorient());
			if (pos.isnopod()) {
				// Until a stored position is found, drawables get the default: 15 from the left
				// edge and 50 above the bottom.
				dpadDraws[i].setPosition(15, parent.getHeight()- dpadDraws[i].getHeight() -50);
			} else {
				// The first stored position found is applied to this drawable and every later one.
				// Scale and alpha come from the record of dpadDraws[0].
				for (int k = i; k < DPAD_NUM; k++) {
					dpadDraws[k].setPosition(pos.x,pos.y);
				}
				this.setScale(xrp.getVirtualpadScale(dpadDraws[0].id));
				this.setAlpha(xrp.getVirtualpadAlpha(dpadDraws[0].id));
				break;
			}
		}
	}

	public void setdpadheightscale(float scalifloat) {
		heightscale = scalifloat;
	}
	
	 /**
     * set the dpad state.
     * 
     */
    public void setState(int stateId)
    {
		// An id that is not in btnid leaves state and bitMask unchanged.
		for (int i = 0; i < btnid.length; i++) {
			if (stateId == btnid[i]) {
				state = i;
				bitMask = stateBitMask[i];
				return;
			}
		}
    }
    
    /**
     * return dpad drawable.
     * 
     */   
    public CustomDrawable getDrawable()
    {
        return dpadDraws[state];
    }
    
    /**
     * is something on dpad pressed.
     * 
     */ 
    public boolean isSelected() {
        return selected;
    }
    
    /**
     * set if something on dpad is pressed.
     * 
     */    
    public void setSelected(boolean s) {
        selected = s;
    }
    /**
     * selected flag.
     * 
     */
    private boolean selected;
}
