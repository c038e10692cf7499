// Stand-in for com.google.android.gms.maps.model.GroundOverlayOptions of the Maps SDK (Google Play
// services): only the position is kept (see GroundOverlay).
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
	LatLng position;

	/** Places the image centred (by its anchor) at position, width and height in metres. */
	public GroundOverlayOptions position(LatLng position, float width, float height) {
		// Width and height are dropped in this stub; the Maps SDK keeps them as the overlay's size
		// on the ground.
		this.position = position;
		return this;
	}

	public GroundOverlayOptions image(BitmapDescriptor image) {
		return this;
	}

	public GroundOverlayOptions anchor(float u, float v) {
		return this;
	}

	public GroundOverlayOptions zIndex(float zIndex) {
		return this;
	}

	public GroundOverlayOptions transparency(float transparency) {
		return this;
	}

	public GroundOverlayOptions bearing(float bearing) {
		return this;
	}
}
