// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory of the Maps SDK
// (Google Play services): makes image descriptors (see BitmapDescriptor).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
