/*
 * Plain holder for one game's download progress: id, total and current byte counts, speed, status
 * and an optional tag. It can travel as Serializable or as Parcelable. The parcel holds gameId,
 * totalBytes, currentBytes, speed and status in that fixed order; the tag is not written, so a
 * copy rebuilt from a parcel has a null tag.
 */
package com.zenverex.bigeyes.unity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DownloadStatus implements Serializable,Parcelable {

    public String gameId = "";
    public long totalBytes = 0;
    public long currentBytes = 0;
    public int speed = 0;
    public int status= 16;
    /**
     * Declared as Object; it is left out of the parcel, and for Serializable transport the
     * assigned object must itself be serializable.
     */
    public Object tag;


    public DownloadStatus() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing the order on one side
     * alone misreads every later field.
     */
    protected DownloadStatus(Parcel in) {
        gameId = in.readString();
        totalBytes = in.readLong();
        currentBytes = in.readLong();
        speed = in.readInt();
        status = in.readInt();
    }

    /**
     * Only the id is set; byte counts and speed stay 0 and status keeps its default of 16.
     */
    public DownloadStatus(String gameId) {
        this.gameId = gameId;
    }

    public DownloadStatus(String gameId, long totalBytes, long currentBytes, int speed, int status) {
        this.gameId = gameId;
        this.totalBytes = totalBytes;
        this.currentBytes = currentBytes;
        this.speed = speed;
        this.status = status;
    }

    public DownloadStatus(String gameId, Object tag, long totalBytes, long currentBytes, int speed, int status) {
        this.gameId = gameId;
        this.tag = tag;
        this.totalBytes = totalBytes;
        this.currentBytes = currentBytes;
        this.speed = speed;
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gameId);
        dest.writeLong(totalBytes);
        dest.writeLong(currentBytes);
        dest.writeInt(speed);
        dest.writeInt(status);
    }

    /**
     * Required by Parcelable to rebuild instances; each one is read through the protected Parcel
     * constructor.
     */
    public static final Creator<DownloadStatus> CREATOR = new Creator<DownloadStatus>() {
        @Override
        public DownloadStatus createFromParcel(Parcel in) {
            return new DownloadStatus(in);
        }

        @Override
        public DownloadStatus[] newArray(int size) {
            return new DownloadStatus[size];
        }
    };


}
