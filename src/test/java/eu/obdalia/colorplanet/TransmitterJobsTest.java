package eu.obdalia.colorplanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import eu.obdalia.colorplanet.dialog.ConfirmDialog;
import eu.obdalia.colorplanet.dialog.InfoListDialog;

/** Issue 10: transmitters, parts and crystals (jobs D1-D6, E1-E2). */
@RunWith(RobolectricTestRunner.class)
public class TransmitterJobsTest {
	static final int[] COLOUR_GRIDS = {R.id.partsGridView0, R.id.partsGridView1, R.id.partsGridView2, R.id.partsGridView3, R.id.partsGridView4};
	AppDriver host = new AppDriver();

	@After
	public void tearDown() { host.stop(); }

	private JSONObject world() throws Exception { return host.server.file().getJSONObject("world"); }

	/** Taps a view with this text and lets the app's short delays run out. */
	private void tap(String text) { host.click(text); later(); }
	private void later() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); host.idle(); }
	private void tap(int id) { host.find(id).performClick(); host.idle(); }
	private GridView grid(int id) { return (GridView) host.find(id); }
	private void tile(int gridId, int i) { grid(gridId).getChildAt(i).performClick(); host.idle(); }
	private void longTile(int gridId) { grid(gridId).getChildAt(0).performLongClick(); host.idle(); }
	private String text(int id) { return ((TextView) host.find(id)).getText().toString(); }
	private String s(int id, Object... args) { return host.app.getLocalizedString(id, args); }

	/** Fields of the last command with this code that the server received, comma-joined. */
	private String sent(int code, String... keys) throws Exception {
		List<JSONObject> got = host.server.received(code);
		StringBuilder sb = new StringBuilder();
		for (String k : keys) sb.append(sb.length() > 0 ? "," : "").append(got.get(got.size() - 1).get(k));
		return sb.toString();
	}

	/** Taps the row with this text in the top list dialog, also one scrolled out of sight. */
	private void pick(String text) {
		ListView list = host.top().findViewById(R.id.generalList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (has(row, text)) { row.performClick(); later(); return; }
		}
		throw new AssertionError("no row " + text);
	}

	private static boolean has(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	private void greenCrystalMenu() { ((ViewGroup) host.find(R.id.colorSummary)).getChildAt(2).performClick(); host.idle(); }
	private void openTransmitters() { host.ready(); tap(R.id.transmitterButton); }

	/** Adds containers for the colours the world lacks (yellow, blue, purple), count 2 each. */
	private void allColours() throws Exception {
		JSONArray parts = world().getJSONArray("i");
		for (int c : new int[] {1, 3, 4}) parts.put(new JSONObject().put("i", 610 + c).put("y", 1).put("l", 1).put("f", c).put("p", 2));
		parts.getJSONObject(3).put("p", 2); // the rack
	}

	@Test
	public void d1TransmittersScreenShowsTransmittersPartsByColourAndMountArea() throws Exception {
		openTransmitters();
		assertTrue(text(R.id.transmitterCount).matches(" 1 +\u03A3 3"));
		assertEquals(1, grid(R.id.transmittersGridView).getAdapter().getCount());
		assertEquals(3, grid(R.id.partsGridView).getAdapter().getCount());
		int[] perColour = {1, 0, 2, 0, 0};
		for (int c = 0; c < 5; c++) assertEquals(perColour[c], grid(COLOUR_GRIDS[c]).getAdapter().getCount());
		assertEquals(1, grid(R.id.mountGridView).getAdapter().getCount());
		assertEquals(s(R.string.transmitterMountNeedParts), text(R.id.mountTransmitterInfo));
		assertFalse(host.find(R.id.mountTransmitterButton1).isEnabled());
	}

	@Test
	public void d2ComposeAndMountTwoTransmitters() throws Exception {
		allColours();
		openTransmitters();
		tile(R.id.partsGridView, 1); // rack into the base slot: 5 container slots + 2 extra slots open
		assertEquals(8, grid(R.id.mountGridView).getAdapter().getCount());
		for (int c = 0; c < 4; c++) tile(COLOUR_GRIDS[c], 0);
		assertEquals(s(R.string.transmitterMountNeedParts), text(R.id.mountTransmitterInfo));
		assertFalse(host.find(R.id.mountTransmitterButton1).isEnabled());
		tile(COLOUR_GRIDS[4], 0);
		assertEquals(s(R.string.transmitterMountLevel, 1), text(R.id.mountTransmitterInfo));
		assertTrue(host.find(R.id.mountTransmitterButton1).isEnabled());

		tile(R.id.mountGridView, 6); // an empty extra slot explains itself
		assertNotNull(host.dialog(InfoListDialog.class));
		host.dialog(InfoListDialog.class).dismiss();
		host.idle();
		tile(R.id.mountGridView, 5); // the purple container goes back
		assertFalse(host.find(R.id.mountTransmitterButton1).isEnabled());
		tile(COLOUR_GRIDS[4], 0);

		Spinner count = (Spinner) host.find(R.id.mountTransmitterMultiple);
		assertEquals(2, count.getAdapter().getCount()); // every part is held twice
		assertEquals("x 2", count.getAdapter().getItem(1));
		count.setSelection(1);
		host.idle();
		tap(R.id.mountTransmitterButton1);
		assertEquals("[604,602,611,601,613,614],2", sent(15, "iis", "a"));
		assertEquals(1, grid(R.id.mountGridView).getAdapter().getCount());
		assertEquals(s(R.string.transmitterMountNeedParts), text(R.id.mountTransmitterInfo));
		assertFalse(host.find(R.id.mountTransmitterButton1).isEnabled());
	}

	@Test
	public void d2LevelLineFollowsExtenderMixerAndBonus() throws Exception {
		JSONArray parts = world().getJSONArray("i");
		parts.put(new JSONObject("{\"i\":611,\"y\":1,\"l\":2,\"f\":1}"));
		parts.put(new JSONObject("{\"i\":613,\"y\":1,\"l\":2,\"f\":3}"));
		parts.getJSONObject(2).put("l", 50); // the bonus part
		parts.getJSONObject(4).put("l", 2); // the green extender opens two green slots
		openTransmitters();
		tile(R.id.partsGridView, 1);
		tile(R.id.partsGridView2, 1);
		tile(R.id.partsGridView2, 0);
		tile(R.id.partsGridView2, 0);
		tile(R.id.partsGridView0, 0);
		tile(R.id.partsGridView1, 0);
		tile(R.id.partsGridView3, 0);
		assertEquals(s(R.string.transmitterMountNeedParts), text(R.id.mountTransmitterInfo)); // no purple
		tile(R.id.partsGridView, 1); // the mixer: average (1+2+2+2+0)/5 counts instead of the lowest
		assertEquals(s(R.string.transmitterMountLevel, 2), text(R.id.mountTransmitterInfo));
		assertTrue(host.find(R.id.mountTransmitterButton1).isEnabled());
		tile(R.id.partsGridView, 0); // bonus 50: ceil(1.4 * 1.4 * 1.5)
		assertEquals(s(R.string.transmitterMountLevel, 3), text(R.id.mountTransmitterInfo));
		tile(R.id.mountGridView, 3); // the extender goes back with both green containers
		assertEquals(s(R.string.transmitterMountLevel, 2), text(R.id.mountTransmitterInfo));
		assertEquals(2, grid(R.id.partsGridView2).getAdapter().getCount());
	}

	@Test
	public void d3MergeTwoContainersAndManyWithEvenAmount() throws Exception {
		world().getJSONArray("i").getJSONObject(0).put("p", 7); // green containers, level 1
		openTransmitters();
		tile(R.id.partsGridView0, 0); // red has 2: no mount slot takes it, so its menu opens
		tap(s(R.string.actionMergeTransmitterParts, 2));
		assertEquals("602,2", sent(48, "ii", "a"));
		longTile(R.id.partsGridView2);
		tap(s(R.string.actionMergeTransmitterPartsMany));
		((EditText) host.find(R.id.amountNumber)).setText("5");
		tap("OK");
		assertEquals("601,4", sent(48, "ii", "a"));
	}

	@Test
	public void d3MergeReasons() throws Exception {
		JSONArray parts = world().getJSONArray("i");
		parts.put(new JSONObject("{\"i\":621,\"y\":1,\"l\":1,\"f\":1}"));
		parts.put(new JSONObject("{\"i\":623,\"y\":1,\"l\":2,\"f\":3,\"p\":4}"));
		openTransmitters();
		longTile(R.id.partsGridView1);
		assertTrue(host.allText().contains(s(R.string.actionMergeTransmitterPartsToFew, 2)));
		host.dialogs().get(0).dismiss();
		longTile(R.id.partsGridView3);
		assertTrue(host.allText().contains(s(R.string.actionMergeTransmitterPartsFacLevel, 3)));
		assertFalse(host.allText().contains(s(R.string.actionMergeTransmitterPartsMany)));
		tap(s(R.string.actionMergeTransmitterParts, 2)); // inactive: nothing is sent
		assertTrue(host.server.received(48).isEmpty());
	}

	@Test
	public void d4GivePartsToAContact() throws Exception {
		openTransmitters();
		tile(R.id.partsGridView2, 0);
		tap("Transmit Green container level 1");
		tap("Alice");
		for (int i = 0; i < 2; i++) host.find(R.id.amountPlus).performClick();
		tap("OK");
		assertTrue(host.allText().contains("Transmit 2 Green container level 1 to Alice"));
		tap("OK");
		assertEquals("601,1002,2", sent(53, "ii", "iuu", "a"));
	}

	@Test
	public void d4TransmitNeedsAnIdleHomeGate() throws Exception {
		world().getJSONArray("f").remove(1);
		openTransmitters();
		tile(R.id.partsGridView2, 0);
		assertTrue(host.allText().contains(s(R.string.actionTransmitNoHomeGate)));
		tap("Transmit Green container level 1");
		assertEquals(1, host.dialogs().size()); // inactive: no contact picker

		host.dialogs().get(0).dismiss();
		world().getJSONArray("f").put(new JSONObject("{\"i\":302,\"y\":5,\"l\":3,\"b\":3600}"));
		tap(R.id.buttonMenu2);
		pick("Synchronize"); // reloads the world
		tile(R.id.partsGridView2, 0);
		assertTrue(host.allText().contains("Home gate busy for"));
	}

	@Test
	public void d5GiveATransmitterToAContact() throws Exception {
		openTransmitters();
		tile(R.id.transmittersGridView, 0);
		tap("Transmit Transmitter level 3");
		tap("Bob");
		assertNotNull(host.dialog(ConfirmDialog.class));
		tap("OK");
		assertEquals("1101,1003", sent(54, "ij", "iuu"));
	}

	@Test
	public void d6PlaceATransmitterAtThePlayersPosition() throws Exception {
		host.ready();
		host.fix(48.2090, 16.3750);
		tap(R.id.actionButton);
		tap(s(R.string.actionPlaceTransmitter));
		tap("Transmitter level 3");
		assertEquals(s(R.string.actionPlaceTransmitterPost), ShadowToast.getTextOfLatestToast());
		assertEquals("1101,48.209,16.375", sent(47, "ij", "lat", "lng"));
	}

	@Test
	public void d6NoTransmitterGivesZeroAvailable() throws Exception {
		world().put("j", new JSONArray());
		host.ready();
		tap(R.id.actionButton);
		assertTrue(host.allText().contains(s(R.string.numberAvailable, 0)));
		tap(s(R.string.actionPlaceTransmitter));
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
		tap("Transmit Green");
		tap("Alice");
		EditText amount = (EditText) host.find(R.id.amountNumber);
		amount.setText("9999");
		assertEquals("4500", amount.getText().toString());
		amount.setText("300");
		tap("OK");
		assertTrue(host.allText().contains("Transmit 300 Green to Alice"));
		tap("OK");
		assertEquals("2,1002,300", sent(29, "f", "iuu", "a"));
	}
}
