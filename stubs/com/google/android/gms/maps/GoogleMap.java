// Stand-in for com.google.android.gms.maps.GoogleMap of the Maps SDK (Google Play services): a map
// that draws nothing. It keeps the markers, circles, polygons and ground overlays added until they
// are removed, moves its camera as the CameraUpdates say (zoom kept within 2..21, latitude within
// the mercator range) and keeps the listeners of camera idle, map click and long click. After a
// camera change the animation callback (onFinish, or onCancel when a newer change came first) and
// then OnCameraIdleListener run from the main looper. As nothing is drawn, the map type, indoor
// maps, the my-location layer, lines and marker taps have nothing to keep. The get...() methods for
// shapes and listeners are stand-in additions, so a test can look at the map and tap it.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnCameraIdleListener {
		void onCameraIdle();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private static final double MAX_LATITUDE = 85.05112878;

	private final View view;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new CopyOnWriteArrayList<>();
	private final List<Circle> circles = new CopyOnWriteArrayList<>();
	private final List<Polygon> polygons = new CopyOnWriteArrayList<>();
	private final List<GroundOverlay> groundOverlays = new CopyOnWriteArrayList<>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
	private CancelableCallback runningCallback;
	private MapStyleOptions mapStyle;
	private OnCameraIdleListener onCameraIdleListener;
	private OnMapClickListener onMapClickListener;
	private OnMapLongClickListener onMapLongClickListener;

	/** Ends the camera change: the callback's onFinish, then the idle listener. */
	private final Runnable cameraStopped = new Runnable() {
		@Override
		public void run() {
			CancelableCallback callback = runningCallback;
			runningCallback = null;
			if (callback != null)
				callback.onFinish();
			if (onCameraIdleListener != null)
				onCameraIdleListener.onCameraIdle();
		}
	};

	/** view gives the size of the map on screen. */
	GoogleMap(View view) {
		this.view = view;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return new Projection(camera, view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
	}

	/**
	 * Calls from any thread are accepted here, whereas the library throws IllegalStateException
	 * off the main thread.
	 */
	public void moveCamera(CameraUpdate update) {
		changeCamera(update, null, 0);
	}

	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		// Without a duration, the callbacks run on the next turn of the main looper, whereas the
		// library animates for a default time.
		changeCamera(update, callback, 0);
	}

	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		changeCamera(update, callback, durationMs);
	}

	private void changeCamera(CameraUpdate update, CancelableCallback callback, int durationMs) {
		// A new change first cancels the callback of the running one. The camera then jumps at
		// once to its end position instead of animating, and only the callbacks wait durationMs.
		mainHandler.removeCallbacks(cameraStopped);
		CancelableCallback cancelled = runningCallback;
		runningCallback = null;
		if (cancelled != null)
			cancelled.onCancel();
		CameraPosition c = update.change.apply(camera);
		double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, c.target.latitude));
		camera = new CameraPosition(new LatLng(lat, c.target.longitude), Math.max(2f, Math.min(21f, c.zoom)), c.tilt, c.bearing);
		runningCallback = callback;
		mainHandler.postDelayed(cameraStopped, durationMs);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** Returns whether the style was applied: a JSON array, or null to clear it. */
	public boolean setMapStyle(MapStyleOptions style) {
		if (style != null) {
			try {
				new JSONArray(style.getJson());
			} catch (JSONException e) {
				return false;
			}
		}
		mapStyle = style;
		return true;
	}

	public MapStyleOptions getMapStyle() {
		return mapStyle;
	}

	public void setMapType(int type) {
	}

	/**
	 * This is ignored here, whereas the library throws SecurityException when enabling the layer
	 * without location permission.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setIndoorEnabled(boolean enabled) {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(markers, options);
		markers.add(m);
		return m;
	}

	public Circle addCircle(CircleOptions options) {
		Circle c = new Circle(circles, options);
		circles.add(c);
		return c;
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon p = new Polygon(polygons, options);
		polygons.add(p);
		return p;
	}

	public Polyline addPolyline(PolylineOptions options) {
		return new Polyline();
	}

	public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
		GroundOverlay g = new GroundOverlay(groundOverlays, options);
		groundOverlays.add(g);
		return g;
	}

	public void setOnCameraIdleListener(OnCameraIdleListener listener) {
		onCameraIdleListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		onMapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	// Stand-in additions for tests: what is on the map and who listens.

	public List<Marker> getMarkers() {
		return markers;
	}

	public List<Circle> getCircles() {
		return circles;
	}

	public List<Polygon> getPolygons() {
		return polygons;
	}

	public List<GroundOverlay> getGroundOverlays() {
		return groundOverlays;
	}

	public OnCameraIdleListener getOnCameraIdleListener() {
		return onCameraIdleListener;
	}

	public OnMapClickListener getOnMapClickListener() {
		return onMapClickListener;
	}

	public OnMapLongClickListener getOnMapLongClickListener() {
		return onMapLongClickListener;
	}
}
