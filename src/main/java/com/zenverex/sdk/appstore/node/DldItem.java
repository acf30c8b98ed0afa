/*
 * Holds the state of one download (package identity, file location, progress, checksum, version
 * codes and emulator type) as a mutable bean that Android can pass through a Parcel. writeToParcel
 * and readFromParcel must stay in lockstep: the base Node fields come first, then each field in
 * the same order and with the same type. A new field therefore has to be added at the same
 * position in both methods. The download state and package type travel as enum names and are
 * rebuilt with valueOf. DldDataConfig stores the same fields as JSON, except the state and the
 * speed.
 */
package com.zenverex.sdk.appstore.node;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenverex.sdk.appstore.EmulatorType;

/**
 * 
 * @Description: 下载段
 * @FileName: DldItem.java 
 *
 */
public class DldItem extends Node {

	private static final long serialVersionUID = -7547625825992961670L;
	
	/** 
	 * 下载状态 
	 */
    public static enum DldState {
    	QUEUING, DOWNLOADING, PAUSED, ERROR, COMPLETE, DELETE
    }
    
    /**
     * 程序包类型
     */
    public static enum PkgType {
    	/**
    	 * PKG_TYPE is saved by constant name in DldDataConfig's JSON, so renaming a constant makes
    	 * stored items fail with IllegalArgumentException when they are reloaded.
    	 */
    	UNKNOW,		// 未知类型
        APK, 		// 普通APK
        INCREMENT_APK,// 增量APK
        ZIP,		// 压缩包
        INCREMENT_ZIP// 增量ZIP
    }
    
    /**
     * Both version codes hold this value when none is known, and it is also the fallback when the
     * JSON lacks LOCAL_VER_CODE or TARGET_VER_CODE.
     */
    public static final int UNKNOW_VERSION_CODE = -1;	

    /** 软件包名 **/
    private String mPkgName;

    /** 名称 **/
    private String mName;

    /** 创建时间 **/
    private long mCreateTime;
    
    /** 下载路径 **/
    private String mDldPath;

    /** 文件名 **/
    private String mFilename;
    
    /** 下载状态 **/
    private DldState mDldState = DldState.QUEUING;
    
    /** 软件类型 **/
    private PkgType mPkgType = PkgType.UNKNOW;
    
    /** Md5 校验值 **/
    private String mMd5;
    
    /** 下载的大小 **/
    private long mDldedSize;
    
    /** 文件总大小 **/
    private long mTotalSize;
    
    /** 下载速度 **/
    private int mDldSpeed;

    /** 已安装版本号 **/
    private int mLocalVersionCode = UNKNOW_VERSION_CODE;
    
    /** 目标版本号 **/
    private int mTargetVersionCode = UNKNOW_VERSION_CODE;
    
    /** 模拟器类型 **/
    private String mEmualtorType = EmulatorType.ANDROID.name();
    
    /** 版本名称 **/
    private String mVersionName;
    
    /** 保存到本地的目录 **/
    private String mSaveDir;
    
    /** 下载连接地址 **/
    private String mUrl;

    /**
     * The base class gets a null id, and the fields keep their defaults: state QUEUING, type
     * UNKNOW, version codes -1 and emulator ANDROID.
     */
    public DldItem() {
        super(null);
    }

    public DldItem(String id) {
        super(id);
    }

    /**
     * Android requires this to rebuild instances from a Parcel; it hands each parcel to the
     * private Parcel constructor.
     */
    public static final Parcelable.Creator<DldItem> CREATOR = new Parcelable.Creator<DldItem>() {

        @Override
        public DldItem createFromParcel(Parcel source) {
            return new DldItem(source);
        }

        @Override
        public DldItem[] newArray(int size) {
            return new DldItem[size];
        }

    };

    /**
     * mDldState and mPkgType must be non-null here because toString is called on them, and their
     * setters do not check for null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mPkgName);
        dest.writeString(mName);
        dest.writeLong(mCreateTime);
        dest.writeString(mDldPath);
        dest.writeString(mFilename);
        dest.writeString(mDldState.toString());
        dest.writeString(mPkgType.toString());
        dest.writeString(mMd5);
        dest.writeLong(mDldedSize);
        dest.writeLong(mTotalSize);
        dest.writeInt(mDldSpeed);
        dest.writeInt(mLocalVersionCode);
        dest.writeInt(mTargetVersionCode);
        dest.writeString(mEmualtorType);
        dest.writeString(mVersionName);
        dest.writeString(mSaveDir);
        dest.writeString(mUrl);
    }

    /**
     * It is public, so an existing instance can be refilled in place. A parcel holding a name that
     * is not in DldState or PkgType makes valueOf throw IllegalArgumentException.
     */
    @Override
    public void readFromParcel(Parcel src) {
        super.readFromParcel(src);
        mPkgName = src.readString();
        mName = src.readString();
        mCreateTime = src.readLong();
        mDldPath = src.readString();
        mFilename = src.readString();
        mDldState = DldState.valueOf(src.readString());
        mPkgType = PkgType.valueOf(src.readString());
        mMd5 = src.readString();
        mDldedSize = src.readLong();
        mTotalSize = src.readLong();
        mDldSpeed = src.readInt();
        mLocalVersionCode = src.readInt();
        mTargetVersionCode = src.readInt();
        mEmualtorType = src.readString();
        mVersionName = src.readString();
        mSaveDir = src.readString();
        mUrl = src.readString();
    }
    
    /**
     * Passes a null id up, then lets readFromParcel fill the base fields and this class's fields
     * from the parcel.
     */
    private DldItem(Parcel src) {
        super(null);
        readFromParcel(src);
    }

	public String getPkgName() {
		return mPkgName;
	}

	public void setPkgName(String pkgName) {
		this.mPkgName = pkgName;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public long getCreateTime() {
		return mCreateTime;
	}

	public void setCreateTime(long createTime) {
		this.mCreateTime = createTime;
	}

	public String getDldPath() {
		return mDldPath;
	}

	public void setDldPath(String dldPath) {
		this.mDldPath = dldPath;
	}

	public void setFilename(String filename) {
		this.mFilename = filename;
	}

	public String getFilename() {
		return mFilename;
	}
	
	public DldState getDldState() {
		return mDldState;
	}

	public void setDldState(DldState dldState) {
		this.mDldState = dldState;
	}

	public PkgType getPkgType() {
		return mPkgType;
	}

	public void setPkgType(PkgType pkgType) {
		this.mPkgType = pkgType;
	}

	public String getMd5() {
		return mMd5;
	}

	public void setMd5(String md5) {
		this.mMd5 = md5;
	}

	/**
	 * This is the amount downloaded so far. With getTotalSize it gives progress, for example
	 * 512000 of 1024000 is 50%.
	 */
	public long getDldedSize() {
		return mDldedSize;
	}

	public void setDldedSize(long dldedSize) {
		this.mDldedSize = dldedSize;
	}

	public long getTotalSize() {
		return mTotalSize;
	}

	public void setTotalSize(long totalSize) {
		this.mTotalSize = totalSize;
	}

	public int getDldSpeed() {
		return mDldSpeed;
	}

	public void setDldSpeed(int dldSpeed) {
		this.mDldSpeed = dldSpeed;
	}
	
	public int getLocalVersionCode() {
		return mLocalVersionCode;
	}

	public void setLocalVersionCode(int localVersionCode) {
		this.mLocalVersionCode = localVersionCode;
	}

	public int getTargetVersionCode() {
		return mTargetVersionCode;
	}

	public void setTargetVersionCode(int targetVersionCode) {
		this.mTargetVersionCode = targetVersionCode;
	}

	public void setVersionName(String versionName) {
		mVersionName = versionName;
	}

	public String getVersionName() {
		return mVersionName;
	}
	
	/**
	 * Takes the emulator type as a string, as produced by EmulatorType's name().
	 */
	public void setEmulatorType(String emulatorType) {
		mEmualtorType = emulatorType;
	}
	
	public String getEmulatorType() {
		return mEmualtorType;
	}

	public void setSaveDir(String saveDir) {
		mSaveDir = saveDir;
	}
	
	public String getSaveDir() {
		return mSaveDir;
	}

	/**
	 * Stored in mUrl and saved to JSON under DLD_URL.
	 */
	public void setDldUrl(String url) {
		mUrl = url;
	}
	
	public String getDldUrl() {
		return mUrl;
	}
	
}
