/*
 * Robolectric tests that drive the app through an AppDriver. Each test may first edit the world
 * JSON. It then calls host.ready(), clicks views or taps map coordinates, and checks the result on
 * the GoogleMap (camera target and zoom, ground overlays, polygons, markers, style), on dialogs,
 * toasts, fragments and the requests the driver's server has received. The object coordinates are
 * the exact positions in the world data, so drawnAt can match overlays by equality. The helpers at
 * the end collect list-dialog row texts recursively and look up or remove facilities by type.
 */
package eu.obdalia.colorplanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import eu.obdalia.colorplanet.data.ScoreArea;
import eu.obdalia.colorplanet.dialog.ActionDialog;
import eu.obdalia.colorplanet.dialog.BuildingDialog;
import eu.obdalia.colorplanet.dialog.TreasureDialog;
import eu.obdalia.colorplanet.fragments.ScoreFragment;

/** Map jobs B1-B12: camera, score overlay, display options, action list, taps, go to, navigate, probe. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp") // tall enough for the zoom buttons (476 dp)
public class MapJobsTest {
	/**
	 * These must equal the object positions in the world data exactly, because drawnAt compares
	 * with LatLng.equals rather than by distance; ME is the driver's fixed player location.
	 */
	static final LatLng FOUNTAIN = new LatLng(48.2086, 16.3731), TREASURE = new LatLng(48.2084, 16.3741),
			BUILDING = new LatLng(48.2088, 16.3744), PORTAL = new LatLng(48.2100, 16.3700), ME = new LatLng(AppDriver.LAT, AppDriver.LNG);
	/**
	 * JUnit builds a new instance for every test method, so each test gets its own driver and
	 * world, and tearDown stops it again.
	 */
	AppDriver host = new AppDriver();

	@After
	public void tearDown() { host.stop(); }

	@Test
	public void zoomButtonsRedrawFountainsTreasuresAndBuildingsOnCameraIdle() {
		host.ready();
		// The start zoom is read rather than assumed, so the test holds whatever zoom ready()
		// leaves the camera at.
		float zoom = host.map().mMap.getCameraPosition().zoom;
		host.click(R.id.zoomIn);
		// A delta of 0 demands that one click moves exactly one zoom level.
		assertEquals(zoom + 1, host.map().mMap.getCameraPosition().zoom, 0);
		assertTrue(drawnAt(FOUNTAIN) && drawnAt(TREASURE) && drawnAt(BUILDING));
		host.click(R.id.zoomOut);
		// The first zoomOut returns to the start level and the second goes one below it.
		host.click(R.id.zoomOut);
		assertEquals(zoom - 1, host.map().mMap.getCameraPosition().zoom, 0);
		// One level below the start, fountains, treasures and buildings are dropped on camera
		// idle, but the portal is still drawn.
		assertFalse(drawnAt(FOUNTAIN) || drawnAt(TREASURE) || drawnAt(BUILDING));
		assertTrue(drawnAt(PORTAL));
	}

	@Test
	public void nextPortalCyclesFromMeThroughPlacedPortalsAndBack() throws Exception {
		LatLng second = new LatLng(48.2060, 16.3800);
		// The third portal entry of "p" is moved to a second location, so two placed portals exist
		// to cycle through. The edit has to come before ready() for the app to load it.
		host.world().getJSONArray("p").getJSONObject(2).put("t", second.latitude).put("g", second.longitude);
		host.ready();
		host.click(R.id.nextPortal);
		assertEquals(PORTAL, target());
		host.click(R.id.nextPortal);
		assertEquals(second, target());
		host.click(R.id.nextPortal);
		// After the last placed portal the cycle returns to the player.
		assertEquals(ME, target());
		assertTrue(host.map().mMap.getCameraPosition().zoom >= 14);
	}

	@Test
	public void longPressFollowsMeUntilTheNextTap() {
		host.ready();
		// A long click switches on following, and host.idle() runs the main looper so that the
		// toast is posted before it is read.
		host.find(R.id.nextPortal).performLongClick();
		host.idle();
		assertEquals(host.s(R.string.myLocationFollow), ShadowToast.getTextOfLatestToast());
		host.fix(48.2090, 16.3750);
		// While following, every new fix becomes the camera target.
		assertEquals(new LatLng(48.2090, 16.3750), target());
		host.click(R.id.nextPortal);
		assertEquals(host.s(R.string.myLocationNoFollow), ShadowToast.getTextOfLatestToast());
		host.fix(48.2095, 16.3760);
		// After the plain click the camera stays on the earlier fix and ignores this one.
		assertEquals(new LatLng(48.2090, 16.3750), target());
	}

	@Test
	public void scoreOverlayShowsAreasAndRankIgnoresTapsAndTogglesBack() throws Exception {
		// A rank of 1 for the small score area that contains ME, keyed by the id that
		// ScoreArea.getScoreArea returns.
		JSONObject rank = new JSONObject().put("i", ScoreArea.getScoreArea(ME)).put("r", 1);
		host.world().getJSONObject("l").put("a", new JSONArray().put(rank));
		host.ready();
		host.click(R.id.zoomIn);
		host.click(R.id.toggleMap);
		int tinted = 0;
		// Only ranked areas get a non-zero fill colour, so this count shows how many areas carry a
		// rank.
		for (Polygon p : host.map().mMap.getPolygons()) if (p.getFillColor() != 0) tinted++;
		assertTrue(host.map().mMap.getPolygons().size() > 1 && tinted == 1); // only my small area is ranked
		assertFalse(drawnAt(FOUNTAIN) || drawnAt(TREASURE) || drawnAt(BUILDING));
		assertTrue(host.allText().contains("1 ∞ ∞ 2")); // ranks small, medium, big, world (world.json)
		assertTrue(host.find(R.id.centerMarker).isShown());
		host.tapMap(FOUNTAIN);
		// Map taps open no dialog while the score overlay is shown.
		assertTrue(host.dialogs().isEmpty());
		host.click(R.id.toggleMap);
		// Toggling back removes every polygon and redraws the map objects.
		assertTrue(host.map().mMap.getPolygons().isEmpty());
		assertTrue(drawnAt(FOUNTAIN));
		assertFalse(host.find(R.id.rank).isShown());
	}

	@Test
	public void rankTextOpensTheScoreScreenOnTheAreaInView() throws Exception {
		host.ready();
		host.click(R.id.toggleMap);
		host.click(R.id.rank);
		assertTrue(host.activity.getCurrentFragment() instanceof ScoreFragment);
		// The last request 83 sent by the app; it holds 1 in "ikas" and the id of the area around
		// ME in "ik", because the camera is still on the player after ready().
		JSONObject load = host.last(83);
		assertEquals(1, load.getInt("ikas"));
		assertEquals(ScoreArea.getScoreArea(ME), load.getInt("ik"));
	}

	@Test
	public void displayOptionsNightModeUsedFountainTrackerAndPlaceableOnly() {
		host.ready();
		host.click(R.id.zoomIn);
		option(R.string.settingsNightMode);
		// The style is compared as JSON text with the dark raw resource.
		assertEquals(MapStyleOptions.loadRawResourceStyle(host.app, R.raw.map_style_dark).getJson(), host.map().mMap.getMapStyle().getJson());
		option(R.string.settingsFountainUsedTransparent); // world.json: facility 100, used fountains 501 and 504
		List<LatLng> marked = new ArrayList<>();
		for (Marker m : host.map().mMap.getMarkers()) marked.add(m.getPosition());
		// With the option on, the map holds five markers and none of them sits at FOUNTAIN.
		assertEquals(5, marked.size());
		assertFalse(marked.contains(FOUNTAIN));
		option(R.string.settingsFountainPlaceAbleOnly); // idle workers are green, red and yellow only
		assertTrue(drawnAt(FOUNTAIN));
		// These two positions are fountains that this option removes, while FOUNTAIN stays drawn.
		assertFalse(drawnAt(new LatLng(48.2095, 16.3720)) || drawnAt(new LatLng(48.2070, 16.3760)));
	}

	@Test
	public void mapActionListOffersHuntProbePortalTransmitterBuildingsAndScoreArea() {
		host.ready();
		String status = ((TextView) host.find(R.id.mapActionStatus)).getText().toString(); // idle portals, treasure finder, probe
		// Each line starts with one optional character and a space. The first line ends in the
		// count 2, and the next two lines show the idle notice.
		assertTrue(status.matches(".? 2\n.? " + host.s(R.string.notifyFacIdle) + "\n.? " + host.s(R.string.notifyFacIdle)));
		host.click(R.id.mapActionStatus);
		// Entries 4 and 5 are 0 because those rows are checked against building() labels below,
		// not against a plain title.
		int[] titles = {R.string.actionStartTreasureHunt, R.string.actionStartProbe, R.string.actionPlacePortal, R.string.actionPlaceTransmitter, 0, 0, R.string.actionShowScoreArea};
		List<String> rows = rows();
		assertEquals(titles.length, rows.size());
		// A plain row must start with its title and "\n", since texts() ends every TextView's text
		// with a newline.
		for (int i : new int[] {0, 1, 2, 3, 6}) assertTrue(rows.get(i).startsWith(host.s(titles[i]) + "\n"));
		assertTrue(rows.get(4).startsWith(building(R.string.buildingNameCollectorSingle)));
		assertTrue(rows.get(5).startsWith(building(R.string.buildingNameCollectorShared)));
	}

	@Test
	public void tapNearAnObjectOpensItsDialogAndTapOnNothingDoesNothing() {
		host.ready();
		host.tapMap(FOUNTAIN);
		assertTrue(host.allText().contains("Green fountain"));
		host.closeDialogs();
		host.tapMap(TREASURE);
		assertNotNull(host.dialog(TreasureDialog.class));
		host.closeDialogs();
		host.tapMap(BUILDING);
		assertNotNull(host.dialog(BuildingDialog.class));
		host.closeDialogs();
		host.tapMap(PORTAL);
		assertTrue(host.allText().contains(host.s(R.string.actionMovePortal)));
		host.closeDialogs();
		// A point far from every object opens nothing.
		host.tapMap(new LatLng(48.23, 16.40));
		assertTrue(host.dialogs().isEmpty());
	}

	@Test
	public void longPressOpensTheFountainMenuEvenWithFastPlacementAndPortalsInScoreMode() {
		// commit() writes the preference synchronously before ready(), so the app sees fast
		// placement from the start.
		host.app.getSharedPreferences("user", 0).edit().putBoolean("fastworker", true).commit(); // local settings (P3)
		host.ready();
		host.tapMap(FOUNTAIN); // fast placement: refused at a cost, no menu
		assertTrue(host.dialogs().isEmpty());
		host.longPressMap(FOUNTAIN);
		assertTrue(host.allText().contains("Green fountain"));
		host.closeDialogs();
		host.click(R.id.toggleMap);
		host.longPressMap(FOUNTAIN);
		// In score mode a long press on a fountain opens nothing, but a long press on a portal
		// still opens the portal menu.
		assertTrue(host.dialogs().isEmpty());
		host.longPressMap(PORTAL);
		assertTrue(host.allText().contains(host.s(R.string.actionMovePortal)));
	}

	@Test
	public void goToAreaFromAPlacedWorkerABuildingAndAChatMessage() throws Exception {
		LatLng written = new LatLng(48.2150, 16.3738);
		// The first chat message gets the area id of "written", so going to it targets that area's
		// centre rather than a point.
		host.world().getJSONArray("g").getJSONObject(0).put("a", ScoreArea.getScoreArea(written));
		host.ready();
		host.click(R.id.workerButton);
		((ViewGroup) host.find(R.id.busyWorkersGridView)).getChildAt(0).performClick(); // worker 206 at fountain 501
		host.idle();
		// pick chooses the entry from the list dialog the click opened.
		host.pick("Go to area");
		assertEquals(FOUNTAIN, target());
		host.tapMap(BUILDING);
		host.tap("Go to area"); // a button of the building dialog
		assertEquals(BUILDING, target());
		host.click(R.id.chatPublicButton);
		((ViewGroup) host.find(R.id.chatListView)).getChildAt(0).performClick(); // Alice's message, written at "written"
		host.idle();
		host.pick("Go to area");
		// The expected target is the centre of the area bounds built from level 1 and the
		// message's area id.
		LatLngBounds area = new ScoreArea(1, ScoreArea.getScoreArea(written)).getBounds();
		assertEquals(area.getCenter(), target());
	}

	@Test
	public void navigateStartsWalkingNavigationOrToastsWithoutAMapsApp() {
		host.ready();
		shadowOf(host.activity).clearNextStartedActivities(); // the account chooser of the start
		host.tapMap(TREASURE);
		host.pick("Navigate");
		assertEquals(host.s(R.string.actionNavigateToNoApp), ShadowToast.getTextOfLatestToast());
		// Without a maps app the action only toasts and starts no activity.
		assertNull(shadowOf(host.activity).getNextStartedActivity());

		// The maps app is installed only now, so from here on the navigation intent can be
		// started.
		host.installMapsApp();
		host.tapMap(TREASURE);
		host.pick("Navigate");
		Intent started = shadowOf(host.activity).getNextStartedActivity();
		// A walking-mode navigation URI with the TREASURE coordinates.
		assertEquals("google.navigation:mode=w&q=48.2084,16.3741", started.getDataString());
		assertEquals("com.google.android.apps.maps", started.getPackage());
	}

	@Test
	public void probeIsConfirmedSentCountsDownAndWidensTheFountainRange() throws Exception {
		JSONObject world = host.world();
		LatLng far = new LatLng(48.2200, 16.3738); // 1.3 km north: beyond 1000 m, within the probe's 1500 m
		// Fountain 508 is added at "far". The world is edited before ready(), so the app loads it
		// at start.
		world.getJSONArray("e").put(new JSONObject().put("i", 508).put("t", far.latitude).put("n", far.longitude).put("f", 2).put("y", 0).put("v", 30).put("r", 1.0));
		host.ready();
		host.tapMap(far);
		// Before the probe, "far" lies outside the fountain range and the tap opens nothing.
		assertTrue(host.dialogs().isEmpty());
		host.click(R.id.actionButton);
		host.pick(host.s(R.string.actionStartProbe));
		// The facility object is changed in place, so the answer after OK carries the new values.
		facility(9, false).put("e", 600).put("b", 3600); // the server's next answer: the probe runs
		host.click("OK");
		// Exactly one request 32 goes out after the confirmation.
		assertEquals(1, host.server.received(32).size());
		TextView countdown = (TextView) host.find(R.id.text);
		int left = seconds(countdown);
		// The countdown starts just below 600, the value put in "e", and must match the formatted
		// probeTimeLeft text.
		assertTrue(countdown.isShown() && left > 590 && countdown.getText().toString().equals(host.s(R.string.probeTimeLeft, left)));
		Thread.sleep(1000); // the facility counts in wall-clock time
		// Advancing the main looper clock lets the scheduled countdown tick run after the real
		// second has passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(seconds(countdown) < left);
		host.tapMap(far);
		// With the probe running, the fountain at "far" is within range and its dialog opens.
		assertTrue(host.allText().contains("Green fountain"));
		host.closeDialogs();
		host.click(R.id.actionButton);
		host.click(host.s(R.string.actionStartProbe)); // busy now: the row shows why and ignores the tap
		// trim drops the space that the empty argument leaves in the busy text.
		assertTrue(rows().get(1).contains(host.s(R.string.facilityBusyRechargedIn, "").trim()));
		assertNotNull(host.dialog(ActionDialog.class));
	}

	@Test
	public void belowLevelFiveAndWithoutProbeOrTrackerFacilitiesTheirEntriesAreMissingOrInactive() throws Exception {
		// Player level 4 is below the level that unlocks the extra display options.
		host.world().getJSONObject("u").put("l", 4);
		// Facilities 9 and 100 are removed from the world before it loads.
		facility(9, true);
		facility(100, true);
		host.ready();
		host.click(R.id.toggleVisible);
		assertTrue(host.allText().contains(host.s(R.string.settingsNightMode)));
		assertFalse(host.allText().contains(host.s(R.string.settingsFountainUsedTransparent)));
		host.closeDialogs();
		host.click(R.id.actionButton);
		List<String> rows = rows();
		// Five rows here against the seven of the full list, because the collector building rows
		// are missing.
		assertEquals(5, rows.size());
		assertFalse(String.join("", rows).contains(building(R.string.buildingNameCollectorSingle)));
		assertTrue(rows.get(1).contains(host.s(R.string.actionFacNeeded, host.s(R.string.facilityNameProbeLauncher))));
		host.pick(host.s(R.string.actionStartProbe));
		assertNotNull(host.dialog(ActionDialog.class));
		// Picking the inactive probe entry leaves the action dialog open and sends no request 32.
		assertTrue(host.server.received(32).isEmpty());
	}

	// ---- helpers ----

	LatLng target() { return host.map().mMap.getCameraPosition().target; }

	/**
	 * The build-action label formatted with a facility name, as it appears at the start of a
	 * building row.
	 */
	String building(int name) { return host.s(R.string.actionBuildFacility, host.s(name)); }

	/**
	 * Every non-digit is stripped, so this reads correctly only while the countdown text contains
	 * no other digits.
	 */
	int seconds(TextView v) { return Integer.parseInt(v.getText().toString().replaceAll("\\D", "")); }

	/**
	 * Opens the display options with toggleVisible, then clicks the entry with this text.
	 */
	void option(int text) { host.click(R.id.toggleVisible); host.click(host.s(text)); }

	/**
	 * Uses exact LatLng equality, so a position that is off by any amount does not count as drawn.
	 */
	boolean drawnAt(LatLng p) {
		for (GroundOverlay o : host.map().mMap.getGroundOverlays()) if (o.getPosition().equals(p)) return true;
		return false;
	}

	/** The texts of every row of the open list dialog, also those scrolled out of view. */
	List<String> rows() {
		// host.rows() yields every row view, including rows outside the visible part of the list.
		List<String> rows = new ArrayList<>();
		for (View row : host.rows()) rows.add(texts(row));
		return rows;
	}

	String texts(View v) {
		// An invisible view adds nothing, and neither do any of its children.
		if (v.getVisibility() != View.VISIBLE) return "";
		// Any TextView, a Button included, adds its text and one newline. Its children are not
		// searched.
		if (v instanceof TextView) return ((TextView) v).getText() + "\n";
		StringBuilder sb = new StringBuilder();
		// The instanceof check sits in the loop condition, so a view that is neither a TextView
		// nor a ViewGroup gives "".
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** Facility of this type in the world the stand-in serves; remove takes it out. */
	JSONObject facility(int type, boolean remove) throws Exception {
		JSONArray f = host.world().getJSONArray("f");
		// Returns the first entry whose "y" equals the type. With remove set, JSONArray.remove
		// takes it out and returns it.
		for (int i = 0; i < f.length(); i++) if (f.getJSONObject(i).getInt("y") == type) return remove ? (JSONObject) f.remove(i) : f.getJSONObject(i);
		// Fails the test when the world holds no facility of this type.
		throw new AssertionError("no facility " + type);
	}
}
