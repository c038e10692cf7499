// Stand-in for com.google.android.gms.maps.model.CircleOptions of the Maps SDK (Google Play services):
// only the radius is kept (see Circle).
package com.google.android.gms.maps.model;

public final class CircleOptions {
	double radius;

	/**
	 * Centre, stroke and fill are dropped in this stub; the Maps SDK keeps them on the options.
	 */
	public CircleOptions center(LatLng center) {
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		return this;
	}

	public CircleOptions strokeColor(int color) {
		return this;
	}

	public CircleOptions fillColor(int color) {
		return this;
	}
}
