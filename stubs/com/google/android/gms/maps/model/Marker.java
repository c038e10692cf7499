// Stand-in for com.google.android.gms.maps.model.Marker of the Maps SDK (Google Play services):
// a marker kept by its GoogleMap until remove().
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> owner;
	private final LatLng position;
	private final BitmapDescriptor icon;
	private float alpha;

	public Marker(List<Marker> owner, MarkerOptions o) {
		this.owner = owner;
		position = o.position;
		icon = o.icon;
		alpha = o.alpha;
	}

	public LatLng getPosition() {
		return position;
	}

	/** The marker image (stand-in only, for tests). */
	public BitmapDescriptor getIcon() {
		return icon;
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
