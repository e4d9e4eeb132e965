package de.valvidex.core.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable option with a value, a position and a label.
 *
 * **/
public final class DataOption implements Parcelable {

	/**
	 * Rebuilds options through the private Parcel constructor.
	 */
	public static final Creator<de.valvidex.core.data.DataOption> CREATOR = new Creator<de.valvidex.core.data.DataOption>() {
		public de.valvidex.core.data.DataOption createFromParcel(Parcel in) {
			return new de.valvidex.core.data.DataOption(in);
		}

		public de.valvidex.core.data.DataOption[] newArray(int size) {
			return new de.valvidex.core.data.DataOption[size];
		}
	};

	/**
	 * Value of the data option.
	 */
	public String value;

	/**
	 * Position of the data option.
	 */
	public int position;

	/**
	 * Label of the data option.
	 */
	public String label;


	/**
	 * Create new option.
	 *
	 * @param position Position of the option.
	 * @param label Label of the option.
	 * @param value Value of the option.
	 */
	public DataOption(int position, String label, String value) {
		this.value = value;
		this.position = position;
		this.label = label;
	}
	/**
	 * This constructor leaves position at 0.
	 */
	public DataOption(String option, String value) {
		this.label = option;
		this.value = value;
	}



	/**
	 * Fields must be read in the order writeToParcel writes them: value, position, label.
	 */
	private DataOption(Parcel source) {
		this.value = source.readString();
		this.position = source.readInt();
		this.label = source.readString();
	}

	@Override
	public final String toString() {
		// The value is left out of this text.
		return "IDnowDataOption{" + "position=" + this.position + ", label='" + this.label + '\'' + '}';
	}

	/**
	 * Describe the types of special objects contained in this parcelable instance.
	 *
	 * @return a bitmask indicating the set of special object types (e.g., file descriptors).
	 */
	@Override
	public final int describeContents() {
		// No file descriptors or other special objects are written.
		return 0;
	}

	/**
	 * Flatten this object into a Parcel.
	 *
	 * @param dest The Parcel in which the object should be written.
	 * @param flags Additional flags about how the object should be written.
	 */
	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		// Keep this order in step with the Parcel constructor, or values are read into the wrong
		// fields.
		dest.writeString(this.value);
		dest.writeInt(this.position);
		dest.writeString(this.label);
	}
}
