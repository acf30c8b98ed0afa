/*
 * Saves and loads a map of RomInfo entries with standard Java object serialization. The map can be
 * written to and read from a file path, or only read from the app's assets. Both readers return
 * null on any IO, stream or class-resolution failure, so callers must treat null as having no
 * usable data. The writer prints its errors and does not report them to the caller.
 */
package com.zenverex.emu.afba;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;

public class RomInfoSeria
 
{
	
    //真正的将对象序列化
    public static void serialize(HashMap<String, RomInfo> hashMap, String path)
    
    {
    	// The map and every RomInfo in it must be serializable; otherwise writeObject throws and
    	// only the stack trace records it.
    	try (FileOutputStream fout = new FileOutputStream(path))
    	{  
    		ObjectOutputStream out;
    		out=new ObjectOutputStream(fout);
    		out.writeObject(hashMap);
    		out.close();
    		fout.close();
    	}
    	catch (IOException e)  
    	{
    		e.printStackTrace();
    	}
    }
    
    public static HashMap<String, RomInfo> deserialize(String path)
    {
    	HashMap<String, RomInfo> hashMap=null;
        try (FileInputStream fin = new FileInputStream(path))
        {
			ObjectInputStream in=new ObjectInputStream(fin);
	        // The file must hold a map written by serialize; the generic key and value types are
	        // not checked at this cast.
	        hashMap=(HashMap<String, RomInfo>)in.readObject();
	        in.close();
			fin.close();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
			hashMap=null;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			hashMap=null;
		} catch (IOException e) {
			e.printStackTrace();
			hashMap=null;
		}
        
        return hashMap;
    }
    public static HashMap<String, RomInfo> deserializeAssets(Context context, String path)
    {
    	HashMap<String, RomInfo> hashMap=null;
        // ACCESS_BUFFER asks the asset manager to load the asset into memory for fast reads.
        try (InputStream fin = context.getAssets().open(path,AssetManager.ACCESS_BUFFER))
        {
			ObjectInputStream in=new ObjectInputStream(fin);
	        hashMap=(HashMap<String, RomInfo>)in.readObject();
	        in.close();
			fin.close();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
			hashMap=null;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			hashMap=null;
		} catch (IOException e) {
			e.printStackTrace();
			hashMap=null;
		}
        
        return hashMap;
    }
}
