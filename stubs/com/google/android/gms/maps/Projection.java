// Stand-in for com.google.android.gms.maps.Projection of the Maps SDK (Google Play services):
// what the camera shows, by the web-mercator relation (at zoom z the world is 256 * 2^z dp wide),
// for the map view's size. Bearing and tilt are ignored.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
	private final VisibleRegion visibleRegion;

	Projection(CameraPosition camera, int widthPx, int heightPx, float density) {
		double world = 256 * Math.pow(2, camera.zoom);
		double w = widthPx / density, h = heightPx / density;
		double x = (camera.target.longitude + 180) / 360 * world;
		double sin = Math.sin(Math.toRadians(camera.target.latitude));
		double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
		double west = -180, east = 180 - 0.000001;
		if (w < world) {
			west = (x - w / 2) / world * 360 - 180;
			east = (x + w / 2) / world * 360 - 180;
		}
		double north = latitude(Math.max(0, y - h / 2) / world);
		double south = latitude(Math.min(world, y + h / 2) / world);
		visibleRegion = new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
	}

	/** Latitude at mercator y, given as a fraction of the world height from the top. */
	private static double latitude(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}

	public VisibleRegion getVisibleRegion() {
		return visibleRegion;
	}
}
