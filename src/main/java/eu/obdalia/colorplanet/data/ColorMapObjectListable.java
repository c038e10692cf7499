/*
 * List entry that also carries a map position, so it can be shown both in lists and on the map.
 * The position is read from "t" and "n" like ColorMapObject's. It is parceled after the Listable
 * fields and read back in that same order.
 */
package eu.obdalia.colorplanet.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorMapObjectListable extends Listable implements ColorMapObjectInterface {

	private LatLng pos;

	@Override
	public LatLng getLatLng() {
		return this.pos;
	}

	@Override
	public long getId() {
		// Exposes the id field inherited from Listable through the map interface.
		return this.id;
	}

	public ColorMapObjectListable(JSONObject src) throws JSONException {
		super(src);
		this.pos = new LatLng(src.getDouble("t"), src.getDouble("n"));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(this.pos, flags);
	}

	protected ColorMapObjectListable(Parcel in) {
		super(in);
		// Needs LatLng's class loader so the nested Parcelable can be restored.
		this.pos = in.readParcelable(LatLng.class.getClassLoader());
	}

	public static final Parcelable.Creator<ColorMapObjectListable> CREATOR = new Parcelable.Creator<ColorMapObjectListable>() {
		@Override
		public ColorMapObjectListable createFromParcel(Parcel source) {
			return new ColorMapObjectListable(source);
		}

		@Override
		public ColorMapObjectListable[] newArray(int size) {
			return new ColorMapObjectListable[size];
		}
	};
}
