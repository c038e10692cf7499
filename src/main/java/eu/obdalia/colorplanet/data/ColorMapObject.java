/*
 * Base for map objects read from JSON: id from "i", latitude from "t" and longitude from "n".
 * Neither value can be changed after construction.
 */
package eu.obdalia.colorplanet.data;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorMapObject implements
		ColorMapObjectInterface {

	private long id;
	private LatLng pos;

	@Override
	public long getId() {
		return this.id;
	}

	@Override
	public LatLng getLatLng() {
		return this.pos;
	}

	public ColorMapObject(JSONObject src) throws JSONException {
		this.id = src.getLong("i");
		this.pos = new LatLng(src.getDouble("t"), src.getDouble("n"));
	}

}
