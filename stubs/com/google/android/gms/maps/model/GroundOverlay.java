// Stand-in for com.google.android.gms.maps.model.GroundOverlay of the Maps SDK (Google Play services):
// an image laid on the ground, kept by its GoogleMap until remove().
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {
	private final List<GroundOverlay> owner;
	private final LatLng position;
	private final float width;
	private BitmapDescriptor image;
	private float bearing;

	public GroundOverlay(List<GroundOverlay> owner, GroundOverlayOptions o) {
		this.owner = owner;
		position = o.position;
		width = o.width;
		image = o.image;
		bearing = o.bearing;
	}

	public LatLng getPosition() {
		return position;
	}

	public float getWidth() {
		return width;
	}

	/** The overlay image (stand-in only, for tests). */
	public BitmapDescriptor getImage() {
		return image;
	}

	public void setImage(BitmapDescriptor image) {
		this.image = image;
	}

	public float getBearing() {
		return bearing;
	}

	public void setBearing(float bearing) {
		this.bearing = bearing;
	}

	public void remove() {
		owner.remove(this);
	}
}
