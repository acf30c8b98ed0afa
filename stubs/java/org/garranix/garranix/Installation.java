/*
 * Stand-in for the PSP front end's Installation: a random id made once per install and kept in
 * the app's files folder.
 */
package org.garranix.garranix;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class Installation {
	private static final String INSTALLATION = "INSTALLATION";
	private static String sID = null;

	public static synchronized String id(Context context) {
		if (sID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists()) {
					FileOutputStream out = new FileOutputStream(installation);
					out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
					out.close();
				}
				RandomAccessFile f = new RandomAccessFile(installation, "r");
				byte[] bytes = new byte[(int) f.length()];
				f.readFully(bytes);
				f.close();
				sID = new String(bytes, "UTF-8");
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return sID;
	}
}
