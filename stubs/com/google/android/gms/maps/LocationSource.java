// Stand-in for com.google.android.gms.maps.LocationSource of the Maps SDK (Google Play services):
// only its listener interface is used here.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
