/*
 * Starts FbaActivity with a VIEW intent whose data URI comes from this activity's RomPath extra,
 * marked with the flag and vrmode extras, then finishes at once.
 */
package com.zenverex.emu.fba;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class FbaActivityVR extends Activity {
	
	private boolean running = false;
	private boolean pause = false;
	private int specialCtrl;
	
	static final int VALUE_RESET = 4096; 
	static final int VALUE_DIAG = 8192;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent it = new Intent(this,FbaActivity.class);
		
	    final String exFile = getIntent().getStringExtra("RomPath");
	    
	    it.setAction(Intent.ACTION_VIEW); 
		it.putExtra("flag", "1");
		it.putExtra("vrmode",true);
	    it.setData(Uri.parse(exFile));
		
	    startActivity(it);
	    
	    // Finishing right after startActivity removes this forwarding screen, so Back from the
	    // game does not return here.
	    finish();
	}		
}
