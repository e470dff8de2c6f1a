/*
 * Error value holding a code, a subcode and a message, made Parcelable so it can be passed in a
 * Bundle or Intent.
 */
package main.java.org.fenromex.data;

import android.os.Parcel;
import android.os.Parcelable;

public class GibddError implements Parcelable {

	public int errorCode;
	public int errorSubcode;
	/**
	 * Starts empty, so the two-argument constructor leaves a non-null message.
	 */
	public String message = "";

	public GibddError(int errorCode, int errorSubcode) {
		this.errorCode = errorCode;
		this.errorSubcode = errorSubcode;
	}

	public GibddError (int errorCode, int errorSubcode, String message) {
		this(errorCode, errorSubcode);
		this.message = message;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.errorCode);
		dest.writeInt(this.errorSubcode);
		dest.writeString(this.message);
	}

	/**
	 * Fields are read in the same order writeToParcel wrote them (code, subcode, message);
	 * changing one order without the other mixes up the values.
	 */
	protected GibddError(Parcel in) {
		this.errorCode = in.readInt();
		this.errorSubcode = in.readInt();
		this.message = in.readString();
	}

	public static final Creator<GibddError> CREATOR = new Creator<GibddError>() {
		@Override
		public GibddError createFromParcel(Parcel source) {
			return new GibddError(source);
		}

		@Override
		public GibddError[] newArray(int size) {
			return new GibddError[size];
		}
	};
}
