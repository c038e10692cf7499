package eu.obdalia.colorplanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import eu.obdalia.colorplanet.data.ScoreArea;
import eu.obdalia.colorplanet.dialog.ActionDialog;
import eu.obdalia.colorplanet.dialog.BuildingDialog;
import eu.obdalia.colorplanet.dialog.TreasureDialog;
import eu.obdalia.colorplanet.fragments.CPMapFragment;
import eu.obdalia.colorplanet.fragments.ScoreFragment;

/** Map jobs B1-B12: camera, score overlay, display options, action list, taps, go to, navigate, probe. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp") // tall enough for the zoom buttons (476 dp)
public class MapJobsTest {
	static final LatLng FOUNTAIN = new LatLng(48.2086, 16.3731), TREASURE = new LatLng(48.2084, 16.3741),
			BUILDING = new LatLng(48.2088, 16.3744), PORTAL = new LatLng(48.2100, 16.3700), ME = new LatLng(AppDriver.LAT, AppDriver.LNG);
	AppDriver host = new AppDriver();

	@After
	public void tearDown() { host.stop(); }

	@Test
	public void zoomButtonsRedrawFountainsTreasuresAndBuildingsOnCameraIdle() {
		host.ready();
		float zoom = map().mMap.getCameraPosition().zoom;
		tapView(R.id.zoomIn);
		assertEquals(zoom + 1, map().mMap.getCameraPosition().zoom, 0);
		assertTrue(drawnAt(FOUNTAIN) && drawnAt(TREASURE) && drawnAt(BUILDING));
		tapView(R.id.zoomOut);
		tapView(R.id.zoomOut);
		assertEquals(zoom - 1, map().mMap.getCameraPosition().zoom, 0);
		assertFalse(drawnAt(FOUNTAIN) || drawnAt(TREASURE) || drawnAt(BUILDING));
		assertTrue(drawnAt(PORTAL));
	}

	@Test
	public void nextPortalCyclesFromMeThroughPlacedPortalsAndBack() throws Exception {
		LatLng second = new LatLng(48.2060, 16.3800);
		host.server.file().getJSONObject("world").getJSONArray("p").getJSONObject(2).put("t", second.latitude).put("g", second.longitude);
		host.ready();
		tapView(R.id.nextPortal);
		assertEquals(PORTAL, target());
		tapView(R.id.nextPortal);
		assertEquals(second, target());
		tapView(R.id.nextPortal);
		assertEquals(ME, target());
		assertTrue(map().mMap.getCameraPosition().zoom >= 14);
	}

	@Test
	public void longPressFollowsMeUntilTheNextTap() {
		host.ready();
		host.find(R.id.nextPortal).performLongClick();
		host.idle();
		assertEquals(text(R.string.myLocationFollow), ShadowToast.getTextOfLatestToast());
		host.fix(48.2090, 16.3750);
		assertEquals(new LatLng(48.2090, 16.3750), target());
		tapView(R.id.nextPortal);
		assertEquals(text(R.string.myLocationNoFollow), ShadowToast.getTextOfLatestToast());
		host.fix(48.2095, 16.3760);
		assertEquals(new LatLng(48.2090, 16.3750), target());
	}

	@Test
	public void scoreOverlayShowsAreasAndRankIgnoresTapsAndTogglesBack() throws Exception {
		JSONObject rank = new JSONObject().put("i", ScoreArea.getScoreArea(ME)).put("r", 1);
		host.server.file().getJSONObject("world").getJSONObject("l").put("a", new JSONArray().put(rank));
		host.ready();
		tapView(R.id.zoomIn);
		tapView(R.id.toggleMap);
		int tinted = 0;
		for (Polygon p : map().mMap.getPolygons()) if (p.getFillColor() != 0) tinted++;
		assertTrue(map().mMap.getPolygons().size() > 1 && tinted == 1); // only my small area is ranked
		assertFalse(drawnAt(FOUNTAIN) || drawnAt(TREASURE) || drawnAt(BUILDING));
		assertTrue(host.allText().contains("1 ∞ ∞ 2")); // ranks small, medium, big, world (world.json)
		assertTrue(host.find(R.id.centerMarker).isShown());
		tap(FOUNTAIN, false);
		assertTrue(host.dialogs().isEmpty());
		tapView(R.id.toggleMap);
		assertTrue(map().mMap.getPolygons().isEmpty());
		assertTrue(drawnAt(FOUNTAIN));
		assertFalse(host.find(R.id.rank).isShown());
	}

	@Test
	public void rankTextOpensTheScoreScreenOnTheAreaInView() throws Exception {
		host.ready();
		tapView(R.id.toggleMap);
		tapView(R.id.rank);
		assertTrue(host.activity.getCurrentFragment() instanceof ScoreFragment);
		JSONObject load = host.server.received(83).get(host.server.received(83).size() - 1);
		assertEquals(1, load.getInt("ikas"));
		assertEquals(ScoreArea.getScoreArea(ME), load.getInt("ik"));
	}

	@Test
	public void displayOptionsNightModeUsedFountainTrackerAndPlaceableOnly() {
		host.ready();
		tapView(R.id.zoomIn);
		option(R.string.settingsNightMode);
		assertEquals(MapStyleOptions.loadRawResourceStyle(host.app, R.raw.map_style_dark).getJson(), map().mMap.getMapStyle().getJson());
		option(R.string.settingsFountainUsedTransparent); // world.json: facility 100, used fountains 501 and 504
		List<LatLng> marked = new ArrayList<>();
		for (Marker m : map().mMap.getMarkers()) marked.add(m.getPosition());
		assertEquals(5, marked.size());
		assertFalse(marked.contains(FOUNTAIN));
		option(R.string.settingsFountainPlaceAbleOnly); // idle workers are green, red and yellow only
		assertTrue(drawnAt(FOUNTAIN));
		assertFalse(drawnAt(new LatLng(48.2095, 16.3720)) || drawnAt(new LatLng(48.2070, 16.3760)));
	}

	@Test
	public void mapActionListOffersHuntProbePortalTransmitterBuildingsAndScoreArea() {
		host.ready();
		String status = ((TextView) host.find(R.id.mapActionStatus)).getText().toString(); // idle portals, treasure finder, probe
		assertTrue(status.matches(".? 2\n.? " + text(R.string.notifyFacIdle) + "\n.? " + text(R.string.notifyFacIdle)));
		tapView(R.id.mapActionStatus);
		int[] titles = {R.string.actionStartTreasureHunt, R.string.actionStartProbe, R.string.actionPlacePortal, R.string.actionPlaceTransmitter, 0, 0, R.string.actionShowScoreArea};
		List<String> rows = rows();
		assertEquals(titles.length, rows.size());
		for (int i : new int[] {0, 1, 2, 3, 6}) assertTrue(rows.get(i).startsWith(text(titles[i]) + "\n"));
		assertTrue(rows.get(4).startsWith(building(R.string.buildingNameCollectorSingle)));
		assertTrue(rows.get(5).startsWith(building(R.string.buildingNameCollectorShared)));
	}

	@Test
	public void tapNearAnObjectOpensItsDialogAndTapOnNothingDoesNothing() {
		host.ready();
		tap(FOUNTAIN, false);
		assertTrue(host.allText().contains("Green fountain"));
		close();
		tap(TREASURE, false);
		assertNotNull(host.dialog(TreasureDialog.class));
		close();
		tap(BUILDING, false);
		assertNotNull(host.dialog(BuildingDialog.class));
		close();
		tap(PORTAL, false);
		assertTrue(host.allText().contains(text(R.string.actionMovePortal)));
		close();
		tap(new LatLng(48.23, 16.40), false);
		assertTrue(host.dialogs().isEmpty());
	}

	@Test
	public void longPressOpensTheFountainMenuEvenWithFastPlacementAndPortalsInScoreMode() {
		host.app.getSharedPreferences("user", 0).edit().putBoolean("fastworker", true).commit(); // local settings (P3)
		host.ready();
		tap(FOUNTAIN, false); // fast placement: refused at a cost, no menu
		assertTrue(host.dialogs().isEmpty());
		tap(FOUNTAIN, true);
		assertTrue(host.allText().contains("Green fountain"));
		close();
		tapView(R.id.toggleMap);
		tap(FOUNTAIN, true);
		assertTrue(host.dialogs().isEmpty());
		tap(PORTAL, true);
		assertTrue(host.allText().contains(text(R.string.actionMovePortal)));
	}

	@Test
	public void goToAreaFromAPlacedWorkerABuildingAndAChatMessage() throws Exception {
		LatLng written = new LatLng(48.2150, 16.3738);
		host.server.file().getJSONObject("world").getJSONArray("g").getJSONObject(0).put("a", ScoreArea.getScoreArea(written));
		host.ready();
		tapView(R.id.workerButton);
		((ViewGroup) host.find(R.id.busyWorkersGridView)).getChildAt(0).performClick(); // worker 206 at fountain 501
		host.idle();
		pick("Go to area");
		assertEquals(FOUNTAIN, target());
		tap(BUILDING, false);
		pick("Go to area");
		assertEquals(BUILDING, target());
		tapView(R.id.chatPublicButton);
		((ViewGroup) host.find(R.id.chatListView)).getChildAt(0).performClick(); // Alice's message, written at "written"
		host.idle();
		pick("Go to area");
		LatLngBounds area = new ScoreArea(1, ScoreArea.getScoreArea(written)).getBounds();
		assertEquals(area.getCenter(), target());
	}

	@Test
	public void navigateStartsWalkingNavigationOrToastsWithoutAMapsApp() {
		host.ready();
		shadowOf(host.activity).clearNextStartedActivities(); // the account chooser of the start
		tap(TREASURE, false);
		pick("Navigate");
		assertEquals(text(R.string.actionNavigateToNoApp), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host.activity).getNextStartedActivity());

		ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		ShadowPackageManager pm = shadowOf(host.app.getPackageManager());
		pm.addActivityIfNotPresent(maps);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("google.navigation");
		pm.addIntentFilterForActivity(maps, filter);
		tap(TREASURE, false);
		pick("Navigate");
		Intent started = shadowOf(host.activity).getNextStartedActivity();
		assertEquals("google.navigation:mode=w&q=48.2084,16.3741", started.getDataString());
		assertEquals("com.google.android.apps.maps", started.getPackage());
	}

	@Test
	public void probeIsConfirmedSentCountsDownAndWidensTheFountainRange() throws Exception {
		JSONObject world = host.server.file().getJSONObject("world");
		LatLng far = new LatLng(48.2200, 16.3738); // 1.3 km north: beyond 1000 m, within the probe's 1500 m
		world.getJSONArray("e").put(new JSONObject().put("i", 508).put("t", far.latitude).put("n", far.longitude).put("f", 2).put("y", 0).put("v", 30).put("r", 1.0));
		host.ready();
		tap(far, false);
		assertTrue(host.dialogs().isEmpty());
		tapView(R.id.actionButton);
		pick(text(R.string.actionStartProbe));
		facility(9, false).put("e", 600).put("b", 3600); // the server's next answer: the probe runs
		host.click("OK");
		assertEquals(1, host.server.received(32).size());
		TextView countdown = (TextView) host.find(R.id.text);
		int left = seconds(countdown);
		assertTrue(countdown.isShown() && left > 590 && countdown.getText().toString().equals(text(R.string.probeTimeLeft, left)));
		Thread.sleep(1000); // the facility counts in wall-clock time
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(seconds(countdown) < left);
		tap(far, false);
		assertTrue(host.allText().contains("Green fountain"));
		close();
		tapView(R.id.actionButton);
		host.click(text(R.string.actionStartProbe)); // busy now: the row shows why and ignores the tap
		assertTrue(rows().get(1).contains(text(R.string.facilityBusyRechargedIn, "").trim()));
		assertNotNull(host.dialog(ActionDialog.class));
	}

	@Test
	public void belowLevelFiveAndWithoutProbeOrTrackerFacilitiesTheirEntriesAreMissingOrInactive() throws Exception {
		host.server.file().getJSONObject("world").getJSONObject("u").put("l", 4);
		facility(9, true);
		facility(100, true);
		host.ready();
		tapView(R.id.toggleVisible);
		assertTrue(host.allText().contains(text(R.string.settingsNightMode)));
		assertFalse(host.allText().contains(text(R.string.settingsFountainUsedTransparent)));
		close();
		tapView(R.id.actionButton);
		List<String> rows = rows();
		assertEquals(5, rows.size());
		assertFalse(String.join("", rows).contains(building(R.string.buildingNameCollectorSingle)));
		assertTrue(rows.get(1).contains(text(R.string.actionFacNeeded, text(R.string.facilityNameProbeLauncher))));
		pick(text(R.string.actionStartProbe));
		assertNotNull(host.dialog(ActionDialog.class));
		assertTrue(host.server.received(32).isEmpty());
	}

	// ---- helpers ----

	CPMapFragment map() { return (CPMapFragment) host.activity.getCurrentFragment(); }

	LatLng target() { return map().mMap.getCameraPosition().target; }

	String text(int id, Object... args) { return host.app.getLocalizedString(id, args); }

	String building(int name) { return text(R.string.actionBuildFacility, text(name)); }

	int seconds(TextView v) { return Integer.parseInt(v.getText().toString().replaceAll("\\D", "")); }

	void tapView(int id) { host.find(id).performClick(); host.idle(); }

	void tap(LatLng at, boolean longPress) {
		if (longPress) map().mMap.getOnMapLongClickListener().onMapLongClick(at);
		else map().mMap.getOnMapClickListener().onMapClick(at);
		host.idle();
	}

	/** Picks an entry of an action list, which hands the action on after 100 ms. */
	void pick(String text) {
		host.click(text);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		host.idle();
	}

	void option(int text) { tapView(R.id.toggleVisible); host.click(text(text)); }

	void close() { for (DialogFragment d : host.dialogs()) d.dismiss(); host.idle(); }

	boolean drawnAt(LatLng p) {
		for (GroundOverlay o : map().mMap.getGroundOverlays()) if (o.getPosition().equals(p)) return true;
		return false;
	}

	/** The texts of every row of the open list dialog, also those scrolled out of view. */
	List<String> rows() {
		ListView list = (ListView) host.find(R.id.generalList);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(texts(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView) return ((TextView) v).getText() + "\n";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** Facility of this type in the world the stand-in serves; remove takes it out. */
	JSONObject facility(int type, boolean remove) throws Exception {
		JSONArray f = host.server.file().getJSONObject("world").getJSONArray("f");
		for (int i = 0; i < f.length(); i++) if (f.getJSONObject(i).getInt("y") == type) return remove ? (JSONObject) f.remove(i) : f.getJSONObject(i);
		throw new AssertionError("no facility " + type);
	}
}
