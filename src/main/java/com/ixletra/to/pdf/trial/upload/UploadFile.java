/*
 * Holds one item for upload (an id, a file path, a title and a type code) and lets it pass between
 * Android components as a Parcelable, which CREATOR rebuilds from a Parcel.
 */
package com.ixletra.to.pdf.trial.upload;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadFile  implements Parcelable {

	/**
	 * Type codes for the type field; the constructors accept any int without checking it against
	 * these.
	 */
	public static final int TYPE_DOC = 0;
	public static final int TYPE_IMG = 1;
	public static final int TYPE_FILE = 2;

	public long _id;
	public String path;
	public String title;
	public int type;

	public UploadFile(long id, String path, String title, int type)	{
		_id = id;
		this.path = path;
		this.title = title;
		this.type = type;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them (title, path, id, type); changing
	 * either order alone scrambles the values.
	 */
	public UploadFile(Parcel source) {
		title = source.readString();
		path = source.readString();
		_id = source.readLong();
		type = source.readInt();
	}

	public long id() { return _id; }
	public String path() { return path; }
	public String title() { return title; }
	public int type() { return type; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(path);
		dest.writeLong(_id);
		dest.writeInt(type);
	}

	public static final Parcelable.Creator<UploadFile> CREATOR = new Parcelable.Creator<UploadFile>() {

		@Override
		public UploadFile createFromParcel(Parcel source) {
			return new UploadFile(source);
		}

		@Override
		public UploadFile[] newArray(int size) {
			return new UploadFile[size];
		}
	};
}
