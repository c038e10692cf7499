/*
 * Tests building placement, opening, harvesting, donating, modules and team monuments through the
 * AppDriver host. Before host.ready() each test edits host.world(), the JSON the server answers
 * from, to set player level, crystals, buildings or team credits. Buildings are opened by tapping
 * their map positions. Actions are tapped by their titles, and inactive actions show a reason line
 * under their description. Each test checks the JSON bodies recorded under a request number by
 * host.server, or that none were sent.
 */
package eu.obdalia.colorplanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import eu.obdalia.colorplanet.dialog.BuildingDialog;
import eu.obdalia.colorplanet.dialog.InfoDialog;
import eu.obdalia.colorplanet.dialog.ObjectListDialog;
import eu.obdalia.colorplanet.fragments.ModulesFragment;

/** Building, module and monument jobs I1-I9, J1-J3. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class BuildingJobsTest {
	/**
	 * The map positions tapped to open building 701, shared building 702 and another player's
	 * building 703.
	 */
	static final LatLng OWN = new LatLng(48.2080, 16.3734), SHARED = new LatLng(48.2088, 16.3744), CAROL = new LatLng(48.2076, 16.3745);
	/**
	 * An unclosed JSON prefix. Callers append "}" for the short form, or extra fields and then "}"
	 * for the full form.
	 */
	static final String CAROLS = "{\"i\": 703, \"t\": 48.2076, \"n\": 16.3745, \"y\": 1, \"f\": 1, \"o\": 1004, \"on\": \"Carol\", \"l\": 1";
	AppDriver host = new AppDriver();

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void buildSingleAndSharedCollectorThroughPlacementMode() throws Exception {
		// Level 72 and 5000 crystals of each of the five colours make both build actions
		// affordable.
		host.world().getJSONObject("u").put("l", 72);
		for (int i = 0; i < 5; i++) host.world().getJSONArray("m").getJSONObject(i).put("p", 5000);
		host.ready();
		for (String name : new String[] {"Build Collector", "Build Shared Collector"}) {
			host.tap(R.id.actionButton);
			host.tap(name);
			// The newest circle on the map is the placement circle, with a radius of 25.
			assertEquals(25, host.map().mMap.getCircles().get(host.map().mMap.getCircles().size() - 1).getRadius(), 0);
			host.tap("Build");
			// The confirm dialog shows 1,000 for the single collector and 2,000 for the shared
			// one.
			assertTrue(host.allText().contains("Cost: " + (name.contains("Shared") ? "2,000" : "1,000")));
			host.tap("OK");
		}
		// Both builds go out as request 72, in the order they were tapped.
		JSONObject single = host.server.received(72).get(0), shared = host.server.received(72).get(1);
		assertEquals(1, single.getInt("y"));
		assertEquals(AppDriver.LAT, single.getDouble("lat"), 1e-6);
		// The shared collector costs 2000 of every one of the five colours.
		assertEquals("[2000,2000,2000,2000,2000]", shared.getJSONArray("co").toString());
	}

	@Test
	public void buildingPlacementRules() throws Exception {
		host.ready();
		host.tap(R.id.actionButton);
		assertTrue(host.allText().contains("Build Shared Collector\nCollects crystals of all colours for everyone who donated.\nNeeds player level 7"));
		assertTrue(host.allText().contains("Build Collector\nCollects crystals of one colour for its owner.\nNot enough crystals"));
		host.closeDialogs();
		host.map().setBuildBuildingMode(1); // the mode that an affordable action opens
		GoogleMap m = host.map().mMap;
		// Moving the camera 0.02 degrees of latitude puts the build point about 2.2 km from the
		// player.
		m.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(AppDriver.LAT + 0.02, AppDriver.LNG)));
		// Calls the camera idle listener directly, so the placement check runs for the new centre.
		m.getOnCameraIdleListener().onCameraIdle();
		// The build button stays disabled while the point is too far away.
		assertFalse(host.find(R.id.buttonLeft).isEnabled());
		host.tap("Cancel"); // leaves the mode: the location service outlives this test's activity
	}

	@Test
	public void openBuildingLoadsItsFullFormWhenMissing() throws Exception {
		// Only the short form of the building is in "ab" at startup. The full form is added to
		// "abb" after ready, so tapping the building has to request it.
		host.world().getJSONArray("ab").put(new JSONObject(CAROLS + "}"));
		host.ready();
		host.world().getJSONArray("abb").put(new JSONObject(CAROLS + ", \"mo\": [], \"do\": []}"));
		host.tapMap(CAROL);
		assertEquals(703, host.server.received(77).get(0).getLong("iab"));
		assertTrue(host.allText().contains("Collector\nFounded by Carol"));
	}

	@Test
	public void harvestShowsTheReturnedParts() throws Exception {
		host.ready();
		host.tapMap(OWN);
		host.tap("Harvest");
		assertEquals(701, host.server.received(73).get(0).getLong("iab"));
		assertTrue(host.texts(host.dialog(ObjectListDialog.class).getDialog().getWindow().getDecorView()).contains("40"));
	}

	@Test
	public void harvestAndDonationReasons() throws Exception {
		String waiting = "{\"i\": 704, \"t\": 48.2078, \"n\": 16.3752, \"y\": 1, \"f\": 2, \"o\": 1001, \"on\": \"Tester\", \"l\": 1";
		host.world().getJSONArray("ab").put(new JSONObject(waiting + "}"));
		// "ht" is set one hour ahead in epoch seconds, so harvesting is refused with Please wait.
		host.world().getJSONArray("abb").put(new JSONObject(waiting + ", \"ht\": " + (System.currentTimeMillis() / 1000 + 3600) + ", \"mo\": [{\"i\": 1403}]}"));
		host.ready();
		host.tapMap(new LatLng(48.2078, 16.3752));
		assertTrue(host.allText().contains("Harvest\nCollect what this building has produced.\nPlease wait"));
		host.closeDialogs();
		host.tapMap(SHARED);
		assertTrue(host.allText().contains("Harvest\nCollect what this building has produced.\nThe building has no modules to harvest."));
		host.closeDialogs();
		host.fix(AppDriver.LAT + 0.01, AppDriver.LNG); // about 1.1 km away
		host.tapMap(OWN);
		assertTrue(host.allText().contains("Harvest\nCollect what this building has produced.\nToo far away: "));
		host.tap("Harvest");
		// Tapping the inactive Harvest sends nothing.
		assertTrue(host.server.received(73).isEmpty());
		host.closeDialogs();
		host.tapMap(SHARED);
		host.tap("Donations, 11%");
		assertTrue(host.allText().contains("Too far away: "));
		// The first donation button is disabled while the player is too far away.
		assertFalse(((ViewGroup) host.find(R.id.buildingDonationsAdd)).getChildAt(0).isEnabled());
	}

	@Test
	public void donateToSharedCollector() throws Exception {
		host.ready();
		host.tapMap(SHARED);
		host.tap("Donations, 11%");
		assertTrue(host.allText().contains("This level needs 10 donations, the next needs 15.\n"));
		((ViewGroup) host.find(R.id.buildingDonationsAdd)).getChildAt(2).performClick();
		host.later();
		((android.widget.EditText) host.find(R.id.amountNumber)).setText("30");
		host.tap("OK");
		JSONObject sent = host.server.received(74).get(0);
		assertEquals(702, sent.getLong("iab"));
		assertEquals(2, sent.getInt("f"));
		assertEquals(30, sent.getInt("a"));
	}

	@Test
	public void insertModuleIntoSharedCollector() throws Exception {
		host.ready();
		host.tapMap(SHARED);
		host.tap("Modules, 0");
		host.tap("Insert module");
		JSONObject sent = host.server.received(75).get(0);
		assertEquals(702, sent.getLong("iab"));
		// 1402 is the free module the player owns, inserted into building 702.
		assertEquals(1402, sent.getLong("iam"));
	}

	@Test
	public void removeModuleAfterConfirm() throws Exception {
		host.ready();
		host.tapMap(OWN);
		host.tap("Remove module");
		// The removal is sent only after the confirm dialog's OK.
		assertTrue(host.server.received(76).isEmpty());
		host.tap("OK");
		assertEquals(1401, host.server.received(76).get(0).getLong("iam"));
	}

	@Test
	public void removeOwnEmptyBuilding() throws Exception {
		// An empty module list lets the owner remove the building.
		building(701).put("mo", new JSONArray());
		host.ready();
		host.tapMap(OWN);
		host.tap("Remove building");
		host.tap("Remove");
		assertEquals(701, host.server.received(78).get(0).getLong("iab"));
	}

	@Test
	public void contactTheOwnerOfAnotherCollector() throws Exception {
		host.world().getJSONArray("ab").put(new JSONObject(CAROLS + "}"));
		host.world().getJSONArray("abb").put(new JSONObject(CAROLS + ", \"mo\": [], \"do\": []}"));
		host.ready();
		host.tapMap(CAROL);
		// Remove building is offered only on the player's own building.
		assertFalse(host.allText().contains("Remove building"));
		host.tap("Establish contact");
		assertEquals(1004, host.server.received(56).get(0).getLong("iuu"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Contact with"));
	}

	@Test
	public void modulesOverviewListsBuildingsAndFreeModules() {
		host.ready();
		host.menu("Modules");
		assertTrue(host.activity.getCurrentFragment() instanceof ModulesFragment);
		assertTrue(host.allText().contains("1 available\nCollector\nFounded by Tester"));
		ListView list = host.activity.findViewById(R.id.modulesList);
		list.getChildAt(0).performClick();
		host.later();
		assertNotNull(host.dialog(BuildingDialog.class));
	}

	@Test
	public void moduleRules() throws Exception {
		host.world().getJSONObject("u").put("l", 42);
		// Removing the second entry of "am" leaves no module free to insert.
		host.world().getJSONArray("am").remove(1);
		host.ready();
		host.tapMap(SHARED);
		host.tap("Modules, 0");
		assertTrue(host.allText().contains("Insert module\nPut a module into this building.\nYou have no module to insert."));
		host.closeDialogs();
		host.menu("Modules");
		assertTrue(host.allText().contains("Modules\nShow the buildings that hold your modules.\nNeeds player level 5"));
	}

	@Test
	public void buildTeamMonumentOfAMissingType() throws Exception {
		openMyTeam();
		host.tap("Build monument");
		String picker = String.join("\n", host.texts(host.top()));
		// Monument types the team already has are left out of the picker.
		assertFalse(picker.contains("Portal range monument") || picker.contains("Spawner monument"));
		host.tap("Worker capacity monument, level 1");
		host.tap("OK");
		JSONObject sent = host.server.received(39).get(0);
		assertEquals(7, sent.getInt("ivv"));
		assertEquals(1, sent.getInt("y"));
	}

	@Test
	public void upgradeMonumentFromItsRow() throws Exception {
		// 50000 team credits cover the 20000 upgrade. 483 sets 5000, below both the 10000 build
		// and the 20000 upgrade.
		host.world().getJSONArray("vv").getJSONObject(0).put("x", 50000);
		openMyTeam();
		((ViewGroup) host.find(R.id.myTeamMonuments)).getChildAt(0).performClick();
		host.later();
		assertTrue(host.allText().contains("20000 team credits"));
		host.tap("Upgrade Portal range monument, level 1");
		host.tap("OK");
		JSONObject sent = host.server.received(11).get(0);
		assertEquals(5, sent.getInt("y"));
		assertEquals(2, sent.getInt("l"));
	}

	@Test
	public void monumentCreditReasons() throws Exception {
		host.world().getJSONArray("vv").getJSONObject(0).put("x", 5000);
		openMyTeam();
		host.tap("Build monument");
		assertTrue(host.allText().contains("Not enough team credits: 5000 of 10000"));
		host.tap("Worker capacity monument, level 1");
		host.closeDialogs();
		((ViewGroup) host.find(R.id.myTeamMonuments)).getChildAt(0).performClick();
		host.later();
		assertTrue(host.allText().contains("Not enough team credits: 5000 of 20000"));
		host.tap("Upgrade Portal range monument, level 1");
		// Neither the monument build nor the upgrade is sent while credits are short.
		assertTrue(host.server.received(39).isEmpty() && host.server.received(11).isEmpty());
	}

	@Test
	public void creditsExplanation() {
		openMyTeam();
		host.tap(R.id.myTeamMonumentsTitle);
		assertTrue(host.allText().contains("Team credits\nTeam members earn credits for the team."));
		assertNotNull(host.dialog(InfoDialog.class));
	}

	// ---- helpers ----

	private JSONObject building(long id) throws Exception {
		// Linear search of the full building forms by their "i" id.
		JSONArray abb = host.world().getJSONArray("abb");
		for (int i = 0; i < abb.length(); i++) if (abb.getJSONObject(i).getLong("i") == id) return abb.getJSONObject(i);
		throw new AssertionError("no building " + id);
	}

	private void openMyTeam() {
		host.ready();
		// The team screen is opened from the menu entry titled with the team's name.
		host.menu("Danube Crew");
	}
}
