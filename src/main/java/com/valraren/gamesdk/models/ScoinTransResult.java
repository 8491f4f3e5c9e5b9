/*
 * Holds the amount of a paid transaction, read from the server's answer by deserialize and carried
 * between components as a Parcelable whose parcel holds only that one long.
 */
package com.valraren.gamesdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of a paid transaction, from the server's answer.
 */
public class ScoinTransResult implements Parcelable {
	public long amount;

	public static ScoinTransResult deserialize(JSONObject response) throws JSONException {
		ScoinTransResult result = new ScoinTransResult();
		// Throws JSONException when data or its amount is missing or not a number, so no
		// half-filled result is returned.
		result.amount = response.getJSONObject("data").getLong("amount");
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(amount);
	}

	public static final Creator<ScoinTransResult> CREATOR = new Creator<ScoinTransResult>() {
		@Override
		public ScoinTransResult createFromParcel(Parcel in) {
			ScoinTransResult result = new ScoinTransResult();
			result.amount = in.readLong();
			return result;
		}

		@Override
		public ScoinTransResult[] newArray(int size) {
			return new ScoinTransResult[size];
		}
	};
}
