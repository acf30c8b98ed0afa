/*
 * Lays out, scales and saves the Start and Coin buttons plus four action buttons A–D arranged in a
 * diamond: A below the centre, D above it, C to the left and B to the right. The constructor,
 * setScale and a failed load all fall back to updatePos, which puts Start and Coin at the top-left
 * and the diamond in the parent's bottom-right corner; setCenter moves only the diamond. Each
 * placement recomputes the shared bounds rectangle and the crossRect cells from A's bounds and
 * width, so both are valid only for the latest placement.
 */
package com.zenverex.emu.input;

import android.graphics.Rect;
import android.view.View;

import com.zenverex.emu.afba.R;
import com.zenverex.emu.common.IButtons;

import java.util.ArrayList;

public class ButtonFour implements IButtons {
    /**
     * Set from controller_id in the constructor and passed to every button's load.
     */
    int buttons_count = -1;

    private final View parent;
    private ArrayList<CustomDrawable> buttons;

    public CustomDrawable ButtonStart;
    public CustomDrawable ButtonCoin;
    public CustomDrawable ButtonA;
    public CustomDrawable ButtonB;
    public CustomDrawable ButtonC;
    public CustomDrawable ButtonD;

    Rect bounds;

	/**
	 * Written only by updateRects, which replaces all five Rect objects on each call, so a Rect
	 * fetched earlier no longer follows the layout.
	 */
	public Rect[] crossRect = new Rect[5];
	public final int[] crossKey =
	    new int[] { 768, 0, 448, 0, 192 };
	public final int[] crossPointer = new int[5];

    public ButtonFour(int controller_id, View parent) {
        this.parent = parent;
        buttons_count = controller_id;

        buttons = new ArrayList<>();

        ButtonStart = new CustomDrawable(this.parent.getContext(), R.drawable.button_start, 32);
        ButtonCoin = new CustomDrawable(this.parent.getContext(), R.drawable.button_coins, 16);
        ButtonA = new CustomDrawable(this.parent.getContext(), R.drawable.button_1, 64);
        ButtonB = new CustomDrawable(this.parent.getContext(), R.drawable.button_2, 128);
        ButtonC = new CustomDrawable(this.parent.getContext(), R.drawable.button_3, 256);
        ButtonD = new CustomDrawable(this.parent.getContext(), R.drawable.button_4, 512);

        buttons.add(ButtonStart);
        buttons.add(ButtonCoin);
        buttons.add(ButtonA);
        buttons.add(ButtonB);
        buttons.add(ButtonC);
        buttons.add(ButtonD);

        // bounds must exist before updatePos runs, because updatePos writes into it and fills
        // crossRect.
        bounds = new Rect();
        updatePos();
    }

    public ArrayList<CustomDrawable> getButtons() {
        return buttons;
    }

    public void load(int orientation) {
        boolean load = true;
        // Stops at the first button that fails to load, and any failure puts every button back at
        // its default position, so saved and default positions are never mixed.
        for (int i = 0; i < buttons.size(); i++) {
            load = buttons.get(i).load(buttons_count, orientation);
            if (!load)
                break;
        }
        if (!load) {
            updatePos();
        } else {
            int minGaps = ButtonA.getWidth();
            Rect rect = ButtonA.getBounds();
            // Uses the same formula as setCenter and updatePos: one A-width beyond A on the left
            // and right, two A-widths above A's top, and down to A's bottom. A's width is used for
            // the vertical extent too.
            bounds.set(rect.left - minGaps, rect.top - minGaps * 2, rect.right + minGaps, rect.bottom);
            updateRects();
        }
    }

    public void save(int orientation, int controller_id) {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).save(orientation, controller_id);
        }
    }

    public void setAlpha(int alpha) {
        for (CustomDrawable button : buttons) {
            button.setAlpha(alpha);
        }
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setCenter(int x, int y) {

        int p_width = ButtonA.getWidth();
        int p_height = ButtonA.getHeight();

        // Example: with the centre at (400,300) and 100×100 buttons, A goes to (350,350), B to
        // (450,250), C to (250,250) and D to (350,150), so the four buttons surround the cell at
        // (350,250).
        ButtonA.setPosition(x - p_width / 2, y + p_height / 2);
        ButtonB.setPosition(x + p_width / 2, y - p_height / 2);
        ButtonC.setPosition(x - 3 * p_width / 2, y - p_height / 2);
        ButtonD.setPosition(x - p_width / 2, y - 3 * p_height / 2);

        updateRects();

        int minGaps = ButtonA.getWidth();
        Rect rect = ButtonA.getBounds();
        bounds.set(rect.left - minGaps, rect.top - minGaps * 2, rect.right + minGaps, rect.bottom);
    }

    public void setScale(float scale) {
        for (CustomDrawable button : buttons) {
            button.setScale(scale);
        }
        // After scaling, positions are recomputed from the parent size and the new button sizes,
        // so any custom placement is lost.
        updatePos();
    }

    public void setVisibility(boolean visibility) {
        for (CustomDrawable button : buttons) {
            button.setVisibility(visibility);
        }
    }

    public void updatePos() {
        ButtonStart.setPosition(0, 0);
        ButtonCoin.setPosition(0, ButtonStart.getHeight());

        int p_width = ButtonA.getWidth();
        int p_height = ButtonA.getHeight();

        // Example: with a 1000×800 parent and 100×100 buttons, A goes to (800,700), B to
        // (900,600), C to (700,600) and D to (800,500), so B reaches the right edge and A the
        // bottom edge.
        ButtonA.setPosition(parent.getWidth() - p_width * 2, parent.getHeight() - p_height);
        ButtonB.setPosition(parent.getWidth() - p_width, parent.getHeight() - p_height * 2);
        ButtonC.setPosition(parent.getWidth() - p_width * 3, parent.getHeight() - p_height * 2);
        ButtonD.setPosition(parent.getWidth() - p_width * 2, parent.getHeight() - p_height * 3);

        Rect rect = ButtonA.getBounds();
        bounds.set(rect.left - p_width, rect.top - p_width * 2, rect.right + p_width, rect.bottom);

        updateRects();
    }

    public void updateRects() {
        for (int i = 0; i < 5; i++) {
            crossRect[i] = new Rect();
        }
        int p_width = ButtonA.getWidth();
        Rect rect = ButtonA.getBounds();
        // With A's bounds at (350,350,450,450) and a width of 100, the cells are [0]
        // (250,150,350,250), [1] (450,150,550,250), [2] (350,250,450,350), [3] (250,350,350,450)
        // and [4] (450,350,550,450). In a 3×3 grid of A-sized cells with A in the bottom middle,
        // these are the four corners and the centre, which are the cells between the buttons.
        crossRect[0].set(rect.left - p_width, rect.top - p_width * 2,
                         rect.left, rect.top - p_width);
        crossRect[1].set(rect.right, rect.top - p_width * 2,
                         rect.right + p_width, rect.top - p_width);
        crossRect[2].set(rect.left, rect.top - p_width,
                         rect.right, rect.top);
        crossRect[3].set(rect.left - p_width, rect.top,
                         rect.left, rect.bottom);
        crossRect[4].set(rect.right, rect.top,
                         rect.right + p_width, rect.bottom);
    }
}
