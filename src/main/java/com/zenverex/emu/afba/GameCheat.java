/*
 * Shows the current game's cheats as toggle buttons and a spinner of options for the cheat last
 * clicked, then applies the enabled ones through FbaEmu. generateView builds one button per cheat.
 * Clicking a button toggles it and refills the spinner with that cheat's option names. A spinner
 * selection is recorded in checkOption and appended to the button label. Apply sends each checked
 * cheat with its recorded option and closes, Default resets the choices, and a press outside the
 * window closes without applying.
 */
package com.zenverex.emu.afba;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zenverex.emu.fba.FbaEmu;

public class GameCheat extends Activity implements OnClickListener {
    /**
     * Cheat count from the emulator; it is the length of btnChecks, checkOption and checkStatus,
     * which are parallel by index.
     */
    int 			cheatNumb;
    Button[] 		btnChecks;
    Button 			btnDefault;
    Button 			btnApply;
    Spinner			spinOptions;
    String[] 		options;    
    int[] 			checkOption;
    boolean[] 		checkStatus;
    BitmapDrawable 	drawCheckedOn;
    BitmapDrawable 	drawCheckedOff;
    /**
     * Icon for the last clicked cheat when it is enabled; other enabled cheats show drawCheckedOn.
     */
    BitmapDrawable	drawCheckedOnLight;
    int				curOption;
    /**
     * Cheat whose options the spinner shows; spinner selections are stored under this index.
     */
    int				curCheatIndex;
    
	@Override
	public void onClick(View v) {
		// Finds the clicked button's index, falling back to 0 if no button matches.
		curCheatIndex = 0;
		for(int i=0;i<cheatNumb;i++)
			if(btnChecks[i]==v)
			{
				curCheatIndex = i;
				break;
			}
		checkStatus[curCheatIndex] = !checkStatus[curCheatIndex];
		if(checkStatus[curCheatIndex])
			btnChecks[curCheatIndex].setCompoundDrawablesWithIntrinsicBounds(drawCheckedOnLight,null,null,null);
		else
			btnChecks[curCheatIndex].setCompoundDrawablesWithIntrinsicBounds( drawCheckedOff,null,null,null);
		
		// Repaints the other buttons so only the clicked one carries the highlighted icon.
		for(int i=0;i<cheatNumb;i++)
		{
			if (btnChecks[i]!=btnChecks[curCheatIndex]) {
				if(checkStatus[i])
					btnChecks[i].setCompoundDrawablesWithIntrinsicBounds(
							drawCheckedOn,null,null,null);
				else
					btnChecks[i].setCompoundDrawablesWithIntrinsicBounds(
							drawCheckedOff,null,null,null);
			}
		}
		
		
		// The spinner is refilled with this cheat's option names on every click.
		int count = FbaEmu.getCheatOptionCount(curCheatIndex);
		options = new String[count];
		
		
		for(int i=0;i<count;i++)
			options[i] = FbaEmu.getCheatOptionName(curCheatIndex, i);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(GameCheat.this, android.R.layout.simple_spinner_item,options);
		spinOptions.setAdapter(adapter);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Enabling selects option 1 and disabling selects option 0; e.g. turning cheat 3 on picks
		// index 1, which the spinner listener stores in checkOption[3] when it reports the
		// selection.
		if(count>0)
		{
			if(checkStatus[curCheatIndex])
				spinOptions.setSelection(1);
			else
				spinOptions.setSelection(0);
		}
			
	}
	
	void clearCheats()
	{
		// Resets every toggle, option and label, removing appended option text; it sends nothing
		// to FbaEmu.
		curCheatIndex = 0;
		curOption = 0;
		for(int i=0;i<cheatNumb;i++)
		{
			checkOption[i] = 0;
			checkStatus[i] = false;
			btnChecks[i].setText(FbaEmu.getRomText("", 1, i));
			btnChecks[i].setCompoundDrawablesWithIntrinsicBounds(
					drawCheckedOff,null,null,null);
		}
		
		// If this changes the position, the spinner listener appends option 0's name to the
		// current cheat's label again.
		spinOptions.setSelection(0);
	}
	
	void applyCheats()
	{
		// Only checked cheats are sent; unchecked ones are not disabled here.
		for(int i=0;i<cheatNumb;i++)
		{
			if(checkStatus[i])
			{
				FbaEmu.cheatEnable(i, checkOption[i]);
			}
		}
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	AgentApp.getInstance().addActivity(this);
    	// requestWindowFeature must run before setContentView, which is why it comes first.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题栏
    	// Icons are loaded before generateView, which gives every button drawCheckedOff.
    	drawCheckedOn = (BitmapDrawable)this.getResources().getDrawable(R.drawable.btn_check_on);
    	drawCheckedOff = (BitmapDrawable)this.getResources().getDrawable(R.drawable.btn_check_off);
    	drawCheckedOnLight = (BitmapDrawable)this.getResources().getDrawable(R.drawable.btn_check_on_selected);
        setContentView(R.layout.game_cheat);
        this.setTitleColor(Color.BLACK);
        generateView();
    }
    void generateView()
    {
    	LinearLayout linearChecks = (LinearLayout)findViewById(R.id.linearChecks);
        // This value sizes the arrays and the button list; with 0, no buttons are created.
        cheatNumb = FbaEmu.getRomInfo("", 2);
        checkStatus = new boolean[cheatNumb];
        checkOption = new int[cheatNumb];    
        btnChecks = new Button[cheatNumb];
        for(int i=0;i<cheatNumb;i++)
        {
        	checkStatus[i] = false;
        	checkOption[i] = 0;
        	btnChecks[i] = new Button(this);
        	btnChecks[i].setText(FbaEmu.getRomText("", 1, i));
        	btnChecks[i].setTextColor(Color.BLACK);
        	btnChecks[i].setPadding(10, 0, 0, 0);
        	btnChecks[i].setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        	btnChecks[i].setOnClickListener(this);
        	btnChecks[i].setCompoundDrawablesWithIntrinsicBounds(
        			drawCheckedOff,null,null,null);
        	linearChecks.addView(btnChecks[i]);
        }

        btnDefault = (Button)findViewById(R.id.btnCheatDefault);
        btnDefault.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				clearCheats();
			}
        });
        
        btnApply = (Button)findViewById(R.id.btnCheatApply);
        btnApply.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				applyCheats();
				GameCheat.this.finish();
			}
        });
        
        spinOptions = (Spinner)findViewById(R.id.cheatOption);
        spinOptions.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// options holds the names for curCheatIndex, so arg2 indexes the current cheat's
				// option list.
				curOption = arg2;
				String str = FbaEmu.getRomText("", 1, curCheatIndex);
				btnChecks[curCheatIndex].setText(str+": "+options[arg2]);
				checkOption[curCheatIndex] = curOption;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
        	
        });
    
    }
    
/**
 * A touch counts as outside when it lies beyond the decor view by more than the window touch slop;
 * e.g. with slop 16 and width 600, x = 617 is outside and x = 616 is not.
 */
private boolean isOutOfBounds(Activity context, MotionEvent event) {
		
		// 捕获屏幕事件?获取x,y
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		
		// touch slop allowed around the window edges
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		
		// top level view of the window
		final View decorView = context.getWindow().getDecorView();
		
		// compare co-ordinates of current event with decorView dimensions
		return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		// 如果是按下事件
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A press outside the window closes the activity without applying any cheats.
			if (isOutOfBounds(this, event)) {
				finish();
			}
		}
		
		return super.onTouchEvent(event);
		
	}
}
