/*
 * Builds the on-screen button set from a fixed table of texture ids, creating one drawable per id
 * whose bitmap XUtil can supply, and keeps each button's visibility, position, scale and alpha in
 * step with XReadPreferences. updatePos reads the stored values for the current orientation and
 * falls back to the platform-dependent layout in PlatformforPos when no position is stored.
 * save(int) writes the values back under each button's id, and reset overwrites them with
 * defaults. The bulk setters apply one alpha, scale or visibility to every button in the list.
 */
package com.zenverex.virtualpad;

import android.graphics.Bitmap;
import android.view.View;

import com.zenverex.virtualpad.util.XReadPreferences;
import com.zenverex.virtualpad.util.XUtil;

import java.util.ArrayList;

/**
 * Software buttons class
 */
public class SoftwareButtonList implements IButtons {
	/**
	 * Both counts stay -1 until the constructor finishes, then both equal the number of buttons
	 * actually created; updatePos, save(int) and reset loop up to buttons_count.
	 */
	int buttons_count=-1;
	int visible_count=-1;
	/**
	 * Array to hold reference to buttons
	 */
	private ArrayList<CustomDrawableDul> buttons;
	/**
	 * reference to parent view
	 */
	private final View parent;
	   
    /** textures ID **/
    private int [] BTNS_ID = new int[] {
    		6,
    		7,
    		8,
    		9,
    		16,
    		17,
    		18,
    		19,
    		20,
    		21,
    		1,
    		0,
    		22,
    		23,
    		24,
    		25,
   			};
    /**
     * Parallel to BTNS_ID index by index, giving the default visibility used when preferences hold
     * no value; the last four entries (ids 22 to 25) start hidden, the same ids reset hides.
     */
    private boolean [] BTINS_ISVISIABLE = new boolean[]{
    		true,
    		true,
    		true,
    		true,
    		true,
    		true,
    		true,
    		true,
    		true,
    		true,
    		true,
    		true,
    		false,
    		false,
    		false,
    		false};
    /**
     * Constructor
     * @param PackageName package name
     * @param view parent view
     */
    public SoftwareButtonList(String PackageName, View view) {
    	GamepadConfig.log("SoftwareButtonList: parent view: "+view.getWidth()+":"+view.getHeight());
        // store reference to parent
    	parent=view;
    	// initialize array
    	buttons=new ArrayList<CustomDrawableDul>();
    	XReadPreferences xrp = new XReadPreferences(parent.getContext());
		// create the button objects
    	for (int i=0; i<BTNS_ID.length; i++) {
    		// A null bitmap skips that id, so the list can be shorter than BTNS_ID and list
    		// positions stop matching table positions, which is why updatePos looks defaults up by
    		// id through defaultVisible.
    		Bitmap temppad = XUtil.getvirtualpadic(parent.getContext(), BTNS_ID[i]);
    		if (temppad != null){
    			CustomDrawableDul customDrawable = new CustomDrawableDul(parent.getContext(),temppad ,BTNS_ID[i]);
    			customDrawable.id=BTNS_ID[i]; 
    			customDrawable.visible=xrp.getKeybtnVisible(BTNS_ID[i],BTINS_ISVISIABLE[i]);
    			buttons.add(customDrawable);
    		}
		}
        visible_count=buttons_count=buttons.size();
    }
	public void updatePos() {
		XReadPreferences xrp = new XReadPreferences(parent.getContext());
		for (int i = 0; i < buttons_count; i++) {
			// visible or not
			buttons.get(i).visible = xrp.getKeybtnVisible(buttons.get(i).id,
					defaultVisible(buttons.get(i).id));
			XReadPreferences.Pos pos = xrp.getVirtualpadPos(buttons.get(i).id,
					XUtil.getorient());
			// When a position is stored, scale and alpha are read too; in the fallback branch the
			// button keeps whatever scale and alpha it already has.
			if (!pos.isnopod()) {
				buttons.get(i).setPosition(pos.x, pos.y);
				buttons.get(i).setScale(xrp.getVirtualpadScale(buttons.get(i).id));
				buttons.get(i).setAlpha(xrp.getVirtualpadAlpha(buttons.get(i).id));
			} else {
				PlatformforPos(i);
			}
		}
	}
	//---------------------------------------------------------------------平台适配
	private void PlatformforPos(int i) {
		int w=parent.getWidth();
		int h=parent.getHeight();
		// bw and bh come from the first button in the list and serve every case that does not
		// re-read its own size. In case 0 on other platforms with a width of 1280 and bw of 100, x
		// = 640 - 125 = 515, and case 1 puts its button at 640 + 25 = 665, so the pair sits 50
		// apart around the middle.
		int bw=buttons.get(0).getWidth();
		int bh=buttons.get(0).getHeight();
		CustomDrawable button;
		boolean useSpecialPos=false;
		button=buttons.get(i);
		switch (buttons.get(i).id) {
		case 0:
			if (XUtil.getPlatform() == XUtil.MAME_S|| XUtil.getPlatform() == XUtil.FBA_S) {
				button.setPosition(0, 0);
			} else {
				button.setPosition((int) (parent.getWidth()/2-bw*1.25f), parent.getHeight()-bh-15);
			}
			break;
		case 1:
			if (XUtil.getPlatform() == XUtil.MAME_S|| XUtil.getPlatform() == XUtil.FBA_S) {
				button.setPosition(w-button.getWidth(), 0);
			} else {
				button.setPosition((int) (parent.getWidth()/2+bw*0.25f), parent.getHeight()-bh-15);
			}
			break;

		case 6:
			bw = button.getWidth();
			bh = button.getHeight();
			if (XUtil.getPlatform() == XUtil.MAME_S) {
				// With w = 1280 and a button 100 wide, x = 1280 - 220 = 1060; the 2.2 and 1.1
				// factors stack two columns at the right edge.
				button.setPosition(w - (int) (bw * 2.2), h - bh * 2 - 30);
			} else if (XUtil.getPlatform() == XUtil.FBA_S) {
				button.setPosition(w - (int) (bw * 2.2), h - bh-20);
			} else {
				button.setPosition(w - (int) (bw * 1.8), h - bh - 50);
			}
			break;

		case 7:
			bw = button.getWidth();
			bh = button.getHeight();
			if (XUtil.getPlatform() == XUtil.MAME_S || XUtil.getPlatform() == XUtil.FBA_S) {
				button.setPosition(w - (int) (bw * 1.1), h - bh - 20);
			} else {
				button.setPosition(w - bw, h - (int) (bh * 1.8)-50);
			}
			break;

		case 8:
			if (XUtil.getPlatform() == XUtil.MAME_S) {
				button.setPosition(w - (int) (bw * 2.2), h - bh - 20);
			} else if (XUtil.getPlatform() == XUtil.FBA_S) {
				button.setPosition(w - (int) (bw * 2.2), h - bh * 2 - 30);
			} else {
				button.setPosition(w - (int) (bw * 2.55), h - (int) (bh * 1.8) - 50);
			}
			break;
		case 9:
			if (XUtil.getPlatform() == XUtil.MAME_S || XUtil.getPlatform() == XUtil.FBA_S) {
				button.setPosition(w - (int) (bw * 1.1), h - bh * 2 - 30);
			} else {
				button.setPosition(w - (int) (bw * 1.8), h - (int) (bh * 2.55) - 50);
			}
			break;
		case 16:
			bw = button.getWidth();
			bh = button.getHeight();
			if (XUtil.getPlatform() == XUtil.MAME_S || XUtil.getPlatform() == XUtil.FBA_S) {
				button.setPosition(w - (int) (bw * 2.2), h - bh * 3 - 40);
			} else {
				button.setPosition(0, 0);
			}
			break;
		case 17:
			if (XUtil.getPlatform() == XUtil.MAME_S || XUtil.getPlatform() == XUtil.FBA_S) {
				button.setPosition(w - (int) (bw * 1.1), h - bh * 3 - 40);
			} else {
				button.setPosition(w - bw, 0);
			}
			break;
		case 18:
			// On MAME_S, ids 18 to 21 get no default position and stay wherever they were.
			if (XUtil.getPlatform() != XUtil.MAME_S) {
				button.setPosition(bw, 0);
			}
			break;
		case 19:
			if (XUtil.getPlatform() != XUtil.MAME_S) {
				button.setPosition(w - bw*2, 0);
			}
			break;
		case 20:
			if (XUtil.getPlatform() != XUtil.MAME_S) {
				bw = button.getWidth();
				bh = button.getHeight();
				button.setPosition(0, 0);
			}
			break;
		case 21:
			if (XUtil.getPlatform() != XUtil.MAME_S) {
				button.setPosition(0, 0);
			}
			break;
		case 22:
			bw = button.getWidth();
			bh = button.getHeight();
			button.setPosition(w - (int) (bw * 3.2f),h - bh-20);
			break;
		case 23:
			bw = button.getWidth();
			bh = button.getHeight();
			button.setPosition(w - (int) (bw * 3.2f),h - bh * 2-30);
			break;
		case 24:
			bw = button.getWidth();
			bh = button.getHeight();
			if (useSpecialPos){
				button.setPosition(w - (int) (bw * 2.2f),h - bh * 4 - 30);
			}else{
				button.setPosition(w - (int) (bw * 2.2f),h - bh * 3 - 30);
			}
			break;
		case 25:
			bw = button.getWidth();
			bh = button.getHeight();
			if (useSpecialPos){
				button.setPosition(w - (int) (bw * 1.1f),h - bh * 4 - 30);
			}else{
				button.setPosition(w - (int) (bw * 1.1f),h - bh * 3 - 30);
			}
			break;
		}
	}
	//---------------------------------------------------------------------平台适配
    private boolean defaultVisible(int id) {
    	// Returns true for an id that is not in the table.
    	for (int j = 0; j < BTNS_ID.length; j++) {
    		if (BTNS_ID[j] == id) return BTINS_ISVISIABLE[j];
    	}
    	return true;
    }
    public CustomDrawable getButton(int id) {
        // search in collection
    	 for (CustomDrawableDul thisbutton : buttons) {
    	       // Returns the first match, or null when no button has that id, including ids
    	       // skipped in the constructor.
    	       if (thisbutton.id==id) return thisbutton;
    	    }
    	return null;
    }
    public ArrayList<CustomDrawableDul> getButtons(){
    	return buttons;
    }
	public void load() {
		updatePos();
	}
	/**
	 * Loading stops at the first button that fails; if any fails, updatePos re-places every
	 * button, including those that had already loaded.
	 */
	public boolean load(int orientation) {
		boolean loaded = true;
		for (CustomDrawable b : buttons) {
			loaded = b.load(orientation);
			if (!loaded)
				break;
		}
		if (!loaded) {
			updatePos();
		}
		return loaded;
	}

	public void save(int orient) {
		XReadPreferences xrp = new XReadPreferences(parent.getContext());
		for (int i = 0; i < buttons_count; i++) {
			// The stored position is the top-left corner of the bounds, matching how updatePos
			// passes the stored x and y to setPosition.
			xrp.setVirtualpadPos(buttons.get(i).id, buttons.get(i).getBounds().left,
					buttons.get(i).getBounds().top, orient);
			xrp.setKeybtnVisible(buttons.get(i).id, buttons.get(i).visible);
			xrp.setVirtualpadScale(buttons.get(i).id, buttons.get(i).getScale());
			xrp.setVirtualpadAlpha(buttons.get(i).id, buttons.get(i).getAlpha());
		}
	}
    /**
     * Delegates to each drawable's own save, unlike save(int), which writes through
     * XReadPreferences.
     */
    @Override
    public void save(boolean global,int orient) {
		for (CustomDrawable button : buttons) {
			button.save(global,orient);
		}
    }   
    public void reset() {
		XReadPreferences xrp = new XReadPreferences(parent.getContext());
		for (int i = 0; i < buttons_count; i++) {
			int id = buttons.get(i).id;
			// Writes the same position for orientations 0 and 1; the buttons on screen do not move
			// until updatePos runs again.
			xrp.setVirtualpadPos(id, Short.MAX_VALUE, Short.MAX_VALUE, 0);
			xrp.setVirtualpadPos(id, Short.MAX_VALUE, Short.MAX_VALUE, 1);
			// reset the scale
			xrp.setVirtualpadScale(id, 1.0f);
			// reset the alpha
			xrp.setVirtualpadAlpha(id, 160);

			// Applies scale and alpha to all buttons on every pass of the loop; the end result
			// equals a single call.
			this.setScale(1.0f);
			this.setAlpha(160);
			// visible or not
			if (id >= 22 && id <= 25) {
				// Only ids 22 to 25 are hidden and stored as invisible; every other button keeps
				// its stored visibility.
				buttons.get(i).setVisibility(false);
				xrp.setKeybtnVisible(id, false);
			}
		}
		// Runs once, after all per-button preferences have been reset.
		GamepadConfig.cleanKeyCombin();
    }
	/**
	 * Modify the alpha of all the buttons
	 * 
	 * @param alpha
	 *            New alpha value (0-255)
	 */
	@Override
	public void setAlpha(int alpha) {
		for (CustomDrawable button : buttons) {
			button.setAlpha(alpha);
		}
	}

	/**
	 * Set new center for button
	 * 
	 * @param id
	 *            button ID
	 * @param x
	 *            new x coordinate
	 * @param y
	 *            new y coordinate
	 */
	public void setCenter(int id, int x, int y) {
		for (CustomDrawable button : buttons) {
			// Only the first button with this id is moved; if none matches, nothing changes.
			if (button.id == id) {
				// set center for that button
				button.setCenter(x, y);
				break;
			}
		}
	}

	/**
	 * Modify the scale of all the buttons
	 * 
	 * @param scale
	 *            New scale value
	 */
	@Override
	public void setScale(float scale) {
		for (CustomDrawable button : buttons) {
			button.setScale(scale);
		}
	}

	@Override
	public void setVisibility(boolean visibility) {
		for (CustomDrawable button : buttons) {
			button.setVisibility(visibility);
		}
	}
}
