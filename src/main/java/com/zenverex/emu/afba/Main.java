/*
 * Activity that adds no behaviour of its own, leaving all of onCreate to FbaMojingActivity.
 */
package com.zenverex.emu.afba;

import android.os.Bundle;

import com.zenverex.emu.fba.FbaMojingActivity;

public class Main extends FbaMojingActivity { 

	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);	
	    }	      
	    

	}
