/*
 * Map fountain parsed from JSON with a color index, a type, a value and a refill speed. Color
 * picks a row of fountain images from Constants, and type picks a variant within that row by
 * modulo. The map marker descriptors are built lazily into static caches that all instances share.
 */
package eu.obdalia.colorplanet.data;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorFountain extends ColorMapObject {

	public int type;
	public int color;
	public double value;
	public double refillspeed;

	public int getColor() {
		return color;
	}

	public int getMapImage() {
		// color must be a valid index into FOUNTAIN_IMAGES. The type wraps around, so with 3
		// variants type 7 uses index 1.
		int[] images = Constants.FOUNTAIN_IMAGES[color];
		return images[type % images.length];
	}

	static BitmapDescriptor[][] bitmapDescriptors;

	public BitmapDescriptor getMapBitmapDescriptor() {
		// On the first call, descriptors are built for every color and variant at once, and later
		// calls reuse them.
		if (bitmapDescriptors == null) {
			bitmapDescriptors = new BitmapDescriptor[Constants.COLORS.length][];
			for (int i=0; i<Constants.COLORS.length; i++) {
				bitmapDescriptors[i] = new BitmapDescriptor[Constants.FOUNTAIN_IMAGES[i].length];
				for (int j=0; j<Constants.FOUNTAIN_IMAGES[i].length; j++) {
					bitmapDescriptors[i][j] = BitmapDescriptorFactory.fromResource(Constants.FOUNTAIN_IMAGES[i][j]);
				}
			}
		}
		return bitmapDescriptors[color][type % Constants.FOUNTAIN_IMAGES[color].length];
	}
	/**
	 * Five entries, so getUnusedBitmapDescriptor only works for colors 0 to 4.
	 */
	static final int[] UNUSED_IMAGES = {
		R.drawable.map_sign_ecxlamation_red,
		R.drawable.map_sign_ecxlamation_yellow,
		R.drawable.map_sign_ecxlamation_green,
		R.drawable.map_sign_ecxlamation_blue,
		R.drawable.map_sign_ecxlamation_purple,
	};
	static BitmapDescriptor[] unusedBitmapDescriptors;

	public BitmapDescriptor getUnusedBitmapDescriptor() {
		if (unusedBitmapDescriptors == null) {
			unusedBitmapDescriptors = new BitmapDescriptor[UNUSED_IMAGES.length];
			for (int i=0; i<UNUSED_IMAGES.length; i++) {
				unusedBitmapDescriptors[i] = BitmapDescriptorFactory.fromResource(UNUSED_IMAGES[i]);
			}
		}
		return unusedBitmapDescriptors[color];
	}

	public ColorFountain(JSONObject src) throws JSONException {
		super(src);
		this.value = src.getDouble("v");
		this.type = src.getInt("y");
		this.color = src.getInt("f");
		// Refill speed defaults to 0 when "r" is absent.
		this.refillspeed = src.optDouble("r", 0);
	}

}
