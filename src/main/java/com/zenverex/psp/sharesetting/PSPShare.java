/*
 * Loads a per-game GARRANIX ini file from external storage into one string, and parses such a
 * string into a PSPSharedSetting. getSelfSetting trims every line, drops the CurrentDirectory and
 * FileName entries and strips a UTF-8 byte order mark from the first kept line.
 * getPSPSharedSetting feeds that text to IniEditor and copies a fixed set of section and key pairs
 * into the object. Both log I/O errors and return what they have instead of throwing.
 */
package com.zenverex.psp.sharesetting;

import android.os.Environment;

import com.nikhaldimann.inieditor.IniEditor;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 读取ppsspp设置
 */
public class PSPShare {
	/**
	 * 获取当前id的游戏的自带设置
	 * @param strId
	 * @return
	 */
	public static String getSelfSetting(String strId){
		// Returned empty when the id is null or empty or the file cannot be opened; a read error
		// partway through returns the lines read so far.
		String readUTF8str="";
		BufferedReader reader = null;
		if(strId != null && !strId.isEmpty())
		{	    
			File sdcard = Environment.getExternalStorageDirectory();
			String path=sdcard.getAbsolutePath();
            String filepath="";
            // e.g. strId "X" reads <external storage>/PSP/SYSTEM/garranixX.ini.
            filepath = path + "/PSP/SYSTEM/garranix" + strId + ".ini";	
            System.out.println("getSelfSetting:" + filepath);
			try
			{

				// Becomes 1 after the first kept line and stays there, so the byte order mark
				// check runs once.
				int lineNumber = 0;

				reader = new BufferedReader(new FileReader(filepath));
				String line;
				while((line = reader.readLine()) != null )
				{
					line = line.trim();					
					// These entries are dropped before the first-line test, so they never use up
					// the byte order mark check.
					if(line.startsWith("CurrentDirectory") ||
					   line.startsWith("FileName")){
						//跳过这两项
						continue;
					}
					
					if(lineNumber == 0)//第一行检查utf-8 BOM
					{
						// A first line under three bytes cannot hold the three-byte mark, so it is
						// kept as it is; this includes a line that is empty after trim.
						if(line.getBytes().length < 3)
						{
							readUTF8str += line + "\n";
							++lineNumber;
							continue;
						}
						// getBytes uses the platform charset; where that is UTF-8, a mark read as
						// U+FEFF encodes back to EF BB BF, and trim leaves it in place because it
						// only strips characters up to space.
						int firstbytedata = line.getBytes()[0] & 0xff;
						int secondbytedata = line.getBytes()[1] & 0xff;
						int thirdbytedata = line.getBytes()[2] & 0xff;
						if(firstbytedata == 0xef && secondbytedata == 0xbb && thirdbytedata == 0xbf)
						{
							System.out.println("find utf-8 byte order mark");
							byte [] data = new byte[line.getBytes().length - 3];
							for(int i = 3 ; i < line.getBytes().length; ++i)
							{
								data[i - 3] = line.getBytes()[i];
							}
							// Example: a first line of EF BB BF followed by "[General]" keeps the
							// bytes from index 3 onward and adds "[General]\n".
							readUTF8str += new String(data, "utf-8") + "\n";
						}
						else
						{
							readUTF8str += line + "\n";
						}
						++lineNumber;
					}
					else
					{
						// Every later line is appended with a newline, empty lines included.
						readUTF8str += line + "\n";
					}
				}				
			}
			catch (Exception e)
			{			
				e.printStackTrace();
			}finally{
				if(reader != null)
				{
					try
					{
						reader.close();
					}
					catch(IOException ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}//end if exist id
		return readUTF8str;
	}//end function
	
	/**
	 * 把ini格式的string转变成对象
	 * @param str
	 * @return
	 */
	public static PSPSharedSetting getPSPSharedSetting(String str){
		if(str != null)
		{
			int len = str.length();
			if(len > 0)
			{
				PSPSharedSetting setItem = null;
				try
				{
					System.out.println(str);
					// The text is loaded as ASCII bytes, so characters outside ASCII do not reach
					// IniEditor unchanged.
					IniEditor iniEditor = new IniEditor(true);
					iniEditor.load(new ByteArrayInputStream(str.getBytes("ASCII")));	
					setItem = new PSPSharedSetting();
					// Each key missing from its section is stored as an empty string, never as
					// null.
					setItem.setEnableLogging(iniEditor.get("General", "Enable Logging") == null ? "" : iniEditor.get("General", "Enable Logging"));
					System.out.println("editor.get(General, Enable Logging)" + iniEditor.get("General", "Enable Logging"));
					setItem.setNumWorkerThreads(iniEditor.get("General", "NumWorkerThreads") == null ? "" : iniEditor.get("General", "NumWorkerThreads"));

					setItem.setJit(iniEditor.get("CPU", "Jit") == null ? "" : iniEditor.get("CPU", "Jit"));				
					setItem.setSeparateCPUThread(iniEditor.get("CPU", "SeparateCPUThread") == null ? "" : iniEditor.get("CPU", "SeparateCPUThread"));
					setItem.setSeparateIOThread(iniEditor.get("CPU", "SeparateIOThread") == null ? "" : iniEditor.get("CPU", "SeparateIOThread"));
					setItem.setFastMemoryAccess(iniEditor.get("CPU", "FastMemoryAccess") == null ? "" : iniEditor.get("CPU", "FastMemoryAccess"));
					setItem.setCPUSpeed(iniEditor.get("CPU", "CPUSpeed") == null ? "" : iniEditor.get("CPU", "CPUSpeed"));

					setItem.setRenderingMode(iniEditor.get("Graphics", "RenderingMode") == null ? "" : iniEditor.get("Graphics", "RenderingMode"));
					setItem.setHardwareTransform(iniEditor.get("Graphics", "HardwareTransform") == null ? "" : iniEditor.get("Graphics", "HardwareTransform"));
					setItem.setSoftwareSkinning(iniEditor.get("Graphics", "SoftwareSkinning") == null ? "" : iniEditor.get("Graphics", "SoftwareSkinning"));
					setItem.setFrameSkip(iniEditor.get("Graphics", "FrameSkip") == null ? "" : iniEditor.get("Graphics", "FrameSkip"));
					setItem.setAutoFrameSkip(iniEditor.get("Graphics", "AutoFrameSkip") == null ? "" : iniEditor.get("Graphics", "AutoFrameSkip"));
					setItem.setTextureBackoffCache(iniEditor.get("Graphics", "TextureBackoffCache") == null ? "" : iniEditor.get("Graphics", "TextureBackoffCache"));
					setItem.setTextureSecondaryCache(iniEditor.get("Graphics", "TextureSecondaryCache") == null ? "" : iniEditor.get("Graphics", "TextureSecondaryCache"));
					setItem.setAudioLatency(iniEditor.get("Sound", "AudioLatency") == null ? "" : iniEditor.get("Sound", "AudioLatency"));
					setItem.setPSPModel(iniEditor.get("SystemParam", "PSPModel") == null ? "" : iniEditor.get("SystemParam", "PSPModel"));
					setItem.setMemBlockTransferGPU(iniEditor.get("Graphics", "MemBlockTransferGPU") == null ? "" : iniEditor.get("Graphics", "MemBlockTransferGPU"));
				}catch(IOException e){
					e.printStackTrace();
				}
				// If load throws, setItem is still null, so null is returned, the same as for
				// empty input.
				return setItem;
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}
}
