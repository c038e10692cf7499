// Stand-in for com.google.android.gms.maps.model.CameraPosition of the Maps SDK (Google Play services):
// where the map camera looks (target, zoom, tilt, bearing). Parcelable, as the map fragment reads one
// from its arguments; nothing puts one there, so none is ever read back from a Parcel (no CREATOR).
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class CameraPosition implements Parcelable {
	public final LatLng target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		// There are no checks here, whereas the library rejects a null target and a tilt outside
		// 0..90.
		this.target = target;
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(target.latitude);
		dest.writeDouble(target.longitude);
		dest.writeFloat(zoom);
		dest.writeFloat(tilt);
		dest.writeFloat(bearing);
	}
}
