// Stand-in for com.google.android.gms.maps.OnMapReadyCallback of the Maps SDK (Google Play services).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
