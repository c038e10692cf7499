// Stand-in for com.google.android.gms.maps.SupportMapFragment of the Maps SDK (Google Play services):
// a fragment whose view is a MapView (kept across view re-creation, so the map keeps its shapes).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
	private MapView mapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mapView == null)
			mapView = new MapView(inflater.getContext());
		else if (mapView.getParent() != null)
			((ViewGroup) mapView.getParent()).removeView(mapView);
		return mapView;
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		if (mapView == null)
			mapView = new MapView(requireContext());
		mapView.getMapAsync(callback);
	}
}
