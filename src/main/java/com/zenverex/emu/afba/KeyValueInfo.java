/*
 * Holds one button-to-key-code table as named public fields, filled from a 17-entry int array. The
 * constructor first picks a model default array in checkModel, then replaces it with the caller's
 * array when that array has at least 17 entries. SetValue then spreads the chosen array over the
 * fields.
 */
package com.zenverex.emu.afba;

import android.os.Build;

public class KeyValueInfo {
    public int UP = 0;
    public int DOWN = 0;
    public int LEFT = 0;
    public int RIGHT = 0;
    public int L1 = 0;
    public int R1 = 0;
    public int Triangle = 0;
    public int Cross = 0;
    public int Square = 0;
    public int Circle = 0;
    public int Select = 0;
    public int Start = 0;
    public boolean ShowVPad = true;
    public int L2 = 0;
    public int R2 = 0;
    public int Ext1 = 0;
    public int Ext2 = 0;
    public int A = 0;
    public int B = 0;
    public int X = 0;
    public int Y = 0;
    
    public String fixedModel = "";
    	
    
    /**
     * Entry order matches SetValue: four directions, L1, R1, four face buttons, Select, Start, L2,
     * R2, the on-screen pad flag, then two extra keys.
     */
    public int[] defaultKeymap = new int[] {19,20,21,22,102,103,99,97,100,96,109,108,104,105,1,0,0};
    public int[] curKeymap = null;
    
    public KeyValueInfo keyVal = null;

    /**
     * A null or shorter array is ignored and the model default stays. An accepted array is kept by
     * reference in curKeymap.
     */
    public KeyValueInfo(int[] keymap) {
    	checkModel();
    	if(keymap != null && keymap.length >= 17)
    		curKeymap = keymap;
        SetValue(curKeymap);
    }
    
    public void checkModel() {
    	// Case-insensitive match on the device model name.
    	if (Build.MODEL.toUpperCase().contains("SHIELD")) {
    		curKeymap = new int[] {19,20,21,22,102,103,100,96,99,97,106,108,104,105,1,107,0};
    	}
    	else if (fixedModel.equals("jxd7800")) {
    		curKeymap = new int[] {19,20,21,22,102,103,99,97,100,96,109,108,104,105,0,0,0};
        }    	
    	else
    		curKeymap = defaultKeymap;
    }

    public void SetValue(int[] keymap){
        this.UP = keymap[0];
        this.DOWN = keymap[1];
        this.LEFT = keymap[2];
        this.RIGHT = keymap[3];
        this.L1 = keymap[4];
        this.R1 = keymap[5];
        this.Triangle = keymap[6];
        // Indices 6 to 9 each fill two fields, so Triangle/Y, Cross/A, Square/X and Circle/B
        // always hold the same code.
        this.Y = keymap[6];
        this.Cross = keymap[7];
        this.A = keymap[7];
        this.Square = keymap[8];
        this.X = keymap[8];
        this.Circle = keymap[9];
        this.B = keymap[9];
        this.Select = keymap[10];
        this.Start = keymap[11];
        this.L2 = keymap[12];
        this.R2= keymap[13];
        // Any nonzero entry sets ShowVPad, and 0 clears it.
        this.ShowVPad= (keymap[14])==0 ?false:true;
        this.Ext1= keymap[15];
        this.Ext2= keymap[16];
    }
}
