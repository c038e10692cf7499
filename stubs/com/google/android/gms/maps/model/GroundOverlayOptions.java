// Stand-in for com.google.android.gms.maps.model.GroundOverlayOptions of the Maps SDK (Google Play services).
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
	LatLng position;
	float width, height;
	BitmapDescriptor image;
	float anchorU = 0.5f, anchorV = 0.5f;
	float zIndex, transparency, bearing;

	/** Places the image centred (by its anchor) at position, width and height in metres. */
	public GroundOverlayOptions position(LatLng position, float width, float height) {
		this.position = position;
		this.width = width;
		this.height = height;
		return this;
	}

	public GroundOverlayOptions image(BitmapDescriptor image) {
		this.image = image;
		return this;
	}

	public GroundOverlayOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public GroundOverlayOptions zIndex(float zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public GroundOverlayOptions transparency(float transparency) {
		this.transparency = transparency;
		return this;
	}

	public GroundOverlayOptions bearing(float bearing) {
		this.bearing = bearing;
		return this;
	}
}
