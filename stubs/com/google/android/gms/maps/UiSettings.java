// Stand-in for com.google.android.gms.maps.UiSettings of the Maps SDK (Google Play services):
// keeps the map's control and gesture flags.
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean zoomGestures = true;
	private boolean zoomControls;
	private boolean myLocationButton = true;

	UiSettings() {
	}

	public boolean isZoomGesturesEnabled() {
		return zoomGestures;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGestures = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControls;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButton;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButton = enabled;
	}
}
