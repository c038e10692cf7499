// Stand-in for com.google.android.gms.maps.model.PolygonOptions of the Maps SDK (Google Play services):
// only the fill colour is kept (see Polygon).
package com.google.android.gms.maps.model;

public final class PolygonOptions {
	int fillColor;

	/**
	 * Points are dropped here; the Maps SDK keeps them.
	 */
	public PolygonOptions add(LatLng point) {
		return this;
	}

	public PolygonOptions fillColor(int color) {
		fillColor = color;
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		return this;
	}

	public PolygonOptions strokeWidth(float width) {
		return this;
	}
}
