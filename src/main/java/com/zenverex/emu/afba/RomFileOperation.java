/*
 * Shows a dialog of rom actions and forwards the chosen one to the IRomFileOperation given to
 * setHandler. Item 0 opens the rom, and items 1 to 4 load the save state with that same number;
 * other indexes are ignored.
 */
package com.zenverex.emu.afba;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class RomFileOperation
{
	IRomFileOperation iFileOperation = null;
	Context context;

	public RomFileOperation(Context c)
	{
		context = c;
	}

	public void setHandler(IRomFileOperation opera)
	{
		iFileOperation = opera;
	}

	public void showFileOperationDlg()
	{
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				AppConfig.log("you select:" + which);
				// With no handler set, a choice is only logged.
				if (iFileOperation == null)
					return;
				switch (which)
				{
				case 0:
					iFileOperation.RomOpen();
					break;
				case 1:
					iFileOperation.RomLoadState(1);
					break;
				case 2:
					iFileOperation.RomLoadState(2);
					break;
				case 3:
					iFileOperation.RomLoadState(3);
					break;
				case 4:
					iFileOperation.RomLoadState(4);
					break;
				default:
					break;
				}
			}
		};
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle(R.string.RomOptTitile);
		b.setItems(R.array.RomOpera, clickListener);
		AlertDialog dlg = b.create();
		// Touching outside the dialog closes it without calling the handler.
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}

}
