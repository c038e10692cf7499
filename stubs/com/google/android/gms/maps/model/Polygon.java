// Stand-in for com.google.android.gms.maps.model.Polygon of the Maps SDK (Google Play services):
// a polygon kept by its GoogleMap until remove().
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
	private final List<Polygon> owner;
	private List<LatLng> points;
	private final int fillColor;

	public Polygon(List<Polygon> owner, PolygonOptions o) {
		this.owner = owner;
		points = new ArrayList<>(o.points);
		fillColor = o.fillColor;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public void setPoints(List<LatLng> points) {
		this.points = new ArrayList<>(points);
	}

	public int getFillColor() {
		return fillColor;
	}

	public void remove() {
		owner.remove(this);
	}
}
