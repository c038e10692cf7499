// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of the Maps SDK (Google Play services):
// the image of a marker or ground overlay; nothing is drawn, so it carries nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
