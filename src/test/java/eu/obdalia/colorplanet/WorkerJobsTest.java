/*
 * Robolectric tests for fountains and workers. Each test shapes host.world() where needed, loads
 * the app with ready(), then taps map points, tiles and menu entries. It checks dialog texts,
 * toasts and the JSON the driver returns from host.last for a message number. Map taps use the
 * fountain positions in F501, F502 and F507. Tile taps go through openTile, which first leaves the
 * map for the Workers screen if needed. moreIdleWorkers inserts extra idle workers in place, so
 * the tile indices in the merge tests count them.
 */
package eu.obdalia.colorplanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import eu.obdalia.colorplanet.dialog.ConfirmDialog;
import eu.obdalia.colorplanet.fragments.CPMapFragment;

/** Fountain and worker jobs: fountain menu, placement, contact, Workers screen and idle/placed worker menus. */
@RunWith(RobolectricTestRunner.class)
public class WorkerJobsTest {
	/**
	 * Positions of fountains 501, 502 and 507. goToPlacedWorkersFountain compares the camera
	 * target with F501 exactly, so these must match the world's coordinates.
	 */
	static final LatLng F501 = new LatLng(48.2086, 16.3731), F502 = new LatLng(48.2079, 16.3746), F507 = new LatLng(48.2150, 16.3738);
	/**
	 * A new driver per test, since JUnit creates a fresh instance for each test method; tearDown
	 * stops it.
	 */
	AppDriver host = new AppDriver();

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void inspectFountainShowsValuesAndWorkers() {
		host.ready();
		host.tapMap(F502);
		String t = String.join(" | ", host.texts(host.top()));
		// The texts are joined with " | ", so the dialog must open with the name, then the type
		// and value lines, then Alice's worker first.
		assertTrue(t, t.startsWith("Red fountain | Type 1\nValue: 45.0\nRefill: 0.5 per hour\nEmpty in 3 days\nAlice's Red worker"));
	}

	@Test
	public void placeWorkerAtCostConfirmsAndSends() throws Exception {
		host.ready();
		host.tapMap(F507);
		assertTrue(host.allText().contains("Place level 2 worker"));
		host.pick("Place level 1 worker");
		// A placement that costs something asks for confirmation first.
		assertNotNull(host.dialog(ConfirmDialog.class));
		host.click("OK");
		JSONObject c = host.last(8);
		assertEquals(201, c.getLong("iw"));
		assertEquals(507, c.getLong("ie"));
		// The cost of 5 sits at index 2, green's place in the colour order.
		assertEquals("[0,0,5,0,0]", c.getJSONArray("co").toString());
	}

	@Test
	public void fastPlacementPlacesSilentlyAndRefusesOverCostLimit() throws Exception {
		host.ready();
		host.menu("Device settings");
		host.click("Fast worker placement");
		host.click("OK");
		host.tapMap(F501);
		// No confirm opens: the worker at 501 is placed at once.
		assertTrue(host.dialogs().isEmpty());
		assertEquals(501, host.last(8).getLong("ie"));
		host.tapMap(F507);
		// At 507 the cost is over the limit, so nothing opens and nothing is sent; only the 501
		// message is recorded.
		assertTrue(host.dialogs().isEmpty());
		assertEquals(1, host.server.received(8).size());
	}

	@Test
	public void establishContactThroughAnotherPlayersWorker() throws Exception {
		// The eighth worker gets the owner 1004, an id that o does not list yet.
		host.world().getJSONArray("w").getJSONObject(7).put("o", 1004);
		host.ready();
		host.tapMap(F502);
		// Carol is added to o only after the fountain menu is open, and the toast below still
		// names her.
		host.world().getJSONArray("o").put(new JSONObject("{\"i\": 1004, \"n\": \"Carol\", \"f\": 1, \"l\": 12}"));
		host.pick("Establish contact");
		JSONObject c = host.last(56);
		assertEquals(1004, c.getLong("iuu"));
		// 208 is the worker whose owner the contact is made with.
		assertEquals(208, c.getLong("iw"));
		assertEquals("Contact with Carol established", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void workersScreenShowsIdleGroupsPlacedWorkersAndSummary() {
		host.ready();
		host.click(R.id.workerButton);
		ViewGroup idle = (ViewGroup) host.find(R.id.idleWorkersGridView), busy = (ViewGroup) host.find(R.id.busyWorkersGridView);
		assertEquals(4, idle.getChildCount());
		assertEquals("1 2", String.join(" ", host.texts(idle.getChildAt(0))));
		assertEquals(2, busy.getChildCount());
		assertEquals("1 1.5 / 5.0", String.join(" ", host.texts(busy.getChildAt(0))));
		TextView green = (TextView) ((ViewGroup) host.find(R.id.colorSummary)).getChildAt(2);
		assertEquals("4500 +5 5 3", green.getText().toString().replaceAll("\\s+", " ").trim()); // stored, collected, all, idle
		assertTrue(host.find(R.id.bringHomeButton).isEnabled());
		// after a rotation back still leaves the restored screen for the map
		host.controller.recreate();
		// recreate builds a new activity, so the driver's reference must be updated before it is
		// used.
		host.activity = host.controller.get();
		host.idle();
		host.activity.onBackPressed();
		host.idle();
		assertTrue(host.activity.getCurrentFragment() instanceof CPMapFragment);
	}

	@Test
	public void spawnWorkerSendsAndToastsTheLevel() throws Exception {
		host.ready();
		host.click(R.id.workerButton);
		host.click("Spawn worker");
		assertEquals(1, host.last(5).getInt("l"));
		assertEquals("New level 1 worker", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void busySpawnerNeedsItsCostOrWaiting() throws Exception {
		host.world().getJSONArray("f").getJSONObject(0).put("b", 7200).put("bc", 1);
		host.world().getJSONArray("m").getJSONObject(2).put("p", 3); // a second worker costs 4 green
		host.ready();
		host.click(R.id.workerButton);
		assertFalse(host.find(R.id.buildButton).isEnabled());
		String cost = ((TextView) host.find(R.id.buildCost)).getText().toString();
		assertTrue(cost, cost.startsWith("4") && cost.contains(" or wait 1 h"));
	}

	@Test
	public void sendOneColourAndAllWorkersHome() throws Exception {
		host.ready();
		host.tapMap(F501);
		host.pick("Bring home level 1 worker");
		// Bringing one worker home sends its id alone in iws.
		assertEquals("[206]", host.last(6).getJSONArray("iws").toString());
		host.click(((ViewGroup) host.find(R.id.colorSummary)).getChildAt(2));
		host.pick("Bring Green workers home");
		host.click("OK");
		// Bringing a colour home sends f 2, green, instead of ids.
		assertEquals(2, host.last(6).getInt("f"));
		host.click(R.id.workerButton);
		host.click("Bring all home");
		host.click("OK");
		JSONObject all = host.last(6);
		// Three message 6 in all. The last one, bring all home, carries neither f nor iws.
		assertEquals(3, host.server.received(6).size());
		assertFalse(all.has("f") || all.has("iws"));
	}

	@Test
	public void mergeTwoAndMergeMany() throws Exception {
		// Must run before ready() so the app loads the extra workers.
		moreIdleWorkers();
		host.ready();
		openTile(R.id.idleWorkersGridView, 0);
		host.pick("Merge 2 workers");
		// Merge 2 takes the first two level 1 ids.
		assertEquals("[201,202]", host.last(1).getJSONArray("iws").toString());
		openTile(R.id.idleWorkersGridView, 0);
		host.pick("Merge workers");
		((EditText) host.find(R.id.amountNumber)).setText("4");
		host.click("OK");
		// Four typed: 201 and 202 again, plus the inserted 210 and 211.
		assertEquals("[201,202,210,211]", host.last(1).getJSONArray("iws").toString());
	}

	@Test
	public void modulateToNextAndPreviousColour() throws Exception {
		host.world().getJSONArray("f").getJSONObject(3).put("f", 4);
		host.ready();
		openTile(R.id.idleWorkersGridView, 3);
		String t = host.allText();
		// Blue's neighbours in the colour order, purple and green, are both offered, and no text
		// about a missing modulator appears.
		assertTrue(t, t.contains("Modulate to Purple") && t.contains("Modulate to Green") && !t.contains("modulator"));
		host.pick("Modulate to Purple");
		JSONObject c = host.last(2);
		assertEquals(4, c.getInt("f"));
		assertEquals(205, c.getLong("iw"));
		openTile(R.id.idleWorkersGridView, 3);
		host.pick("Modulate to Green");
		// The same worker 205 is sent back to f 2, green; these two are the only message 2.
		assertEquals("2,205", host.sent(2, "f", "iw"));
		assertEquals(2, host.server.received(2).size());
	}

	@Test
	public void transformWorkerShowsReturnedParts() throws Exception {
		host.ready();
		openTile(R.id.idleWorkersGridView, 0);
		host.pick("Transform 1 workers");
		assertEquals("[201]", host.last(12).getJSONArray("iws").toString());
		String parts = String.join(" | ", host.texts(host.top()));
		assertTrue(parts, parts.startsWith("Workers transformed") && parts.endsWith("| 1 | 2 | Close")); // level 1 part, 2 of it
	}

	@Test
	public void goToPlacedWorkersFountain() {
		host.ready();
		openTile(R.id.busyWorkersGridView, 0);
		host.pick("Go to area");
		assertEquals(F501, host.map().mMap.getCameraPosition().target);
	}

	@Test
	public void fountainMenuRules() throws Exception {
		host.world().getJSONArray("f").remove(9); // no fountain scanner (101)
		// Together with p 3 on the third m entry, F507 below shows only the too-expensive line.
		host.world().getJSONArray("m").getJSONObject(2).put("p", 3);
		host.ready();
		host.tapMap(F501);
		// Without the scanner, the fountain menu shows no value lines.
		assertFalse(host.allText().contains("Value:"));
		host.pick("Place level 1 worker"); // cost 0: no confirm
		assertNull(host.dialog(ConfirmDialog.class));
		assertEquals(501, host.last(8).getLong("ie"));
		host.tapMap(F507);
		String t = host.allText();
		assertTrue(t, t.contains("Too expensive: ") && !t.contains("Place level"));
	}

	@Test
	public void idleWorkerMenuRules() throws Exception {
		moreIdleWorkers();
		host.world().getJSONArray("m").getJSONObject(4).put("p", 3);
		host.world().getJSONArray("f").getJSONObject(3).put("f", 4);
		host.ready();
		openTile(R.id.idleWorkersGridView, 1); // two level 2 workers, spawner level 2
		assertTrue(host.allText().contains("Needs spawner level 3"));
		host.pick("Merge 2 workers");
		// The merge entry is inactive: picking it sends nothing.
		assertTrue(host.server.received(1).isEmpty());
		host.dialogs().get(0).dismiss();
		openTile(R.id.idleWorkersGridView, 3); // blue worker: purple costs 5, only 3 held
		assertTrue(host.allText().contains("Not enough crystals"));
		host.dialogs().get(0).dismiss();
		openTile(R.id.idleWorkersGridView, 2); // red worker: no yellow modulator
		assertTrue(host.allText().contains("You need a worker modulator first."));
	}

	// ---- helpers ----

	/** Two more green level 1 and one more green level 2 idle worker, next to their kind. */
	void moreIdleWorkers() throws Exception {
		// org.json's JSONArray cannot insert in the middle, so w is copied into n with the new
		// workers put right after index 1 and index 2.
		JSONArray w = host.world().getJSONArray("w"), n = new JSONArray();
		for (int i = 0; i < w.length(); i++) {
			n.put(w.get(i));
			if (i == 1) n.put(new JSONObject("{\"i\":210,\"f\":2,\"l\":1,\"c\":5}")).put(new JSONObject("{\"i\":211,\"f\":2,\"l\":1,\"c\":5}"));
			if (i == 2) n.put(new JSONObject("{\"i\":212,\"f\":2,\"l\":2,\"c\":8}"));
		}
		// The copy replaces w in the world; this must happen before ready() loads it.
		host.world().put("w", n);
	}

	void openTile(int grid, int i) {
		// Clicks the Workers button only from the map, so a call made on the Workers screen stays
		// there.
		if (host.activity.getCurrentFragment() instanceof CPMapFragment) host.click(R.id.workerButton);
		host.click(((ViewGroup) host.find(grid)).getChildAt(i));
	}
}
