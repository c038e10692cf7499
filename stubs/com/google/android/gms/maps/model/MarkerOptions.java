// Stand-in for com.google.android.gms.maps.model.MarkerOptions of the Maps SDK (Google Play services):
// position and alpha are kept (see Marker); nothing is drawn, so icon and anchor are not.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng position;
	float alpha = 1f;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/**
	 * Ignored in this stub; the Maps SDK keeps the icon for the marker.
	 */
	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions alpha(float alpha) {
		this.alpha = alpha;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		return this;
	}
}
