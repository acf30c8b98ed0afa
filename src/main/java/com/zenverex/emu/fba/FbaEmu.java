/*
 * Java bridge to the native fbamain library, whose native methods are implemented there and
 * declared here, plus static helpers that read ROM facts through it. The library loads when the
 * class initializes, before any of these methods can run. The helpers list a ROM's IPS patch
 * files, copy its player and button counts from getRomInfo into shared AppConfig and GameConfig
 * flags, and build an MD5 hex fingerprint of the app's first signing certificate.
 */
package com.zenverex.emu.fba;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;

import com.zenverex.emu.afba.AppConfig;
import com.zenverex.emu.afba.GameConfig;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FbaEmu {
	static {
		// Runs once at class initialization, so every native method below depends on this library
		// providing it.
		System.loadLibrary("fbamain");
	}
	
	public native static int soInit(int width, int height, String libPath, String dbPath, Context context );
	public native static int init(int language);
	public native static int deinit();
	public native static int loadRom(String exFile, Context context);
	public native static int unloadRom();
	public native static String getDrvInfo(int infoType,int language);
	public native static String getRomText(String exFile, int infoType,int language);
	public native static int getRomInfo(String exFile, int infoType);
	public native static int coreLoop(int pause);
	public native static void uploadTexture(int dump,int afterRender);
	public native static int getVideoWidth();
	public native static int getVideoHeight();
	public native static int drawBmp(Bitmap bitmap);
	public native static int drawGL();
	public native static int drawGLVR(int viewIndex, int viewPortRect);
	
	public native static int readByte(int pPortValue);
	
	public native static int addIpsPatch(String exFile);
	public native static int enableIpsPatch(int gameIndex);
	public native static int toggleSprint(int sprintEnable);
	public native static int ipsInit(int gameIndex);
	public native static String getIpsPatchDesc(String exFile);
	
	public native static int saveState(String exFile);
	public native static int loadState(String exFile);
	
	public native static int getCheatOptionCount(int cheatIndex);
	public native static int cheatEnable(int cheatIndex,int optionIndex);
	public native static int setCustomCheat(int optionIndex, int nmemoryIdx, int[] addr, int[] writeVal, int[] readVal);
	public native static String getCheatOptionName(int cheatIndex, int optionIndex);
	public native static int setControl(int controlType, int state);
	
	public native static int setKeyState(int key, int state);
	public native static int setSoundEnable(int enable);
	
	public native static int setGLQuality(int quality);
	
	/**
	 * Raw comparator that casts both arguments to String and orders them by String.compareTo,
	 * which is case-sensitive; a non-String element throws ClassCastException.
	 */
	public static class SortComparator implements Comparator{   
		  
	    @Override  
	    public int compare(Object object1, Object object2) {  
	        //执行排序逻辑  
	        String str1 = (String)object1;  
	        String str2 = (String)object2;  
	        return str1.compareTo(str2);  //升序  
	    }  
	}
	
	public static ArrayList<String> getIpsPaths(String romname) {
		// No separator is added, so AppConfig.IPS_PATH must end with one for romname to name a
		// subdirectory.
		String path = AppConfig.IPS_PATH + romname;
		
		File dir = new File(path);
		File[] filelist = dir.listFiles();
		ArrayList<String> list= new ArrayList<String>();
		// listFiles returns null when the directory is missing or unreadable; the method then
		// returns an empty list, never null.
		if(filelist!=null)
		{
			for(File file : filelist)
			{
				// Only regular files directly in the directory count, and the suffix test is
				// case-sensitive, so a name ending in .DAT is skipped.
				if(file.isFile() && file.getPath().endsWith(".dat"))
				{
					list.add(file.getPath());
				}
			}
		}
		
		// All entries share one directory prefix, so sorting full paths orders them by file name,
		// e.g. a.dat before b.dat.
		Comparator comp = new SortComparator();  
        Collections.sort(list, comp);  
		return list;
	}
	
	public static int CONTROL_TYPE_STATUS = 1;	
	public static int CONTROL_CMD_RESUME=1;
	public static int CONTROL_CMD_RESET=2;
	public static int CONTROL_CMD_STOP=3;
	public static int getMaxPlayer(String path)
	{
		// Info type 4 gives the player count; only a count above 1 sets bShowPlayerBtn, and zero
		// or negative counts are returned unchanged.
		int playerCnt = getRomInfo(path,4);
		if(playerCnt>1)
		{
			AppConfig.bShowPlayerBtn = true;
		}
		else
		{
			AppConfig.bShowPlayerBtn = false;
		}
		return playerCnt;
	}
	
	public static int getBtnCount(String path)
	{
		int btnCount = getRomInfo(path,5);
		// A count outside 1..6 becomes 6, so every key is shown.
		if(btnCount<=0||btnCount>6)btnCount = 6;
		// Key number n, counting a as 0, shows when n is below btnCount; e.g. 4 buttons show a to
		// d and hide e and f.
		GameConfig.akeyShow = 0<btnCount;
		GameConfig.bkeyShow = 1<btnCount;
		GameConfig.ckeyShow = 2<btnCount;
		GameConfig.dkeyShow = 3<btnCount;
		GameConfig.ekeyShow = 4<btnCount;
		GameConfig.fkeyShow = 5<btnCount;	
		
		return btnCount;
	}
	
	/**
     * 获取应用的MD5指纹
     * 
     * @param context
     * @return
     */
    public static String getSignMD5(Context context) {
        return getPackSignMd5(context);
    }

    /**
     * 获取应用包的签名的MD5值
     * 
     * @param context
     * @return
     */
    private static String getPackSignMd5(Context context) {
        String md5;
        try {
            // 获取包管理器
            PackageManager pm = context.getPackageManager();
            // 当前应用的包名
            String packageName = context.getPackageName();
            // 返回包括在包中的签名信息
            int flags = PackageManager.GET_SIGNATURES;
            // 获得包的所有内容信息类
            PackageInfo packageInfo = pm.getPackageInfo(packageName, flags);
            // 签名信息
            Signature[] signs = packageInfo.signatures;
            // Only the first signer is used; a null or empty array throws and lands in the catch
            // below.
            Signature sign = signs[0];
            // 解析为X.509证书，失败时返回空字符串
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate certificate = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(sign.toByteArray()));
            // 将Signature转换为字符串
            String signStr = sign.toCharsString().trim();
            // MD5加密
            md5 = MD5(signStr);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure yields an empty string rather than null.
            md5 = "";
        }
        return md5;
    }
    
    /**
     * Hashes the string after cutting each char to its low byte; the hex text from toCharsString
     * is ASCII, so nothing is lost for that input.
     */
    private static String MD5(String key) {
        char[] input;
        MessageDigest mdInst;
        try {
            mdInst = MessageDigest.getInstance("MD5");
        } catch (Exception e) {

            e.printStackTrace();
            // Returns an empty string when no MD5 provider is available.
            return "";
        }

        input = key.toCharArray();
        byte[] buffer = new byte[input.length];

        for (int i = 0; i < input.length; i++) {
            buffer[i] = (byte) input[i];
        }

        byte[] output = mdInst.digest(buffer);

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < output.length; i++) {
            // Masking turns the signed byte into 0..255, e.g. -1 becomes 255, printed as ff.
            int bt = output[i] & 0xff;
            // Values below 16 get a leading zero, e.g. 10 becomes 0a, so the 16-byte digest always
            // yields 32 lowercase hex characters.
            if (bt < 16)
                sb.append(0);
            sb.append(Integer.toHexString(bt));
        }

        return sb.toString();
    }
}
