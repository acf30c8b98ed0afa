/*
 * Shows the details of one ROM, named by the "romPath" and "romTitle" intent extras: a text block
 * built from FbaEmu ROM queries, a Gallery of screenshots, and a two-column grid that a radio
 * group switches between eight save-state slots and the ROM's IPS patches. Starting the game sets
 * up IPS patching from the checkbox and grid checks, then launches FbaActivity with startMode 0.
 * Long-pressing an existing state offers to load it (startMode 1 plus statePath) or to delete it.
 * onCreate must initialise the emulator library and scan for screenshots before initViews.
 * onResume rescans screenshots and states, and a static bitmap cache keyed by IPS path is trimmed
 * on scroll and cleared in onDestroy.
 */
package com.zenverex.emu.afba;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenverex.emu.fba.FbaActivity;
import com.zenverex.emu.fba.FbaEmu;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameDetail extends Activity implements DownloadListener{
	Button btnStartGame;
	WebView webView;
	TextView txtGameTitle,txtGameText,txtTopbar;
	Gallery gallery;
	ImageAdapter galleryAdapter;
	Bitmap blankBmp;
	/**
	 * True only when initScreenShotData found at least one matching PNG; the gallery adapter,
	 * context menu and initial selection all branch on it.
	 */
	boolean hasScreenShot;
   	public Drawable drawableCheck;
	
	final boolean showStates = true;
	/**
	 * Screenshot file paths, rebuilt by initScreenShotData and indexed by gallery position.
	 */
	List<String> screenPaths = new ArrayList<String>();
	/**
	 * Stays -1 until the gallery reports a selection; onContextItemSelected falls back to it when
	 * the menu carries no adapter position.
	 */
	int imageSelected = -1;
	GridView ipsGridView;
    public CheckBox[] ipsCheckBox;
	RadioGroup radioGroup;
	CheckBox cbApplyIps;
	final int MAX_IMG_HEIGHT = 240;
	final int MIN_IMG_HEIGHT = 120;
	
	/**
	 * Static, so it outlives this activity; entries are looked up by the IPS patch path and
	 * recycled when removed here.
	 */
	public static Map<String, Bitmap> gridviewBitmapCaches = new HashMap<String, Bitmap>();
	public String romPath;
	private LayoutInflater mInflater;
	/**
	 * Set on long-press so the dialog callback, which runs later, knows which slot to load or
	 * delete.
	 */
	int curStateIndex;
	/**
	 * Tells which adapter the shared grid shows: click and scroll handling act only in IPS mode,
	 * long-press handling only in state mode.
	 */
	boolean bIpsMode = false;
	String romTitle;
	/**
	 * Parallel to ipsPaths; grid clicks toggle entries and the start button reads them.
	 */
	private boolean[] ipsCheck;
	GridView stateGridView;
	MyGridViewAdapter stateViewAdapter,ipsViewAdapter;
	final int MAX_STATE_CNT = 8;
	/**
	 * After initStateData it always holds MAX_STATE_CNT entries, with an empty string for a slot
	 * that has no file.
	 */
	private List<String> statePathList;
	private String[] stateTitles;
	private ArrayList<String> ipsPaths;
	private String[] ipsTitle;
	MyGallery myStateView;
	List<IWantType> stateList = new ArrayList<IWantType>();
	
	/**
	 * Writes search.html into INFO_PATH, a page with a search form prefilled with the keyword;
	 * findGameInfoURL falls back to that file. Write errors are only printed.
	 */
	void generateDefaultHtml(String keyword){
		String count = "<html>"
				+ "<p>没有找到关联的ROM信息，您可以联网搜索游戏资料:</p>"
				+ "<form action=\"http://www.baidu.com/baidu\">"
				+ "<input type=text name=word size=40 value=\""+keyword+"\"><input type=\"submit\" value=\"百度搜索\">"
				+ "</form>" 
				+ "</html>";
	    try {
	        File f=new File(AppConfig.INFO_PATH + "search.html");
	        FileOutputStream outputStream = new FileOutputStream(f);
		    outputStream.write(count.getBytes());
            outputStream.flush();
		    outputStream.close();
	    }
	    catch(FileNotFoundException e) { e.printStackTrace(); }
	    catch(IOException e) { e.printStackTrace(); }
	}
	
	/**
	 * Prefers INFO_PATH plus the ROM's name from getNameNoExt plus ".html", and returns the
	 * search.html URL when that page does not exist.
	 */
	String findGameInfoURL(){
		String name = AppConfig.getNameNoExt(romPath);
		String path = AppConfig.INFO_PATH + name + ".html";
		File file = new File(path);
		if(!file.exists()){
			return AppConfig.filePathToURL(AppConfig.INFO_PATH + "search.html");
		}else{
			return AppConfig.filePathToURL(path);
		}
	}
	
	/**
	 * Reads romPath, romTitle, hasScreenShot, screenPaths and picHeight, so it must run after
	 * those are set in onCreate.
	 */
	void initViews(){
    	btnStartGame = (Button)findViewById(R.id.btnGameStart);
    	btnStartGame.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
    			//init ips patches
    			if(cbApplyIps.isChecked()){
    				int cnt = ipsPaths.size();
    				FbaEmu.ipsInit(AppConfig.language);
    				FbaEmu.enableIpsPatch(1);
    				for(int i=0;i<cnt;i++){
    					if(ipsCheck[i]){
    						FbaEmu.addIpsPatch(ipsPaths.get(i));
    					}
    				}
    			}else{
    				FbaEmu.enableIpsPatch(0);
    			}

				// startMode 0 is a plain launch; the long-press dialog uses 1 together with a
				// statePath extra.
				Intent intent=new Intent();
				intent.setClass(GameDetail.this, FbaActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("romPath",romPath);
				bundle.putInt("startMode", 0);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});
    	
    	txtGameText = (TextView) findViewById(R.id.tvGameText);
    	String romName = AppConfig.getNameNoExt(romPath);
		// Joins four ROM text fields, the game type and the file name into one block shaped "A @
		// B(C)", then D, type and file name on separate lines.
		String text = FbaEmu.getRomText(romName, 0, 1) 
				+ " @ " + FbaEmu.getRomText(romName, 0, 5) 
				+ "(" + FbaEmu.getRomText(romName, 0, 6) + ")"
				+ "\n" + FbaEmu.getRomText(romName, 0, 2) 
				+ "\n" + AppConfig.getGameType(FbaEmu.getRomInfo(romName, 1))
				+ "\n" + AppConfig.getNameWithExt(romPath);
		txtGameText.setText(text);

    	txtTopbar = (TextView) findViewById(R.id.tvTopbar);
    	
    	txtGameTitle = (TextView)findViewById(R.id.tvGameTitle);
    	txtGameTitle.setText(romTitle);
    	
		// init gallery storyboard
		gallery = (Gallery)findViewById(R.id.gamePics);
		galleryAdapter = new ImageAdapter(this);
		gallery.setAdapter(galleryAdapter);  
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				imageSelected = position;
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Centres the starting selection: 5 screenshots select index 2, 4 select index 1.
		if(hasScreenShot) gallery.setSelection((screenPaths.size()-1)/2);
		registerForContextMenu(gallery);
		
        drawableCheck = getResources().getDrawable( R.drawable.image_check);
        
        //list game states
    	stateGridView = (GridView)findViewById(R.id.gridview);
    	stateGridView.setNumColumns(2);
	    // Both must run before the adapters are built, because the adapters receive these lists
	    // and arrays.
	    initStateData();
	    initIpsData();
	    // The state adapter gets no check array; the IPS adapter built below gets ipsCheck, whose
	    // flags it shares with the click handler.
	    stateViewAdapter = new MyGridViewAdapter(this, statePathList, stateTitles, null, 0);
	    stateGridView.setAdapter(stateViewAdapter);
	    stateGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(!bIpsMode){
					curStateIndex = position;
					android.content.DialogInterface.OnClickListener listener
						 = new android.content.DialogInterface.OnClickListener () {
						 @Override
						 public void onClick(DialogInterface dialog,
								 int which) {
							// The values of which follow the order of the str items: 0 loads the
							// state, 1 deletes it.
							if(which==0){
								Intent intent=new Intent();
								intent.setClass(GameDetail.this, FbaActivity.class);
								Bundle bundle=new Bundle();
								bundle.putString("romPath",romPath);
								bundle.putInt("startMode", 1);
								bundle.putString("statePath", statePathList.get(curStateIndex));
								intent.putExtras(bundle);
								startActivityForResult(intent, 0);
							}
							else if(which==1){
								// Deletes the state file and its ".png" thumbnail; the toast
								// appears only when the thumbnail existed. Then the slot list is
								// rebuilt in place so the adapter sees the change.
								File delfile = new File(statePathList.get(curStateIndex));
								if(delfile.exists()) delfile.delete();
								delfile = new File(statePathList.get(curStateIndex)+".png");
								if(delfile.exists()) {
									delfile.delete();
									Toast.makeText(GameDetail.this, R.string.delete_success_msg, Toast.LENGTH_SHORT).show();
								}
								updateStateInfo();
								stateViewAdapter.notifyDataSetChanged();
								stateGridView.invalidate();
							}
						 }
					 };
					 // Missing slots hold "" rather than null, so the file existence check is what
					 // keeps the dialog from opening on an empty slot.
					 if(statePathList.get(curStateIndex)!=null){
						 File file = new File(statePathList.get(curStateIndex));
						 if(file.exists())
						 {
						 	AlertDialog.Builder b = new AlertDialog.Builder(GameDetail.this);
						 	String str[] = {
						 				getResources().getString(R.string.MenuLoadState),
						 				getResources().getString(R.string.MenuGameDelete)
						 	};
						 	b.setItems(str, listener);
	 				 		AlertDialog dlg = b.create();
	 				 		dlg.setCanceledOnTouchOutside(true);
	 				 		dlg.show();
						 }
					 }
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
	    });

	    ipsViewAdapter = new MyGridViewAdapter(this, ipsPaths, ipsTitle, ipsCheck, 1);

	    stateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d("test", "onItemClick:"+position);
				if(bIpsMode){
					// Flips the flag and redraws only the clicked row's check icon, without
					// notifying the adapter.
					ipsCheck[position] = !ipsCheck[position];
					MyGridViewHolder tag = (MyGridViewHolder) parent.getTag();
		    	    TextView tv=(TextView) view.findViewById(R.id.item_check);
		    	    if(ipsCheck[position])
		    	    	tv.setCompoundDrawablesWithIntrinsicBounds( drawableCheck, null, null, null);
		    	    else
		    	    	tv.setCompoundDrawablesWithIntrinsicBounds( null, null, null, null);
		    	    tv.invalidate();
				}
			}
	    });
	    stateGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// In IPS mode, frees cached bitmaps for rows outside the visible window, e.g.
				// first=3, visible=4, total=10 recycles positions 0–2 and 7–9.
				if(bIpsMode){
					recycleBitmapCaches(0, firstVisibleItem);
					recycleBitmapCaches(firstVisibleItem+visibleItemCount, totalItemCount);
				}
			}
	    });
	    cbApplyIps = (CheckBox)findViewById(R.id.cbApplyIPS);
	    
	    radioGroup = (RadioGroup)findViewById(R.id.radioGroup1);        
	    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
	    	public void onCheckedChanged (RadioGroup group, int checkedId) {
				// Swapping adapters switches the grid's content; the apply-IPS checkbox is shown
				// only in IPS mode.
				if(checkedId == R.id.radioStates){
					bIpsMode = false;
					stateGridView.setAdapter(stateViewAdapter);
					stateViewAdapter.notifyDataSetChanged();
					cbApplyIps.setVisibility(View.GONE);
				}else if(checkedId == R.id.radioIPS){
					bIpsMode = true;
					stateGridView.setAdapter(ipsViewAdapter);
					ipsViewAdapter.notifyDataSetChanged();
					cbApplyIps.setVisibility(View.VISIBLE);
				}
				stateGridView.invalidate();
			}
	    });
	    // The visibility check below hides the checkbox even when check() fires no change because
	    // the states button is already selected.
	    radioGroup.check(R.id.radioStates);
	    if(radioGroup.getCheckedRadioButtonId() == R.id.radioStates){
	    	cbApplyIps.setVisibility(View.GONE);
	    }
	   	
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The delete item exists only when real screenshots are shown, not the placeholder.
		if(hasScreenShot) menu.add(R.string.MenuDelImage);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		
		// Uses the long-pressed item's position when the menu carries one, otherwise the gallery's
		// last selected image.
		int pos = info != null ? info.position : imageSelected;
		if(hasScreenShot && pos!=-1) {
			String path = screenPaths.get(pos);
    		File file = new File(path);
    		// A successful delete rescans the folder, so positions after the removed image shift
    		// down by one.
    		if(file.delete()) {
    			initScreenShotData();
    			galleryAdapter.notifyDataSetChanged();
    			gallery.invalidate();
    			Toast.makeText(this, R.string.delete_success_msg, Toast.LENGTH_SHORT).show();
    		} else {
    			Toast.makeText(this, R.string.delete_fail_msg, Toast.LENGTH_SHORT).show();
    		}
		}
		
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AgentApp.getInstance().addActivity(this);
		// Must come before setContentView for the title bar to be removed.
		requestWindowFeature(Window. FEATURE_NO_TITLE ); 
		setContentView(R.layout.game_detail);	
    	Intent intent=getIntent();
    	if(intent!=null)
    	{
    		romPath=intent.getStringExtra("romPath");
    		romTitle=intent.getStringExtra("romTitle");
    	}
    	
    	// Initialises the emulator library for this ROM before initViews queries ROM text, info
    	// and IPS paths.
    	FbaEmu.soInit(0,AppConfig.language,AppConfig.getLibDir(this), AppConfig.getNameNoExt(romPath),this);
    	FbaEmu.ipsInit(AppConfig.language);
    	
    	initScreenShotData();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Portrait uses a quarter of the screen height, landscape a half; e.g. 1920 px tall in
		// portrait gives 480, and gallery items are then 640×480.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			picHeight = dm.heightPixels/4;			
		} else {
			picHeight = dm.heightPixels/2;
		}
    	initViews();
	}
	
	public void loadurl(final WebView view,final String url)
	{
		new Thread()
		{
			public void run()
			{
				view.loadUrl(url);
			}
		}.start();
	}
	
	/**
	 * Builds a new ImageView on every call and decodes the screenshot at half resolution
	 * (inSampleSize 2); with no screenshots, its single item shows a placeholder image.
	 */
	class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		int count = 0;
		public ImageAdapter(Context c) {		
            mGalleryItemBackground = R.drawable.gallery_background;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image = new ImageView(GameDetail.this);
			if(hasScreenShot) {
	            BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 2;
				Bitmap bitmap = BitmapFactory.decodeFile(screenPaths.get(position),opts);
				image.setImageBitmap(bitmap);
			} else {
				image.setImageResource(R.drawable.no_screenshot);
			}
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setLayoutParams(new Gallery.LayoutParams(picHeight*4/3, picHeight));
			   image.setBackgroundResource(mGalleryItemBackground);
			return image;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			// Never below 1, so the placeholder item still shows when there are no screenshots.
			return screenPaths.size()>0?screenPaths.size():1;
		}
		
		public void setDynamicCount(int cnt) {
		}
	}
	
	int picHeight;
	
	/**
	 * Collects files in SNAP_PATH named "<romName>_….png"; for ROM name sf2, "sf2_01.png" matches
	 * but "sf2.png" does not. The order follows listFiles.
	 */
	private void initScreenShotData() {
		String romName = AppConfig.getNameNoExt(romPath);
		File file = new File(AppConfig.SNAP_PATH);
		File files[] = null;
    	if(file.exists()) files = file.listFiles();
    	int cnt = 0;
    	screenPaths.clear();
    	if(files!=null) {
    	for(File fileTmp : files) {
    		String name = fileTmp.getName();
    		if(name.startsWith(romName+"_") && name.endsWith(".png"))
    		{
    			screenPaths.add(fileTmp.getPath().toString());
    			cnt++;
    		}
    	}}
    	
    	if(cnt>0) {
    		hasScreenShot = true;
    	} else {
    		hasScreenShot = false;
    	}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rescans screenshots and state slots on return, so images and states saved during play
		// appear.
		initScreenShotData();
		if(hasScreenShot) gallery.setSelection((screenPaths.size()-1)/2);
		galleryAdapter.notifyDataSetChanged();
		gallery.invalidate();
		updateStateInfo();
	    stateViewAdapter.notifyDataSetChanged();
	    stateGridView.invalidate();
	}
	
	/**
	 * Passes the download URL to whichever app handles ACTION_VIEW for it.
	 */
	public void onDownloadStart(String url, String userAgent, 
			String contentDisposition, String mimetype, long contentLength){  
		Uri uri = Uri.parse(url);  
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
		startActivity(intent);  
	} 
	

	@Override  
	public void onConfigurationChanged(Configuration newConfig) {   
		// Recomputes picHeight with the same rule as onCreate and redraws the gallery at the new
		// size.
		super.onConfigurationChanged(newConfig);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			picHeight = dm.heightPixels/4;
			
		} else {
			picHeight = dm.heightPixels/2;
		}
		galleryAdapter.notifyDataSetChanged();
		gallery.invalidate();
	}

	/**
	 * Slot i (0–7) maps to STATE_PATH + romName + "." + i. Its title is the state_name string plus
	 * i+1, followed by ":yy/MM/dd HH:mm:ss" of the file's modification time when the file exists.
	 * The list and array are refilled in place, so adapters keeping references see the new data.
	 */
	void initStateData(){
		String romName = AppConfig.getNameNoExt(romPath);
		if(statePathList==null) 
			statePathList = new ArrayList<String>();
		else
			statePathList.clear();
		if(stateTitles==null)
			stateTitles = new String[MAX_STATE_CNT];
		String stateName = (String) getResources().getText(R.string.state_name);
       	SimpleDateFormat sfd = new SimpleDateFormat("yy/MM/dd HH:mm:ss"); 
		for(int i=0;i<MAX_STATE_CNT;i++){
			String s = AppConfig.STATE_PATH + romName +"."+i+".png";
			String staName = AppConfig.STATE_PATH + romName +"."+i;
			File stateFile = new File(staName);
			if(stateFile.exists()){
				statePathList.add(staName);
            	// java.sql.Date extends java.util.Date, so SimpleDateFormat can format it.
            	java.sql.Date date = new java.sql.Date(stateFile.lastModified()); 
				stateTitles[i] = stateName+(i+1)
						+":"+sfd.format(date);
			}else{
				statePathList.add("");
				stateTitles[i] = stateName+(i+1);
			}
		}
	}
	
	void updateStateInfo(){
		initStateData();
	}
	
	@Override  
	public boolean onCreateOptionsMenu(Menu menu) {  
		MenuInflater inflater = getMenuInflater();  
		inflater.inflate(R.menu.main_options_menu, menu);  
		return super.onCreateOptionsMenu(menu);   
	}  

	/**
	 * Settings and help open their own activities; exit calls the application object's
	 * onTerminate.
	 */
	@Override  
	public boolean onOptionsItemSelected(MenuItem item) {        
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {  
		case R.id.setting:
			Intent intent1 = new Intent();
			intent1.setClass(GameDetail.this, OptionAct.class);
			startActivity(intent1);
			break;
		case R.id.about:
			Intent intent3 = new Intent();
			intent3.setClass(GameDetail.this, HelpAct.class);
			startActivity(intent3);
			break;
		case R.id.exit:
			AgentApp.getInstance().onTerminate();
			break;
		}
		return true;   
	}

	@Override
	public void onOptionsMenuClosed(Menu menu){
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * When physical keys are enabled and the key matches keyMap[0][1], both its down and up events
	 * are consumed, and the game starts on key up with startMode 0. This skips the IPS setup that
	 * the start button does.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result  = true;
		if(AppConfig.enablePhysicalKey && event.getKeyCode() == AppConfig.keyMap[0][1]){
			Intent intent=new Intent();
			intent.setClass(GameDetail.this, FbaActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("romPath",romPath);
			bundle.putInt("startMode", 0);
			intent.putExtras(bundle);
			if(event.getAction() == KeyEvent.ACTION_UP) startActivityForResult(intent, 0);
		}else
			result = super.dispatchKeyEvent(event);
		return result;
	}
    
    /**
     * Sizes the check, title and checkbox arrays to the patch count; each title is its 1-based
     * number plus the first line of the patch description, e.g. "1:" followed by that line.
     */
    void initIpsData(){
		String romName = AppConfig.getNameNoExt(romPath);
    	ipsPaths = FbaEmu.getIpsPaths(romName);
    	int cnt = ipsPaths.size();
    	ipsCheck = new boolean[cnt];
    	ipsTitle = new String[cnt];
    	ipsCheckBox = new CheckBox[cnt];
    	String[] strs;
    	for(int i=0;i<cnt;i++){
    		strs = FbaEmu.getIpsPatchDesc(ipsPaths.get(i)).split("\\n");
    		ipsTitle[i] = (i+1)+":"+strs[0];
    	}
    }
    
    /**
     * Covers the half-open range [fromPosition, toPosition) of ipsPaths, removing each cached
     * bitmap before recycling it.
     */
    private void recycleBitmapCaches(int fromPosition, int toPosition) {
        Bitmap delBitmap = null;
        for (int del = fromPosition; del < toPosition; del++) {
        	delBitmap = gridviewBitmapCaches.get(ipsPaths.get(del));
            if (delBitmap != null) {
            	gridviewBitmapCaches.remove(ipsPaths.get(del));
            	delBitmap.recycle();
            }
        }
    }
    
    /**
     * Frees every cached bitmap for this ROM's patches before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
	    Bitmap delBitmap = null;
        int cnt = ipsPaths.size();
        for (int del = 0; del < cnt; del++) {
        	delBitmap = gridviewBitmapCaches.get(ipsPaths.get(del));
            if (delBitmap != null) {
            	gridviewBitmapCaches.remove(ipsPaths.get(del));
            	delBitmap.recycle();
            }
        }
    	super.onDestroy();
    }
}
