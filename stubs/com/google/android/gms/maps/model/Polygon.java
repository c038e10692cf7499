// Stand-in for com.google.android.gms.maps.model.Polygon of the Maps SDK (Google Play services):
// a polygon with its fill colour, kept by its GoogleMap until remove(); nothing is drawn, so its
// points are not kept.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
	private final List<Polygon> owner;
	private final int fillColor;

	public Polygon(List<Polygon> owner, PolygonOptions o) {
		this.owner = owner;
		fillColor = o.fillColor;
	}

	/**
	 * Ignored in this stub; the Maps SDK redraws the polygon with these points.
	 */
	public void setPoints(List<LatLng> points) {
	}

	public int getFillColor() {
		return fillColor;
	}

	public void remove() {
		owner.remove(this);
	}
}
