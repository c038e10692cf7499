// Stand-in for com.google.android.gms.maps.model.Polyline of the Maps SDK (Google Play services):
// a line on a map that draws nothing, so neither its points nor its removal change anything.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
	public void setPoints(List<LatLng> points) {
	}

	/**
	 * Does nothing here; the Maps SDK takes the line off the map.
	 */
	public void remove() {
	}
}
