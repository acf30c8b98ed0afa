/*
 * Lets the user browse directories for game files and open them, or skips browsing when the launch
 * intent names a game. onCreate reads the last directory from AppConfig and then takes one of two
 * paths. It either initialises the native emulator and hands off to FbaActivity, or calls
 * searchAndFillRoms, which lists the directory and builds rows on a worker thread and posts to
 * handler so updateListView rebuilds the adapter on the main thread. listItem is the shared row
 * model: row 0 is always the parent-directory entry, and the click, long-click and dialog handlers
 * all index it through rowId. AppConfig.curListMode and the board and type indexes are set from
 * the category popup and then read by the rescan that follows each change.
 */
package com.zenverex.emu.afba;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.zenverex.emu.common.FileUtil;
import com.zenverex.emu.common.FileWrapper;
import com.zenverex.emu.fba.FbaActivity;
import com.zenverex.emu.fba.FbaEmu;
import com.zenverex.entity.HandUpload;
import com.zenverex.netplay.connection.ConnectItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GameListAct extends Activity implements ILoadSaveState {
	private View mainView;
	private ListView listView;	
	/**
	 * Sorted listing of curDir, taken on the calling thread in searchAndFillRoms and handed to the
	 * worker thread that builds rows from it.
	 */
	private FileWrapper[] listFiles;
	/**
	 * One map per row with keys GameThumb (a drawable resource id or a decoded Bitmap), GameTitle,
	 * GameName and GamePath. Index 0 is the parent-directory row, so game rows start at 1; the
	 * list is replaced with a new one on every fill.
	 */
	ArrayList<HashMap<String, Object>> listItem;
	Button menuBtn;

	// game menu support
	private PopupWindow popupWindow;
    private ListView lv_group;
    private View view;
    private List<String> groups;
    /**
     * Row position of the last click or long click; updateListView scrolls back to it after a
     * refresh and falls back to the last row when the new list is shorter.
     */
    private int lastPosition;
    
	private String curDir = null;
	ProgressDialog prgDialog = null;
	Exit exit = new Exit();
	/**
	 * Index into listItem of the row last clicked or long-clicked, -1 before any; RomOpen,
	 * GameLoadState and the operation dialog all read it instead of taking a parameter.
	 */
	int	rowId = -1;
	
	/**
	 * Two-press back handling: the first press arms isExit and the delayed task disarms it, so
	 * only a second press inside that window finishes the activity.
	 */
	class Exit {
		private boolean isExit = false;
		private Runnable task = new Runnable() {
			@Override
			public void run() {
				isExit = false;
			}
		};
		
		/**
		 * Each call posts a task to the main looper whose only job is to clear the flag after 1000
		 * ms.
		 */
		public void doExitInOneSecond() {
			isExit = true;
			new Handler(Looper.getMainLooper()).postDelayed(task, 1000 );
		}
		
		public boolean isExit() {
			return isExit;
		}
		
		public void setExit(boolean isExit) {
			this.isExit = isExit;
		}
	}
	
	/**
	 * SimpleAdapter reports each row's id as its position, so id indexes listItem directly. Row 0
	 * moves up one directory, a directory row moves into it, and any other row opens the detail
	 * screen. Directory changes are saved at once so the next launch opens the same place.
	 */
	AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			rowId = (int)id;
			lastPosition = position;
			int	rid = (int)id;
			if ( rid == 0 ) {
				String updir = getParentDir();
				curDir = updir;
				AppConfig.saveLastDir(GameListAct.this, curDir);
				fillRoms(FileUtil.listSortedFiles(new File(updir)));
			} else {
				String path = (String) listItem.get(rid).get("GamePath");			
				File file = new File(path);
				if (file.isDirectory()) {
					curDir = path;
					AppConfig.saveLastDir(GameListAct.this, curDir);
					fillRoms(FileUtil.listSortedFiles(file));
				} else {
					RomOpen();
				}
			}
		}
	};
	
	/**
	 * Only existing regular files get the operation dialog; the parent row and folders are ignored
	 * because their paths are directories.
	 */
	AdapterView.OnItemLongClickListener listLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
			rowId = (int)id;
			lastPosition = pos;
			int	rid = (int)id;
			String path = (String) listItem.get(rid).get("GamePath");
			File file = new File(path);
			if (file.exists() && ! file.isDirectory())
				showRomOperationDlg();
			return false;
		}
	};

	/**
	 * Created on the main thread, so messages sent from the scan thread are handled there; the
	 * message content is ignored and any message rebuilds the list and closes the progress dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			updateListView();
			if (prgDialog!=null && prgDialog.isShowing()) {
				prgDialog.cancel();
			}
		}
	};
    
	/**
	 * run() is called directly in onCreate, so this body runs on the main thread, in order, before
	 * the game launch or the list scan that reads AppConfig and cnNames.
	 */
	Thread runCopyResFiles = new Thread() {
		public void run() {
			AppConfig.initialise(GameListAct.this);
			readRomNameFile(AppConfig.INFO_PATH + "listcn.txt");
			FileUtil.setMode(GameListAct.this, 1, cnNames);
		}
	};
	
	/**
	 * Maps the text before the first comma of each line of the name file to the text after it.
	 * searchRoms looks it up with the lowercased file name without extension, so only lowercase
	 * keys can match.
	 */
	HashMap<String, String> cnNames;
	
	/**
	 * Reads the file as GBK text; for each trimmed line it skips the comma plus one more character
	 * and drops the last character. For example abc,"Foo" has its comma at 3 and length 9, giving
	 * key abc and value substring(5, 8) = Foo. Lines with an empty key or value are skipped. The
	 * map is created before the try, so after a read error it is still non-null, only partly
	 * filled or empty.
	 */
	void readRomNameFile(String filePath){
		cnNames = new HashMap<String, String>();
		FileInputStream inputStream = null;
		InputStreamReader inputReader = null;
		BufferedReader br = null;
		try {
			inputStream = new FileInputStream(filePath);
			inputReader = new InputStreamReader(inputStream, "GBK");
			br = new BufferedReader(inputReader);
			String txt = br.readLine();
			while (txt != null) {
				txt = txt.trim();
				int	index = txt.indexOf(",");
				if (index > 0 && index+2 < txt.length()-1) {
					String key = txt.substring(0, index);
					String val = txt.substring(index+2, txt.length()-1);
					cnNames.put(key, val);
				}			
				txt = br.readLine();
			}
			if (br != null) br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showAdView() {
		LinearLayout layout1 = (LinearLayout)findViewById(R.id.AdLinearLayout);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AgentApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(this);
		mainView = inflater.inflate(R.layout.listview, null);
		setContentView(mainView);
		String startGame = null;
		String stateData = null;
		listView = (ListView) this.findViewById(R.id.filelist);
		listView.setLongClickable(true);
		listView.setOnItemClickListener(listClickListener);
		listView.setOnItemLongClickListener(listLongClickListener);
		listView.setOnScrollListener(new ListViewOnScrollListener());
		// Returns false for every action, so the list still handles scrolling and item clicks
		// itself.
		listView.setOnTouchListener(new View.OnTouchListener() {  
	        public boolean onTouch(View v, MotionEvent event) {  
	            switch (event.getAction()) {   
	                case MotionEvent.ACTION_DOWN: {  
	                    break;  
	                }  
	                case MotionEvent.ACTION_MOVE:  
	                    break;  
	                case MotionEvent.ACTION_UP: {    
	                    break;   
	                }                  
	            }  
	            return false;  
	        }  
	    });  		
		//emu related
		curDir = AppConfig.getLastDir(this);
		menuBtn =(Button) findViewById(R.id.menuBtn);
		// menu open click  
		menuBtn.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                showWindow(v);  
            }  
        });	
		
        // A game can be named two ways: "roms" plus "rom" extras give the directory and base name,
        // and .zip is appended; otherwise the intent data string is the full path and "StatePath"
        // may carry a state file.
        Bundle startBundle = this.getIntent().getExtras();
        if (startBundle != null) {
            String gamePath = startBundle.getString("roms");
            String gameName = startBundle.getString("rom");
            if (gamePath != null && gameName != null)
                startGame = gamePath + File.separator + gameName + ".zip";  
				
        }
        if (startGame == null && this.getIntent().getDataString() != null) {
            startGame = this.getIntent().getDataString();
			stateData = getIntent().getStringExtra("StatePath");
        }
		Log.e(">>>>>>>>stargame:", (startGame==null?"":startGame));
        if (startGame != null) {
			File	file = new File(startGame);
			// ROM_PATH is set to the game's folder with a trailing slash before the initialisation
			// below runs.
			AppConfig.ROM_PATH = file.getParent() + "/";
		}
        
    	runCopyResFiles.run();
    	
    	// Direct launch: the native library and IPS support are initialised for the game before
    	// FbaActivity starts. Network and upload extras are copied across unchanged, and this
    	// activity finishes so the emulator replaces it.
    	if (startGame != null) {
    		// fbaemu so
    		FbaEmu.soInit(0, AppConfig.language, AppConfig.getLibDir(this),AppConfig.getNameNoExt(startGame),this);
    		FbaEmu.ipsInit(AppConfig.language);
    		
    		Intent intent = new Intent();
			intent.setClass(this, FbaActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("romPath", startGame);
            bundle.putString("StatePath", stateData);
			bundle.putInt("startMode", 0);
            ConnectItem ci = ConnectItem.fromIntent(getIntent());
            if (ci != null)
                ci.toIntent(intent);
            intent.putExtras(bundle);
            HandUpload upload =  (HandUpload) getIntent().getSerializableExtra("handupload");
            intent.putExtra("handupload", upload);
            intent.putExtra("gameId", getIntent().getStringExtra("gameId"));
			startActivityForResult(intent, 0);
			finish();
    	} else {
    		searchAndFillRoms();
    	}
	}
	
	/**
	 * Strips the last path segment: /a/b gives /a, /a and / both give /, and a path with no slash
	 * is returned unchanged.
	 */
	private String getParentDir() {
		String dir = curDir;
		int	idx = curDir.lastIndexOf('/');
		if (idx > 0)
			dir = curDir.substring(0, idx);
		else if (idx == 0)
			dir = "/";
		return dir;
	}
	
	// search all roms
	private void searchRoms(FileWrapper[] files) {
		// Appends rows to listItem: first the parent-directory entry, then each visible folder
		// with its entry count, then each file that AppConfig.isGameFile accepts; other files are
		// skipped. files may be null, which leaves only the parent row.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("GameThumb", R.drawable.updir);
		map.put("GameTitle", getResources().getString(R.string.upLevelDir));
		map.put("GameName", curDir);
		map.put("GamePath", curDir);
		listItem.add(map);
		
		if ( files != null ) {
			for (FileWrapper file : files) {
				if (file.mfile.isDirectory() && ! file.mfile.isHidden()) {
					String path = file.mfile.getPath();
					map = new HashMap<String, Object>();
					map.put("GameThumb", R.drawable.dir);
					map.put("GameTitle", AppConfig.getNameWithExt(path));
					if (file.mfile.list() !=null)
						map.put("GameName", "files:" + file.mfile.list().length);
					map.put("GamePath", path);
					listItem.add(map);
				} else if (file.mfile.isFile()) {
					String path = file.mfile.getPath();
					String strSize = "";
					long	fileLen = file.mfile.length();
					// Sizes are shown to one decimal with strict thresholds: 1,572,864 bytes gives
					// 1.5 MB, 2,048 gives 2.0 KB, and exactly 1,024 stays 1024 Bytes.
					if (fileLen > 1024*1024) 
						strSize = "  (" + Math.round(((float)fileLen/(1024*1024))*10)/10.0f + " MB)";
					else if (fileLen > 1024)
						strSize = "  (" + Math.round(((float)fileLen/(1024))*10)/10.0f + " KB)";
					else
						strSize = "  (" + fileLen + " Bytes)";
					
					if (AppConfig.isGameFile(path)) {
						map = new HashMap<String, Object>();
						
						String name = AppConfig.getNameNoExt(path).toLowerCase();
						// Resource names must start with a letter, so a name such as 9abc is
						// looked up as a9abc among the raw resources. A match becomes a Bitmap
						// thumbnail; otherwise the row gets the generic games icon.
						if (Character.isDigit(name.charAt(0)))
							name = "a"+name;
						int	id = getResources().getIdentifier(name, "raw", getPackageName());
						if (id > 0) {
							Bitmap bmp = BitmapFactory.decodeResource(getResources(), id);
							map.put("GameThumb", bmp);
						} else {
							map.put("GameThumb", R.drawable.games);
						}
						String nameCN = cnNames.get(AppConfig.getNameNoExt(path).toLowerCase());
						// A cnNames entry becomes the title, with the file name and size below it.
						// A .fba file uses its base name. Any other file gets the placeholder
						// NULL, which RomOpen replaces with GameName.
						if (nameCN != null) {
							map.put("GameTitle", nameCN);
							map.put("GameName", AppConfig.getNameWithExt(path) + strSize);
						} else if (path.endsWith(".fba")) { 
							map.put("GameTitle", AppConfig.getNameNoExt(path));
							map.put("GameName", "fba game" + strSize);
						} else {
							map.put("GameTitle", "NULL");
							map.put("GameName", AppConfig.getNameWithExt(path) + strSize);
						}
						map.put("GamePath", path);
						listItem.add(map);
					}
				}
			}
		}
	}

	/**
	 * Runs on the scan worker thread: builds a fresh row list, then messages handler so the
	 * adapter is replaced on the main thread.
	 */
	private void fillRoms(FileWrapper[] files) {
		listItem = new ArrayList<HashMap<String, Object>>();
		searchRoms(files);
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * The directory is listed and the indeterminate progress dialog shown on the caller's thread.
	 * AppConfig.getAllRomInfo then runs on the worker before rows are built, and the handler
	 * closes the dialog when done.
	 */
	private void searchAndFillRoms() {
		listFiles = FileUtil.listSortedFiles(new File(curDir));
		prgDialog = ProgressDialog.show(this, (String)getResources().getText(R.string.prg_title),
				(String)getResources().getText(R.string.prg_findgame), true);
		new Thread() {
			public void run() {
				AppConfig.getAllRomInfo(GameListAct.this);			
				fillRoms(listFiles);
			}
		}.start();
	}
	
	private void updateListView() {
		// Maps the four row keys onto the row layout's views; MyViewBinder handles Bitmap
		// thumbnails, and the default binding handles resource ids and text.
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem, 
			R.layout.file_row, 
			new String[] {"GameThumb", "GameTitle", "GameName", "GamePath"}, 
			new int[] {R.id.GameThumb, R.id.GameTitle, R.id.GameName,R.id.GamePath}
		);		
		listItemAdapter.setViewBinder(new MyViewBinder());
		listView.setAdapter(listItemAdapter);
		// A size of 1 means only the parent-directory row, so no matching files were found.
		if (listItem.size() <= 1)
			Toast.makeText(GameListAct.this, R.string.nofile_found_msg, Toast.LENGTH_SHORT).show();
		else {
			if (lastPosition >= 0 && lastPosition < listView.getCount())
				listView.setSelection(lastPosition);
			else if (listView.getCount() > 0)
				listView.setSelection(listView.getCount()-1);
		}
	}
	
	/**
	 * Opens the detail screen for the row at rowId; returns false without doing anything when the
	 * file no longer exists.
	 */
	public boolean RomOpen() {
		boolean bRet = false;
		HashMap<String, Object> map = listItem.get(rowId);
		String path = (String) map.get("GamePath");
		File file = new File(path);
		if (file.exists()) {
			String romTitle = (String) map.get("GameTitle");
			if (romTitle.equalsIgnoreCase("NULL"))
				romTitle = (String) map.get("GameName");
			
			Intent intent = new Intent();
			intent.setClass(this, GameDetail.class);
			Bundle bundle = new Bundle();
			bundle.putString("romPath", path);
			bundle.putString("romTitle", romTitle);
			bundle.putInt("startMode", 0);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			AppConfig.log("RomOpen:" + path);
			bRet = true;
		}
		return bRet;
	}

	@Override
	protected void onResume() {
		super.onResume();		
	}	
	
	@Override
	public boolean GameSaveState(String state) {
		return false;
	}

	@Override
	public boolean GameLoadState(String state) {
		// Restarts the row at rowId in the emulator with startMode 1 and the given state path,
		// whereas the fresh starts elsewhere pass 0.
		String path = (String) listItem.get(rowId).get("GamePath");
		Intent intent = new Intent();
		intent.setClass(this, FbaActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("romPath", path);
		bundle.putInt("startMode", 1);
		bundle.putString("statePath", state);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
		return true;
	}

	@Override
	protected void onPause() {
		// Saved so onCreate reopens this directory next time.
		AppConfig.saveLastDir(this, curDir);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();	
		inflater.inflate(R.menu.main_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item); 
		int menu_item_id = item.getItemId();  
		if (menu_item_id == R.id.setting) {
			Intent intent = new Intent();
			intent.setClass(this, OptionAct.class);
			startActivity(intent);
		} else if (menu_item_id == R.id.about) {
			Intent intent = new Intent();
			intent.setClass(this, HelpAct.class);
			startActivity(intent);
		} else if (menu_item_id == R.id.exit) {
			AgentApp.getInstance().onTerminate();
		}
		return true;
	}
	
	@Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is consumed here and routed to the two-press exit instead of closing the
		// activity at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			pressAgainExit();
			return true;
		} 		
		return super.onKeyUp(keyCode, event);
	}
	
	private void pressAgainExit() {
		if ( exit.isExit() ) {
			finish();
		} else {
			Toast.makeText(getApplicationContext(), R.string.exit_msg, Toast.LENGTH_SHORT).show();
			exit.doExitInOneSecond();
		}
	}

	/**
	 * Returns true only for a Bitmap bound to an ImageView; false lets SimpleAdapter apply its own
	 * binding, which covers the Integer resource ids and the text fields.
	 */
	public class MyViewBinder implements SimpleAdapter.ViewBinder {
        @Override
        public boolean setViewValue(View view, Object data, String textRepresentation) {
            boolean bound = false;
            if( (view instanceof ImageView) & (data instanceof Bitmap) ) {
                ImageView iv = (ImageView)view;
                Bitmap bm = (Bitmap)data;
                iv.setImageBitmap(bm);
                bound = true;
            }
            return bound;
        }
    }
	
	private class ListViewOnScrollListener implements AbsListView.OnScrollListener {

	    private static final String TAG = "ListViewOnScrollListener";

	    @Override
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
	        System.out.println("onScrollStateChanged");
	    }

	    @Override
	    public void onScroll(AbsListView view, int firstVisibleItem,
	            int visibleItemCount, int totalItemCount) {
	    }

	}
	
	/**
	 * The popup and its category list are built once and reused; each call reattaches the item
	 * listener, replacing the previous one.
	 */
	private void showWindow(View parent) {  
	    if(popupWindow == null) {  
	        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	        view = layoutInflater.inflate(R.layout.game_catagory, null);
	        lv_group = (ListView) view.findViewById(R.id.lv_list);
	        groups = new ArrayList<String>();
	        groups.add(getResources().getString(R.string.RomAll));
	        groups.add(getResources().getString(R.string.RomSupport));
	        groups.add(getResources().getString(R.string.RomMyFavor));
	        groups.add(getResources().getString(R.string.RomSystem));
	        groups.add(getResources().getString(R.string.RomGameType));
	   
	        GroupAdapter groupAdapter = new GroupAdapter(this, groups);
	        lv_group.setAdapter(groupAdapter);   
	        // 创建一个PopuWidow对象  
	        popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);  
	    }  
  
	    // 使其聚集  
	    popupWindow.setFocusable(true);
	    // 设置允许在外点击消失  
	    popupWindow.setOutsideTouchable(true);
	   
	    // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景  
	    popupWindow.setBackgroundDrawable(new BitmapDrawable());  
	    WindowManager manager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	    // 获得屏幕的宽，高
	    @SuppressWarnings("deprecation")
		int xPos = manager.getDefaultDisplay().getWidth() / 2 - popupWindow.getWidth() / 2;
	    popupWindow.showAsDropDown(parent, 0, 0); 
	    
	    // Positions follow the order of groups. Positions 0 to 2 set list modes 0 to 2 and rescan
	    // only when the mode actually changes. Positions 3 and 4 open the board and game-type
	    // pickers, which set modes 3 and 4.
	    lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {  	 
	    		if (popupWindow != null) {
	    			popupWindow.dismiss();
	            }
	            switch (position) {
	            case 0:
	            	menuBtn.setText(R.string.RomAll);
	            	if (AppConfig.curListMode != 0) {
	            		AppConfig.curListMode = 0; 
	            		searchAndFillRoms();
	            	}
	                break;
	            case 1:
	            	menuBtn.setText(R.string.RomSupport);
	            	if (AppConfig.curListMode != 1) {
	            		AppConfig.curListMode = 1; 
	            		searchAndFillRoms();
	            	}
	                break;
	            case 2:
	            	menuBtn.setText(R.string.RomMyFavor);
	            	if (AppConfig.curListMode != 2) {
	            		AppConfig.curListMode = 2;
	            		searchAndFillRoms();
	            	}
	                break;
	            case 3:
	            	showSelectBoardDlg();
	                break;
	            case 4:
	            	showSelectGameTypeDlg();
	                break;
	            default:
	                break;
	            }
	        }
	    });
	}  
	
	/**
	 * Acts on the row at rowId. Choice 0 marks it favourite. Choice 1 unmarks it and rescans when
	 * the favourites list is showing, so the entry disappears. Choice 2 asks for confirmation and
	 * rescans only if the file was actually deleted.
	 */
	void showRomOperationDlg() {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	if (which == 0) {
					String path = (String) listItem.get(rowId).get("GamePath");
					GameConfig.setRomFavor(GameListAct.this, AppConfig.getNameWithExt(path), true);
            	} else if (which == 1) {
            		String path = (String) listItem.get(rowId).get("GamePath");
					GameConfig.setRomFavor(GameListAct.this, AppConfig.getNameWithExt(path), false);
					if (AppConfig.curListMode == 2)
						searchAndFillRoms();
                } else if (which == 2) {
                	DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        	String path = (String) listItem.get(rowId).get("GamePath");
    						File file = new File(path);
                        	if (file.delete()) {
                        		searchAndFillRoms();
                        	}
                        }
                    };
                    new AlertDialog.Builder(GameListAct.this)
                   .setTitle(R.string.DlgTitle)
                   .setMessage(R.string.DlgMsgDeleteFile)
                   .setPositiveButton(R.string.DlgYes, yesListener)
                   .setNegativeButton(R.string.DlgNo, null)
                   .show();
            	}
            }
        };        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] group = {getResources().getString(R.string.RomAddFavor), getResources().getString(R.string.RomDelFavor), 
            			  getResources().getString(R.string.RomDelete)};
        builder.setItems(group, clickListener);
        AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
	}
	
	void showSelectBoardDlg() {
		 DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	// ID lists the same labels in the same order as group below, so which indexes
	            	// both and is stored as curBoardType, 0 to 5; mode 3 always triggers a rescan.
	            	int[] ID = { R.string.BoardCPS1, R.string.BoardCPS2, R.string.BoardCPS3, R.string.BoardNEOGEO, R.string.BoardPGM, R.string.BoardOthers};
		            menuBtn.setText(ID[which]);
		            AppConfig.curListMode = 3;
		            AppConfig.curBoardType = which;
	            	searchAndFillRoms();
	            }
	        };        
	        AlertDialog.Builder builder = new AlertDialog.Builder(GameListAct.this);
	        String[] group = {getResources().getString(R.string.BoardCPS1), getResources().getString(R.string.BoardCPS2), 
	            			  getResources().getString(R.string.BoardCPS3), getResources().getString(R.string.BoardNEOGEO),
	            			  getResources().getString(R.string.BoardPGM), getResources().getString(R.string.BoardOthers)};
	        builder.setItems(group, clickListener);
	        AlertDialog dlg = builder.create();
	        dlg.setCanceledOnTouchOutside(true);
	        dlg.show();
	}
	
	void showSelectGameTypeDlg() {
		 DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	// Same pairing as the board picker: which selects both the label and
	            	// curGameType, then mode 4 always triggers a rescan.
	            	int[] ID = {R.string.TypeFight, R.string.TypeAction, R.string.TypeShoot, R.string.TypeSports, R.string.TypeCasual, R.string.TypeOthers};
	            	menuBtn.setText(ID[which]);
	            	AppConfig.curListMode = 4;
		            AppConfig.curGameType = which;
	            	searchAndFillRoms();
	            }
	        };        
	        AlertDialog.Builder builder = new AlertDialog.Builder(GameListAct.this);
	        String[] group = {getResources().getString(R.string.TypeFight), getResources().getString(R.string.TypeAction), 
	            			  getResources().getString(R.string.TypeShoot), getResources().getString(R.string.TypeSports),
	            			  getResources().getString(R.string.TypeCasual), getResources().getString(R.string.TypeOthers)};
	        builder.setItems(group, clickListener);
	        AlertDialog dlg = builder.create();
	        dlg.setCanceledOnTouchOutside(true);
	        dlg.show();
	}
}
