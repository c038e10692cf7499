// Stand-in for com.google.android.gms.maps.model.MapStyleOptions of the Maps SDK (Google Play services):
// a map style, a JSON text read from a raw resource.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class MapStyleOptions {
	private final String json;

	/**
	 * Private in this stub; the Maps SDK has a public constructor that builds a style straight
	 * from JSON text.
	 */
	private MapStyleOptions(String json) {
		this.json = json;
	}

	public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) throws Resources.NotFoundException {
		try (InputStream in = context.getResources().openRawResource(resourceId)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
			return new MapStyleOptions(out.toString(StandardCharsets.UTF_8.name()));
		} catch (IOException e) {
			throw new Resources.NotFoundException("Failed to read resource " + resourceId + ": " + e);
		}
	}

	/** The style text (stand-in only). */
	public String getJson() {
		return json;
	}
}
