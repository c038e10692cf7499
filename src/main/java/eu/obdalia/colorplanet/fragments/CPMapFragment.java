/*
 * Runs the main map screen. It owns a Google MapView, passes the fragment lifecycle on to it, and
 * draws from the shared Data in CPApplication: portals, fountains with their workers, treasures,
 * buildings, score-area grid cells and the circles for the player's position. The int field mode
 * picks one of five states: plain map, score grid, portal placement, building placement or
 * treasure targeting. Most callbacks branch on it. New data enters through onDataChanged and
 * position changes through onLocationChanged. Each camera move ends in onCameraIdle, which calls
 * updateMap for the visible bounds. Drawn overlays are kept in fields and collections, so later
 * passes can update or remove them instead of clearing the map. Map work waits for onMapReady, and
 * many methods return early while mMap is still null.
 */
package eu.obdalia.colorplanet.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.LongSparseArray;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.DataListener;
import eu.obdalia.colorplanet.LocationListener;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.Util;
import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.actions.BuildBuildingAction;
import eu.obdalia.colorplanet.actions.InternalAction;
import eu.obdalia.colorplanet.actions.MovePortalAction;
import eu.obdalia.colorplanet.actions.PlacePortalAction;
import eu.obdalia.colorplanet.actions.PlaceTransmitterAction;
import eu.obdalia.colorplanet.actions.PlaceWorkerAction;
import eu.obdalia.colorplanet.actions.RadarStartAction;
import eu.obdalia.colorplanet.actions.StartTreasureHuntAction;
import eu.obdalia.colorplanet.data.Building;
import eu.obdalia.colorplanet.data.CPRank;
import eu.obdalia.colorplanet.data.ColorFacility;
import eu.obdalia.colorplanet.data.ColorFountain;
import eu.obdalia.colorplanet.data.ColorMapObjectInterface;
import eu.obdalia.colorplanet.data.ColorPortal;
import eu.obdalia.colorplanet.data.ColorTreasure;
import eu.obdalia.colorplanet.data.ColorWorker;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.data.MyLongHashSet;
import eu.obdalia.colorplanet.data.ScoreArea;
import eu.obdalia.colorplanet.dialog.ActionDialog;
import eu.obdalia.colorplanet.dialog.SelectTransmitterToPlaceDialog;
import eu.obdalia.colorplanet.dialog.ToggleVisibleDialog;
import eu.obdalia.colorplanet.dialog.TreasureDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The three GoogleMap listeners are registered on the map in setUpMap. onMapReady is reached
 * through the getMapAsync call in setUpMapIfNeeded.
 */
public class CPMapFragment extends CPFragment
		implements GoogleMap.OnCameraIdleListener,
		GoogleMap.OnMapClickListener,
		GoogleMap.OnMapLongClickListener,
		LocationListener,
		DataListener,
		OnMapReadyCallback {

    /**
     * Values for the mode field. setNormalMode, setBuildPortalMode, setBuildBuildingMode,
     * setTargetTreasureMode and toggleMap set it, and click, camera and location handlers read it
     * to decide what to do.
     */
    public static final int MODE_MAP = 0;
    public static final int MODE_SCORE = 1;
    public static final int MODE_BUILD_PORTAL = 2;
    public static final int MODE_TARGET_TREASURE = 3;
    public static final int MODE_BUILD_BUILDING = 4;

    /**
     * Public and changed in several places. Every setter also has to show or hide the matching
     * views, so prefer the set...Mode methods to writing this field directly.
     */
    public int mode = MODE_MAP;
    /**
     * Read whenever a circle is created, to choose the day or night colours. setNightMode changes
     * it and then recolours the circles that already exist.
     */
    public boolean nightMode = false;

	/**
	 * ARGB colours. The fill colours are only used for the player's position circle, and the
	 * stroke colours for every outline circle this class draws.
	 */
	static final int mapFillColorDay = 0xaacccccc;
	static final int mapStrokeColorDay = 0xbb666666;
	static final int mapFillColorNight = 0xaa777777;
	static final int mapStrokeColorNight = 0xbbffffff;
    /**
     * Circle that previews where a portal or building would go. It exists only in the two build
     * modes: the setBuild...Mode methods create it and setNormalMode removes it. centerBuild
     * assumes it is non-null.
     */
    private Circle placeCircle = null;
    /**
     * Despite its name this is a small filled Circle around the player's position, not a Marker.
     * It is null whenever the position is unknown.
     */
    private Circle userMarker = null;
	/**
	 * Point that the OK button acts on. centerBuild sets it to the camera target, or pulls it back
	 * onto the border of the player's range.
	 */
	private LatLng placePosition = null;
	/**
	 * Zero means "place the first idle portal". A positive id names the portal to move, or to
	 * place on behalf of its owner, in onButtonLeftClick.
	 */
	private long movePortalId = 0;
	private int buildBuildingType = 0;
    /**
     * Starts true and is cleared after the first automatic pan to the player at zoom 14 in
     * onLocationChanged, so that pan happens only once per fragment instance.
     */
    private boolean initialScrollToMyLocation = true;
	/**
	 * Read from the "camera" argument in onCreateView. When present, setUpMap moves straight to it
	 * instead of animating to the player.
	 */
	private CameraPosition savedCameraPosition;

	/**
	 * Thresholds on the visible latitude span that updateMap uses to pick the score-grid level.
	 * Below 0.15 degrees it uses level 1, below 30 level 2, and otherwise level 3.
	 */
	static final double SMALLMEDIUM_LATDIFF = 0.15;
	static final double MEDIUMBIG_LATDIFF = 30;

    public GoogleMap mMap;

    private View rootView;
    private MapView mMapView;
    private View centerMarker;
    /**
     * Drawn score-area polygons keyed by score-area id. Entries are removed while holding this
     * object's monitor in removeScoreAreasNotIn.
     */
    public final SparseArray<Polygon> visibleScoreAreas = new SparseArray<Polygon>();

    /**
     * Grid level of the polygons now in visibleScoreAreas. displayScoreAreasInt clears them all
     * when asked for a different level, because ids from different levels can clash.
     */
    public int visibleScoreAreasSize;
	private LinearLayout buttons;
    private TextView textView;
	private TextView actionStatus;
    private Button buttonOk;
    private Button buttonCancel;
    private TextView rankView;
	private View nextPortalView;
	private View actionView;
	private View zoomInView;
	private View zoomOutView;
	private View toggleMapView;
	private View toggleVisibleView;
	/**
	 * Built in step with portalMarkers by setUpPortals: one outline circle and one image per
	 * placed portal. removePortals takes both off the map.
	 */
	List<Circle> portalFreeRadius;
	private ArrayList<GroundOverlay> portalMarkers;
	/**
	 * Outline circle of the player's range. onDataChanged uses null here as the sign that the
	 * player circles still have to be created.
	 */
	Circle freeRadius;
	/**
	 * White triangle showing the heading from onDirectionChanged. Null while no heading is known.
	 */
	Polyline userDirection;
	float normalTextSize = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// The root view is built once and reused when the fragment's view is requested again. A
		// View can have only one parent, so it is first detached from the container it was last
		// added to.
		if (rootView != null) {
			if (rootView.getParent() != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
			return rootView;
		}

		rootView = inflater.inflate(R.layout.fragment_map, container, false);

		mMapView = (MapView) rootView.findViewById(R.id.map);
		// A MapView must get the host's lifecycle calls, starting with onCreate here. The
		// overrides below pass on start, resume, pause, stop, destroy, low memory and state
		// saving.
		mMapView.onCreate(savedInstanceState);

        textView = (TextView) rootView.findViewById(R.id.text);
        textView.setVisibility(View.GONE);
        rankView = (TextView) rootView.findViewById(R.id.rank);
		rankView.setText("");
		// The rank line is only visible in score mode (see setupRank). Tapping it opens the same
		// InternalAction that the action menu offers.
		rankView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRankViewClick();
			}
		});
		
		centerMarker = rootView.findViewById(R.id.centerMarker);
		centerMarker.setVisibility(View.GONE);
		
		buttons = (LinearLayout) rootView.findViewById(R.id.buttons);
		buttonOk = (Button) rootView.findViewById(R.id.buttonLeft);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonLeftClick();
			}
	    });
		buttonCancel = (Button) rootView.findViewById(R.id.buttonRight);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonRightClick();
			}
	    });

		// A short tap cycles the camera through the player and the placed portals, and a long tap
		// switches follow mode on. Both paths go through onMyLocationButtonClick.
		nextPortalView = rootView.findViewById(R.id.nextPortal);
		nextPortalView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMyLocationButtonClick(false);
			}
		});
		nextPortalView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				onMyLocationButtonClick(true);
				return true;
			}
		});

		toggleMapView = rootView.findViewById(R.id.toggleMap);
		toggleMapView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// Switching to score mode without loaded data would draw nothing, so the tap is
			// ignored until data exists.
			if (CPApplication.getInstance().getData()!=null)
				toggleMap();
			}
		});

		toggleVisibleView = rootView.findViewById(R.id.toggleVisible);
		toggleVisibleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleVisible();
			}
		});
		
		zoomInView = rootView.findViewById(R.id.zoomIn);
		zoomInView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zoom(1.f);
			}
		});

		zoomOutView = rootView.findViewById(R.id.zoomOut);
		zoomOutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zoom(-1.f);
			}
		});
		
		// On displays shorter than 476 dp the zoom buttons are hidden to save room, and pinch zoom
		// (if enabled) is the only way to zoom.
		if (Util.getDisplaySize().y < Util.dpToPx(476)) {
			zoomInView.setVisibility(View.GONE);
			zoomOutView.setVisibility(View.GONE);
		}
		
		actionView = rootView.findViewById(R.id.actionButton);
		// Shared by the action button and the status text. The dialog's list depends on state at
		// tap time: game actions only once data exists, two building actions only from user level
		// 5, and the camera-based InternalAction only once the map is ready.
		View.OnClickListener actionListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getFragmentManager();
				ArrayList<Action> list = new ArrayList<>();
				CPApplication application = CPApplication.getInstance();
				Data data = application.getData();
				if (data!=null) {
					list.add(new StartTreasureHuntAction(application.playerPos));

					list.add(new RadarStartAction());
					list.add(new PlacePortalAction());
					list.add(new PlaceTransmitterAction());
					if (data.getUser()!=null && data.getUser().getLevel()>=5) {
						list.add(new BuildBuildingAction(1));
						list.add(new BuildBuildingAction(2));
					}
				}
				if (mMap!=null) {
					list.add(
						new InternalAction(1040)
							.setPosition(mMap.getCameraPosition().target)
							.setZoom(mMap.getCameraPosition().zoom)
					);
				}
				ActionDialog actionDialog = ActionDialog.newInstance(0,0,null,null,list);
				actionDialog.show(fm, ActionDialog.class.getName());
			}
		};
		actionView.setOnClickListener(actionListener);
		actionStatus = (TextView) rootView.findViewById(R.id.mapActionStatus);
		actionStatus.setOnClickListener(actionListener);

		if (getArguments() != null) {
		    savedCameraPosition = getArguments().getParcelable("camera");
		}

		// Order matters. The map is requested asynchronously, the screen is reset to plain map
		// mode, and the current data is drawn. The saved night mode is applied last so it also
		// recolours any circles created by onDataChanged.
		setUpMapIfNeeded();
		setNormalMode();
		onDataChanged(CPApplication.getInstance().getData());

		boolean night = CPApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("nightmode", false);
		setNightMode(night);

		return rootView;
	}

	/**
	 * Checks in order that data is loaded, that a facility of type 10 exists and is not busy, and
	 * that the player's position is known. The first check that fails shows a toast and stops, and
	 * only if all pass is the hunt started at the player's position.
	 */
	protected void treasureHunt() {
		CPApplication app = CPApplication.getInstance();
		Data data = app.getData();
		if (data==null) {
			Toast.makeText(getActivity(), app.getLocalizedString(R.string.loading), Toast.LENGTH_SHORT).show();
			return;
		}
		//------- check if we have a treasure facility
		ColorFacility facility = data.getFacilityType(10);
		if (facility==null) {
			Toast.makeText(getActivity(), app.getLocalizedString(R.string.treasureNoFacility), Toast.LENGTH_SHORT).show();
			return;
		}
		if (facility.isBusy()) {
			Toast.makeText(getActivity(), CPApplication.getInstance().getLocalizedString(R.string.waitTime, facility.busyTime()), Toast.LENGTH_SHORT).show();
			return;
		}
		if (CPApplication.getInstance().playerPos==null) {
			Toast.makeText(getActivity(), app.getLocalizedString(R.string.waitNeedPositionFirst), Toast.LENGTH_SHORT).show();
			return;
		}
		((CPActivity) getActivity()).handleAction(new StartTreasureHuntAction(CPApplication.getInstance().playerPos));
	}

	protected void toggleVisible() {
		ToggleVisibleDialog toggleVisibleDialog = ToggleVisibleDialog.newInstance();
		toggleVisibleDialog.setTargetFragment(this, 0);
		toggleVisibleDialog.show(getFragmentManager(), ToggleVisibleDialog.class.getName());
	}

	/**
	 * From plain map, treasure targeting or portal placement it goes to score mode. Any other
	 * mode, that is score or building placement, falls back to plain map. The overlays are then
	 * redrawn for the current bounds.
	 */
	protected void toggleMap() {
		if (mode==MODE_MAP || mode == MODE_TARGET_TREASURE || mode==MODE_BUILD_PORTAL) {
			setNormalMode();
			mode = CPMapFragment.MODE_SCORE; // set score mode
		} else { // Was score mode
			setNormalMode(); // set normal mode
		}
		if (mMap==null)
			return;
		updateMap(mMap.getProjection().getVisibleRegion().latLngBounds);
		setupRank();
	}

	/**
	 * Shows the rank text and the centre cross only in score mode. The rank text is looked up for
	 * the score area under the camera target, so it changes as the map is panned.
	 */
	protected void setupRank() {
		if (rankView==null)
			return; // in pause
		Data data = CPApplication.getInstance().getData();
		if (data==null) {
			rankView.setVisibility(View.GONE);
			centerMarker.setVisibility(View.GONE);
			return;
		}
		CPRank rank = data.getRank();
		// In score mode this branch reads mMap's camera, so it expects a ready map.
		if (mode != MODE_SCORE) {
			rankView.setVisibility(View.GONE);
			centerMarker.setVisibility(View.GONE);
		} else {
			rankView.setText(rank != null ? rank.getString(ScoreArea.getScoreArea(mMap.getCameraPosition().target)) : "");
			rankView.setVisibility(View.VISIBLE);
			centerMarker.setVisibility(View.VISIBLE);
		}
	}

	protected void onRankViewClick() {
		if (mMap==null)
			return;
		Action openRanking = new InternalAction(1040)
				.setPosition(mMap.getCameraPosition().target)
				.setZoom(mMap.getCameraPosition().zoom);
		((CPActivity) getActivity()).handleAction(openRanking);
	}

	/**
	 * Same gate as treasureHunt, but for facility type 9 and without the data or position checks,
	 * before asking the activity to start the radar.
	 */
	protected void confirmStartProbing() {
		CPApplication app = CPApplication.getInstance();
		ColorFacility facility = app.getData().getFacilityType(9);
		//------- check if we have a probe orb
		if (facility==null) {
			Toast.makeText(getActivity(), app.getLocalizedString(R.string.probeNoFacility), Toast.LENGTH_SHORT).show();
			return;
		}
		if (facility.isBusy()) {
			Toast.makeText(getActivity(), CPApplication.getInstance().getLocalizedString(R.string.waitTime, facility.busyTime()), Toast.LENGTH_SHORT).show();
			return;
		}
		((CPActivity) getActivity()).handleAction(new RadarStartAction());
	}
	
	/**
	 * Only acts in the two build modes and only once centerBuild has set placePosition. Each early
	 * return keeps the current mode, so the player can choose another spot. After a successful
	 * hand-off the screen returns to plain map mode.
	 */
	public void onButtonLeftClick() {
		if (mode==MODE_BUILD_BUILDING && placePosition!=null) {
			((CPActivity) getActivity()).handleAction(new BuildBuildingAction(buildBuildingType, placePosition));
			setNormalMode();
		} else if (mode==MODE_BUILD_PORTAL && placePosition!=null) {
			CPApplication app = CPApplication.getInstance();
			Data data = app.getData();
			if (data==null) {
				Toast.makeText(getActivity(), app.getLocalizedString(R.string.warningNoDataLoadedYet), Toast.LENGTH_SHORT).show();
				return;
			}
			// For a set movePortalId, a portal owned by the player is moved, and any other portal
			// is placed with its owner attached as the acting user.
			if (movePortalId>0) {
				ColorPortal portal = data.getPortal(movePortalId);
				if (portal==null) {
					Toast.makeText(getActivity(), app.getLocalizedString(R.string.portalNotAvailable), Toast.LENGTH_SHORT).show();
					return;
				}
				if (portal.isMine()) {
					((CPActivity) getActivity()).handleAction(new MovePortalAction(portal, placePosition));
				} else {
					PlacePortalAction placePortalAction = new PlacePortalAction(portal, placePosition);
					placePortalAction.setUser(portal.owner);
					((CPActivity) getActivity()).handleAction(placePortalAction);
				}
			} else {
				// With no portal id given, the first idle portal in the data is used, and the
				// action is refused when there is none.
				ColorPortal portal = data.getFirstIdlePortal();
				if (portal==null) {
					Toast.makeText(getActivity(), app.getLocalizedString(R.string.portalNoneAvailable), Toast.LENGTH_SHORT).show();
					return;
				}
				((CPActivity) getActivity()).handleAction(new PlacePortalAction(portal, placePosition));
			}
			setNormalMode();
		} else {
			System.out.println("MapFragment:onButtonLeftClick. NOT SUPPOSED TO BE HERE!");
		}
	}
	
	public void selectTransmitterToSend() {
		FragmentManager fm = getFragmentManager();
		Data data = CPApplication.getInstance().getData();
		if (data==null)
			return;
		SelectTransmitterToPlaceDialog selectionDialog = SelectTransmitterToPlaceDialog.newInstance(data.getIdleTransmittersInMyCommand());
		selectionDialog.show(fm, SelectTransmitterToPlaceDialog.class.getName());
	}

	/**
	 * Cancel button. It leaves any special mode and refreshes the idle summary, which
	 * onDataChanged may not have updated while a build mode was active.
	 */
	public void onButtonRightClick() {
		if (mode!=MODE_MAP) {
			setNormalMode();
			refreshIdleList();
		}
	}
	
	////////////////////////////////////////
	// Life cycle                         //
	////////////////////////////////////////
	
	@Override
    public void onStart() {
		super.onStart();
		if (mMapView!=null)
			mMapView.onStart();
	}

	@Override
    public void onResume() {
		super.onResume();
		selectMe(R.id.mapButton);
		if (mMapView!=null)
			mMapView.onResume();
	    setUpMapIfNeeded();
		onLocationChanged();
		onDataChanged(CPApplication.getInstance().getData());
	}

	@Override
    public void onStop() {
		super.onStop();
		if (mMapView!=null)
			mMapView.onStop();
	}

	/**
	 * The mapView is used as a proxy for many events: Need to proxy those.
	 */
	@Override
    public void onPause() {
		// The radar countdown re-posts itself every second. Its pending callback is removed here
		// so it does not run while paused, and onDataChanged posts it again when the radar is
		// still active.
		if (mMapView!=null)
			mMapView.onPause();
		if (radarTimerHandler!=null)
			radarTimerHandler.removeCallbacks(radarTimerRunnable);
		super.onPause();
	}
	
	@Override
    public void onDestroy() {
		if (mMapView!=null)
			mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
    public void onLowMemory() {
		super.onLowMemory();
		if (mMapView!=null)
			mMapView.onLowMemory();
	}

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
		if (mMapView!=null)
			mMapView.onSaveInstanceState(bundle);
    }

	////////////////////////////////////////
	// Map setup                          //
	////////////////////////////////////////

    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Obtain the map from the MapView.
            ((MapView)rootView.findViewById(R.id.map)).getMapAsync(this);
        }
    }

	/**
	 * Callback called when the GoogleMap object has been initiated
     */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		 // Only the first map handed over is kept and set up. Location and data are refreshed on
		 // every call so overlays match the current state.
		 if (mMap == null) {
            mMap = googleMap;
            // The Map object is now valid and ready to be used
            setUpMap();
        }
        onLocationChanged();
        onDataChanged(CPApplication.getInstance().getData());
	}

	// call by onMapReady()
    private void setUpMap() {
        CPApplication app = CPApplication.getInstance();
        // The style is chosen from night mode and the names preference, see getMapStyle.
        // setMapStyle returns false when the style could not be applied, which is only logged.
        MapsInitializer.initialize(getActivity());
		int mapStyle = getMapStyle(nightMode);
		boolean styled = mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), mapStyle));
		if (!styled) {
			Log.w("MAP", "No style applied");
		}
        setUpPortals();
        setupRank();
        SharedPreferences prefs = app.getSharedPreferences("user", Context.MODE_PRIVATE);
		// Zoom gestures follow the "zoomGestures" preference, which defaults to on.
		// setZoomGesturesEnabled changes it later.
		mMap.getUiSettings().setZoomGesturesEnabled(prefs.getBoolean("zoomGestures", true));
        mMap.setOnCameraIdleListener(this);
        mMap.setOnMapClickListener(this);
        mMap.setOnMapLongClickListener(this);
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The built-in location layer is switched off. The player is drawn with userMarker and
        // freeRadius instead. The permission check is needed before setMyLocationEnabled can be
        // called.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(false);
        }

		// Marker taps go through the same logic as map taps at the marker's position. Returning
		// true consumes the event, so the map's default marker behaviour does not run.
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				onMapClick(marker.getPosition());
				return true;
			}
		});

		mMap.setIndoorEnabled(false);

		// A saved camera position wins over the player's position. Without either, the camera
		// stays where the map started.
		if (savedCameraPosition != null) {
		    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(savedCameraPosition));
		} else if (app.playerPos != null) {
			mMap.animateCamera(
					CameraUpdateFactory.newLatLngZoom(
							app.playerPos,
							14.5f
					),
					animateCameraCallback
			);
		}
        if (app.playerPos != null)
        	createUserMarker();
	}

	/**
	 * Enables or disables zoom gestures on the map.
	 */
	public void setZoomGesturesEnabled(boolean b) {
		if (mMap!=null)
			mMap.getUiSettings().setZoomGesturesEnabled(b);
	}

	/**
	 * Rebuilds the portal lists from the data, but clears them without removing their overlays
	 * from the map. Callers must call removePortals first, as onDataChanged does, or the old
	 * overlays stay drawn and untracked.
	 */
	private void setUpPortals() {
		if (portalMarkers==null)
			portalMarkers = new ArrayList<>();
		else
			portalMarkers.clear();
		if (portalFreeRadius==null)
			portalFreeRadius = new ArrayList<>();
		else
			portalFreeRadius.clear();
		Data data = CPApplication.getInstance().getData();
		if (data==null || data.getUser()==null || mMap==null)
			return;
		double portalRange = data.portalRange;
		if (data.portals!=null) {
			// Only placed portals are drawn. Each gets a 50 by 50 m image tinted by the user's
			// colour and an outline of radius portalRange minus 1.
			for (ColorPortal portal : data.portals) {
				if (portal.isPlaced()) {
					portalMarkers.add(
						mMap.addGroundOverlay(new GroundOverlayOptions()
							.anchor(0.5f,0.5f)
							.position(portal.location, 50f, 50f)
							.image(BitmapDescriptorFactory.fromResource(Constants.PORTAL_IMAGE[data.getUser().color]))
							.zIndex(1f)
						));
					portalFreeRadius.add(
						mMap.addCircle(new CircleOptions()
							.center(portal.location)
							.radius(portalRange - 1)
							.strokeWidth(5f)
							.strokeColor(nightMode ? mapStrokeColorNight : mapStrokeColorDay)
						));
				}
			}
		}
	}

	private void removePortals() {
		if (portalMarkers!=null) {
			for (GroundOverlay portal:portalMarkers)
				portal.remove();
			portalMarkers.clear();
		}
		if (portalFreeRadius!=null) {
			for (Circle portal:portalFreeRadius)
				portal.remove();
			portalFreeRadius.clear();
		}
	}

	/**
	 * The index only advances when an entry is kept, because removeAt shifts the later entries
	 * down. With keys [3,5,8] and visibleIds {5}, key 3 is removed at index 0, then key 5 now at
	 * index 0 is kept, then key 8 at index 1 is removed.
	 */
	public void removeScoreAreasNotIn(HashSet<Integer> visibleIds) {
		for (int pos=0;pos<visibleScoreAreas.size();) {
			if (visibleIds.contains(visibleScoreAreas.keyAt(pos))) {
				pos++;
			} else {
				synchronized (visibleScoreAreas) {
					visibleScoreAreas.valueAt(pos).remove();
					visibleScoreAreas.removeAt(pos);
				}
			}
		}
	}

	/**
	 * Enters building placement with a 25 m preview circle. An existing preview circle is reused
	 * and resized. Needs a ready map, and centerBuild then checks the spot against the player's
	 * range.
	 */
	public void setBuildBuildingMode(int buildingType) {
		this.buildBuildingType = buildingType;
		textView.setVisibility(View.VISIBLE);
		if (placeCircle==null) {
			placeCircle = mMap.addCircle(new CircleOptions()
					.center(mMap.getCameraPosition().target)
					.radius(25)
						.strokeWidth(10f)
					.strokeColor(nightMode ? mapStrokeColorNight : mapStrokeColorDay)
					);
		} else {
			placeCircle.setRadius(25);
			placeCircle.setStrokeWidth(10f);
		}
		CPApplication app = CPApplication.getInstance();
		buttonOk.setText(app.getLocalizedString(R.string.dialogBuild));
		buttonCancel.setText(app.getLocalizedString(R.string.dialogCancel));
		buttons.setVisibility(View.VISIBLE);
		mode = MODE_BUILD_BUILDING;

		centerBuild(mMap.getCameraPosition());
	}	
	
	/**
	 * Enters portal placement with a preview circle of portalRange. The OK label reads "move" for
	 * the player's own portal and "place" otherwise, including when the id is 0 or unknown.
	 */
	public void setBuildPortalMode(long portalIdToMove) {
		movePortalId = portalIdToMove;
		CPApplication app = CPApplication.getInstance();
		ColorPortal portalToMove = app.getData().getPortal(portalIdToMove);
		buttonOk.setText(app.getLocalizedString((portalToMove!=null && portalToMove.isMine()) ? R.string.actionMovePortal : R.string.actionPlacePortal));
		buttonCancel.setText(CPApplication.getInstance().getLocalizedString(R.string.dialogCancel));
		buttonCancel.setEnabled(true);
		buttons.setVisibility(View.VISIBLE);
		textView.setVisibility(View.VISIBLE);
		if (placeCircle==null) {
			placeCircle = mMap.addCircle(new CircleOptions()
					.center(mMap.getCameraPosition().target)
					.radius(CPApplication.getInstance().getData().portalRange)
					.strokeWidth(2f)
					.strokeColor(nightMode ? mapStrokeColorNight : mapStrokeColorDay)
					);
		} else {
			placeCircle.setRadius(CPApplication.getInstance().getData().portalRange);
			placeCircle.setStrokeWidth(2f);
		}
		mode = MODE_BUILD_PORTAL;

		centerBuild(mMap.getCameraPosition());
	}

	private long targetTreasureId;
	/**
	 * Only stores the id and mode. updateTargetTreasure then computes the distance text, and
	 * onLocationChanged calls it again on each position update.
	 */
	public void setTargetTreasureMode(long treasureId) {
		targetTreasureId = treasureId;
		textView.setVisibility(View.VISIBLE);
		mode = MODE_TARGET_TREASURE;

		updateTargetTreasure();
	}

	/**
	 * Leaves treasure mode with a toast once the treasure is no longer in the data. Otherwise it
	 * shows the name when the player is closer than 80 by Util.distance, and the distance itself
	 * when farther.
	 */
	public void updateTargetTreasure() {
		CPApplication app = CPApplication.getInstance();
		Data data = app.getData();
		if (data==null) {
			Toast.makeText(getActivity(), app.getLocalizedString(R.string.loading), Toast.LENGTH_SHORT).show();
			return;
		}
		ColorTreasure t = data.getTreasure(targetTreasureId);
		if (t==null) {
			Toast.makeText(getActivity(), app.getLocalizedString(R.string.treasureIsGone), Toast.LENGTH_LONG).show();
			setNormalMode();
			return;
		}
		float distance = Util.distance(app.playerPos, t.getLatLng());
		// onDataChanged hides the text when no radar runs, so each fix shows it again.
		textView.setVisibility(View.VISIBLE);
		if (distance<80) {
			textView.setText(app.getLocalizedString(R.string.treasureInRange, t.getNameWithUser()));
		} else {
			textView.setText(app.getLocalizedString(R.string.treasureDistance, distance));
		}
	}

	/**
	 * Safe before the view exists because each view is null-checked. Removing placeCircle here is
	 * what ends a build preview.
	 */
	public void setNormalMode() {
		if (buttons!=null)
			buttons.setVisibility(View.GONE);
		if (textView!=null)
			textView.setVisibility(View.GONE);
		if (placeCircle!=null) {
			placeCircle.remove();
			placeCircle = null;
		}
		mode = MODE_MAP;
	}

	/**
	 * Shows the idle portals and idle facilities in the action status.
	 */
	public void refreshIdleList() {
		if (rootView == null)
			return;
		CPApplication app = CPApplication.getInstance();
		Data data = app.getData();
		if (data==null || data.getUser()==null) {
			actionStatus.setVisibility(View.GONE);
			return;
		}

		SpannableStringBuilder sb = new SpannableStringBuilder();
		ColorFacility radarFacility = data.getFacilityType(9);
		ColorFacility treasureFacility = data.getFacilityType(10);

		int idlePortals = data.getIdlePortalCount();

		if (idlePortals>=1) {
			if (sb.length()>0) {
				sb.append("\n");
			}
			Util.addImage(sb,Constants.PORTAL_IMAGE[data.getUser().color],null,12);
			sb.append(" ");
			sb.append(getString(R.string.integer, idlePortals));
		}
        if (treasureFacility!=null && !treasureFacility.isBusy()) {
			if (sb.length()>0) {
				sb.append("\n");
			}
			Util.addImage(sb, R.drawable.treasure_all, null, 12);
			sb.append(" "+app.getLocalizedString(R.string.notifyFacIdle));
		}
        if (radarFacility!=null && !radarFacility.isBusy()) {
			if (sb.length()>0) {
				sb.append("\n");
			}
			Util.addImage(sb, R.drawable.map_button_probe_w, null, 12);
			sb.append(" "+app.getLocalizedString(R.string.notifyFacIdle));
        }
		if (sb.length()>0) {
			actionStatus.setVisibility(View.VISIBLE);
			actionStatus.setText(sb);
		} else {
			actionStatus.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the position at the given distance from player, in the direction of target.
     * @param player
	 * @param target
     * @param dist distance in meters
     * @return
     */
	public static LatLng getPositionOnBorder(LatLng player, LatLng target, double dist) {
		double distanceRad = dist/6378100.0;
		Location loc1 = new Location("manual");
		loc1.setLatitude(player.latitude);
		loc1.setLongitude(player.longitude);
		Location loc2 = new Location("manual");
		loc2.setLatitude(target.latitude);
		loc2.setLongitude(target.longitude);
		float calculateBearing = loc1.bearingTo(loc2);
		double bearingRad = Math.toRadians(calculateBearing);
		double lat1Rad = Math.toRadians(player.latitude);
		double lon1Rad = Math.toRadians(player.longitude);
		double lat2Rad = Math.asin( Math.sin(lat1Rad)*Math.cos(distanceRad) + Math.cos(lat1Rad)*Math.sin(distanceRad)*Math.cos(bearingRad));
		double lon2Rad = lon1Rad + Math.atan2(Math.sin(bearingRad)*Math.sin(distanceRad)*Math.cos(lat1Rad), Math.cos(distanceRad) - Math.sin(lat1Rad) * Math.sin(lat2Rad));
		return new LatLng(Math.toDegrees(lat2Rad), Math.toDegrees(lon2Rad));
	}
	
    /**
     * Updates placePosition and the OK button from the camera target. A spot beyond the user range
     * but within 1.5 times that range is pulled onto the range border and counts as valid. With
     * userRange 200, a target 250 away is moved to 200 and allowed, while one 320 away stays and
     * disables OK.
     */
    public void centerBuild(CameraPosition position) {
    	CPApplication app = CPApplication.getInstance();
    	placePosition = position.target;

		// Without a position the range cannot be checked, so placing is blocked but the preview
		// still follows the camera.
		if (app.playerPos==null) {
			buttonOk.setEnabled(false);
			textView.setText(app.getLocalizedString(R.string.warningUnableToGetPosition));
		    placeCircle.setCenter(placePosition);
			return;
		}
		double dist = Util.distance(app.playerPos, placePosition);
		if (dist > app.getData().userRange &&
				dist < app.getData().userRange * 1.5) {
			// Move the circle to the border
			placePosition = getPositionOnBorder(
					app.playerPos,
					position.target,
					app.getData().userRange
			);
			dist = app.getData().userRange;
		}
	    placeCircle.setCenter(placePosition);
		if (dist <= app.getData().userRange) {
			textView.setText("");
			buttonOk.setEnabled(true);
		} else {
			textView.setText(app.getLocalizedString(R.string.placePortalOnlyInRadius));
			buttonOk.setEnabled(false);
		}
    }

	/**
	 * Also runs when any camera animation started with animateCameraCallback finishes or is
	 * cancelled. This keeps the build preview and overlays in step with where the camera ends up.
	 */
	@Override
	public void onCameraIdle() {
		if (mode == MODE_BUILD_PORTAL || mode == MODE_BUILD_BUILDING) {
			centerBuild(mMap.getCameraPosition());
		}
		updateMap(mMap.getProjection().getVisibleRegion().latLngBounds);
		setupRank();
	}
	
	@Override
	public void onMapClick(LatLng clickedPosition) {
		// Only plain map and treasure modes react to taps. In score and build modes a tap would
		// clash with placing or reading the grid.
		if (mode!=MODE_MAP && mode!= MODE_TARGET_TREASURE)
			return; // Don't react to clicks if we are in build-portal mode
		CPActivity activity = (CPActivity) getActivity();
		Data data = CPApplication.getInstance().getData();
		if (activity==null || data==null)
			return;
		
		// Look for visible portals
		ColorPortal clickedPortal = getInPortal(clickedPosition);
		if (clickedPortal!=null) {
			activity.onListableMenu(clickedPortal);
			return;
		}
		
		//---------------- Now for all other objects
		ColorMapObjectInterface nearestObject = data.getNearestMapObject(clickedPosition,100);
		if (nearestObject!=null) {
			if (nearestObject instanceof ColorFountain) {
				SharedPreferences sp = activity.getSharedPreferences("user",Context.MODE_PRIVATE);
	    		if (sp.getBoolean("fastworker", false)){
					fastPlaceWorker(nearestObject.getId());
	    		} else {
	    			activity.showMenuForFountain(nearestObject.getId());
	    		}
			} else if (nearestObject instanceof ColorTreasure) {
				claimTreasure((ColorTreasure) nearestObject);
			} else if (nearestObject instanceof Building) {
				activity.showBuildingMenu((Building) nearestObject);
			} else {
				Log.w("MAP", "Clicked near an unknown type of object:"+nearestObject);
			}
		}
	}

	/**
	 * The dialog is not shown while the activity is gone or finishing, since a fragment
	 * transaction then cannot run.
	 */
	public void claimTreasure(ColorTreasure t) {
		Activity a = getActivity();
		if (a!=null && !(a.isFinishing())) {
			TreasureDialog fragment = TreasureDialog.newInstance(t.getId());
			fragment.show(getFragmentManager(), TreasureDialog.class.getName());
		}
	}

	@Override
	public void onMapLongClick(LatLng longClickedPosition) {
		CPActivity activity = (CPActivity) getActivity();
		Data data = CPApplication.getInstance().getData();
		if (activity==null || data==null)
			return;

		// Look for visible portals
		ColorPortal clickedPortal = getInPortal(longClickedPosition);
		if (clickedPortal!=null) {
			activity.onListableMenu(clickedPortal);
			return;
		}
		
		if (mode==MODE_MAP || mode==MODE_TARGET_TREASURE) {
			//---------------- Now for all other objects
			ColorMapObjectInterface nearestObject = data.getNearestMapObject(longClickedPosition, 100);
			if (nearestObject != null) {
				if (nearestObject instanceof ColorFountain) {
					((CPActivity) getActivity()).showMenuForFountain(nearestObject.getId());
				} else if (nearestObject instanceof ColorTreasure) {
					claimTreasure((ColorTreasure) nearestObject);
				} else if (nearestObject instanceof Building) {
					((CPActivity) getActivity()).showBuildingMenu((Building) nearestObject);
				} else {
					Log.w("MAP", "Long clicked near an unknown type of object:" + nearestObject);
				}
			}
		}
	}

	/**
	 * Returns the first placed portal in list order that is closer than 50 by Util.distance, not
	 * the closest one. Expects loaded data.
	 */
	public ColorPortal getInPortal(LatLng position) {
		ArrayList<ColorPortal> portals = CPApplication.getInstance().getData().portals;
		if (portals==null || portals.size()==0)
			return null;
        for (ColorPortal portal:portals) {
			if (portal.isPlaced() && Util.distance(position, portal.getLocation())< 50f)
				return portal;
		}
		return null;
	}

	/**
	 * Callback from data layer when a new set of data is available.
	 */
	@Override
	public void onDataChanged(Data regionData) {
		Data data = CPApplication.getInstance().getData();
		if (data!=null) {
			ColorFacility radarFacility = data.getFacilityType(9);
			// When the radar is active the countdown runnable is posted at once and keeps itself
			// going. Otherwise the countdown text is hidden.
			if (radarFacility != null && radarFacility.isActive()) {
				radarTimerHandler.postDelayed(radarTimerRunnable, 0);
			} else {
				if (textView!=null)
					textView.setVisibility(View.GONE);
			}
		} else {
			textView.setVisibility(View.GONE);
		}
        // ### Update portal markers
        removePortals();
		setUpPortals();
		if (mMap!=null) {
			setupRank();
			refreshMap();
		}
        refreshIdleList();
        // A missing range circle means the player circles were never made, or were removed when
        // the position was lost. Otherwise only the range radius may have changed with the new
        // data.
        if (freeRadius==null)
        	createUserMarker();
        else
        	updateFreeRadius();

		if (mMap!=null && regionData!=null && regionData.hasTreasures()) {
			hideTreasures();
			displayTreasures();
		}
	}

	public void refreshMap() {
		if (mMap==null)
			return;
		updateMap(mMap.getProjection().getVisibleRegion().latLngBounds);
	}

	/**
	 * Each circle is created only if missing, so repeated calls are harmless. Without data the
	 * range circle falls back to radius 500. Otherwise it uses userRange minus 1, like
	 * updateFreeRadius.
	 */
	protected void createUserMarker() {
    	CPApplication app = CPApplication.getInstance();
		if (app.playerPos==null || mMap==null)
			return;
        if (userMarker==null) {
            userMarker = mMap.addCircle(new CircleOptions()
                            .center(app.playerPos)
                            .radius(20)
                            .fillColor(nightMode ? mapFillColorNight : mapFillColorDay)
                            .strokeWidth(2.0f)
                            .strokeColor(nightMode ? mapStrokeColorNight : mapStrokeColorDay)
            );
        }
		if (freeRadius==null) {
            freeRadius = mMap.addCircle(new CircleOptions()
                    .center(app.playerPos)
                    .radius(app.getData()!=null ? app.getData().userRange - 1 : 500)
                    .strokeWidth(5.0f)
                    .strokeColor(nightMode ? mapStrokeColorNight : mapStrokeColorDay)
            );
		}
	}
	
	public void updateFreeRadius() {
    	Data data = CPApplication.getInstance().getData();
    	if (freeRadius!=null && data!=null) {
	        freeRadius.setRadius(data.userRange - 1);
    	}
	}

	/**
	 * Callback when state of player positioning changes
	 */
	@Override
	public void onLocationChanged() {
    	CPApplication app = CPApplication.getInstance();
        if (app.playerPos==null) {
			if (userMarker!=null) {
				userMarker.remove();
				userMarker = null;
			}
			if (freeRadius!=null) {
				freeRadius.remove();
				freeRadius = null;
			}
    	} else {
			if (userMarker!=null && freeRadius!=null) {
				userMarker.setCenter(app.playerPos);
				freeRadius.setCenter(app.playerPos);
			} else {
				createUserMarker();
			}
			if (mode==MODE_BUILD_PORTAL || mode == MODE_BUILD_BUILDING)
				centerBuild(mMap.getCameraPosition());
			if (mode == MODE_TARGET_TREASURE) {
				updateTargetTreasure();
			}
			// isVeryClosePos stops a new animation when the camera is already on the player. Each
			// animation ends in onCameraIdle through animateCameraCallback.
			if (mode !=MODE_BUILD_PORTAL &&
					mode!= MODE_BUILD_BUILDING &&
					showingLocation==-1 &&
					mMap!=null &&
					!isVeryClosePos(mMap.getCameraPosition().target, app.playerPos) )
        		mMap.animateCamera(
							CameraUpdateFactory.newLatLng(app.playerPos),
							100,
							animateCameraCallback
				);
			if (initialScrollToMyLocation && mMap!=null && !isVeryClosePos(mMap.getCameraPosition().target, app.playerPos)) {
				mMap.animateCamera(
						CameraUpdateFactory.newLatLngZoom(app.playerPos, 14),
						animateCameraCallback
				);
				initialScrollToMyLocation = false;
			}
    	}
	}

	/**
	 * Both coordinates must differ by less than 0.00001 degrees, about 1.1 m of latitude.
	 */
	boolean isVeryClosePos(LatLng p1, LatLng p2) {
		return(Math.abs(p1.latitude-p2.latitude)<0.00001) && (Math.abs(p1.longitude-p2.longitude)<0.00001);
	}

	/**
	 * Encodes what the location button last showed: -1 is follow mode, 0 the player, and n above 0
	 * the portal at index n-1 of data.portals.
	 */
	int showingLocation = 0;
	/**
	 * Tracing a short tap from 0: getNextPlacedPortal(-1) returns some index i, and
	 * showingLocation becomes i+1, so that portal is shown. When it returns a negative value the
	 * camera goes back to the player. A short tap in follow mode only stops following and shows
	 * the player.
	 */
	public boolean onMyLocationButtonClick(boolean longClick) {
		CPApplication app = CPApplication.getInstance();
		Data data = app.getData();
		int totalPortals = data==null ? 0 : data.getPlacedPortalCount();
		// Without a position, a long tap (follow mode) cannot work, and neither can a short tap
		// when there are no placed portals to show instead.
		if (app.playerPos==null && (totalPortals == 0 || longClick)) {
			Toast.makeText(getActivity(), app.getLocalizedString(R.string.waitNeedPositionFirst), Toast.LENGTH_SHORT).show();
		} else {
			if (longClick) {
				Toast.makeText(getActivity(), app.getLocalizedString(R.string.myLocationFollow), Toast.LENGTH_SHORT).show();
				showingLocation = -1;
				nextPortalView.setBackgroundResource(R.drawable.mapoverlaybackground_active);
			} else {
				if (showingLocation==-1) {
					Toast.makeText(getActivity(), app.getLocalizedString(R.string.myLocationNoFollow), Toast.LENGTH_SHORT).show();
					showingLocation=0;
					nextPortalView.setBackgroundResource(R.drawable.button_stone);

				} else {
					if (data == null) {
						Toast.makeText(getActivity(), app.getLocalizedString(R.string.loading), Toast.LENGTH_SHORT).show();
						return true;
					}
					int nextIdx = data.getNextPlacedPortal(showingLocation - 1);
					if (nextIdx < 0)
						showingLocation = 0;
					else
						showingLocation = nextIdx +1;
				}
			}
			// With no position, 0 cannot be shown, so the target becomes index 1, that is the
			// first entry of data.portals.
			if (showingLocation==0 && app.playerPos==null)
				showingLocation=1;
			LatLng target = app.playerPos;
			if (showingLocation>0 && data!=null)
				target = data.portals.get(showingLocation - 1).location;
			// Below zoom 14 the camera zooms in to 14. Otherwise the overlays for the target area
			// are requested first with the current view size, and then the camera pans there.
			if (target!=null && mMap!=null) {
				float zoomLevel = mMap.getCameraPosition().zoom;
				if (zoomLevel<14)
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, 14), animateCameraCallback);
				else {
					startMapUpdate(target, mMap.getProjection().getVisibleRegion().latLngBounds);
					mMap.animateCamera(CameraUpdateFactory.newLatLng(target), animateCameraCallback);
				}
			}
		}
		return true;
	}
	
	/**
	 * Keeps the current zoom but never goes below 14, so overlays hidden when zoomed far out
	 * become visible on arrival.
	 */
	public void scrollTo(LatLng position) {
		if (mMap==null)
			return;
		float zoom = mMap.getCameraPosition().zoom;
		if (zoom<14) zoom = 14;
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, zoom), animateCameraCallback);
	}
	/**
     * Updates the map for an area of the given bounds' size around center.
	 * @param center 
	 * @param latLngBounds
	 */
	public void startMapUpdate(LatLng center, LatLngBounds latLngBounds) {
		double width = latLngBounds.northeast.latitude - latLngBounds.southwest.latitude;
		double height = latLngBounds.northeast.longitude - latLngBounds.southwest.longitude;
		if (height<0)
			height+=360;
		double south = center.latitude - width/2;
		double north = center.latitude + width/2;
		if (south<-180)
			south += 360;
		if (north>180)
			north -= 360;
		double west = center.longitude - height/2;
		double east = center.longitude + height/2;
		// Latitudes are clamped to the poles before LatLngBounds is built.
		if (south<-90)
			south = -90;
		if (north>90)
			north = 90;
			updateMap(
					new LatLngBounds(
							new LatLng(south,west),
							new LatLng(north,east))
			);

	}

	/*
	 * In score mode, or when zoomed in enough, enlarges the bounds by half their size in every direction.
	 */
	protected LatLngBounds expandBounds(LatLngBounds mapBounds) {
		// Outside score mode, views spanning more than 0.015 degrees of latitude are returned
		// unchanged. A 0.01 span becomes 0.02, with 0.005 added on each side of both axes.
		if (mode != MODE_SCORE &&
				Math.abs(mapBounds.northeast.latitude-mapBounds.southwest.latitude)>
				0.015)
			return mapBounds;
		double width = mapBounds.northeast.longitude - mapBounds.southwest.longitude;
		double height = mapBounds.northeast.latitude - mapBounds.southwest.latitude;
		if (width < 0)
			width+=360;
		double south;
		if (mode == MODE_SCORE)
			south = mapBounds.southwest.latitude - height / 2;
		else
			south = mapBounds.southwest.latitude - height/2;
		// Latitude is clamped just short of ±90. Longitudes that pass ±180 wrap to the other side,
		// which gives bounds that cross the antimeridian.
		if (south<-89.99999)
			south = -89.99999;
		double north = mapBounds.northeast.latitude + height / 2;
		if (north>89.99999)
			north = 89.99999;
		double west = mapBounds.southwest.longitude - width / 2;
		double east = mapBounds.northeast.longitude + width / 2;
		if (west < -180)
			west+=360;
		if (east > 180)
			east -= 360;
		return new LatLngBounds(
				new LatLng(south, west),
				new LatLng(north, east));
	}

	
	/**
	 * Walks the grid row by row from the south-west corner. It samples one point per cell, derives
	 * the cell id with the mask, and adds a polygon for each new non-pole cell. Cells no longer
	 * sampled are removed afterwards. A level change drops every polygon first.
	 */
	private void displayScoreAreasInt(int level, int scoreAreaMask, LatLngBounds mapBounds) {
		CPApplication app = CPApplication.getInstance();
		if (app.getData()==null || app.getData().getUser()==null)
			return;
		CPRank rank = app.getData().getRank();
		int color = app.getData().getUser().color;
		if (visibleScoreAreasSize != level) {
			hideScoreAreas();
			visibleScoreAreasSize = level;
		}
		HashSet<Integer> visibleIds = new HashSet<>();
		// Ends the loop if no area is visited in a row
		double nextLat = 9999;
		for (double lat = mapBounds.southwest.latitude;
			 lat < mapBounds.northeast.latitude;
			 lat = nextLat) {
			// When the view crosses the antimeridian the east edge is lifted by 360, so lng can
			// count upwards. Sample points above 180 are folded back before lookup.
			double longitude = mapBounds.northeast.longitude;
			if (mapBounds.northeast.longitude<mapBounds.southwest.longitude)
				longitude+=360;
			double lng = mapBounds.southwest.longitude;
			double lngInterval = 0;
			// lngInterval is 0 on the first pass and then the cell width. This lets the walk take
			// one step past the east edge, so the cell holding the east edge is still reached when
			// the sample points are not aligned to cell borders.
			while (lng < longitude + lngInterval) {
				double lngAdjusted = lng > 180 ? lng - 360 : lng;
				// A mask of -1 keeps the full id. The coarser levels clear the low bits, so all
				// points in a larger cell share one id.
				int scoreAreaId = ScoreArea.getScoreArea(lat,lngAdjusted) & scoreAreaMask;
				// Calculate the exact boundaries of the scorearea
				ScoreArea sa = new ScoreArea(level,scoreAreaId);
				LatLngBounds bounds = sa.getBounds();
				if (!sa.isPole()) {
					if (visibleScoreAreas.get(scoreAreaId)==null) {
						// Without rank data a cell gets colour 0, fully transparent, and only its
						// grey outline shows.
						int areaColor = rank != null ? rank.getAreaColor(level, scoreAreaId, color) : 0;
						visibleScoreAreas.append(
								scoreAreaId,
								mMap.addPolygon(
									makePolygonOptions(bounds, areaColor)
								)
						);
					}
					visibleIds.add(scoreAreaId);
				}
				if (lngInterval==0)
					lngInterval = bounds.northeast.longitude - bounds.southwest.longitude;
				lng+=lngInterval;
				nextLat = bounds.northeast.latitude + 0.000001;
			}
		}
		removeScoreAreasNotIn(visibleIds);
	}

	/**
	 * Builds a rectangle from the corner pair. The first point is repeated at the end to close the
	 * ring, in the order south-west, south-east, north-east, north-west.
	 */
	public static PolygonOptions makePolygonOptions(LatLngBounds bounds, int color) {
		PolygonOptions opts = new PolygonOptions()
				.fillColor(color)
				.strokeWidth(1)
				.strokeColor(0xff777777);
		opts.add(bounds.southwest);
		opts.add(new LatLng(bounds.southwest.latitude, bounds.northeast.longitude));
		opts.add(bounds.northeast);
		opts.add(new LatLng(bounds.northeast.latitude, bounds.southwest.longitude));
		opts.add(bounds.southwest);
		return opts;
	}

	void hideScoreAreas() {
		for (int pos=0;pos<visibleScoreAreas.size();pos++) {
			visibleScoreAreas.valueAt(pos).remove();
		}
		visibleScoreAreas.clear();
	}

	void hideFountains() {
		// Walks backwards so removeAt does not shift entries that have not been visited yet.
		for (int pos = displayedFountains.size() - 1; pos >= 0; pos--) {
			DisplayedFountain visible = displayedFountains.valueAt(pos);
			visible.image.remove();
			if (visible.unusedMarker!=null)
				visible.unusedMarker.remove();
			if (visible.workerImages!=null) {
				for (GroundOverlay overlay : visible.workerImages) {
					overlay.remove();
				}
			}
			displayedFountains.removeAt(pos);
		}
	}

	/**
	 * Static, so the descriptors are shared by all instances and built only once, lazily, at the
	 * start of updateMap. The two arrays are indexed by colour index, matching Constants.COLORS.
	 */
	static BitmapDescriptor[] workerBitmapDescriptor;
	static BitmapDescriptor otherWorkerBitmapDescriptor;
	static BitmapDescriptor[] treasureBitmapDescriptor;
	/**
	 * In score mode all objects are hidden and the grid is drawn at a level chosen from the
	 * latitude span: 0.1 degrees gives level 1 and 5 gives level 2. Otherwise the grid is hidden,
	 * the bounds may be expanded, and objects are drawn only while the span stays below
	 * MAX_LAT_DIFF_FOUNTAINS.
	 */
	public void updateMap(LatLngBounds mapBounds) {
        try {
			if (workerBitmapDescriptor == null) {
				workerBitmapDescriptor = new BitmapDescriptor[Constants.COLORS.length];
				for (int pos = 0; pos < Constants.COLORS.length; pos++) {
					workerBitmapDescriptor[pos] = BitmapDescriptorFactory.fromResource(Constants.WORKER_MAP_IMAGE[pos]);
				}
			}
			if (otherWorkerBitmapDescriptor == null) {
				otherWorkerBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_worker_other);
			}
			if (treasureBitmapDescriptor == null) {
				treasureBitmapDescriptor = new BitmapDescriptor[Constants.COLORS.length];
				for (int pos = 0; pos < Constants.COLORS.length; pos++) {
					treasureBitmapDescriptor[pos] = BitmapDescriptorFactory.fromResource(Constants.TREASURE_IMAGE[pos]);
				}
			}
			if (mode == MODE_SCORE) {
				double latDiff = mapBounds.northeast.latitude - mapBounds.southwest.latitude;
				hideFountains();
				hideTreasures();
				hideBuildings();
				if (latDiff < SMALLMEDIUM_LATDIFF) {
					displayScoreAreasInt(1, -1, mapBounds);
				} else if (latDiff < MEDIUMBIG_LATDIFF) {
					displayScoreAreasInt(2, 0xfff00000, mapBounds);
				} else {
					displayScoreAreasInt(3, 0xfc000000, mapBounds);
				}
			} else {
				// The check uses the expanded span. A view 0.01 high is doubled to 0.02 and drawn,
				// a view 0.02 high is left as is and drawn, and a view 0.04 high hides fountains,
				// treasures and buildings.
				mapBounds = expandBounds(mapBounds);
				double latDiff = mapBounds.northeast.latitude - mapBounds.southwest.latitude;
				hideScoreAreas();
				if (latDiff < MAX_LAT_DIFF_FOUNTAINS) {
					displayFountains(mapBounds);
					displayTreasures();
					displayBuildings();
				} else {
					hideFountains();
					hideTreasures();
					hideBuildings();
				}
			}
		}
        catch (OutOfMemoryError oom) {
        	// A failed redraw can leave the map partly updated. After a garbage collection and a
        	// warning, the next camera idle or data change draws again.
        	oom.printStackTrace();
        	System.gc();
        	CPApplication app = CPApplication.getInstance();
			Toast.makeText(CPApplication.getInstance(), app.getLocalizedString(R.string.warningLowMemory), Toast.LENGTH_LONG).show();
        }
	}

	/**
	 * Fountain images are square, with side FOUNTAIN_IMAGE_SIZE times value divided by 30 m: value
	 * 30 gives 50 m and value 60 gives 100 m.
	 */
	public static final float FOUNTAIN_IMAGE_SIZE = 50.f;
    static final double MAX_LAT_DIFF_FOUNTAINS = 0.03;
    /**
     * Holds the overlays drawn for one fountain so they can be updated or removed later.
     * unusedMarker is present only while the fountain counts as unused, and workerImages is null
     * until workers have been drawn.
     */
    private class DisplayedFountain {
        public ColorFountain colorFountain;
        public GroundOverlay image;
        public Marker unusedMarker;
        ArrayList<GroundOverlay> workerImages;
        DisplayedFountain(ColorFountain fountain, GroundOverlay image, Marker markerToRemove) {
            this.colorFountain = fountain;
            this.image = image;
            this.unusedMarker = markerToRemove;
        }
    }
    /**
     * Fountains now on the map, keyed by fountain id.
     */
    LongSparseArray<DisplayedFountain> displayedFountains = new LongSparseArray<DisplayedFountain>();

    /**
     * Adds overlays for fountains newly in mapBounds and updates those already drawn. Then it
     * removes the overlays of fountains that left mapBounds.
     */
    void displayFountains(LatLngBounds mapBounds) {
        Data data = CPApplication.getInstance().getData();
        if (data==null) {
            return;
        }
        // Unused-fountain markers appear only with a facility of type 100 and the "usedFountain"
        // preference on. A visible fountain missing from the statistics' used list then gets one,
        // and it is drawn at half opacity when one of the player's workers is already there.
        boolean assumeAllOtherFountainsEmptyIfCompass = data.getFacilityType(100)!=null && CPApplication.getInstance().getBooleanUserPreference("usedFountain",false);
        MyLongHashSet idleCompassFountains = assumeAllOtherFountainsEmptyIfCompass && data.statistics!=null ? data.statistics.getUsedFountainList() : null;
		LongSparseArray<ColorFountain> visibleFountains = data.getVisibleIn(mapBounds);
		boolean retryMissingMemory = true;
		for (int pos = 0; pos < visibleFountains.size(); pos++) {
			ColorFountain fountain = visibleFountains.valueAt(pos);
			ArrayList<ColorWorker> placedWorkers = CPApplication.getInstance().getData().getPlacedWorkersAt(fountain.getId());
            boolean isUnusedFountain = (idleCompassFountains!=null && !idleCompassFountains.contains(fountain.getId()));

            boolean hasMyWorker = false;
            if (isUnusedFountain) {
                for (ColorWorker worker : placedWorkers) {
                    if (worker.isMine()) {
                        hasMyWorker = true;
                        break;
                    }
                }
            }

			DisplayedFountain previousDisplayedFountainInfo = displayedFountains.get(fountain.getId());

			if (previousDisplayedFountainInfo==null) {
				DisplayedFountain fountainInfo;
				// A first OutOfMemoryError in this pass triggers one garbage collection and one
				// retry. A second one is rethrown and ends the pass in updateMap's handler.
				try {
					GroundOverlay image = mMap.addGroundOverlay(new GroundOverlayOptions()
							.anchor(0.5f, 0.5f)
							.position(fountain.getLatLng(), (float) (FOUNTAIN_IMAGE_SIZE * fountain.value / 30.f), (float) (FOUNTAIN_IMAGE_SIZE * fountain.value / 30.f))
							.image(fountain.getMapBitmapDescriptor())
							.zIndex(2f));
					Marker markerToRemove = null;
					if (isUnusedFountain) {
						markerToRemove = mMap.addMarker(new MarkerOptions()
							.anchor(0.5f, 1.0f)
							.alpha(hasMyWorker ? 0.5f : 1.0f)
							.position(fountain.getLatLng())
							.icon(fountain.getUnusedBitmapDescriptor()));
					}
					fountainInfo = new DisplayedFountain(fountain, image, markerToRemove);
				} catch (OutOfMemoryError e) {
					if (retryMissingMemory) {
						retryMissingMemory = false;
						System.gc();
						GroundOverlay image = mMap.addGroundOverlay(new GroundOverlayOptions()
								.anchor(0.5f, 0.5f)
								.position(fountain.getLatLng(), (float) (FOUNTAIN_IMAGE_SIZE * fountain.value / 30.f), (float) (FOUNTAIN_IMAGE_SIZE * fountain.value / 30.f))
								.image(fountain.getMapBitmapDescriptor())
								.zIndex(2f));
						Marker markerToRemove = null;
						if (isUnusedFountain) {
							markerToRemove = mMap.addMarker(new MarkerOptions()
								.anchor(0.5f, 1.0f)
								.alpha(hasMyWorker ? 0.5f : 1.0f)
								.position(fountain.getLatLng())
								.icon(fountain.getUnusedBitmapDescriptor()));
						}
						fountainInfo = new DisplayedFountain(fountain, image, markerToRemove);
					} else {
						throw e;
					}
				}
	            displayedFountains.append(fountain.getId(),fountainInfo);
	            if (placedWorkers.size()>0)
	    			displayWorkersAtFountain(fountainInfo, placedWorkers);
			} else { // Already visible fountain. Will update the placed workers and removed "unused" icon
				// Worker overlays are redrawn only when the worker count changes, so replacing one
				// worker with another at the same count keeps the old images.
				if ((previousDisplayedFountainInfo.workerImages==null && placedWorkers.size()!=0)
						|| (previousDisplayedFountainInfo.workerImages!=null && placedWorkers.size() != previousDisplayedFountainInfo.workerImages.size()))
	    			displayWorkersAtFountain(previousDisplayedFountainInfo, placedWorkers);
                // Update the state
				if (previousDisplayedFountainInfo.unusedMarker==null && isUnusedFountain) {
					previousDisplayedFountainInfo.unusedMarker = mMap.addMarker(new MarkerOptions()
							.anchor(0.5f, 1.0f)
							.alpha(hasMyWorker ? 0.5f : 1.0f)
							.position(fountain.getLatLng())
							.icon(fountain.getUnusedBitmapDescriptor()));
                } else if (previousDisplayedFountainInfo.unusedMarker!=null && !isUnusedFountain) {
					previousDisplayedFountainInfo.unusedMarker.remove();
					previousDisplayedFountainInfo.unusedMarker = null;
                } else if (previousDisplayedFountainInfo.unusedMarker!=null && previousDisplayedFountainInfo.unusedMarker.getAlpha() != (hasMyWorker ? 0.5f : 1.0f)) {
					previousDisplayedFountainInfo.unusedMarker.setAlpha(hasMyWorker ? 0.5f : 1.0f);
                }
			}
		}

		// Backwards for the same reason as hideFountains: removeAt shifts later entries.
		for (int pos = displayedFountains.size() - 1; pos >= 0; pos--) {
			DisplayedFountain visible = displayedFountains.valueAt(pos);
			if (visibleFountains.get(visible.colorFountain.getId()) == null) {
                visible.image.remove();
				if (visible.unusedMarker!=null)
					visible.unusedMarker.remove();
				if (visible.workerImages!=null) {
					for (GroundOverlay overlay : visible.workerImages) {
						overlay.remove();
					}
				}
                displayedFountains.removeAt(pos);
			}
		}
	}

	/**
	 * Each treasure id maps to an array with one slot per colour. A slot holds an overlay only
	 * while the treasure is available for that colour. ConcurrentHashMap lets entries be removed
	 * while iterating over keySet below.
	 */
	public ConcurrentHashMap<Long,GroundOverlay[]> visibleTreasures = new ConcurrentHashMap<>();
	public ConcurrentHashMap<Long,GroundOverlay> visibleBuildings = new ConcurrentHashMap<>();

	void hideTreasures() {
        if (visibleTreasures==null)
        	return;
		for (Long id:visibleTreasures.keySet()) {
			GroundOverlay[] previousMarkers = visibleTreasures.get(id);
			for (GroundOverlay m:previousMarkers) {
				if (m!=null)
					m.remove();
			}
		}
		visibleTreasures.clear();
	}
	void displayTreasures() {
        Data data = CPApplication.getInstance().getData();
		if (data==null) {
			return;
		}
		List<ColorTreasure> treasures = data.treasures;
		if (treasures!=null) {
			boolean retryMissingMemory = true;
			for (ColorTreasure t : treasures) {
				GroundOverlay[] previousMarkers = visibleTreasures.get(t.getId());
				// A treasure seen for the first time gets an overlay for each colour it is
				// available in. A treasure already drawn only loses overlays for colours no longer
				// available, and this branch adds none.
				if (previousMarkers == null) {
					previousMarkers = new GroundOverlay[Constants.COLORS.length];
					for (int pos = 0; pos < Constants.COLORS.length; pos++) {
						if (t.isAvailable(pos)) {
							try {
								previousMarkers[pos] = mMap.addGroundOverlay(new GroundOverlayOptions()
										.anchor(0.5f, 0.5f)
										.position(t.getLatLng(), t.getMapImageSize(), t.getMapImageSize())
										.image(treasureBitmapDescriptor[pos])
										.zIndex(1f));
							} catch (OutOfMemoryError e) {
								if (retryMissingMemory) {
									retryMissingMemory = false;
									System.gc();
									previousMarkers[pos] = mMap.addGroundOverlay(new GroundOverlayOptions()
											.anchor(0.5f, 0.5f)
											.position(t.getLatLng(), t.getMapImageSize(), t.getMapImageSize())
											.image(treasureBitmapDescriptor[pos])
											.zIndex(1f));
								} else {
									throw e;
								}
							}
						}
					}
					// Only one array per treasure id may be stored. If one is already there, the
					// overlays just made are removed so none stay on the map untracked.
					if (visibleTreasures.putIfAbsent(t.getId(), previousMarkers) != null) {
						// another thread already added markers for this treasure: drop the new ones
						for (GroundOverlay m : previousMarkers) {
							if (m != null)
								m.remove();
						}
					}
				} else {
					for (int pos = 0; pos < Constants.COLORS.length; pos++) {
						if (previousMarkers[pos] != null && !t.isAvailable(pos)) {
							previousMarkers[pos].remove();
							previousMarkers[pos] = null;
						}
					}
				}
			}
		}
		// Drops overlays of treasures no longer in the data. Each kept id is checked against the
		// whole list, so the cost grows with both sizes.
		for (Long trId:visibleTreasures.keySet()) {
			boolean isInTreasureList = false;
			if (treasures!=null) {
				for (ColorTreasure t : treasures) {
					if (trId == t.getId()) {
						isInTreasureList = true;
					}
				}
			}
			if (!isInTreasureList) {
				GroundOverlay[] markers = visibleTreasures!=null ? visibleTreasures.remove(trId) : null;
				if (markers!=null) {
					for (GroundOverlay m : markers) {
						if (m!=null)
							m.remove();
					}
				}
			}
		}
	}

	void hideBuildings() {
		if (visibleBuildings==null)
			return;
		for (Long id:visibleBuildings.keySet()) {
			visibleBuildings.get(id).remove();
		}
		visibleBuildings.clear();
	}
	/**
	 * Adds an overlay for each building not yet drawn and removes those whose building left the
	 * data. An existing overlay is never changed, so a building's image stays the same until it
	 * disappears from the list.
	 */
	void displayBuildings() {
		Data data = CPApplication.getInstance().getData();
		if (data==null) {
			return;
		}
		List<Building> buildings = data.mapBuildings;
		if (buildings!=null) {
			for (Building b : buildings) {
				GroundOverlay previousMarker = visibleBuildings.get(b.getId());
				if (previousMarker == null) {
					GroundOverlay addedMarker = previousMarker = mMap.addGroundOverlay(new GroundOverlayOptions()
							.anchor(0.5f, 0.5f)
							.position(b.getLatLng(), b.getMapImageSize(), b.getMapImageSize())
							.image(b.getMapBitmapDescriptor())
							.zIndex(1f));
					visibleBuildings.put(b.getId(), addedMarker);
				}
			}
		}
		for (Long bId:visibleBuildings.keySet()) {
			boolean isInBuildingList = false;
			if (buildings!=null) {
				for (Building b : buildings) {
					if (bId == b.getId()) {
						isInBuildingList = true;
					}
				}
			}
			if (!isInBuildingList) {
				visibleBuildings.remove(bId).remove();
			}
		}
	}
    
    /**
     * Draws one 50 by 25 m image per worker, anchored at its left edge on the fountain so it
     * points outward, and spreads them evenly around the fountain. Existing overlays are reused,
     * extra ones removed and missing ones added. When no workers remain and images exist, all are
     * removed and the list becomes null.
     */
    public void displayWorkersAtFountain(DisplayedFountain fountain, ArrayList<ColorWorker> workers) {
    	if ((workers!=null && workers.size()!=0) || fountain.workerImages==null) {
	    	float bearingOffset = 0;
	    	// The turn is taken from the first worker, so a fountain's layout stays the same
	    	// between redraws. With aid 7 it is 7*31 mod 360 = 217, and three workers then point
	    	// at 217, 337 and 97 degrees.
	    	if (!workers.isEmpty())
	    		bearingOffset = workers.get(0).aid*31L % 360L; 
	    	if (fountain.workerImages==null)
	    		fountain.workerImages = new ArrayList<GroundOverlay>();
	    	// When there are fewer workers, the first overlays get new images and the surplus ones
	    	// are removed from the end. Their positions and bearings are set again below.
	    	if (fountain.workerImages.size()>workers.size()) { // Note: The same LatLng is set here and in the loop below
	    		for (int pos=0;pos<workers.size();pos++) {
	    			ColorWorker worker = workers.get(pos);
	    			fountain.workerImages.get(pos).setImage( 
	        				worker.isMine() ? 
	        					workerBitmapDescriptor[worker.color] :
	        					otherWorkerBitmapDescriptor
	    					);
	    		}
	    		for (int pos=fountain.workerImages.size()-1;pos>=workers.size();pos--) {
	    			fountain.workerImages.get(pos).remove();
	    			fountain.workerImages.remove(pos);
	    		}
	    	}
	    	if (fountain.workerImages.size()<workers.size()) {
	    		for (int pos=fountain.workerImages.size();pos<workers.size();pos++) {
	    			ColorWorker worker = workers.get(pos);
	    			GroundOverlay overlay = mMap.addGroundOverlay(new GroundOverlayOptions()
	    				.anchor(0,0.5f)
	    				.transparency( worker.owner==null ? 0 : 0.3f)
	    				.bearing((360*pos/workers.size() + bearingOffset)%360)
	    				.position(
	    						fountain.colorFountain.getLatLng(),
	    						50f, 25f
	    					)
					    .image( worker.isMine() ? 
	    					workerBitmapDescriptor[worker.color] :
	    					otherWorkerBitmapDescriptor)
						.zIndex(1f)
					);
	    			fountain.workerImages.add(overlay);
	    		}
	    	}
	    	int pos = 0;
	    	for (GroundOverlay overlay:fountain.workerImages) {
	    		// Integer division: for 360*pos/size with 7 workers, pos 1 gives 51, not 51.43.
	    		overlay.setBearing((360*pos/workers.size() + bearingOffset)%360);
	    		pos++;
	    	}
    	} else {
    		// No workers left: remove all worker images
    		for (GroundOverlay overlay:fountain.workerImages) {
    			overlay.remove();
    		}
    		fountain.workerImages = null;
    	}
	}

	/**
	 * Places a worker without a dialog only when the cost for every colour is at most the
	 * "fastworkercost" preference (default 0), the player can pay it, and a suitable idle worker
	 * exists. "fastworkermethod" 0 or below picks the first such worker, and anything higher the
	 * last. The fountain's worker images and the idle list are then refreshed at once.
	 */
	public boolean fastPlaceWorker(long fountainId) {
    	CPApplication app = CPApplication.getInstance();
		Data data = app.getData();
		if (data==null)
			return false;
		ColorFountain f = data.getFountain(fountainId);
    	if (f==null) {
			return false;
		}
		ArrayList<ColorWorker> workersAtFountain = data.getPlacedWorkersAt(fountainId);
		ArrayList<ColorWorker> idleWorkers = data.getSuitablePlaceWorkers(f.getColor(),workersAtFountain);
		int[] cost = data.placeWorkerCost(f);
		SharedPreferences prefs = app.getSharedPreferences("user", Context.MODE_PRIVATE);
		for (int pos=0;pos<Constants.COLORS.length;pos++) {
			if (cost[pos]>prefs.getInt("fastworkercost", 0))
				return false;
			if (!data.hasCost(cost))
				return false;
		}
		if (data.hasCost(cost) && idleWorkers.size()>0) {
			ColorWorker worker = idleWorkers.get(
					( prefs.getInt("fastworkermethod", 0)<=0 ?
							0 :
							idleWorkers.size()-1
					)
			);

			((CPActivity) getActivity()).handleAction(new PlaceWorkerAction(worker,f).setCost(cost));
			
			ArrayList<ColorWorker> placed = CPApplication.getInstance().getData().getPlacedWorkersAt(f.getId());
			DisplayedFountain displayedFountainInfo = displayedFountains.get(f.getId());
            // Refresh the workers shown at the fountain:
        	if (displayedFountainInfo!=null) {
				displayWorkersAtFountain(displayedFountainInfo, placed);
			}
			refreshIdleList();
			return true;
		}
		return false;
	}

	/**
	 * Passed to every animateCamera call here. Both finish and cancel run onCameraIdle, so
	 * overlays are updated even when another move interrupts the animation.
	 */
	GoogleMap.CancelableCallback animateCameraCallback = new GoogleMap.CancelableCallback() {
        @Override
        public void onFinish() {
                onCameraIdle();
        }
        @Override
        public void onCancel() {
                onCameraIdle();
        }
    };

    public void setMapStyle() {
		int mapStyle = getMapStyle(nightMode);
		if (mMap!=null) {
			boolean styled = mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), mapStyle));
			if (!styled) {
				Log.w("MAP", "No style applied");
			}
		}
	}

	/**
	 * Colours set in CircleOptions are fixed once the circle exists, so each live circle is
	 * recoloured here. Circles made later read nightMode themselves.
	 */
	public void setNightMode(boolean b) {
		nightMode = b;
    	setMapStyle();
    	if (portalFreeRadius!=null) {
			for (Circle r:portalFreeRadius) {
				if (r!=null)
					r.setStrokeColor(nightMode ? mapStrokeColorNight : mapStrokeColorDay);
			}
		}
    	if (freeRadius!=null)
    		freeRadius.setStrokeColor(nightMode ? mapStrokeColorNight : mapStrokeColorDay);
	    if (userMarker!=null)
	        userMarker.setStrokeColor(nightMode ? mapStrokeColorNight : mapStrokeColorDay);
    	if (placeCircle!=null)
		    placeCircle.setStrokeColor(nightMode ? mapStrokeColorNight : mapStrokeColorDay);
    }

	/**
	 * Chooses one of four raw style resources from night mode and the "namesOnMap" preference. The
	 * preference is read on each call, so calling setMapStyle again picks up a change.
	 */
	public static int getMapStyle(boolean nightMode) {
		boolean showName = CPApplication.getInstance().getBooleanUserPreference("namesOnMap", false);
		int mapStyle = nightMode ?
				( showName ? R.raw.map_style_dark_names : R.raw.map_style_dark ) :
				( showName ? R.raw.map_style_bright_names : R.raw.map_style_bright );
		return mapStyle;
	}

	/**
	 * Zooms by one level per button press. Ending through animateCameraCallback also refreshes the
	 * overlays.
	 */
	private void zoom(float deltaZoom) {
		if (mMap!=null) {
			mMap.animateCamera(CameraUpdateFactory.zoomBy(deltaZoom), animateCameraCallback);			
		}
	}
	
	@Override
	public boolean showIdleWorkerSummary() {
		return true;
	}

	/**
	 * Counts down the radar while the facility of type 9 is active. It shows the seconds left and
	 * re-posts itself every 1000 ms. When the radar ends it hides the text, lets the data
	 * recompute what is visible and redraws the map once, then stops.
	 */
	Handler radarTimerHandler = new Handler();
	Runnable radarTimerRunnable = new Runnable() {
		@Override
		public void run() {
			CPApplication app = CPApplication.getInstance();
			Data data = app.getData();
			ColorFacility f = data==null ? null : data.getFacilityType(9);
			if (f!=null && f.isActive()) {
				if (textView!=null) {
					textView.setVisibility(View.VISIBLE);
					textView.setText(app.getLocalizedString(R.string.probeTimeLeft, f.getActiveSeconds()));
				}
				radarTimerHandler.postDelayed(this, 1000);
			} else {
				if (textView!=null)
					textView.setVisibility(View.GONE);
				if (data!=null) {
					data.calcVisible();
				}
				if (mMap==null)
				    return;
				updateMap(mMap.getProjection().getVisibleRegion().latLngBounds);
			}
		}
	};

    /**
     * A NaN heading removes the triangle. Otherwise the triangle starts at the player and has two
     * corners 500 m away. newPos uses its bearing as radians, so the two offsets of 0.4 place the
     * corners 0.4 radians on either side of degree.
     */
    public void onDirectionChanged(float degree) {
		if (mMap==null)
			return;
		LatLng location =  CPApplication.getInstance().getPlayerPos();
		if (location==null)
			return;
		if (Float.isNaN(degree)) {
				if (userDirection!=null) {
					userDirection.remove();
					userDirection = null;
				}
		} else {
			List<LatLng> points = new ArrayList<>();
			points.add(location);
			// Triangle pointing in the given direction
			points.add(newPos(location,degree+0.4,500));
			points.add(newPos(location,degree-0.4,500));
			points.add(location);

			if (userDirection==null)
				userDirection = mMap.addPolyline(new PolylineOptions()
						.width(5)
						.color(0xffffffff)
						.addAll(points));
			else
				try {
					userDirection.setPoints(points);
				} catch (OutOfMemoryError oom) {
						System.gc();
						userDirection.setPoints(points);
				}
		}
	}

	/**
	 * Spherical destination-point formula with an earth radius of 6371000 m and bearing in
	 * radians. The final step wraps longitude into -π to π: 3.2 rad becomes (3.2+3π) mod 2π - π,
	 * about -3.083 rad.
	 */
	static public LatLng newPos(LatLng point, double bearing, double distance) {
		final double R = 6371000; // Radius of the Earth
		final double d = distance/R;

		double lat1 = Math.toRadians(point.latitude);
		double lng1 = Math.toRadians(point.longitude);

		double lat2 = Math.asin(Math.sin(lat1)*Math.cos(d) +
				Math.cos(lat1)*Math.sin(d)*Math.cos(bearing));
		double lng2 = lng1 + Math.atan2(Math.sin(bearing)*Math.sin(d)*Math.cos(lat1),
				Math.cos(d)-Math.sin(lat1)*Math.sin(lat2));
		lng2 = (lng2+3*Math.PI)%(2*Math.PI) - Math.PI; // To -180 +180

		return new LatLng(Math.toDegrees(lat2),Math.toDegrees(lng2));
	}

}
