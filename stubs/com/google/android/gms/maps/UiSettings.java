// Stand-in for com.google.android.gms.maps.UiSettings of the Maps SDK (Google Play services):
// keeps whether zoom gestures are on; the map draws no controls, so the others are not kept.
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean zoomGestures = true;

	UiSettings() {
	}

	public boolean isZoomGesturesEnabled() {
		return zoomGestures;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGestures = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
