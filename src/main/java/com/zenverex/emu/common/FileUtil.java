/*
 * Lists a directory as sorted FileWrapper arrays for the game browser. setMode stores the context,
 * the sort mode and the cnNames map. listSortedFiles uses the filtered listing only when mode is 1
 * and cnNames is set, and the plain name sort otherwise. The filtered listing reads
 * AppConfig.curListMode to keep favourites, ROMs of the current board, ROMs of the current
 * category, any known ROM, or everything. It sorts the result with FileWrapperExt ordering.
 */
package com.zenverex.emu.common;

import android.content.Context;

import com.zenverex.emu.afba.AppConfig;
import com.zenverex.emu.afba.GameConfig;
import com.zenverex.emu.afba.RomInfo;

import java.io.File;
import java.text.Collator;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class FileUtil
{
	
	static Context context;
	static int mode = 0;

	public static HashMap<String, String> cnNames = null;

	/**
	 * Compares strings by Locale.CHINA collation rules; FileWrapperExt uses it for files that have
	 * a mapped name.
	 */
	static Collator chinaCollator = Collator.getInstance(Locale.CHINA);
	
	/**
	 * Runs before any listing in mode 1, since the context feeds the favourite lookup and cnNames
	 * feeds FileWrapperExt.
	 */
	public static void setMode(Context ctx, int sortMode, HashMap<String, String> names)
	{
		context = ctx;
		mode = sortMode;
		cnNames = names;
	}

	public static FileWrapper[] listSortedFiles(File dirFile)
	{
		if (mode == 1 && cnNames != null)
		{
			return listSortedCnFiles(dirFile);
		}
		else
		{
			return listSortedEnFiles(dirFile);
		}
	}

	public static FileWrapper[] listSortedEnFiles(File dirFile)
	{
		assert dirFile.isDirectory();
		// listFiles returns null when the path is not a readable directory, and that null is
		// passed back to the caller.
		File[] files = dirFile.listFiles();
		if (files == null)
		{
			return null;
		}
		
		FileWrapper[] fileWrappers = new FileWrapper[files.length];

		for (int i = 0; i < files.length; i++)
		{
			fileWrappers[i] = new FileWrapper(files[i]);

		}

		// FileWrapper ordering puts directories before files and sorts each group by name.
		Arrays.sort(fileWrappers);
		
		
		return fileWrappers;
	}

	public static FileWrapper[] listSortedCnFiles(File dirFile)
	{
		assert dirFile.isDirectory();
		File[] files = dirFile.listFiles();
		if (files == null)
		{
			return null;
		}
		
		FileWrapper[] fileWrappers;

		// Every mode branch counts matches in a first pass and sizes the array exactly. A second
		// pass copies the marked files in their original order.
		if (AppConfig.curListMode == 2)
		{
			int tmpCnt = 0;

			boolean[] tmpArray = new boolean[files.length];

			for (int i = 0; i < files.length; i++)
			{
				// Favourites are looked up by file name with its extension. The other modes
				// instead use the lowercased name without extension as the allRomInfo key.
				String name = AppConfig.getNameWithExt(files[i].getPath());

				if (GameConfig.getRomFavor(context, name))
				{
					tmpArray[i] = true;
					tmpCnt ++;
				}
				else
				{
					tmpArray[i] = false;
				}
			}

			fileWrappers = new FileWrapperExt[tmpCnt];
			tmpCnt = 0;
			for (int i = 0; i < files.length; i++)
			{
				if (tmpArray[i] == true)
				{
					fileWrappers[tmpCnt] = new FileWrapperExt(files[i]);
					tmpCnt ++;
				}
			}
		}
		else if (AppConfig.curListMode == 3)
		{
			int tmpCnt = 0;

			boolean[] tmpArray = new boolean[files.length];

			int curBoard = AppConfig.curBoardType;
			for (int i = 0; i < files.length; i++)
			{
				// Entries that are not regular files stay false by the array default, so
				// directories are dropped in this mode; mode 2 has no such check.
				if (files[i].isFile())
				{
					String name = AppConfig.getNameNoExt(files[i].getPath());
					RomInfo rom = AppConfig.allRomInfo.get(name.toLowerCase());
					if (rom != null && rom.board == curBoard)
					{
						tmpArray[i] = true;
						tmpCnt ++;
					}
					else
					{
						tmpArray[i] = false;
					}
				}
			}

			fileWrappers = new FileWrapperExt[tmpCnt];
			tmpCnt = 0;
			for (int i = 0; i < files.length; i++)
			{
				if (tmpArray[i] == true)
				{
					fileWrappers[tmpCnt] = new FileWrapperExt(files[i]);
					tmpCnt ++;
				}
			}
		}
		else if (AppConfig.curListMode == 4)
		{
			int tmpCnt = 0;

			boolean[] tmpArray = new boolean[files.length];

			int curType = AppConfig.curGameType;
			for (int i = 0; i < files.length; i++)
			{
				if (files[i].isFile())
				{
					String name = AppConfig.getNameNoExt(files[i].getPath());
					RomInfo rom = AppConfig.allRomInfo.get(name.toLowerCase());
					if (rom != null && rom.catogary == curType)
					{
						tmpArray[i] = true;
						tmpCnt ++;
					}
					else
					{
						tmpArray[i] = false;
					}
				}
			}

			fileWrappers = new FileWrapperExt[tmpCnt];
			tmpCnt = 0;
			for (int i = 0; i < files.length; i++)
			{
				if (tmpArray[i] == true)
				{
					fileWrappers[tmpCnt] = new FileWrapperExt(files[i]);
					tmpCnt ++;
				}
			}
		}

		else if (AppConfig.curListMode == 1)
		{
			int tmpCnt = 0;

			boolean[] tmpArray = new boolean[files.length];

			for (int i = 0; i < files.length; i++)
			{
				if (files[i].isFile())
				{
					String name = AppConfig.getNameNoExt(files[i].getPath());
					// For "Foo.zip" the key is "foo", and any file whose key is found in
					// allRomInfo is kept.
					RomInfo rom = AppConfig.allRomInfo.get(name.toLowerCase());
					if (rom != null)
					{
						tmpArray[i] = true;
						tmpCnt ++;
					}
					else
					{
						tmpArray[i] = false;
					}
				}
			}

			fileWrappers = new FileWrapperExt[tmpCnt];
			tmpCnt = 0;
			for (int i = 0; i < files.length; i++)
			{
				if (tmpArray[i] == true)
				{
					fileWrappers[tmpCnt] = new FileWrapperExt(files[i]);
					tmpCnt ++;
				}
			}
		}
		else
		{
			// Any other list mode keeps every entry, directories included.
			fileWrappers = new FileWrapperExt[files.length];

			for (int i = 0; i < files.length; i++)
			{
				fileWrappers[i] = new FileWrapperExt(files[i]);
			}
		}

		// Sorting uses FileWrapperExt.compareTo, which needs cnNames to be set.
		Arrays.sort(fileWrappers);
		
		
		return fileWrappers;
	}
}
