// Stand-in for com.google.android.gms.location.LocationCallback (fused location of Google Play services).
package com.google.android.gms.location;

public abstract class LocationCallback {
	public void onLocationResult(LocationResult result) {
	}
}
