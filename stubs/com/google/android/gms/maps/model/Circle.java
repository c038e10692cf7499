// Stand-in for com.google.android.gms.maps.model.Circle of the Maps SDK (Google Play services):
// a circle kept by its GoogleMap until remove(), with its radius; nothing is drawn, so its centre
// and stroke are not kept.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
	private final List<Circle> owner;
	private double radius;

	public Circle(List<Circle> owner, CircleOptions o) {
		this.owner = owner;
		radius = o.radius;
	}

	public void setCenter(LatLng center) {
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public void setStrokeWidth(float width) {
	}

	public void setStrokeColor(int color) {
	}

	public void remove() {
		owner.remove(this);
	}
}
