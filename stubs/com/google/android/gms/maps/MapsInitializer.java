// Stand-in for com.google.android.gms.maps.MapsInitializer of the Maps SDK (Google Play services):
// nothing needs initialising, so it reports success (0).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
	private MapsInitializer() {
	}

	public static synchronized int initialize(Context context) {
		return 0;
	}
}
