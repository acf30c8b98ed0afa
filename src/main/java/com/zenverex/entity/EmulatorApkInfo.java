package com.zenverex.entity;

/**
 * One entry of the emulator update file: where a package (for example the cheat zip) is and
 * its MD5.
 */
public class EmulatorApkInfo {
	private String type;
	private String version;
	private String apkurl;
	private String md5;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getApkurl() {
		return apkurl;
	}
	public void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
