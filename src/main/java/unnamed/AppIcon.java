/*
 * Wraps one drawable resource id so it can travel in a Parcel; the int is its only state.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The icon shown beside each Google Play product: a drawable resource.
 */
final class AppIcon implements Parcelable {
	final int resId;

	AppIcon(int resId) {
		this.resId = resId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// CREATOR reads back exactly this one int, so both sides must stay in step.
		dest.writeInt(resId);
	}

	public static final Creator<AppIcon> CREATOR = new Creator<AppIcon>() {
		@Override
		public AppIcon createFromParcel(Parcel in) {
			return new AppIcon(in.readInt());
		}

		@Override
		public AppIcon[] newArray(int size) {
			return new AppIcon[size];
		}
	};
}
