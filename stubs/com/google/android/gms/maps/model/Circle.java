// Stand-in for com.google.android.gms.maps.model.Circle of the Maps SDK (Google Play services):
// a circle kept by its GoogleMap until remove(); the setters keep their values.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
	private final List<Circle> owner;
	private LatLng center;
	private double radius;
	private float strokeWidth;
	private int strokeColor;

	public Circle(List<Circle> owner, CircleOptions o) {
		this.owner = owner;
		center = o.center;
		radius = o.radius;
		strokeWidth = o.strokeWidth;
		strokeColor = o.strokeColor;
	}

	public LatLng getCenter() {
		return center;
	}

	public void setCenter(LatLng center) {
		this.center = center;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public void setStrokeWidth(float width) {
		strokeWidth = width;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(int color) {
		strokeColor = color;
	}

	public void remove() {
		owner.remove(this);
	}
}
