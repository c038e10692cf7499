/*
 * Drives the trade screen: loading and reloading offers, adding an offer through the item pickers,
 * accepting part of another player's offer and removing one's own. Offers come from "t" and
 * facilities from "f" of the world JSON, and each load of the list is a request under 30, so
 * counting them shows when the list was fetched again. The rule tests change the home gate's
 * level, remove it or change a value in "m" to reach the refusals and limits.
 */
package eu.obdalia.colorplanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import eu.obdalia.colorplanet.dialog.AddTradeOfferDialog;
import eu.obdalia.colorplanet.dialog.TradeOfferDialog;
import eu.obdalia.colorplanet.fragments.TradeFragment;

/** Trade jobs L1-L4: the offer list, adding, accepting and removing offers. */
@RunWith(RobolectricTestRunner.class)
public class TradeJobsTest {
	/**
	 * JUnit 4 gives every test a new instance and so its own driver.
	 */
	AppDriver host = new AppDriver();

	@After
	public void tearDown() {
		host.stop();
	}

	/** Drops the home gate (facility type 5) from the world. */
	void noHomeGate() throws Exception {
		JSONArray f = host.world().getJSONArray("f");
		// Facilities are matched on the type field "y".
		for (int i = 0; i < f.length(); i++) if (f.getJSONObject(i).getInt("y") == 5) f.remove(i);
	}

	/** Taps the offer row that names this provider. */
	void offer(String provider) {
		ListView list = (ListView) host.find(R.id.tradeOffersView);
		// Only rows the ListView has laid out are its children, so the wanted offer must be on
		// screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (host.findText(list.getChildAt(i), provider) != null) {
				host.click(list.getChildAt(i));
				return;
			}
		}
		throw new AssertionError("no offer of " + provider + " on\n" + host.screen());
	}

	/** Picks the item at this position of the open item picker, then this amount. */
	void pick(int position, String amount) {
		// The open item picker is taken as the first AbsListView; the row is built from its
		// adapter and clicked.
		AbsListView grid = host.views(AbsListView.class).get(0);
		host.click(grid.getAdapter().getView(position, null, grid));
		Spinner spinner = (Spinner) host.find(R.id.amountPickerSpinner);
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			// Entries are matched by their text; an amount that is not offered leaves the spinner
			// where it was.
			if (spinner.getAdapter().getItem(i).equals(amount)) spinner.setSelection(i);
		}
		host.idle();
		host.click("OK");
	}

	View positive(Class<? extends androidx.fragment.app.DialogFragment> c) {
		// The AlertDialog's positive button, used to check whether OK is enabled.
		return ((AlertDialog) host.dialog(c).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
	}

	// ---- one test per job ----

	@Test
	public void l1BrowseAndReloadOffers() throws Exception {
		host.ready();
		host.menu("Trade");
		assertTrue(host.activity.getCurrentFragment() instanceof TradeFragment);
		assertEquals(1, host.server.received(30).size());
		String text = host.allText();
		// Each offer row reads as amount, provider and price on separate lines; the other player's
		// offer and the player's own are both listed.
		assertTrue(text, text.contains("10\nAlice\n20") && text.contains("1\nTester\n50"));
		host.click("Reload");
		assertEquals(2, host.server.received(30).size());
		host.click(R.id.mapButton);
		// The third crystal of the colour summary opens the crystal menu, whose Trade entry opens
		// the list and loads it a third time.
		host.click(((ViewGroup) host.find(R.id.colorSummary)).getChildAt(2));
		host.tap("Trade"); // the crystal menu's entry
		assertTrue(host.activity.getCurrentFragment() instanceof TradeFragment);
		assertEquals(3, host.server.received(30).size());
		assertTrue(host.allText().contains("10\nAlice\n20"));
	}

	@Test
	public void l2AddAnOffer() throws Exception {
		host.ready();
		host.menu("Trade");
		host.click("New offer");
		assertNotNull(host.dialog(AddTradeOfferDialog.class));
		assertFalse(positive(AddTradeOfferDialog.class).isEnabled());
		host.click(R.id.makeTradeOfferSell);
		pick(2, "100");
		// After picking only the sell side, OK is still disabled; it needs the cost side too.
		assertFalse(positive(AddTradeOfferDialog.class).isEnabled());
		host.click(R.id.makeTradeOfferCost);
		pick(0, "20");
		host.click("OK");
		JSONObject add = host.last(31);
		// Command 31: sell type, item index and count, then cost type, index and count, from the
		// picks at positions 2 and 0.
		assertEquals("1 2 100 / 1 0 20", add.getInt("st") + " " + add.getInt("sf") + " " + add.getInt("sc")
				+ " / " + add.getInt("ct") + " " + add.getInt("cf") + " " + add.getInt("cc"));
	}

	@Test
	public void l3AcceptAnOfferInPart() throws Exception {
		host.ready();
		host.menu("Trade");
		offer("Alice");
		assertNotNull(host.dialog(TradeOfferDialog.class));
		assertTrue(host.allText().contains("Offered by Alice"));
		host.click("-");
		host.click("Accept");
		JSONObject accept = host.last(13);
		assertEquals(801, accept.getLong("it"));
		// One tap on "-" takes the amount one step down, and 9 is sent for offer 801.
		assertEquals(9, accept.getInt("a"));
	}

	@Test
	public void l4RemoveAnOwnOffer() throws Exception {
		host.ready();
		host.menu("Trade");
		offer("Tester");
		assertTrue(host.allText().contains("Remove offer"));
		host.click("Remove");
		// Remove sends 19 with the player's own offer id 802.
		assertEquals(802, host.last(19).getLong("it"));
	}

	// ---- rules and error paths ----

	@Test
	public void acceptIsCappedToWhatThePlayerCanPay() throws Exception {
		host.world().getJSONArray("m").getJSONObject(2).put("p", 9);
		host.ready();
		host.menu("Trade");
		offer("Alice");
		SeekBar bar = (SeekBar) host.find(R.id.scountSeekBar);
		// With 9 put into "p" of entry 2 of "m", the bar tops out at 4, and Accept sends 4 without
		// the bar being moved.
		assertEquals(4, bar.getMax());
		host.click("Accept");
		assertEquals(4, host.last(13).getInt("a"));
	}

	@Test
	public void tradeNeedsAHomeGate() throws Exception {
		noHomeGate();
		host.ready();
		host.click(((ViewGroup) host.find(R.id.colorSummary)).getChildAt(2));
		// The crystal menu still lists Trade but gives the missing gate as the reason, and tapping
		// it does not open the trade screen.
		assertTrue(host.allText(), host.allText().contains("Trade\nShow the trade offers.\nYou need a home gate first."));
		host.tap("Trade");
		assertFalse(host.activity.getCurrentFragment() instanceof TradeFragment);
	}

	@Test
	public void newOfferIsRefusedBelowGateLevelTwoOrOverTheGatesOfferCount() throws Exception {
		JSONObject gate = host.world().getJSONArray("f").getJSONObject(1).put("l", 1);
		host.ready();
		host.menu("Trade");
		host.click("New offer");
		// With facility 1, the home gate, at level 1, New offer is refused with a toast.
		assertEquals("You need a home gate to trade.", ShadowToast.getTextOfLatestToast());
		gate.put("l", 3);
		JSONArray offers = host.world().getJSONArray("t");
		// At level 3, a copy of the second offer under id 803 raises the count past what the gate
		// allows, so after a reload no dialog opens and the toast asks for level 4.
		offers.put(new JSONObject(offers.getJSONObject(1).toString()).put("i", 803));
		host.click("Reload");
		host.click("New offer");
		assertNull(host.dialog(AddTradeOfferDialog.class));
		assertEquals("Upgrade your home gate to level 4 first.", ShadowToast.getTextOfLatestToast());
	}
}
