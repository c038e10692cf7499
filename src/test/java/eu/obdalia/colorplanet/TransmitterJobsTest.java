/*
 * Robolectric tests that drive the app through an AppDriver against a prepared world. Each test
 * opens the transmitter screen or the action and colour menus, taps tiles and menu entries, and
 * then checks both the screen and the messages the app sent. Tests change host.world() before
 * ready() or openTransmitters(), so the app loads the changed world; d4TransmitNeedsAnIdleHomeGate
 * changes it later and so must synchronize. The helpers find grids by id and click children by
 * position, so every index relies on the tile order the screen shows. A host.sent string joins the
 * values of the named keys in the order given.
 */
package eu.obdalia.colorplanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import eu.obdalia.colorplanet.dialog.ConfirmDialog;
import eu.obdalia.colorplanet.dialog.InfoListDialog;

/** Transmitters, parts and crystals (jobs D1-D6, E1-E2). */
@RunWith(RobolectricTestRunner.class)
public class TransmitterJobsTest {
	/**
	 * Colour grids in colour order. COLOUR_GRIDS[c] holds the parts whose f is c: in d2 the click
	 * on grid 1 sends 611, which has f 1.
	 */
	static final int[] COLOUR_GRIDS = {R.id.partsGridView0, R.id.partsGridView1, R.id.partsGridView2, R.id.partsGridView3, R.id.partsGridView4};
	/**
	 * JUnit makes a new test instance for every test method, so each test gets its own driver,
	 * which tearDown stops.
	 */
	AppDriver host = new AppDriver();

	@After
	public void tearDown() { host.stop(); }

	private GridView grid(int id) { return (GridView) host.find(id); }
	private void tile(int gridId, int i) { host.click(grid(gridId).getChildAt(i)); }
	/**
	 * Long-clicks the first tile directly, then idles so the menu it opens is shown before the
	 * test reads it.
	 */
	private void longTile(int gridId) { grid(gridId).getChildAt(0).performLongClick(); host.idle(); }
	/**
	 * Child 2 of the colour summary is the green entry; e1 checks this by its text.
	 */
	private void greenCrystalMenu() { host.click(((ViewGroup) host.find(R.id.colorSummary)).getChildAt(2)); }
	/**
	 * ready() comes first, so any change to host.world() must be made before this is called.
	 */
	private void openTransmitters() { host.ready(); host.click(R.id.transmitterButton); }

	/** Adds containers for the colours the world lacks (yellow, blue, purple), count 2 each. */
	private void allColours() throws Exception {
		// These ids are 610 plus the colour value (611, 613, 614), and the same ids come back in
		// the mount message checked in d2.
		JSONArray parts = host.world().getJSONArray("i");
		for (int c : new int[] {1, 3, 4}) parts.put(new JSONObject().put("i", 610 + c).put("y", 1).put("l", 1).put("f", c).put("p", 2));
		// The rack is the part d2 mounts first as 604; with it at 2 as well, every part is held
		// twice and the count spinner offers x 2.
		parts.getJSONObject(3).put("p", 2); // the rack
	}

	@Test
	public void d1TransmittersScreenShowsTransmittersPartsByColourAndMountArea() throws Exception {
		openTransmitters();
		// The first number is the transmitter count, then Σ and 3, the three tiles of
		// partsGridView. The " +" in the pattern allows any run of spaces between them.
		assertTrue(host.text(R.id.transmitterCount).matches(" 1 +\u03A3 3"));
		assertEquals(1, grid(R.id.transmittersGridView).getAdapter().getCount());
		assertEquals(3, grid(R.id.partsGridView).getAdapter().getCount());
		// Without allColours, only red (index 0, one tile) and green (index 2, two tiles) hold
		// parts.
		int[] perColour = {1, 0, 2, 0, 0};
		for (int c = 0; c < 5; c++) assertEquals(perColour[c], grid(COLOUR_GRIDS[c]).getAdapter().getCount());
		// With nothing inserted, the mount area is just the base slot, so mounting stays off.
		assertEquals(1, grid(R.id.mountGridView).getAdapter().getCount());
		assertEquals(host.s(R.string.transmitterMountNeedParts), host.text(R.id.mountTransmitterInfo));
		assertFalse(host.find(R.id.mountTransmitterButton1).isEnabled());
	}

	@Test
	public void d2ComposeAndMountTwoTransmitters() throws Exception {
		allColours();
		openTransmitters();
		tile(R.id.partsGridView, 1); // rack into the base slot: 5 container slots + 2 extra slots open
		// 8 slots: the base slot, 5 container slots (1 to 5, one per colour) and 2 extra slots (6
		// and 7). Slot 6 and slot 5 below follow from this.
		assertEquals(8, grid(R.id.mountGridView).getAdapter().getCount());
		// Fills colours 0 to 3 only; purple is still missing, so the info line still asks for
		// parts.
		for (int c = 0; c < 4; c++) tile(COLOUR_GRIDS[c], 0);
		assertEquals(host.s(R.string.transmitterMountNeedParts), host.text(R.id.mountTransmitterInfo));
		assertFalse(host.find(R.id.mountTransmitterButton1).isEnabled());
		tile(COLOUR_GRIDS[4], 0);
		// With a level 1 part in every colour, the level line reads 1.
		assertEquals(host.s(R.string.transmitterMountLevel, 1), host.text(R.id.mountTransmitterInfo));
		assertTrue(host.find(R.id.mountTransmitterButton1).isEnabled());

		tile(R.id.mountGridView, 6); // an empty extra slot explains itself
		assertNotNull(host.dialog(InfoListDialog.class));
		host.dialog(InfoListDialog.class).dismiss();
		host.idle();
		tile(R.id.mountGridView, 5); // the purple container goes back
		assertFalse(host.find(R.id.mountTransmitterButton1).isEnabled());
		// Puts purple back so the spinner below sees a full set again.
		tile(COLOUR_GRIDS[4], 0);

		Spinner count = (Spinner) host.find(R.id.mountTransmitterMultiple);
		assertEquals(2, count.getAdapter().getCount()); // every part is held twice
		assertEquals("x 2", count.getAdapter().getItem(1));
		// Selecting x 2 mounts two transmitters at once; idle lets the selection settle before the
		// click.
		count.setSelection(1);
		host.idle();
		host.click(R.id.mountTransmitterButton1);
		// The ids follow the click order: rack, then colours 0 to 4. The 2 is the spinner's
		// choice.
		assertEquals("[604,602,611,601,613,614],2", host.sent(15, "iis", "a"));
		// Both copies of every part went into the two transmitters, so the area is back to the
		// base slot alone.
		assertEquals(1, grid(R.id.mountGridView).getAdapter().getCount());
		assertEquals(host.s(R.string.transmitterMountNeedParts), host.text(R.id.mountTransmitterInfo));
		assertFalse(host.find(R.id.mountTransmitterButton1).isEnabled());
	}

	@Test
	public void d2LevelLineFollowsExtenderMixerAndBonus() throws Exception {
		JSONArray parts = host.world().getJSONArray("i");
		// Level 2 yellow and blue containers, so the average below gets its 2s.
		parts.put(new JSONObject("{\"i\":611,\"y\":1,\"l\":2,\"f\":1}"));
		parts.put(new JSONObject("{\"i\":613,\"y\":1,\"l\":2,\"f\":3}"));
		parts.getJSONObject(2).put("l", 50); // the bonus part
		parts.getJSONObject(4).put("l", 2); // the green extender opens two green slots
		openTransmitters();
		// Mounts the rack first, as in d2, so the colour slots open.
		tile(R.id.partsGridView, 1);
		// Tile 1 of the green grid goes in first, then tile 0 twice, filling the two green slots
		// the extender opens.
		tile(R.id.partsGridView2, 1);
		tile(R.id.partsGridView2, 0);
		tile(R.id.partsGridView2, 0);
		tile(R.id.partsGridView0, 0);
		tile(R.id.partsGridView1, 0);
		tile(R.id.partsGridView3, 0);
		assertEquals(host.s(R.string.transmitterMountNeedParts), host.text(R.id.mountTransmitterInfo)); // no purple
		tile(R.id.partsGridView, 1); // the mixer: average (1+2+2+2+0)/5 counts instead of the lowest
		// (1+2+2+2+0)/5 = 1.4, shown as level 2, so the mixer value is rounded up.
		assertEquals(host.s(R.string.transmitterMountLevel, 2), host.text(R.id.mountTransmitterInfo));
		assertTrue(host.find(R.id.mountTransmitterButton1).isEnabled());
		tile(R.id.partsGridView, 0); // bonus 50: ceil(1.4 * 1.4 * 1.5)
		// 1.4 * 1.4 = 1.96, times 1.5 gives 2.94, which rounds up to 3.
		assertEquals(host.s(R.string.transmitterMountLevel, 3), host.text(R.id.mountTransmitterInfo));
		tile(R.id.mountGridView, 3); // the extender goes back with both green containers
		assertEquals(host.s(R.string.transmitterMountLevel, 2), host.text(R.id.mountTransmitterInfo));
		// The green grid shows its two tiles again once the extender has left the mount area.
		assertEquals(2, grid(R.id.partsGridView2).getAdapter().getCount());
	}

	@Test
	public void d3MergeTwoContainersAndManyWithEvenAmount() throws Exception {
		host.world().getJSONArray("i").getJSONObject(0).put("p", 7); // green containers, level 1
		openTransmitters();
		tile(R.id.partsGridView0, 0); // red has 2: no mount slot takes it, so its menu opens
		host.tap(host.s(R.string.actionMergeTransmitterParts, 2));
		// Merging two red parts sends the red id 602 with the pair size 2.
		assertEquals("602,2", host.sent(48, "ii", "a"));
		longTile(R.id.partsGridView2);
		host.tap(host.s(R.string.actionMergeTransmitterPartsMany));
		((EditText) host.find(R.id.amountNumber)).setText("5");
		host.tap("OK");
		// Five were typed for the seven green parts, but 4 is sent: the many-merge keeps the
		// amount even.
		assertEquals("601,4", host.sent(48, "ii", "a"));
	}

	@Test
	public void d3MergeReasons() throws Exception {
		JSONArray parts = host.world().getJSONArray("i");
		// A single yellow level 1 part, too few to merge.
		parts.put(new JSONObject("{\"i\":621,\"y\":1,\"l\":1,\"f\":1}"));
		// Four level 2 blue parts, enough in number, so the FacLevel reason with 3 is shown
		// instead.
		parts.put(new JSONObject("{\"i\":623,\"y\":1,\"l\":2,\"f\":3,\"p\":4}"));
		openTransmitters();
		longTile(R.id.partsGridView1);
		assertTrue(host.allText().contains(host.s(R.string.actionMergeTransmitterPartsToFew, 2)));
		host.dialogs().get(0).dismiss();
		longTile(R.id.partsGridView3);
		assertTrue(host.allText().contains(host.s(R.string.actionMergeTransmitterPartsFacLevel, 3)));
		// With that reason, the many-merge entry is left out altogether.
		assertFalse(host.allText().contains(host.s(R.string.actionMergeTransmitterPartsMany)));
		host.tap(host.s(R.string.actionMergeTransmitterParts, 2)); // inactive: nothing is sent
		assertTrue(host.server.received(48).isEmpty());
	}

	@Test
	public void d4GivePartsToAContact() throws Exception {
		openTransmitters();
		// As in d3, no slot takes a part without a mounted rack, so the tile opens its menu.
		tile(R.id.partsGridView2, 0);
		host.tap("Transmit Green container level 1");
		host.tap("Alice");
		// Two plus clicks bring the amount to the 2 that the confirm text shows.
		for (int i = 0; i < 2; i++) host.find(R.id.amountPlus).performClick();
		// The first OK closes the amount dialog and a confirm follows; only the second OK sends.
		host.tap("OK");
		assertTrue(host.allText().contains("Transmit 2 Green container level 1 to Alice"));
		host.tap("OK");
		// 601 is the green container, 1002 is Alice and 2 is the amount.
		assertEquals("601,1002,2", host.sent(53, "ii", "iuu", "a"));
	}

	@Test
	public void d4TransmitNeedsAnIdleHomeGate() throws Exception {
		// Removing the second f entry leaves no home gate, so the transmit entry is inactive.
		host.world().getJSONArray("f").remove(1);
		openTransmitters();
		tile(R.id.partsGridView2, 0);
		assertTrue(host.allText().contains(host.s(R.string.actionTransmitNoHomeGate)));
		host.tap("Transmit Green container level 1");
		assertEquals(1, host.dialogs().size()); // inactive: no contact picker

		host.dialogs().get(0).dismiss();
		// The home gate comes back with a nonzero b, and the menu then calls it busy instead of
		// missing.
		host.world().getJSONArray("f").put(new JSONObject("{\"i\":302,\"y\":5,\"l\":3,\"b\":3600}"));
		host.menu("Synchronize"); // reloads the world
		tile(R.id.partsGridView2, 0);
		assertTrue(host.allText().contains("Home gate busy for"));
	}

	@Test
	public void d5GiveATransmitterToAContact() throws Exception {
		openTransmitters();
		tile(R.id.transmittersGridView, 0);
		host.tap("Transmit Transmitter level 3");
		host.tap("Bob");
		// Giving a transmitter goes straight to a confirm, with no amount step.
		assertNotNull(host.dialog(ConfirmDialog.class));
		host.tap("OK");
		// 1101 is the transmitter and 1003 is Bob.
		assertEquals("1101,1003", host.sent(54, "ij", "iuu"));
	}

	@Test
	public void d6PlaceATransmitterAtThePlayersPosition() throws Exception {
		host.ready();
		// fix sets the player's position. The message carries the same numbers, printed without
		// trailing zeros.
		host.fix(48.2090, 16.3750);
		host.click(R.id.actionButton);
		host.tap(host.s(R.string.actionPlaceTransmitter));
		host.tap("Transmitter level 3");
		assertEquals(host.s(R.string.actionPlaceTransmitterPost), ShadowToast.getTextOfLatestToast());
		assertEquals("1101,48.209,16.375", host.sent(47, "ij", "lat", "lng"));
	}

	@Test
	public void d6NoTransmitterGivesZeroAvailable() throws Exception {
		// An empty j array leaves no transmitter to place.
		host.world().put("j", new JSONArray());
		host.ready();
		host.click(R.id.actionButton);
		assertTrue(host.allText().contains(host.s(R.string.numberAvailable, 0)));
		host.tap(host.s(R.string.actionPlaceTransmitter));
		// With none available, the place entry sends nothing.
		assertTrue(host.server.received(47).isEmpty());
	}

	@Test
	public void e1CrystalMenuFromTheColourSummary() throws Exception {
		host.ready();
		greenCrystalMenu();
		String menu = host.allText();
		assertTrue(menu.contains("Green\nStored: 4500\nIn workers: 4.7"));
		assertTrue(menu.contains("Trade\n") && menu.contains("Transmit Green\n") && menu.contains("Bring Green workers home\n"));
	}

	@Test
	public void e2GiveCrystalsNoMoreThanHeld() throws Exception {
		host.ready();
		greenCrystalMenu();
		host.tap("Transmit Green");
		host.tap("Alice");
		EditText amount = (EditText) host.find(R.id.amountNumber);
		amount.setText("9999");
		// The amount field caps the text at the 4500 held, so 9999 never reaches the server.
		assertEquals("4500", amount.getText().toString());
		amount.setText("300");
		host.tap("OK");
		assertTrue(host.allText().contains("Transmit 300 Green to Alice"));
		host.tap("OK");
		// 2 is the colour value of green, 1002 is Alice and 300 is the amount.
		assertEquals("2,1002,300", host.sent(29, "f", "iuu", "a"));
	}
}
