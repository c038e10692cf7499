// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of the Maps SDK (Google Play services):
// names the image of a marker or ground overlay; nothing is drawn, so it only keeps its source.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** The drawable resource id this image was made from (stand-in only, for tests). */
	public int getResourceId() {
		return resourceId;
	}
}
