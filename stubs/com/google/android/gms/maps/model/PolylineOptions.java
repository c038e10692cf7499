// Stand-in for com.google.android.gms.maps.model.PolylineOptions of the Maps SDK (Google Play services):
// the map draws no lines, so nothing given here is kept.
package com.google.android.gms.maps.model;

public final class PolylineOptions {
	/**
	 * Dropped here; the Maps SDK keeps these points.
	 */
	public PolylineOptions addAll(Iterable<LatLng> points) {
		return this;
	}

	public PolylineOptions width(float width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}
}
