/*
 * Converts rom descriptions between XML and RomInfo objects with the platform pull parser and
 * serializer. Each rom element carries an ID attribute and name, board and catogary child
 * elements. Both readers walk the document the same way: one returns a list in document order, and
 * the other returns a map keyed by name with board and category codes filled in. writeXML produces
 * the layout the readers accept. An exception in either reader discards all partial results and
 * returns null.
 */
package com.zenverex.emu.afba;

import android.util.Xml;

import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class RomInfoXml
{
	public static List<RomInfo> readXML(InputStream inStream)
	{
		List<RomInfo> roms = null;
		XmlPullParser parser = Xml.newPullParser();
		try
		{
			parser.setInput(inStream, "UTF-8");
			int eventType = parser.getEventType();
			RomInfo currentRom = null;
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
					case XmlPullParser.START_DOCUMENT:
						// The list is created on START_DOCUMENT, the parser's first event.
						roms = new ArrayList<RomInfo>();
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						// Tag names match regardless of case. Child tags outside a rom, or with
						// other names, are skipped.
						if (name.equalsIgnoreCase("rom"))
						{
							currentRom = new RomInfo();
							currentRom.ID = parser.getAttributeValue(null, "ID");
						} else if (currentRom != null)
						{
							if (name.equalsIgnoreCase("name"))
							{
								// nextText reads the element's text and moves to its end tag, so
								// the next() call at the bottom of the loop continues after it.
								currentRom.name = parser.nextText();
							} else if (name.equalsIgnoreCase("board"))
							{
								currentRom.sBoard = parser.nextText();
							} else if (name.equalsIgnoreCase("catogary"))
							{
								currentRom.sCatogary = parser.nextText();
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if (parser.getName().equalsIgnoreCase("rom")
								&& currentRom != null)
						{
							// A rom is kept only when its closing tag is seen.
							roms.add(currentRom);
							currentRom = null;
						}
						break;
				}
				eventType = parser.next();
			}
			inStream.close();
		} catch (Exception e)
		{
			e.printStackTrace();
			roms = null;
		}
		return roms;
	}
	public static HashMap<String, RomInfo> readXMLToMap(InputStream inStream)
	{
		HashMap<String, RomInfo> roms = null;
		XmlPullParser parser = Xml.newPullParser();
		try
		{
			parser.setInput(inStream, "UTF-8");
			int eventType = parser.getEventType();
			RomInfo currentRom = null;
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
					case XmlPullParser.START_DOCUMENT:
						roms = new HashMap<String, RomInfo>();
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equalsIgnoreCase("rom"))
						{
							currentRom = new RomInfo();
							currentRom.ID = parser.getAttributeValue(null, "ID");
						} else if (currentRom != null)
						{
							if (name.equalsIgnoreCase("name"))
							{
								currentRom.name = parser.nextText();
							} else if (name.equalsIgnoreCase("board"))
							{
								currentRom.sBoard = parser.nextText();
							} else if (name.equalsIgnoreCase("catogary"))
							{
								currentRom.sCatogary = parser.nextText();
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if (parser.getName().equalsIgnoreCase("rom")
								&& currentRom != null)
						{
							// The string fields become the numeric codes used elsewhere. Catogary
							// text "null" maps to 5; any other text is parsed as an integer and
							// passed to AppConfig.getGameCatagory. Non-numeric text throws, and
							// the catch then returns null for the whole file.
							currentRom.board = AppConfig.getGameBoard(currentRom.sBoard);
							if(currentRom.sCatogary.equalsIgnoreCase("null"))
								currentRom.catogary=5;
							else
								currentRom.catogary = AppConfig.getGameCatagory(Integer.valueOf(currentRom.sCatogary));
							// Keyed by name, so a later rom with the same name replaces an earlier
							// one.
							roms.put(currentRom.name, currentRom);
							currentRom = null;
						}
						break;
				}
				eventType = parser.next();
			}
			inStream.close();
		} catch (Exception e)
		{
			e.printStackTrace();
			roms = null;
		}
		return roms;
	}
	/**
	 * Returns writer.toString(), which is the XML itself only for a writer such as StringWriter
	 * that collects its output; returns null if serialization fails.
	 */
	public static String writeXML(List<RomInfo> roms, Writer writer)
	{
		XmlSerializer serializer = Xml.newSerializer();
		try
		{
			serializer.setOutput(writer);
			// Turns on indented output in the serializer.
			serializer.setFeature(
					"http://xmlpull.org/v1/doc/features.html#indent-output",
					true);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "DrvRoms");
			for (RomInfo rom : roms)
			{
				serializer.startTag("", "rom");
				// Only ID, name, sBoard and sCatogary are written; readXMLToMap rebuilds the board
				// and catogary codes from them.
				serializer.attribute("", "ID", rom.ID);

				serializer.startTag("", "name");
				serializer.text(rom.name);
				serializer.endTag("", "name");

				serializer.startTag("", "board");
				serializer.text(rom.sBoard);
				serializer.endTag("", "board");

				serializer.startTag("", "catogary");
				serializer.text(rom.sCatogary);
				serializer.endTag("", "catogary");

				serializer.endTag("", "rom");
			}
			serializer.endTag("", "DrvRoms");
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
