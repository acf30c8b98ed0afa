/*
 * Stores MyGame records in the "mygame" SQLite table obtained from DbUtil, turning rows into
 * MyGame objects with getMyGameByCursor and objects into rows with getContentValuesByMyGame.
 * Records whose gameid is "-1" are identified by filePath plus fileName, and all others by gameid.
 * Almost every database call runs inside synchronized(file_Lock), so reads and writes from
 * different threads take turns. Queries reuse one static cursor that every instance shares, and
 * each query calls close() before opening a new one.
 */
package com.zenverex.bigeyes.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenverex.bigeyes.models.entitys.MyGame;
import com.zenverex.sdk.utils.LiushenUtil;
import com.zenverex.sdk.utils.LogUtil;
import com.zenverex.sdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的游戏数据库操作类
 */

public class MyGameDao {

	/** 我的游戏表名 **/
	static final String TABLE = "mygame";
	/**
	 * Set once in the constructor and used by every query, insert, update and delete.
	 */
	SQLiteDatabase database;
	/**
	 * Monitor for every synchronized block here; because it is static, all MyGameDao instances
	 * serialize on the same object.
	 */
	public static String file_Lock = "fileLock";

	/**
	 * Static, so one cursor slot is shared by all instances; each query replaces whatever cursor
	 * was left here.
	 */
	private static Cursor c;

	/**
	 * Releases the shared cursor and clears the slot; the query methods call it before assigning a
	 * new cursor.
	 */
	public void close() {
		if (c != null) {
			c.close();
			c = null;
		}
	}

	public MyGameDao(Context context) {
		database = DbUtil.getDb(context);
		LogUtil.i("datapath", database.getPath());
	}

	/**
	 * Returns null only for a null cursor; otherwise the returned object reflects whichever
	 * columns were read before any exception, since the catch swallows the failure and later
	 * setters never run.
	 */
	public static MyGame getMyGameByCursor(Cursor c) {
		MyGame myGame = null;
		if (c != null) {
			myGame = new MyGame();
			try {
				myGame.setDescription(c.getString(c
						.getColumnIndex("description")));

				String gameid = c.getString(c.getColumnIndex("gameid"));
				myGame.setGameid(gameid);
				myGame.setIcon(c.getString(c.getColumnIndex("icon")));
				myGame.setSize(c.getString(c.getColumnIndex("size")));
				myGame.setPackage_name(c.getString(c
						.getColumnIndex("package_name")));
				myGame.setGamename(c.getString(c.getColumnIndex("gamename")));
				myGame.setEmulatorType(c.getString(c
						.getColumnIndex("emulatorType")));
				myGame.setDescription(c.getString(c
						.getColumnIndex("description")));

				// 含逗号的文件名以 ASCII 编码形式存储，需要还原
				String fileName = c.getString(c.getColumnIndex("fileName"));
				// Only names containing a comma go through the decoding; names without one are
				// stored as-is.
				if (fileName != null && fileName.contains(","))
					fileName = LiushenUtil.Ascii2String(fileName);
				myGame.setFileName(fileName);
				myGame.setFilePath(c.getString(c.getColumnIndex("filePath")));
				myGame.setPlaytime(c.getLong(c.getColumnIndex("playtime")));
				myGame.setDownloadId(c.getLong(c.getColumnIndex("downloadId")));
				myGame.setIsplay(c.getInt(c.getColumnIndex("isplay")));
				myGame.setIs_ol(c.getInt(c.getColumnIndex("is_ol")));
				myGame.setIs_pk(c.getInt(c.getColumnIndex("is_pk")));
				myGame.setIs_handle(c.getInt(c.getColumnIndex("is_handle")));
				myGame.setVr(c.getInt(c.getColumnIndex("is_vr")));
				myGame.setMax(c.getInt(c.getColumnIndex("max")));
				
			} catch (Exception e) {
				// 读取失败时返回已填充的部分数据
			}
		}
		return myGame;
	}

	/**
	 * Returns null for a null game; the keys mirror the columns getMyGameByCursor reads, so a
	 * saved game reads back with the same fields.
	 */
	public ContentValues getContentValuesByMyGame(MyGame myGame) {
		ContentValues cv = null;
		if (myGame != null) {
			cv = new ContentValues();
			cv.put("gameid", myGame.getGameid());
			cv.put("icon", myGame.getIcon());
			cv.put("size", myGame.getSize());
			cv.put("package_name", myGame.getPackage_name());
			cv.put("gamename", myGame.getGamename());
			cv.put("emulatorType", myGame.getEmulatorType());
			cv.put("description", myGame.getDescription());
			cv.put("fileName", myGame.getFileName());
			cv.put("filePath", myGame.getFilePath());
			cv.put("playtime", myGame.getPlaytime());
			cv.put("downloadId", myGame.getDownloadId());
			cv.put("isplay", myGame.getIsplay());
			cv.put("is_pk", myGame.getIs_pk());
			cv.put("is_ol", myGame.getIs_ol());
			cv.put("is_handle", myGame.getIs_handle());
			cv.put("is_vr", myGame.getVr());
			cv.put("max", myGame.getMax());
		}
		return cv;
	}

	/**
	 * Removes any existing row for the same game first, so repeated saves replace the row instead
	 * of adding duplicates. The delete takes the lock separately, before the insert's own lock.
	 * The game must be non-null because getGameid is called first.
	 */
	public int saveMyGame(MyGame myGame) {
		if(!"-1".equals(myGame.getGameid())) {
			deleteMyGame(myGame.getGameid());
		} else {
			deleteMyGameByPath(myGame.getFilePath(), myGame.getFileName());
		}
		
		synchronized (file_Lock) {
			int temp = -1;
			try {
				temp = (int) database
						.insert(TABLE, null, getContentValuesByMyGame(myGame));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// insert yields the new row id or -1 on failure, so any positive id maps to 1 and
			// everything else maps to -1.
			return temp > 0 ? 1 : -1;
		}
	}

	/**
	 * Returns how many games were saved, for example 3 for a list of three where all inserts
	 * succeed. Calling saveMyGame while holding file_Lock works because Java monitors are
	 * reentrant.
	 */
	public int saveMyGame(List<MyGame> gameList) {
		synchronized (file_Lock) {
			int temp = 0;
			if (gameList != null && gameList.size() > 0) {
				for (MyGame myGame : gameList) {
					temp += saveMyGame(myGame) > 0 ? 1 : 0;
				}
			}
			return temp;
		}
	}

	/**
	 * The id is trimmed before matching; a null or empty id deletes nothing and returns -1.
	 */
	public int deleteMyGame(String gameid) {
		synchronized (file_Lock) {
			int temp = -1;
			if (!StringUtil.isNullOrEmpty(gameid)) {
				temp = database.delete(TABLE, "gameid=?", new String[] { gameid
						.trim() });
			}
			return temp > 0 ? 1 : -1;
		}
	}
	/**
	 * Removes every row that has the placeholder gameid "-1" and returns 1 if at least one row
	 * went.
	 */
	public int deleteErrMyGamg() {
		synchronized (file_Lock) {
			int temp = database.delete(TABLE, "gameid=?", new String[] { "-1" });
			return temp > 0 ? 1 : -1;
		}
	}

	/**
	 * Placeholder games with gameid "-1" are matched on filePath and fileName, and all others on
	 * gameid. The name is compared exactly as given, without the comma encoding that
	 * deleteMyGameByPath tries.
	 */
	public int updateMyGame(MyGame myGame) {
		synchronized (file_Lock) {
			int temp = -1;
			if (myGame != null) {
				if(myGame.getGameid().equals("-1")) {
					temp = database.update(TABLE,
							getContentValuesByMyGame(myGame),
							"filePath=? and fileName=?",
							new String[] { myGame.getFilePath(), myGame.getFileName()});
				} else {
					temp = database.update(TABLE,
							getContentValuesByMyGame(myGame),
							"gameid=?", new String[] { myGame.getGameid() });
				}
			}
			return temp > 0 ? 1 : -1;
		}
	}

	/**
	 * 获取最近玩过的游戏（最多8个）
	 * 
	 * @return ArrayList<MyGame>
	 */
	public ArrayList<MyGame> queryRecentList() {
		synchronized (file_Lock) {
			ArrayList<MyGame> myGames = new ArrayList<MyGame>();
			close();
			c = database.query(TABLE, null, "isplay = 1", null, null, null,
					"playtime desc", "0,8");
			while (c.moveToNext()) {
				myGames.add(getMyGameByCursor(c));
			}
			c.close();
			return myGames;
		}
	}

	/**
	 * 获取全部我的游戏列表
	 * 
	 * @return ArrayList<MyGame>
	 */
	public ArrayList<MyGame> queryMyGameList() {
		synchronized (file_Lock) {
			ArrayList<MyGame> myGames = new ArrayList<MyGame>();
			close();
			c = database.query(TABLE, null, null, null, null, null,
					"playtime desc", null);
			while (c.moveToNext()) {
				myGames.add(getMyGameByCursor(c));
			}
			c.close();
			return myGames;
		}
	}
	/**
	 * 按游戏名搜索我的游戏列表
	 * 
	 * @return ArrayList<MyGame>
	 */
	public ArrayList<MyGame> queryMyGameList(String searchName) {
		synchronized (file_Lock) {
			ArrayList<MyGame> myGames = new ArrayList<MyGame>();
			close();
			// The trimmed term is wrapped in %, so "mario " becomes "%mario%" and matches any
			// gamename containing it; % or _ typed by the user also act as LIKE wildcards.
			c = database.query(TABLE, null, "gamename like ?",
					new String[] { ("%" + searchName.trim() + "%") },
					null, null, "playtime desc", null);
			while (c.moveToNext()) {
				myGames.add(getMyGameByCursor(c));
			}
			c.close();
			return myGames;
		}
	}

	public ArrayList<MyGame> queryMyGameListByType() {
		synchronized (file_Lock) {
			ArrayList<MyGame> myGames = new ArrayList<MyGame>();
			close();
			// Groups games by emulatorType in ascending order, with no secondary ordering within a
			// type.
			c = database.query(TABLE, null, null, null, null, null,
					"emulatorType asc", null);
			while (c.moveToNext()) {
				myGames.add(getMyGameByCursor(c));
			}
			c.close();
			return myGames;
		}
	}

	public ArrayList<MyGame> getAllMygames() {
		synchronized (file_Lock) {
			ArrayList<MyGame> myGames = new ArrayList<MyGame>();
			close();
			c = database.query(TABLE, null, null, null, null, null, null, null);

			while (c.moveToNext()) {
				myGames.add(getMyGameByCursor(c));
			}
			c.close();
			return myGames;
		}
	}

	public int deleteMyGameByPath(String gamePath, String gameName) {
		synchronized (file_Lock) {
			int temp = -1;
			if (!StringUtil.isNullOrEmpty(gamePath)
					&& !StringUtil.isNullOrEmpty(gameName)) {
				// Tries the encoded form of the name first, matching rows stored as
				// getMyGameByCursor expects. It falls back to the plain trimmed name only when
				// nothing was deleted.
				temp = database.delete(TABLE, "filePath=? and fileName=?",
						new String[] { gamePath.trim(),
								LiushenUtil.String2Ascii(gameName.trim()) });
				if (temp <= 0)
					temp = database.delete(TABLE, "filePath=? and fileName=?",
							new String[] { gamePath.trim(), gameName.trim() });
			}
			return temp > 0 ? 1 : -1;
		}
	}

	public MyGame getMyGameByPath(String gamePath, String gameName) {
		synchronized (file_Lock) {
			MyGame myGame = null;
			if (!StringUtil.isNullOrEmpty(gamePath)
					&& !StringUtil.isNullOrEmpty(gameName)) {
				close();
				// filePath is a substring match while fileName must match exactly; only the first
				// matching row is returned.
				c = database.query(TABLE, null, "filePath like ? and fileName=?",
						new String[] { ("%"+gamePath.trim()+"%"), gameName.trim() }, null,
						null, null);
				// When nothing matches, the cursor stays in the shared slot until the next
				// close().
				if (c.moveToFirst()) {
					myGame = getMyGameByCursor(c);
					c.close();
				}
			}
			return myGame;
		}
	}
	
	public MyGame getMyGameByPath(String gamePath) {
		synchronized (file_Lock) {
			MyGame myGame = null;
			if (!StringUtil.isNullOrEmpty(gamePath)) {
				close();
				// The path is not trimmed here, unlike the two-argument overload, and any row
				// whose filePath contains it can be the one returned.
				c = database.query(TABLE, null, "filePath like ?",
						new String[] { ("%"+gamePath+"%") }, null,
						null, null);
				if (c.moveToFirst()) {
					myGame = getMyGameByCursor(c);
					c.close();
				}
			}
			return myGame;
		}
	}
	

	public int deleteMyGameByPackageName(String packageName) {
		synchronized (file_Lock) {
			int temp = -1;
			if (!StringUtil.isNullOrEmpty(packageName)
					&& !StringUtil.isNullOrEmpty(packageName)) {
				// The condition checks packageName twice, which is the same as a single
				// null-or-empty check; returns 1 when at least one row was deleted.
				temp = database.delete(TABLE, "package_name=? ",
						new String[] { packageName });
			}
			return temp > 0 ? 1 : -1;
		}
	}

	public MyGame getMyGameByPackageName(String packageName) {
		synchronized (file_Lock) {
			MyGame myGame = null;
			if (!StringUtil.isNullOrEmpty(packageName)) {
				close();
				// Substring match on package_name; when several rows match, the first one the
				// cursor yields is returned.
				c = database.query(TABLE, null,
						"package_name like?",
						new String[] { "%" + packageName.trim() + "%" }, null,
						null, null);
				if (c.moveToFirst()) {
					myGame = getMyGameByCursor(c);
					c.close();
				} else {
					if (c != null)
						c.close();
				}
			}
			return myGame;
		}
	}
	
	public List<MyGame> getMyGameErr() {
		synchronized (file_Lock) {
			List<MyGame> mygames = new ArrayList<MyGame>();
			close();
			// Selects the rows saved with the placeholder id, which are the ones keyed by path
			// instead of gameid.
			c = database.query(TABLE, null,
								"gameid=-1",null, null, null, null);
			while (c.moveToNext()) {
				mygames.add(getMyGameByCursor(c));
			}
			c.close();
			return mygames;
		}
	}
	/**
	 * 获取全部VR游戏
	 * @return
	 */
	public List<MyGame> getMyGameVR() {
		synchronized (file_Lock) {
			List<MyGame> mygames = new ArrayList<MyGame>();
			close();
			// Orders by _id from highest to lowest.
			c = database.query(TABLE, null,
								"is_vr=1",null, null, null, "_id desc");
			while (c.moveToNext()) {
				mygames.add(getMyGameByCursor(c));
			}
			c.close();
			return mygames;
		}
	}
	
	public List<MyGame> getMyGameTrue() {
		synchronized (file_Lock) {
			List<MyGame> mygames = new ArrayList<MyGame>();
			close();
			// Selects rows whose gameid compares greater than -1, which leaves out the placeholder
			// rows returned by getMyGameErr.
			c = database.query(TABLE, null,
								"gameid>-1",null, null, null, null);
			while (c.moveToNext()) {
				mygames.add(getMyGameByCursor(c));
			}
			c.close();
			return mygames;
		}
	}
	/**
	 * 检查该游戏是否是VR游戏
	 * @param gameid
	 * @return
	 */
	public boolean isMyGame(String gameid) {
		synchronized (file_Lock) {
			if (!StringUtil.isNullOrEmpty(gameid)) {
				close();
				// Returns true only when a row has this trimmed gameid and is_vr equal to 1; a
				// non-VR game with the same id gives false.
				c = database.query(TABLE, null, "gameid=? and is_vr=1", new String[] { gameid.trim() },
								null, null, null);
				if (c.moveToFirst()) {
					c.close();
					return true;
				}
			}
			return false;
		}
	}
	/**
	 * 获取该VR游戏对象
	 * @param gameid
	 * @return
	 */
	public MyGame getMyGame(String gameid) {
		synchronized (file_Lock) {
			MyGame myGame = null;
			if (!StringUtil.isNullOrEmpty(gameid)) {
				close();
				// Same filter as isMyGame, but returns the first matching row, or null when there
				// is none or the id is empty.
				c = database.query(TABLE, null, "gameid=? and is_vr=1", new String[] { gameid.trim() },
							null, null, null);
				if (c.moveToFirst()) {
					myGame = getMyGameByCursor(c);
					c.close();
				} else {
					if (c != null)
						c.close();
				}
			}
			return myGame;
		}
	}
}
