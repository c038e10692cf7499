// Stand-in for com.google.android.gms.maps.model.Marker of the Maps SDK (Google Play services):
// a marker at its position, with its alpha, kept by its GoogleMap until remove().
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> owner;
	private final LatLng position;
	private float alpha;

	public Marker(List<Marker> owner, MarkerOptions o) {
		this.owner = owner;
		position = o.position;
		alpha = o.alpha;
	}

	public LatLng getPosition() {
		return position;
	}

	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public void remove() {
		owner.remove(this);
	}
}
