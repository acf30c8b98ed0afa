package com.zenverex.virtualpad;

import android.graphics.Bitmap;
import android.view.View;

import com.zenverex.virtualpad.util.XReadPreferences;
import com.zenverex.virtualpad.util.XUtil;

/**
 * Software Stick class 
 */
public class SoftwareStick implements IButtons {

	/**
	 * stick drawables
	 */
    public CustomDrawable stick,stickBottom;
    
    /**
     * id of pointer pressed on stick
     */
    public int pointerID = -1;
	public boolean visible = true;
	public int index;
	
    /**
     * reference to parent view
     */
    private final View parent;

    /**
     * Constructor
     * @param view parent view, used to access resources
     * @param index stick index, 0 for the left stick
     */
    public SoftwareStick(View view ,int index) {
        // store reference to parent
    	parent=view;
    	this.index = index;
    	// create the stick drawables
		Bitmap tempbit  = XUtil.getvirtualpadic(parent.getContext(),index==0?291:801);
		stick =new CustomDrawable(parent.getContext(),tempbit,index==0?291:801);
	    //check size
		if ( tempbit .getHeight() == 1 || tempbit .getWidth() == 1)
			visible = false;
		tempbit  = XUtil.getvirtualpadic(parent.getContext(),564);
		stickBottom = new CustomDrawable(parent.getContext(),XUtil.getvirtualpadic(parent.getContext(),564),564);
		//check size
		if ( tempbit .getHeight() == 1 || tempbit .getWidth() == 1)
			visible = false;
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
		boolean loaded1 = stick.load(orient);
		boolean loaded2 = stickBottom.load(orient);
		boolean loaded;
		// Both drawables must load. If either fails, both are placed again by updatePos.
		if (loaded1 && loaded2) {
			loaded = true;
			this.visible = stick.visible;
		} else {
			loaded = false;
			updatePos();
		}
		return loaded;
	}

	/**
	 * Save the position of the buttons
	 */
	public void save(int orient) {
		XReadPreferences xrp = new XReadPreferences(parent.getContext());
		// The base's top-left is stored under the knob's id. updatePos reads it back into the base
		// and centers the knob on it.
		xrp.setVirtualpadPos(stick.id, stickBottom.getBounds().left,
				stickBottom.getBounds().top, orient);
		xrp.setVirtualpadVisiable(stick.id, stick.visible);
		xrp.setVirtualpadScale(stick.id, stick.getScale());
		xrp.setVirtualpadAlpha(stick.id, stick.getAlpha());

	}

	/**
	 * Save the position of the buttons
	 */
	public void save(boolean global,int orient) {
		// set visibility
		stick.visible = this.visible;
		// The knob takes this stick's visible flag before saving. The base is saved with its own
		// flag.
		stick.save(global,orient);

		stickBottom.save(global,orient);
	}

	public void reset() {
		XReadPreferences xrp = new XReadPreferences(parent.getContext());
		xrp.setVirtualpadPos(stick.id, Short.MAX_VALUE, Short.MAX_VALUE, 0);
		xrp.setVirtualpadPos(stick.id, Short.MAX_VALUE, Short.MAX_VALUE, 1);
		// reset the scale
		xrp.setVirtualpadScale(stick.id, 1.0f);
		// reset the alpha
		xrp.setVirtualpadAlpha(stick.id, 160);
		this.setAlpha(160);
		this.setScale(1.0f);
	}
	/**
	 * Modify the alpha of all the Stick Drawables
	 *
	 * @param alpha New alpha value (0-255)
	 */
	public void setAlpha(int alpha) {

		stickBottom.setAlpha(alpha);
		stick.setAlpha(alpha);

	}

	/**
	 * Set new center for stick mode
	 *
	 * @param newCenterX new x coordinate
	 * @param newCenterY new y coordinate
	 */
	public void setCenter(int newCenterX, int newCenterY) {
		int x=newCenterX;
		int y=newCenterY;
		stickBottom.setCenter(x, y);
		// The knob is centered from the base after the base moves, so the two stay concentric.
		stick.setCenter(stickBottom.getCenter().x,stickBottom.getCenter().y);
	}
	 /**
     * returns the scale of virtual pad.
     */
	public float getScale() {
		return stick.getScale();
		
	};
	/**
	 * Modify the scale of the button
	 * 
	 * @param scale New scale value
	 */
	public void setScale(float scale) {
		stick.setScale(scale);
		stickBottom.setScale(scale);
		stick.setCenter(stickBottom.getCenter().x, stickBottom.getCenter().y);
	}
	/**
	 * Moves only the knob and leaves the base in place. setCenter moves both.
	 */
	public void setStickCenter(int stickX, int stickY){
		stick.setCenter(stickX, stickY);
	}
	@Override
	public void setVisibility(boolean visibility) {
		this.visible = visibility;
		stickBottom.setVisibility(visibility);
		stick.setVisibility(visibility);
	}

	/**
	 * update stick position using saved preferences
	 */
	public void updatePos() {
		XReadPreferences xrp = new XReadPreferences(parent.getContext());
		XReadPreferences.Pos pos = xrp.getVirtualpadPos(stick.id,XUtil.getorient());
		if (!pos.isnopod()) {
			this.stickBottom.setPosition(pos.x, pos.y);
			stick.setCenter(
					stickBottom.getCenter().x,
					stickBottom.getCenter().y);
			this.setScale(xrp.getVirtualpadScale(stick.id));
			this.setAlpha(xrp.getVirtualpadAlpha(stick.id));
		} else {
			if(this.index == 0){
				if(XUtil.getPlatform()==XUtil.MAME_S|| XUtil.getPlatform() == XUtil.FBA_S){
					// On MAME_S and FBA_S the left stick sits in the bottom-left corner. Elsewhere
					// it is raised by two more base heights.
					this.stickBottom
					.setPosition(15,
							parent.getHeight()
							- stickBottom.getHeight()
							- 15);
					stick.setCenter(stickBottom.getCenter().x,stickBottom.getCenter().y);
				}else{
					this.stickBottom.setPosition(15,
					parent.getHeight() - stickBottom.getHeight() * 3 - 15);
					stick.setCenter(stickBottom.getCenter().x,
						stickBottom.getCenter().y);
				}
			}else{
				// Any index other than 0 goes on the right side, inset 10 percent of a base width
				// from the edge and three base heights plus 15 above the bottom. Example: width
				// 1280 and a 200x200 base give x=1060, y=h-615.
				this.stickBottom.setPosition(
						parent.getWidth()
								- (int) (stickBottom.getWidth() * 1.1),
						parent.getHeight() - stickBottom.getHeight() * 3 - 15);
				stick.setCenter(stickBottom.getCenter().x,
						stickBottom.getCenter().y);
			}
		}


	}
	
	 /**
     * is something on stick pressed.
     * 
     */ 
    public boolean isSelected() {
        return selected;
    }
    
    /**
     * set if something on stick is pressed.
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
