// Stand-in for com.google.android.gms.maps.model.GroundOverlay of the Maps SDK (Google Play services):
// an image laid on the ground at its position, kept by its GoogleMap until remove(). Nothing is
// drawn, so its image and bearing are not kept.
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {
	private final List<GroundOverlay> owner;
	private final LatLng position;

	public GroundOverlay(List<GroundOverlay> owner, GroundOverlayOptions o) {
		this.owner = owner;
		position = o.position;
	}

	public LatLng getPosition() {
		return position;
	}

	/**
	 * Ignored in this stub; in the Maps SDK this replaces the overlay's image.
	 */
	public void setImage(BitmapDescriptor image) {
	}

	public void setBearing(float bearing) {
	}

	public void remove() {
		owner.remove(this);
	}
}
