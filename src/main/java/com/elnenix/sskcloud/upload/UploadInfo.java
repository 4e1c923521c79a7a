/*
 * Carries one upload's data between components as a Parcelable: writeToParcel writes eight fields
 * and CREATOR reads them back, in the same order, into a fresh instance.
 */
package com.elnenix.sskcloud.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.http.HttpHandler;

import java.io.File;

/**
 * One upload: travels in the "CHANE_PROGRESS" and "action.uploaded" broadcasts (the handler stays
 * behind). States are UploadManager.UPLOAD_STATE_*; progressSize is a percent.
 */
public class UploadInfo implements Parcelable {

	private int id;
	private String fileName;
	private long fileLength;
	private int fileSize;
	private int progressSize;
	private int uploadState;
	private String localUrl;
	private String upUrl;
	/**
	 * Not written to the parcel, so any copy rebuilt from a broadcast returns null from
	 * getHandler.
	 */
	private HttpHandler<File> handler;

	public UploadInfo() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getProgressSize() {
		return progressSize;
	}

	public void setProgressSize(int progressSize) {
		this.progressSize = progressSize;
	}

	public int getUploadState() {
		return uploadState;
	}

	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getUpUrl() {
		return upUrl;
	}

	public void setUpUrl(String upUrl) {
		this.upUrl = upUrl;
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no content flags.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here is the wire format: createFromParcel must read the same types in
		// the same order, or every later field comes back shifted.
		dest.writeInt(id);
		dest.writeString(fileName);
		dest.writeLong(fileLength);
		dest.writeInt(fileSize);
		dest.writeInt(progressSize);
		dest.writeInt(uploadState);
		dest.writeString(localUrl);
		dest.writeString(upUrl);
	}

	/**
	 * Parcelable requires this static CREATOR field; the framework uses it to rebuild instances
	 * and arrays.
	 */
	public static final Parcelable.Creator<UploadInfo> CREATOR = new Parcelable.Creator<UploadInfo>() {
		@Override
		public UploadInfo createFromParcel(Parcel in) {
			// Reads int, String, long, int, int, int, String, String, mirroring writeToParcel.
			UploadInfo info = new UploadInfo();
			info.id = in.readInt();
			info.fileName = in.readString();
			info.fileLength = in.readLong();
			info.fileSize = in.readInt();
			info.progressSize = in.readInt();
			info.uploadState = in.readInt();
			info.localUrl = in.readString();
			info.upUrl = in.readString();
			return info;
		}

		@Override
		public UploadInfo[] newArray(int size) {
			// An array of nulls, sized for the framework to fill.
			return new UploadInfo[size];
		}
	};
}
