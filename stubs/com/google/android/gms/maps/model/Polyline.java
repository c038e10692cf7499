// Stand-in for com.google.android.gms.maps.model.Polyline of the Maps SDK (Google Play services):
// a line kept by its GoogleMap until remove().
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<Polyline> owner;
	private List<LatLng> points;

	public Polyline(List<Polyline> owner, PolylineOptions o) {
		this.owner = owner;
		points = new ArrayList<>(o.points);
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public void setPoints(List<LatLng> points) {
		this.points = new ArrayList<>(points);
	}

	public void remove() {
		owner.remove(this);
	}
}
