// Stand-in for com.google.android.gms.maps.MapsInitializer of the Maps SDK (Google Play services):
// nothing needs initialising here.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
	private MapsInitializer() {
	}

	/**
	 * Returns nothing, unlike the library's status code.
	 */
	public static void initialize(Context context) {
	}
}
