package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Google Play product the server offers: its product id and the amount it tops up.
 */
final class InAppProduct implements Parcelable {
	final String productId;
	final long amount;

	InAppProduct(String productId, long amount) {
		this.productId = productId;
		this.amount = amount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in createFromParcel.
		dest.writeString(productId);
		dest.writeLong(amount);
	}

	public static final Creator<InAppProduct> CREATOR = new Creator<InAppProduct>() {
		@Override
		public InAppProduct createFromParcel(Parcel in) {
			// Reads productId, then amount, in the order writeToParcel wrote them.
			return new InAppProduct(in.readString(), in.readLong());
		}

		@Override
		public InAppProduct[] newArray(int size) {
			return new InAppProduct[size];
		}
	};
}
