/*
 * Shows a score screen with five tabs, where the first tab picks a score area from a small Google
 * map and the other tabs use a fixed area size with id 0. selectTab, the map-ready callback and
 * onCameraIdle each set selectedScoreArea and then call show(), which renders the list for it.
 * When show() finds no loaded score data for the area, they queue a LoadScoreAction, and
 * onDataChanged renders again once data with scores arrives. The chosen tab and the map camera
 * position are kept in user preferences, so the screen reopens where it was left.
 */
package eu.obdalia.colorplanet.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.DataListener;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.Util;
import eu.obdalia.colorplanet.actions.LoadScoreAction;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.data.ScoreArea;
import eu.obdalia.colorplanet.dialog.DialogStyler;
import eu.obdalia.colorplanet.ui.ScoreAdapter;
import eu.obdalia.colorplanet.ui.ScoreHistoryView;

import java.util.ArrayList;

public class ScoreFragment extends CPFragment implements DataListener, GoogleMap.OnCameraIdleListener {

	SupportMapFragment mapFragment;
	GoogleMap map;
	ScoreHistoryView historyView;

	TextView titleView;
	TextView loadingView;
	ListView listView;
	ScoreAdapter adapter;

	Polygon selectedPolygon;
	ScoreArea selectedScoreArea;

	ImageButton tabViews[];

	/**
	 * Tab button ids in the same order as areaTypes, so index i of one matches index i of the
	 * other; selectTab never reads areaTypes[0], because the area tab takes its size from the map
	 * zoom instead.
	 */
	int tabIds[] = {R.id.scoreAreaTab, R.id.scoreWorldTab, R.id.scoreHofTab, R.id.scoreLevelTab, R.id.scoreTeamTab};
	// Score area size used for each tab
	static final int areaTypes[] = {0, 4, 6, 5, 7};

	/**
	 * ARGB fill for the selection polygon; the alpha byte 0x33 makes it about 20% opaque.
	 */
	final int BOX_COLOR = 0x33777777;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final CPApplication app = CPApplication.getInstance();
        final DialogStyler styler = app.getDialogStyler();

		selectMe(-1);
		View v = inflater.inflate(R.layout.fragment_score, container, false);

		mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.scoreMap);
		historyView = (ScoreHistoryView) v.findViewById(R.id.scoreHistory);
		titleView = styler.styleTextView(v, R.id.scoreTitle, app.getLocalizedString(R.string.loading));
		loadingView = styler.styleTextView(v, R.id.scoreLoading, app.getLocalizedString(R.string.loading));
		listView = (ListView) v.findViewById(R.id.scoreList);

		tabViews = new ImageButton[tabIds.length];
		for (int i = 0; i < tabIds.length; i++) {
			tabViews[i] = (ImageButton) v.findViewById(tabIds[i]);
			// A final copy of the loop index, so each click listener keeps its own tab number.
			final int index = i;
			tabViews[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					selectTab(index);
				}
			});
		}

		// Set size of the map-view
		ViewGroup.LayoutParams layoutParams = mapFragment.getView().getLayoutParams();
		// Map height is a quarter of the display height, for example 1920 px gives 480 px; hideMap
		// sets it to 0 to hide the map.
		layoutParams.height = Util.getDisplaySize().y / 4;
		mapFragment.getView().setLayoutParams(layoutParams);

		// The map arrives asynchronously, and map stays null until then, so selectTab(0) at
		// startup gets a null area; this callback redoes the area-tab selection once the map
		// exists.
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				map = googleMap;
				map.getUiSettings().setMyLocationButtonEnabled(false);
				int styleId = CPMapFragment.getMapStyle(styler.nightMode);
				boolean success = map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), styleId));
				if (!success) {
					Log.w("MAP", "No style applied to score-map");
				}
				map.getUiSettings().setZoomControlsEnabled(true);
				map.setIndoorEnabled(false);
				map.setOnCameraIdleListener(ScoreFragment.this);

				// Starts from the player position; a saved camera replaces it, and a saved 0,0
				// counts as nothing saved. If there is neither, the camera is left where it is.
				LatLng gotoLoc = app.playerPos;
				double lat = app.getFloatUserPreference("scoreLat", 0);
				double lng = app.getFloatUserPreference("scoreLng", 0);
				float zoom = app.getFloatUserPreference("scoreZoom", 5);

				if (lat != 0 || lng != 0)
					gotoLoc = new LatLng(lat, lng);

				if (gotoLoc != null)
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(gotoLoc, zoom));

				if (tabViews[0].isActivated()) {
					selectedScoreArea = getMapSelectedScoreArea();
					showMapMarker(selectedScoreArea);
					// show() returns false when the area has no loaded scores, so a load is queued
					// for it.
					if (!show() && selectedScoreArea != null)
						app.addActionToQueue(new LoadScoreAction(selectedScoreArea.size, selectedScoreArea.id));
				}
			}
		});

		v.setBackgroundColor(styler.pTextBackgroundColor);
		loadingView.setText(app.getLocalizedString(R.string.actionLoadScore));
		// Tapping the "load score" prompt queues a load for the current area and switches the text
		// to loading.
		loadingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (selectedScoreArea == null)
					return;

				CPApplication.getInstance().addActionToQueue(new LoadScoreAction(selectedScoreArea.size, selectedScoreArea.id));
				loadingView.setText(app.getLocalizedString(R.string.loading));
			}
		});

		// Renders any score data that is already present before the saved tab is restored.
		onDataChanged(app.getData());

		int tabId = app.getIntUserPreference("scoreSelected", 0);
		// A stored index past the last tab falls back to the area tab.
		if (tabId >= tabViews.length)
			tabId = 0;
		selectTab(tabId);

		return v;
	}

	@Override
	public boolean showCrystalSummary() {
		return false;
	}

	@Override
	public void onDataChanged(Data data) {
		if (data == null)
			return;

		final CPApplication app = CPApplication.getInstance();
		Data appData = app.getData();
		if (appData != null && appData.hasScore())
			show();
	}

	/**
	 * Marks only the tab at index as activated and selected, chooses its area, renders it, queues
	 * a load when there is no data, and saves the index.
	 */
	void selectTab(int index) {
		if (tabViews != null) {
			for (int i = 0; i < tabViews.length; i++) {
				if (i == index) {
					tabViews[i].setActivated(true);
					tabViews[i].setSelected(true);
				} else {
					tabViews[i].setActivated(false);
					tabViews[i].setSelected(false);
				}
			}
		}

		CPApplication app = CPApplication.getInstance();
		if (index == 0) { // The area-tab
			selectedScoreArea = getMapSelectedScoreArea();
			showMapMarker(selectedScoreArea);
		} else {
			// Fixed tabs always use id 0 with the tab's size; a load is queued here if this size
			// and id are not cached yet.
			selectedScoreArea = new ScoreArea(areaTypes[index], 0);

			// Check if we already have data for this area
			Data data = app.getData();
			if (data == null || data.getScoreArea(selectedScoreArea.size, selectedScoreArea.id) == null)
				app.addActionToQueue(new LoadScoreAction(selectedScoreArea.size, selectedScoreArea.id));
		}

		if (!show() && selectedScoreArea != null)
			app.addActionToQueue(new LoadScoreAction(selectedScoreArea.size, selectedScoreArea.id));

		app.setIntUserPreference("scoreSelected", index);
	}

	private void showMap() {
		if (mapFragment == null)
			return;

		ViewGroup.LayoutParams layoutParams = mapFragment.getView().getLayoutParams();
		layoutParams.height = Util.getDisplaySize().y / 4;
		mapFragment.getView().setLayoutParams(layoutParams);
	}

	private void hideMap() {
		if (mapFragment == null)
			return;

		ViewGroup.LayoutParams layoutParams = mapFragment.getView().getLayoutParams();
		layoutParams.height = 0;
		mapFragment.getView().setLayoutParams(layoutParams);
	}

	/** Get the selected score object based on the camera info in the google map. */
	private ScoreArea getMapSelectedScoreArea() {
		if (map == null)
			return null;

		float zoom = map.getCameraPosition().zoom;
		int size = 1;

		if (zoom < 8)
			size = 2;
		if (zoom < 3)
			size = 3;

		int areaId = ScoreArea.getScoreArea(map.getCameraPosition().target);
		if (size == 2)
			areaId = ScoreArea.getMiddleId(areaId);
		if (size == 3)
			areaId = ScoreArea.getBigId(areaId);

		return new ScoreArea(size, areaId);
	}

	// Shows the selected area; returns false if its score data is not loaded.
	private boolean show() {
		if (selectedScoreArea == null)
			return false;

		titleView.setText(selectedScoreArea.toString());

		if (tabViews[0].isActivated())
			showMap();
		else
			hideMap();

		final CPApplication app = CPApplication.getInstance();
		Data data = app.getData();
		if (data == null)
			return showList(null);

		return showList(data.getScoreArea(selectedScoreArea.size, selectedScoreArea.id));
	}

	// Fills the list from the given area; returns false if there is no data.
	private boolean showList(ScoreArea selectedScoreArea) {
		final CPApplication app = CPApplication.getInstance();
		if (selectedScoreArea == null) { // No data
			if (adapter != null) // Clear old
				adapter.clear();
			loadingView.setText(app.getLocalizedString(R.string.actionLoadScore));
			loadingView.setVisibility(View.VISIBLE);
			historyView.setVisibility(View.GONE);
			return false;
		}

		loadingView.setVisibility(View.GONE);

		if (adapter == null){
			// The adapter is created once and only refilled after that; it is reattached only if
			// the list holds a different one.
			adapter = new ScoreAdapter((CPActivity)getActivity(), R.string.app_name, new ArrayList<>(), null);
		} else {
			adapter.clear();
		}
		if (listView.getAdapter() != adapter)
			listView.setAdapter(adapter);
		adapter.addAll(selectedScoreArea.users);
		adapter.notifyDataSetChanged();

		// The history chart appears only when the area has a score history.
		if (selectedScoreArea.scoreHistory != null) {
			historyView.setValues(selectedScoreArea.scoreHistory, selectedScoreArea.otherScoreHistory);
			historyView.setVisibility(View.VISIBLE);
			historyView.invalidate();
		} else {
			historyView.setVisibility(View.GONE);
		}

		return true;
	}

	private void showMapMarker(ScoreArea scoreArea) {
		if (scoreArea == null)
			return;

		LatLngBounds bounds = scoreArea.getBounds();
		// The first call adds a polygon; later calls move it to a closed ring of southwest,
		// southeast, northeast, northwest and back to southwest.
		if (selectedPolygon == null) {
			PolygonOptions options = CPMapFragment.makePolygonOptions(scoreArea.getBounds(), BOX_COLOR);
			selectedPolygon = map.addPolygon(options);
		} else {
			ArrayList<LatLng> points = new ArrayList<LatLng>();
			points.add(bounds.southwest);
			points.add(new LatLng(bounds.southwest.latitude, bounds.northeast.longitude));
			points.add(bounds.northeast);
			points.add(new LatLng(bounds.northeast.latitude, bounds.southwest.longitude));
			points.add(bounds.southwest);
			selectedPolygon.setPoints(points);
		}
	}


	@Override
	public void onCameraIdle() {
		CPApplication app = CPApplication.getInstance();

		if (!tabViews[0].isActivated())
			return;

		ScoreArea scoreArea = getMapSelectedScoreArea();
		if (scoreArea != null) {
			if (!scoreArea.equals(selectedScoreArea)) {
				showMapMarker(scoreArea);
				selectedScoreArea = scoreArea;
				if (!show())
					app.addActionToQueue(new LoadScoreAction(scoreArea.size, scoreArea.id));

				app.setFloatUserPreference("scoreLat", (float)map.getCameraPosition().target.latitude);
				app.setFloatUserPreference("scoreLng", (float)map.getCameraPosition().target.longitude);
				app.setFloatUserPreference("scoreZoom", map.getCameraPosition().zoom);
			}
		}
	}
}
