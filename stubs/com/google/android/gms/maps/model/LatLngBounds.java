// Stand-in for com.google.android.gms.maps.model.LatLngBounds of the Maps SDK (Google Play services):
// a latitude/longitude rectangle that may cross the antimeridian (west edge east of the east edge).
package com.google.android.gms.maps.model;

/**
 * Has no equals or hashCode in this stub, so two bounds with the same corners are unequal; the
 * Maps SDK compares the corners.
 */
public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		if (southwest.latitude > northeast.latitude)
			throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
					+ southwest.latitude + " > " + northeast.latitude + ")");
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public boolean contains(LatLng point) {
		return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
				&& containsLongitude(point.longitude);
	}

	private boolean containsLongitude(double lng) {
		if (southwest.longitude <= northeast.longitude)
			return southwest.longitude <= lng && lng <= northeast.longitude;
		return southwest.longitude <= lng || lng <= northeast.longitude;
	}

	public LatLng getCenter() {
		double lat = (southwest.latitude + northeast.latitude) / 2;
		double east = northeast.longitude;
		if (southwest.longitude > east)
			east += 360;
		return new LatLng(lat, (southwest.longitude + east) / 2);
	}
}
