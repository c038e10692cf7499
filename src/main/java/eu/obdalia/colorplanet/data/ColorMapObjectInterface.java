/*
 * Contract for anything shown on the map: a numeric id and a position.
 */
package eu.obdalia.colorplanet.data;

import com.google.android.gms.maps.model.LatLng;

public interface ColorMapObjectInterface {
	public long getId();
	public LatLng getLatLng();
}
