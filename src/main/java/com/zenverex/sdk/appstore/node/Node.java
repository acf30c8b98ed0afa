package com.zenverex.sdk.appstore.node;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Base of the stored download items: an id, written first to a parcel.
 */
public abstract class Node implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	private String mId;

	public Node(String id) {
		mId = id;
	}

	public String getId() {
		return mId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
	}

	public void readFromParcel(Parcel src) {
		mId = src.readString();
	}
}
