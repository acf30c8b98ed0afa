/*
 * Lists eight save-state slots for the current ROM in a dialog and passes the chosen slot's file
 * path to an IEmuControl handler to load or save. Each show method first calls findStates, which
 * rebuilds the row maps and the hasState flags from the files on disk. It then binds those rows to
 * a SimpleAdapter, with MyViewBinder drawing the thumbnails. Slot n lives at AppConfig.STATE_PATH
 * + romName + "." + n, with an optional n.png thumbnail beside it. setHandler is called before a
 * dialog is shown, since picking a row or cancelling goes through the handler.
 */
package com.zenverex.emu.afba;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.zenverex.emu.fba.IEmuControl;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

public class StateManager
{
	/**
	 * Receives the load, save and unpause calls from the dialogs; it stays null until setHandler
	 * runs.
	 */
	IEmuControl iStateOp = null;

	Context context;
	/**
	 * Holds one map per slot and is rebuilt by findStates. A row's position in the dialog equals
	 * its index here and its slot number.
	 */
	ArrayList<HashMap<String, Object>> listItem;
	/**
	 * hasState[n] is true when slot n's state file existed at the last findStates; the load dialog
	 * checks it before loading.
	 */
	boolean[] hasState = new boolean[8];

	String romName;

	public StateManager(Context ctx, String romPath)
	{
		context = ctx;
		// ROM file name without extension; it prefixes every slot path, so the same ROM always
		// maps to the same eight files.
		romName = AppConfig.getNameNoExt(romPath);

		AppConfig.log("romName:" + romName);
	}

	public void setHandler(IEmuControl handler)
	{
		iStateOp = handler;
	}

	/**
	 * Decodes a PNG thumbnail and returns null when the file cannot be opened or BitmapFactory
	 * cannot decode it.
	 */
	public Bitmap readPngFile(String pngPath)
	{
		FileInputStream fs = null;
		try
		{
			fs = new FileInputStream(pngPath);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}

		if (fs == null)
		{
			return null;
		}

	    BufferedInputStream bs = new BufferedInputStream(fs);  
	    try
	    {
	        return BitmapFactory.decodeStream(bs);
	    }
	    finally
	    {
	        // Closing the buffered wrapper also closes the underlying FileInputStream, so the file
	        // handle is released whether decoding succeeded or threw.
	        try
	        {
	            bs.close();
	        }
	        catch (IOException e)
	        {
	            e.printStackTrace();
	        }
	    }
	}

	/**
	 * For slot cnt = 2 the path is STATE_PATH + romName + ".2" and the thumbnail is ".2.png". The
	 * label is stateName + "3", since labels count from 1.
	 */
	private void findStates()
	{
		listItem = new ArrayList<HashMap<String, Object>>();

		String stateName = (String)context.getResources().getText(R.string.state_name);
		String stateNullName = (String)context.getResources().getText(R.string.state_null_name);

		String pathPrefix = AppConfig.STATE_PATH + romName + ".";
		for (int cnt = 0; cnt<8; cnt++)
		{
			String path = pathPrefix + cnt;
			String pngPath = pathPrefix + cnt + ".png";

			HashMap<String, Object> map = new HashMap<String, Object>();

			File f = new File(path);
			// Only the state file decides whether a slot is filled; a missing thumbnail just
			// leaves StateImage null.
			if (f.exists())
			{
				Date date = new Date(f.lastModified());
				Bitmap bmp = readPngFile(pngPath);
				if (bmp != null)
				{
					// Thumbnails are resized to a fixed 160 by 90 so every row shows the same
					// image size.
					bmp =Bitmap.createScaledBitmap(bmp, 160, 90, false);
				}
				
				map.put("StateName", stateName + (cnt+1));
				map.put("StatePath", path);
				map.put("StateImage", bmp);
				// The file's modification time is shown in GMT.
				map.put("StateInfo", date.toGMTString());

				hasState[cnt] = true;
			}
			else
			{
				map.put("StateName", stateNullName);
				map.put("StatePath", path);
				// This is an Integer drawable resource id, not a Bitmap, so MyViewBinder declines
				// it and SimpleAdapter's default binding sets it.
				map.put("StateImage",  R.drawable.blank_state);
				map.put("StateInfo", "");

				hasState[cnt] = false;
			}

			listItem.add(map);
			Log.v("FBA", "statepath:" + path);
		}
	}

	public void showLoadStateDlg()
	{
		AlertDialog.Builder b = new AlertDialog.Builder(context);

        b.setTitle(R.string.state_title1);

        // Rescans the disk on every open so that slots saved since the last dialog appear.
        findStates();
        SimpleAdapter listItemAdapter = new SimpleAdapter(context,
                                                      listItem,
                                                      R.layout.state_row,
                                                      new String[]{"StateImage", "StateName", "StateInfo", "StatePath"},
                                                      new int[]{R.id.StateImage, R.id.StateName, R.id.StateInfo, R.id.StatePath});
        listItemAdapter.setViewBinder(new MyViewBinder());
        
        b.setAdapter(listItemAdapter, new DialogInterface.OnClickListener()
        {
              public void onClick(DialogInterface dialog, int which)
              {
                      int selectionRowID = which;
                      HashMap<String, Object> map;
                      // which is the row position, equal to the slot index because findStates adds
                      // the slots in order 0 to 7.
                      if (iStateOp != null && hasState[selectionRowID])
                      {
                    	  map = listItem.get(which);
                    	  iStateOp.GameLoadState((String)map.get("StatePath"));
                      }
                      else
                      {
                    	  AppConfig.log("state_" + which + " not exists!");
                      }
                      // The emulator is unpaused whether or not a state was loaded.
                      iStateOp.emuSetPause(false);
              }
        });

        final AlertDialog dlg = b.create();
        // Touching outside or pressing back cancels the dialog, and the cancel listener unpauses
        // the emulator just as a selection does.
        dlg.setCanceledOnTouchOutside(true);
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
			@Override
			public void onCancel(DialogInterface dialog)
			{
		        iStateOp.emuSetPause(false);
			}

        });

        dlg.show();
	}

	public void showSaveStateDlg()
	{
		AlertDialog.Builder b = new AlertDialog.Builder(context);

        b.setTitle(R.string.state_title2);

        findStates();
        SimpleAdapter listItemAdapter = new SimpleAdapter(context,
                                                      listItem,
                                                      R.layout.state_row,
                                                      new String[]{"StateImage", "StateName", "StateInfo", "StatePath"},
                                                      new int[]{R.id.StateImage, R.id.StateName, R.id.StateInfo, R.id.StatePath});
        
        listItemAdapter.setViewBinder(new MyViewBinder());

        b.setAdapter(listItemAdapter, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                      // Saving ignores hasState, so an empty slot is filled and a filled one is
                      // written over.
                      HashMap<String, Object> map = listItem.get(which);
                      if (iStateOp != null)
                      {
                    	  iStateOp.GameSaveState((String)map.get("StatePath"));
                    	  iStateOp.emuSetPause(false);
                      }
              }
        });

        final AlertDialog dlg = b.create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
			@Override
			public void onCancel(DialogInterface dialog)
			{
		        iStateOp.emuSetPause(false);
			}

        });

        dlg.show();
	}

	/**
	 * Routes Bitmap values into ImageViews. Returning false for anything else hands the view back
	 * to SimpleAdapter's default text or resource binding.
	 */
	public class MyViewBinder implements SimpleAdapter.ViewBinder
	{
	        public boolean setViewValue(View view, Object data,
	                        String textRepresentation) {
	                boolean result = false;
	                if((view instanceof ImageView) & (data instanceof Bitmap))
	                {
	                        ImageView iv = (ImageView) view;
	                        Bitmap bm = (Bitmap) data;
	                        iv.setImageBitmap(bm);
	                        result = true;
	                }
	                return result;
	        }
	} 

}
