package com.valraren.gamesdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.UserInfo;

/**
 * The logged-in session: the user, with the name and login type of the session (0 account,
 * 1 quick login, 2 Facebook or Google). Being a UserInfo, it travels as the user extra too.
 */
public class ScoinSession extends UserInfo implements Parcelable {
	public String userName;
	private final int loginType;

	public ScoinSession(String userName, int loginType) {
		this.userName = userName;
		this.loginType = loginType;
	}

	public int getLoginType() {
		return loginType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written whole as a Serializable, which UserInfo must be for this to compile. So
		// userName, loginType and the user's fields all travel, with no field order to keep in
		// step.
		dest.writeSerializable(this);
	}

	public static final Creator<ScoinSession> CREATOR = new Creator<ScoinSession>() {
		@Override
		public ScoinSession createFromParcel(Parcel in) {
			// Reads back the single object that writeToParcel wrote.
			return (ScoinSession) in.readSerializable();
		}

		@Override
		public ScoinSession[] newArray(int size) {
			return new ScoinSession[size];
		}
	};
}
