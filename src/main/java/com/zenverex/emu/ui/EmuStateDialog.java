/*
 * Builds a list dialog of save-state slots for one ROM and reports the user's choice through a
 * listener. findStates asks EmuStates about each of ten slots. Each slot it finds becomes a row
 * map with the slot number, a name, a timestamp, and either a scaled screenshot or a blank
 * drawable; slot 9 is placed at the top. showStateDlg builds those rows and shows them through a
 * SimpleAdapter, whose MyViewBinder puts Bitmap values into ImageViews. A row click looks up that
 * row's slot again and passes it to onSelectState, and the listener also hears when the dialog
 * opens and when it is cancelled.
 */
package com.zenverex.emu.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.zenverex.emu.emuutils.R;
import com.zenverex.emu.utils.EmuCommon;
import com.zenverex.emu.utils.EmuStates;
import com.zenverex.entity.StateInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class EmuStateDialog {

	final int MAX_STATE_NUMS = 10;
	/**
	 * Records, for each slot 0 to 9, whether a state file existed on the last findStates call.
	 */
	boolean[] hasState = new boolean[MAX_STATE_NUMS];
	/**
	 * Every screenshot found is rescaled to 240 by 135 pixels, whatever its own size or aspect
	 * ratio.
	 */
	final int thumbnailWidth = 240;
	final int thumbnailHeight = 135;

	private Context mContext;
	private String emuType;
	private String romPath;
	/**
	 * Rows for the adapter, rebuilt by each findStates call; a row's position differs from its
	 * slot number because slot 9 is inserted first.
	 */
	ArrayList<HashMap<String, Object>> listItem;

	public EmuStateDialog(Context context, String emuType, String romPath,
			onStateDialogListener listener) {
		this.mContext = context;
		this.emuType = emuType;
		this.romPath = romPath;
		this.stateListener = listener;
	}

	/**
	 * Returns null when the file cannot be opened; otherwise returns whatever BitmapFactory
	 * yields, which is null for data it cannot decode.
	 */
	private Bitmap readPngFile(String pngPath) {

		Bitmap bitmap = null;
		FileInputStream fs = null;

		try {
			fs = new FileInputStream(pngPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if (fs == null)
			return bitmap;
		BufferedInputStream bs = new BufferedInputStream(fs);
		bitmap = BitmapFactory.decodeStream(bs);
		try {
			bs.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Counts only slots where getSlotState returned non-null, including ones whose state file is
	 * missing; slots with null info get no row at all. Example: if info exists for slots 0, 3 and
	 * 9, listItem becomes rows for slots 9, 0, 3 and the method returns 3.
	 */
	private int findStates() {
		listItem = new ArrayList<HashMap<String, Object>>();
		String stateName = (String) mContext.getText(R.string.state_name);
		String stateNullName = (String) mContext.getText(R.string.state_null_name);
		for (int cnt = 0; cnt < MAX_STATE_NUMS; cnt++) {
			StateInfo info = EmuStates.getSlotState(mContext, emuType,
					romPath, cnt);
			if (info == null)
				continue;

			// 第10个槽位为快速存档
			if (cnt == 9) {
				stateName = (String) mContext.getText(R.string.menu_faste_state);
				stateNullName = stateName;
			}

			String path = info.statePath;
			String pngPath = info.pngPath;

			HashMap<String, Object> map = new HashMap<String, Object>();
			// Keeps the real slot in the row so a click can map the row position back to a slot.
			map.put("StateSlot", cnt);
			File f = new File(path);
			if (f.exists()) {
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String stringDate = sDateFormat
						.format(new Date(f.lastModified()));
				Bitmap bmp = readPngFile(pngPath);
				if (bmp != null) {
					bmp = Bitmap.createScaledBitmap(bmp, thumbnailWidth,
							thumbnailHeight, false);
					map.put("StateImage", bmp);
				}

				// Regular slots are shown one-based, so slot 0 is labelled stateName followed by
				// 1.
				if (cnt == 9)
					map.put("StateName", stateName);
				else
					map.put("StateName", stateName + (cnt + 1));
				map.put("StatePath", path);
				map.put("StateInfo", stringDate);
				hasState[cnt] = true;
			} else {
				// For an empty slot, the image value is a drawable resource id rather than a
				// Bitmap, so SimpleAdapter's own image binding displays it.
				map.put("StateName", stateNullName);
				map.put("StatePath", path);
				map.put("StateImage", R.drawable.blank_state);
				map.put("StateInfo", "");
				hasState[cnt] = false;
			}
			// Slot 9 is visited last, so inserting it at index 0 puts the quick-save row on top
			// while the other rows stay in ascending order.
			if (cnt == 9)
				listItem.add(0, map);
			else
				listItem.add(map);
		}

		return listItem.size();
	}

	public void showStateDlg(final boolean saveState) {
		showStateDlg(saveState, emuType, romPath);
	}

	/**
	 * Overwrites the stored emuType and romPath, so later calls to the one-argument overload reuse
	 * them. When findStates yields no rows, nothing is shown and the listener is not called.
	 */
	public void showStateDlg(final boolean saveState, String emuType,
			String romPath) {
		this.emuType = emuType;
		this.romPath = romPath;
		if(findStates()==0)
		   return;
		if (stateListener != null)
			stateListener.onShowDlg();
		AlertDialog.Builder b = new AlertDialog.Builder(mContext);

		if (saveState)
			b.setTitle(R.string.state_save);
		else
			b.setTitle(R.string.state_load);

		SimpleAdapter listItemAdapter = new SimpleAdapter(mContext, listItem,// 数据源
				R.layout.emu_state_row,// ListItem的XML实现

				// 动态数组与ImageItem对应的子项
				new String[] { "StateImage", "StateName", "StateInfo",
						"StatePath" },

				// 各子项对应的View ID
				new int[] { R.id.StateImage, R.id.StateName, R.id.StateInfo,
						R.id.StatePath });
		// Lets Bitmap thumbnails reach the ImageView; any other value falls through to
		// SimpleAdapter's default binding.
		listItemAdapter.setViewBinder(new MyViewBinder());
		b.setAdapter(listItemAdapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// 第一项为快速存档(槽位9)
				int ws = (Integer) listItem.get(which).get("StateSlot");
				// Reads the slot number that findStates stored in the row at this position.
				StateInfo state = EmuStates.getSlotState(mContext, EmuStateDialog.this.emuType, EmuStateDialog.this.romPath, ws);
				if (state != null) {
					Intent intent = new Intent();
					if (saveState) {
						intent.putExtra(EmuCommon.EXTRA_CMD, EmuCommon.CMD_SAVE_STATE);
					} else {
						intent.putExtra(EmuCommon.EXTRA_CMD, EmuCommon.CMD_LOAD_STATE);

					}
					// PSP gets the slot number when saving and the state file path when loading.
					// The types listed next always get the slot number, and any other type gets
					// the path.
					if(EmuStateDialog.this.emuType.equals("PSP")){
						if (saveState) {
							intent.putExtra(EmuCommon.EXTRA_DATA, state.slot);
						} else {
							intent.putExtra(EmuCommon.EXTRA_DATA, state.statePath);

						}
					}else if(EmuStateDialog.this.emuType.equals("FC")||EmuStateDialog.this.emuType.equals("SFC")||EmuStateDialog.this.emuType.equals("GBC")||EmuStateDialog.this.emuType.equals("GBA")||EmuStateDialog.this.emuType.equals("MD")||EmuStateDialog.this.emuType.equals("NGP")||EmuStateDialog.this.emuType.equals("PS")){
						intent.putExtra(EmuCommon.EXTRA_DATA, state.slot);
					}else{
						intent.putExtra(EmuCommon.EXTRA_DATA, state.statePath);
					}
					// The listener receives the slot number, not the row position, so the
					// quick-save row reports 9 even though it is shown first.
					if (stateListener != null)
						stateListener.onSelectState(saveState, ws,
								state.statePath);
				}
			}
		});
		mydlg = b.create();
		mydlg.setCancelable(true);
		mydlg.setCanceledOnTouchOutside(true);

		// Runs on the back key or a touch outside the dialog, both enabled above; picking a row
		// dismisses the dialog without going through this listener.
		mydlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (stateListener != null)
					stateListener.onCancelState();
			}
		});

		mydlg.show();
	}

	/**
	 * Does nothing if no dialog has been created yet.
	 */
	public void dismiss() {
		if (mydlg != null)
			mydlg.dismiss();
	}

	public class MyViewBinder implements SimpleAdapter.ViewBinder {

		@Override
		public boolean setViewValue(View view, Object data,
				String textRepresentation) {

			// Returning false hands the value back to SimpleAdapter, which binds the text fields
			// and the blank_state resource id.
			if ((view instanceof ImageView) & (data instanceof Bitmap)) {
				ImageView iv = (ImageView) view;
				Bitmap bm = (Bitmap) data;
				iv.setImageBitmap(bm);
				return true;
			}

			return false;
		}

	}

	private AlertDialog mydlg;
	private onStateDialogListener stateListener;

	/**
	 * onShowDlg fires before the dialog is built, onSelectState after a row click whose slot state
	 * is non-null, and onCancelState when the dialog is cancelled.
	 */
	public interface onStateDialogListener {
		public void onShowDlg();

		public void onSelectState(boolean isSave, int index, String stateInfo);

		public void onCancelState();
	}
}
