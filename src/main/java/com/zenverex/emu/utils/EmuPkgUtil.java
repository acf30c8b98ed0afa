/*
 * Installs an emulator's resource package from a zip archive. extractRes chooses a per-emulator
 * method by type string. That method builds a callback and passes it to extractZipFile, which
 * unpacks every entry into that emulator's install directory and reports byte progress to the
 * caller's OnUnZipChange. After each file entry is written, the callback checks the entry name's
 * lowercase suffix. Native libraries it recognises are copied into the app's files directory and
 * their unpacked copy is deleted. The FBA callback also copies two named zips into the arcade roms
 * folder.
 */
package com.zenverex.emu.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class EmuPkgUtil {
	/**
	 * Install directories are fixed in the constructor: FBA, PSP and PSX sit under the storage
	 * dir, while DC, N64 and ONS sit under xjPath.
	 */
	private final String xjPath;
	private final String soDstPath;
	private final String fbaPath;
	private final String pspPath;
	private final String dcPath;
	private final String n64Path;
	private final String psxPath;
	private final String onsPath;
	
	/**
	 * Library names matched against lowercased zip entry names, so each must be lowercase to
	 * match; libSDL2.so is the exception and is lowered where it is compared.
	 */
	private String n64so1 = "libaudio-sdl.so";
	private String n64so2 = "libgles2rice.so";
	private String n64so3 = "libinput-android.so";
	private String n64so4 = "librsp-hle.so";
	private String n64so5 = "libxperia-touchpad.so";
	private String n64so6 = "libae-imports.so";
	private String n64so7 = "libSDL2.so";
	private String n64so8 = "libcore.so";
	private String n64so9 = "libfront-end.so";
	private String n64so10 = "libae-exports.so";
	
	private String psxso1 = "libepsxe.so";
	private String psxso2 = "libopenglplugin.so";
	
	private String ons_so1 = "libsdl-1.2_jni.so";
	private String ons_so2 = "libsdl_main_jni.so";
	private String ons_so3 = "libbz2.so";
	private String ons_so4 = "liblua.so";
	private String ons_so5 = "libmad.so";
	private String ons_so6 = "libtremor.so";
	private String ons_so7 = "libsdl_mixer.so";
	private String ons_so8 = "libsdl_imagen.so";
	private String ons_so9 = "libsdl_ttfn.so";
	private String ons_so10 = "libvideo_jni.so";
	private String ons_so11 = "libapp_onscripter-32bpp.so";
	
	/**
	 * Progress listener. writeSize is the running total of uncompressed bytes written so far, and
	 * onUnZipComplete receives the destination directory.
	 */
	public interface OnUnZipChange{
		public abstract void onUnZipChange(Long totalSize, Long writeSize, String path);
		public abstract void onUnZipComplete(Long totalSize, String path);
	}

	/**
	 * soDstPath is the app's internal files directory, which is where recognised .so files are
	 * moved after unpacking.
	 */
	public EmuPkgUtil(Context context) {
		String sdpath = EmuStates.getStorageDir(context);
		xjPath = EmuStates.getXjPath(context);
		this.soDstPath = context.getFilesDir().getAbsolutePath();
		this.fbaPath = sdpath + "/happyfba";//安装目录
		this.pspPath = sdpath + "/psp";
		this.dcPath = xjPath + "/happydc";
		this.n64Path = xjPath + "/mupen64";
		this.psxPath = sdpath + "/psx";
		this.onsPath = xjPath + "/ons";
	}

	/**
	 * Types other than the five listed here, for example "SFC", fall through to default and do
	 * nothing. A null emuType throws NullPointerException from the string switch.
	 */
	public void extractRes(String emuType, String zipFileString, OnUnZipChange unzipChange) {
		switch (emuType) {
			case EmuCommon.EMU_TYPE_FBA:
				extractFba(zipFileString, unzipChange);
				break;
			case EmuCommon.EMU_TYPE_DC:
				extractDc(zipFileString, unzipChange);
			break;
			case EmuCommon.EMU_TYPE_N64:
				extractN64(zipFileString, unzipChange);
			break;
			case EmuCommon.EMU_TYPE_PS1:
				extractPsx(zipFileString, unzipChange);
			break;
			case EmuCommon.EMU_TYPE_ONS:
				extractOns(zipFileString, unzipChange);
			break;
			default:
				break;
		}
	}
	
	/**
	 * Streams the archive entry by entry. It writes each file under dstDir, invokes the progress
	 * callback after every chunk, and hands each finished file's entry name to customProcess.
	 */
	void extractZipFile(String zipFileString, String dstDir, OnUnZipChange unzipChange, ICustomProcess customProcess){
		FileUtils fileUtil = new FileUtils();
		
		// Every exception, including a failing createNewFile or a missing archive, is caught by
		// the empty handler at the end, which stops extraction partway and skips onUnZipComplete.
		try (ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString))) {
            // The total comes from FileUtils and is passed unchanged to every callback, so the
            // caller's percentage depends on how that helper measures the archive.
            long zipFileTotalSize = fileUtil.getZipFileTotalSize(new File(zipFileString));
            
            long writeSize=0;
            ZipEntry zipEntry;
			while ((zipEntry = inZip.getNextEntry()) != null) {
				
				String szName = zipEntry.getName();
				
				if (zipEntry.isDirectory()) {
					// strip the trailing slash to get the folder name
					szName = szName.substring(0, szName.length() - 1);
					// Entries that resolve outside dstDir are skipped without creating anything.
					File folder = new File(dstDir + File.separator + szName);
					if (!isInsideDir(new File(dstDir), folder)) {
						continue;
					}
					folder.mkdirs();
				} else {
					File file = new File(dstDir + File.separator + szName);
					if (!isInsideDir(new File(dstDir), file)) {
						continue;
					}
					// Parent folders are created here because a file entry can appear before, or
					// without, a directory entry for its folder.
					file.getParentFile().mkdirs();
					file.createNewFile();
					// get the output stream of the file
					try (FileOutputStream out = new FileOutputStream(file)) {
					int len;
					// Bytes are copied in chunks of at most 1024. A 2500-byte entry gives chunks
					// of 1024, 1024 and 452, so three progress calls with writeSize growing by
					// those amounts.
					byte[] buffer = new byte[1024];
					// read (len) bytes into buffer
					while ((len = inZip.read(buffer)) != -1) {
						writeSize+=len;
						// write (len) byte from buffer at the position 0
						out.write(buffer, 0, len);
						out.flush();
						unzipChange.onUnZipChange(zipFileTotalSize, writeSize, "");
					}
					out.close();
					}
					
					// The hook runs only after the file's stream is closed, so the copy it makes
					// reads the complete file. Directory entries never reach it.
					if (customProcess!=null){
						customProcess.doAfterUnzip(szName);
					}
				}
			}
			inZip.close();
			// This is reached only when every entry was processed without an exception.
			unzipChange.onUnZipComplete(zipFileTotalSize, dstDir);
		} catch (Exception e) {
		}
	}

	/**
	 * Compares canonical paths, so ".." and links are resolved first. With base /a/b, the entry
	 * "../c" becomes /a/c and is rejected. Appending the separator stops /a/bc from passing as
	 * inside /a/b.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	/**
	 * Per-emulator hook called with each extracted file's entry name, in archive order.
	 */
	interface ICustomProcess{
		abstract void doAfterUnzip(String fileInZip);
	}
	
	/**
	 * Suffix checks run on the lowercased entry name, but the copy source is always the fixed name
	 * at the top of fbaPath, so these files are expected at the archive's root.
	 */
	void extractFba(String zipFileString, OnUnZipChange unzipChange) {
		ICustomProcess customProcess = new ICustomProcess() {
			
			@Override
			public void doAfterUnzip(String fileInZip) {
				try{
					String szName = fileInZip.toLowerCase();
					if (szName.endsWith("libfba.so")){
						// Copy first, then delete. A failing copy throws into the empty catch, and
						// the unpacked library stays in fbaPath.
						FileUtils.copyFile(fbaPath+"/libfba.so",soDstPath + "/libfba.so");
						FileUtils.deleteFile(fbaPath+"/libfba.so");
					}
					else if (szName.endsWith("libfbas.so")){
						FileUtils.copyFile(fbaPath+"/libfbas.so",soDstPath + "/libfbas.so");
						FileUtils.deleteFile(fbaPath+"/libfbas.so");
					}
					else if (szName.endsWith("pgm.zip")) {
						// The BIOS zips are copied but not deleted, so a copy stays in fbaPath as
						// well.
						FileUtils.copyFile(fbaPath+"/pgm.zip", xjPath + "/roms/arcade/pgm.zip");
					}
					else if (szName.endsWith("neogeo.zip")){
						FileUtils.copyFile(fbaPath+"/neogeo.zip", xjPath + "/roms/arcade/neogeo.zip");
					}
				} catch (Exception e) {
					//Do nothings
				}	
			}
		};
		extractZipFile(zipFileString, this.fbaPath, unzipChange, customProcess);
	}

	/**
	 * Same flow as the other extract methods, moving libppsspp_jni.so into soDstPath; extractRes
	 * has no case that calls it.
	 */
	void extractPSP(String zipFileString, OnUnZipChange unzipChange) {
		ICustomProcess customProcess = new ICustomProcess() {
			
			@Override
			public void doAfterUnzip(String fileInZip) {
				try{
					String szName = fileInZip.toLowerCase();
					if (szName.endsWith("libppsspp_jni.so")){
						FileUtils.copyFile(pspPath+"/libppsspp_jni.so",soDstPath + "/libppsspp_jni.so");
						FileUtils.deleteFile(pspPath+"/libppsspp_jni.so");
					}
				} catch (Exception e) {
					//Do nothings
				}	
			}
		};
		extractZipFile(zipFileString, this.pspPath, unzipChange, customProcess);
	}
	
	/**
	 * Moves libdc.so and libsexplay.so from dcPath into soDstPath as each one finishes unpacking.
	 */
	void extractDc (String zipFileString, OnUnZipChange unzipChange){
		ICustomProcess customProcess = new ICustomProcess() {
			
			@Override
			public void doAfterUnzip(String fileInZip) {
				try{
					String szName = fileInZip.toLowerCase();
					if (szName.endsWith("libdc.so")){
						FileUtils.copyFile(dcPath+"/libdc.so",soDstPath + "/libdc.so");
						FileUtils.deleteFile(dcPath+"/libdc.so");
					}
					else if (szName.endsWith("libsexplay.so")){
						FileUtils.copyFile(dcPath+"/libsexplay.so",soDstPath + "/libsexplay.so");
						FileUtils.deleteFile(dcPath+"/libsexplay.so");
					}
				} catch (Exception e) {
					//Do nothings
				}	
			}
		};
		this.extractZipFile(zipFileString, dcPath, unzipChange, customProcess);
	}
	//逻辑抽象
	private void handleN64File(String soName) throws IOException {
	    // Shared move step for N64 libraries: copy from n64Path into soDstPath, then delete the
	    // source. Any IOException propagates to the caller's empty catch.
	    FileUtils.copyFile(n64Path + "/" + soName, soDstPath + "/" + soName);
	    FileUtils.deleteFile(n64Path + "/" + soName);
	}
	/**
	 * The else-if chain stops at the first library name the entry ends with; names that match none
	 * are left where they were unpacked.
	 */
	void extractN64 (String zipFileString, OnUnZipChange unzipChange){
		ICustomProcess customProcess = new ICustomProcess() {
			
			@Override
			public void doAfterUnzip(String fileInZip) {
				try{
					String szName = fileInZip.toLowerCase();				
					if(szName.endsWith(n64so1)){
						handleN64File(n64so1);
					}
					else if(szName.endsWith(n64so2)){
						handleN64File(n64so2);
					}
					else if(szName.endsWith(n64so3)){
						handleN64File(n64so3);
					}
					else if(szName.endsWith(n64so4)){
						handleN64File(n64so4);
					}
					else if(szName.endsWith(n64so5)){
						handleN64File(n64so5);
					}
					else if(szName.endsWith(n64so6)){
						handleN64File(n64so6);
					}
					else if(szName.endsWith(n64so7.toLowerCase())){
						handleN64File(n64so7);	
					}
					else if(szName.endsWith(n64so8)){
						handleN64File(n64so8);	
					}
					else if(szName.endsWith(n64so9)){
						handleN64File(n64so9);	
					}
					else if(szName.endsWith(n64so10)){
						handleN64File(n64so10);	
					}
				} catch (Exception e) {
					//Do nothings
				}	
			}
		};
		this.extractZipFile(zipFileString, n64Path, unzipChange, customProcess);
	}
	
	/**
	 * Moves the two PSX libraries named by psxso1 and psxso2 from psxPath into soDstPath.
	 */
	void extractPsx (String zipFileString, OnUnZipChange unzipChange){
		ICustomProcess customProcess = new ICustomProcess(){

			@Override
			public void doAfterUnzip(String fileInZip) {
				try {
					String szName = fileInZip.toLowerCase();
					if (szName.endsWith(psxso1)) {
						FileUtils.copyFile(psxPath + "/" + psxso1, soDstPath + "/" + psxso1);
						FileUtils.deleteFile(psxPath + "/" + psxso1);
					} else if (szName.endsWith(psxso2)) {
						FileUtils.copyFile(psxPath + "/" + psxso2, soDstPath + "/" + psxso2);
						FileUtils.deleteFile(psxPath + "/" + psxso2);
					}
				} catch (Exception e) {
					//Do nothings
				}
			}
		};
		this.extractZipFile(zipFileString, psxPath, unzipChange, customProcess);
	}
	
	//逻辑抽象
	private void handleOnsFile(String soName) throws IOException {
	    // Same copy-then-delete move as the N64 helper, but from onsPath.
	    FileUtils.copyFile(onsPath + "/" + soName, soDstPath + "/" + soName);
	    FileUtils.deleteFile(onsPath + "/" + soName);
	}	
	/**
	 * Checks the eleven ONS library names in order and moves the first one that matches.
	 */
	void extractOns (String zipFileString, OnUnZipChange unzipChange){
		ICustomProcess customProcess = new ICustomProcess() {
			
			@Override
			public void doAfterUnzip(String fileInZip) {
				try{
					String szName = fileInZip.toLowerCase();				
					if(szName.endsWith(ons_so1)){
						handleOnsFile(ons_so1);	
					}
					else if(szName.endsWith(ons_so2)){
						handleOnsFile(ons_so2);	
					}
					else if(szName.endsWith(ons_so3)){
						handleOnsFile(ons_so3);	
					}
					else if(szName.endsWith(ons_so4)){
						handleOnsFile(ons_so4);	
					}
					else if(szName.endsWith(ons_so5)){
						handleOnsFile(ons_so5);	
					}
					else if(szName.endsWith(ons_so6)){
						handleOnsFile(ons_so6);	
					}
					else if(szName.endsWith(ons_so7)){
						handleOnsFile(ons_so7);	
					}
					else if(szName.endsWith(ons_so8)){
						handleOnsFile(ons_so8);	
					}
					else if(szName.endsWith(ons_so9)){
						handleOnsFile(ons_so9);	
					}
					else if(szName.endsWith(ons_so10)){
						handleOnsFile(ons_so10);	
					}
					else if(szName.endsWith(ons_so11)){
						handleOnsFile(ons_so11);	
					}
				} catch (Exception e) {
					//Do nothings
				}	
			}
		};
		this.extractZipFile(zipFileString, onsPath, unzipChange, customProcess);
	}	
	
	
}
