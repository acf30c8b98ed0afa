/*
 * Streams the XML with a pull parser and builds one EmulatorApkInfo per emulator element. Its
 * fields come from the trimmed text of the child tags, and it is stored under its type when the
 * element closes.
 */
package com.zenverex.cheat;

import android.util.Xml;

import com.zenverex.entity.EmulatorApkInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads the emulator update file (CheatUtil.UPDATA_URL):
 * <emulators><emulator><type>cheat_mameplus</type><version>3</version>
 * <apkurl>http://...</apkurl><md5>...</md5></emulator>...</emulators>
 * into its entries keyed by type.
 */
public class UpdataInfoParser {

	public static HashMap<String, EmulatorApkInfo> getEmulatorApkInfo(InputStream is) throws Exception {
		HashMap<String, EmulatorApkInfo> map = new HashMap<String, EmulatorApkInfo>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		// Null outside an emulator element, so tags of the same names found elsewhere are ignored.
		EmulatorApkInfo info = null;
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("emulator".equals(name)) {
					info = new EmulatorApkInfo();
				} else if (info != null && "type".equals(name)) {
					// nextText returns the element's text and leaves the parser on its end tag,
					// which the next() at the bottom then moves past.
					info.setType(parser.nextText().trim());
				} else if (info != null && "version".equals(name)) {
					info.setVersion(parser.nextText().trim());
				} else if (info != null && "apkurl".equals(name)) {
					info.setApkurl(parser.nextText().trim());
				} else if (info != null && "md5".equals(name)) {
					info.setMd5(parser.nextText().trim());
				}
			} else if (type == XmlPullParser.END_TAG && "emulator".equals(parser.getName()) && info != null) {
				// An entry with no type tag is dropped, and a repeated type replaces the earlier
				// entry.
				if (info.getType() != null)
					map.put(info.getType(), info);
				info = null;
			}
			type = parser.next();
		}
		return map;
	}
}
