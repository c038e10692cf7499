// Stand-in for com.google.android.gms.maps.CameraUpdate of the Maps SDK (Google Play services):
// a change of the camera, applied by GoogleMap.moveCamera/animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
	interface Change {
		CameraPosition apply(CameraPosition current);
	}

	final Change change;

	CameraUpdate(Change change) {
		this.change = change;
	}
}
