/*
 * Places, scales and saves two extra action buttons, E and F, in one row with a one-button gap
 * between them. bounds is kept as the rectangle from E's top-left to F's bottom-right. The
 * constructor, setScale and a failed load use the default corner placement in updatePos, while
 * setCenter places the pair around a given point.
 */
package com.zenverex.emu.input;

import android.graphics.Rect;
import android.view.View;

import com.zenverex.emu.afba.R;
import com.zenverex.emu.common.IButtons;

import java.util.ArrayList;

public class ButtonTwo implements IButtons {

    int buttons_count = -1;

    public CustomDrawable ButtonE;
    public CustomDrawable ButtonF;

    Rect bounds;

    private final View parent;
    private ArrayList<CustomDrawable> buttons;

    public ButtonTwo(int controller_id, View parent) {
        this.parent = parent;
        buttons_count = controller_id;

        ButtonE = new CustomDrawable(this.parent.getContext(), R.drawable.button_5, 1024);
        ButtonF = new CustomDrawable(this.parent.getContext(), R.drawable.button_6, 2048);

        buttons = new ArrayList<>();

        buttons.add(ButtonE);
        buttons.add(ButtonF);

        bounds = new Rect();
        updatePos();
    }

    public ArrayList<CustomDrawable> getButtons() {
        return buttons;
    }

    public void load(int orientation) {
        boolean load = true;
        // F is loaded only if E loaded, and if either load fails both buttons go back to their
        // default positions.
        load = ButtonE.load(buttons_count, orientation);
        if(!load) {
            updatePos();
        }
        else {
            load = ButtonF.load(buttons_count, orientation);
            if(!load) {
                updatePos();
            }
            else {
                Rect E_rect = ButtonE.getBounds();
                Rect F_rect = ButtonF.getBounds();
                // Saved positions are used as loaded, so bounds is a proper rectangle only if E
                // was saved to the left of F and no lower than it.
                bounds.set(E_rect.left, E_rect.top, F_rect.right, F_rect.bottom);
            }
        }

    }

    public void save(int orientation, int controller_id) {
        ButtonE.save(orientation, controller_id);
        ButtonF.save(orientation, controller_id);
    }

    public void setAlpha(int alpha) {
        ButtonE.setAlpha(alpha);
        ButtonF.setAlpha(alpha);
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setCenter(int x, int y) {
        // F's offset is also computed from E's size. Example: with the centre at (500,300) and
        // 100×100 buttons, E goes to (350,250) and F to (550,250), which leaves x from 450 to 550
        // free around the centre.
        ButtonE.setPosition(x - 3 * ButtonE.getWidth() / 2, y - ButtonE.getHeight() / 2);
        ButtonF.setPosition(x + ButtonE.getWidth() / 2, y - ButtonE.getHeight() / 2);
        Rect E_rect = ButtonE.getBounds();
        Rect F_rect = ButtonF.getBounds();
        bounds.set(E_rect.left, E_rect.top, F_rect.right, F_rect.bottom);
    }

    public void setScale(float scale) {
        ButtonE.setScale(scale);
        ButtonF.setScale(scale);
        // After scaling, both buttons go back to their default corner positions.
        updatePos();
    }


    public void setVisibility(boolean visibility) {
        ButtonE.setVisibility(visibility);
        ButtonF.setVisibility(visibility);
    }

    public void updatePos() {

        // Example: with a 1000×800 parent and 100×100 buttons, E goes to (700,400) and F to
        // (900,400). These are the columns of ButtonFour's default C and B, one row above its D.
        // F's height offset uses E's height.
        ButtonE.setPosition(parent.getWidth() - ButtonE.getWidth() * 3, parent.getHeight() - ButtonE.getHeight() * 4);
        ButtonF.setPosition(parent.getWidth() - ButtonF.getWidth(), parent.getHeight() - ButtonE.getHeight() * 4);
        Rect E_rect = ButtonE.getBounds();
        Rect F_rect = ButtonF.getBounds();
        bounds.set(E_rect.left, E_rect.top, F_rect.right, F_rect.bottom);
    }
}
