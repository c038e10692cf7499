/*
 * Drives the whole app under Robolectric through an AppDriver to check the portal and treasure
 * actions a player reaches from the menu, the action button and map taps. A test may first edit
 * the world data ("f", "p" and "a" arrays) and then call ready(), or edit it later and reload it
 * with the Synchronize menu entry. It then taps through screens and asserts on visible text,
 * toasts, the map fragment's mode and the fields of what was sent to the server under a numeric
 * request type. tearDown stops the driver after every test.
 */
package eu.obdalia.colorplanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import eu.obdalia.colorplanet.dialog.ObjectListDialog;
import eu.obdalia.colorplanet.dialog.TreasureDialog;
import eu.obdalia.colorplanet.fragments.CPMapFragment;

/** Portals (jobs F1-F7) and treasures (jobs G1-G6). */
@RunWith(RobolectricTestRunner.class)
public class PortalTreasureJobsTest {
	/**
	 * TREASURE is also the target in the navigation URI expected in g6.
	 */
	static final LatLng PLACED_PORTAL = new LatLng(48.2100, 16.3700), TREASURE = new LatLng(48.2084, 16.3741);
	/**
	 * JUnit builds a new test instance per method, so every test gets its own driver.
	 */
	AppDriver host = new AppDriver();

	@After
	public void tearDown() { host.stop(); }

	/** The player drags the map so that its centre is here. */
	private void pan(double lat, double lng) { host.map().mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng))); host.idle(); }

	/** Menu → Portals, then the menu of portal row i. */
	private void portalRow(int i) {
		// The list is opened afresh each time so the row view comes from the current adapter.
		host.menu(R.string.actionShowPortals);
		ListView list = (ListView) host.find(R.id.portalsList);
		// A null convertView makes the adapter build a new row, whose click opens that portal's
		// menu.
		host.click(list.getAdapter().getView(i, null, list));
	}

	@Test
	public void f1PortalListShowsAllPortals() throws Exception {
		host.ready();
		portalRow(0);
		// Three portals are listed while the count string reports 1, the placed one.
		assertEquals(3, ((ListView) host.find(R.id.portalsList)).getAdapter().getCount());
		assertTrue(host.screen().contains(host.s(R.string.portalsCount, 1)));
		assertTrue(host.allText().contains("Move portal")); // row 0 is the placed portal
	}

	@Test
	public void f2PlaceAnIdlePortalWithinReach() throws Exception {
		host.ready();
		portalRow(1);
		// Placing switches the map into build mode, where the map centre is the candidate spot.
		host.tap(host.s(R.string.actionPlacePortal));
		assertEquals(CPMapFragment.MODE_BUILD_PORTAL, host.map().mode);
		// 48.2300 is about 0.0218° (roughly 2.4 km) north of the 48.2082 start position sent in
		// g1.
		pan(48.2300, 16.3738); // far beyond the player's range
		assertEquals(host.s(R.string.placePortalOnlyInRadius), host.text(R.id.text));
		assertFalse(host.find(R.id.buttonLeft).isEnabled());
		host.tapMap(TREASURE); // taps do nothing while placing
		assertNull(host.dialog(TreasureDialog.class));
		// 48.2090 is only 0.0008° (about 89 m) north of the start position, so the left button is
		// enabled.
		pan(48.2090, 16.3738);
		assertTrue(host.find(R.id.buttonLeft).isEnabled());
		host.tap(R.id.buttonLeft);
		// The sent spot is the map centre set by pan, printed as 48.209 because the double drops
		// the trailing zero.
		assertEquals("1202,48.209,16.3738", host.sent(14, "ip", "lat", "lng"));
		assertEquals(CPMapFragment.MODE_MAP, host.map().mode);
	}

	@Test
	public void f2PlacementNeedsAnIdleGatewayAndAnIdlePortal() throws Exception {
		// "b" on element 4 makes the gateway busy, which must block placement.
		host.world().getJSONArray("f").getJSONObject(4).put("b", 600); // the portal gateway recharges
		host.ready();
		host.tap(R.id.actionButton);
		assertTrue(host.allText().contains(host.s(R.string.facilityBusyRechargedIn, "")));
		// Picking the action while busy leaves the map in MAP mode: no placement starts.
		host.pick(host.s(R.string.actionPlacePortal));
		assertEquals(CPMapFragment.MODE_MAP, host.map().mode);

		host.world().getJSONArray("f").getJSONObject(4).remove("b");
		// Index 2 is removed before 1 so the second removal still hits the intended portal.
		host.world().getJSONArray("p").remove(2);
		host.world().getJSONArray("p").remove(1);
		// Synchronize reloads the edited world; without it the old portals would still count.
		host.menu(R.string.actionSynchronize);
		host.tap(R.id.actionButton);
		// Only the placed portal is left, so no idle portal can be offered.
		assertTrue(host.allText().contains(host.s(R.string.portalNoneAvailable)));
	}

	@Test
	public void f3MoveAPlacedPortal() throws Exception {
		host.ready();
		host.tapMap(PLACED_PORTAL);
		host.tap(host.s(R.string.actionMovePortal));
		// In move mode the left button carries the move label instead of the place label.
		assertEquals(host.s(R.string.actionMovePortal), ((TextView) host.find(R.id.buttonLeft)).getText().toString());
		pan(48.2075, 16.3745);
		host.tap(R.id.buttonLeft);
		// The placed portal 1201 is sent with the new map centre.
		assertEquals("1201,48.2075,16.3745", host.sent(14, "ip", "lat", "lng"));
	}

	@Test
	public void f4RemoveAPlacedPortal() throws Exception {
		host.ready();
		host.tapMap(PLACED_PORTAL);
		host.tap(host.s(R.string.actionRemovePortal));
		// Removal waits for the OK in the confirmation dialog before anything of type 4 is sent.
		assertTrue(host.server.received(4).isEmpty()); // waits for the confirmation
		host.tap("OK");
		assertEquals("1201", host.sent(4, "ip"));
	}

	@Test
	public void f5GiveAnIdlePortalToAContact() throws Exception {
		host.ready();
		portalRow(1);
		host.tap("Transmit Portal");
		host.tap("Alice");
		// Alice is sent as 1002 together with idle portal 1202.
		assertEquals("1202,1002", host.sent(85, "ip", "iuu"));
	}

	@Test
	public void f6ReclaimAPortalSomeoneHolds() throws Exception {
		// A fourth portal, 1204, held by player 1003, shows as row 3.
		host.world().getJSONArray("p").put(new JSONObject("{\"i\":1204,\"c\":0,\"h\":1003}"));
		host.ready();
		portalRow(3);
		// The holder 1003 is shown by name.
		assertTrue(host.allText().contains("held by Bob"));
		host.tap(host.s(R.string.actionReclaimPortal));
		assertEquals("1204", host.sent(86, "ip"));
	}

	@Test
	public void f7PlaceAPortalReceivedFromAnotherPlayer() throws Exception {
		host.ready();
		// Row 2 is portal 1203, received from Alice (1002).
		portalRow(2);
		host.tap(host.s(R.string.actionPlacePortal));
		pan(48.2085, 16.3730);
		host.tap(R.id.buttonLeft);
		assertEquals(host.s(R.string.actionPlacePortalSuccess, "Alice"), ShadowToast.getTextOfLatestToast());
		// Placing a received portal also sends the giver's id.
		assertEquals("1203,1002,48.2085", host.sent(14, "ip", "iuu", "lat"));
	}

	@Test
	public void g1StartATreasureHunt() throws Exception {
		host.ready();
		host.tap(R.id.actionButton);
		host.tap(host.s(R.string.actionStartTreasureHunt));
		host.tap(host.s(R.string.dialogStart));
		assertEquals(host.s(R.string.actionStartTreasureHuntStarted), ShadowToast.getTextOfLatestToast());
		// With no pan or fix, the hunt is started at the driver's start position.
		assertEquals("48.2082,16.3738", host.sent(36, "lat", "lng"));
	}

	@Test
	public void g1HuntNeedsAnIdleTreasureFinder() throws Exception {
		// Element 7 of "f" is the treasure finder; "b" makes it busy.
		host.world().getJSONArray("f").getJSONObject(7).put("b", 600); // the treasure finder recharges
		host.ready();
		host.tap(R.id.actionButton);
		assertTrue(host.allText().contains(host.s(R.string.facilityBusyRechargedIn, "")));
		host.tap(host.s(R.string.actionStartTreasureHunt));
		// Tapping start while busy sends no request 36.
		assertTrue(host.server.received(36).isEmpty());

		// The open dialog is dismissed before the world is reloaded.
		host.dialogs().get(0).dismiss();
		host.world().getJSONArray("f").remove(7);
		host.menu(R.string.actionSynchronize); // reloads the world
		host.tap(R.id.actionButton);
		// Without a finder the action names the facility that is needed.
		assertTrue(host.allText().contains(host.s(R.string.actionFacNeeded, host.s(R.string.facilityNameTreasureFinder))));
	}

	@Test
	public void g2OpenATreasureFromTheMap() {
		host.ready();
		// A tap slightly off the marker (0.0001° in each direction) still opens the treasure.
		host.tapMap(new LatLng(48.2085, 16.3742));
		assertNotNull(host.dialog(TreasureDialog.class));
		String text = host.allText();
		assertTrue(text.contains("Your treasure, size 2"));
		assertTrue(text.contains(host.s(R.string.actionClaimTreasure)) && text.contains(host.s(R.string.actionTargetTreasure)) && text.contains(host.s(R.string.actionNavigateTo)));
		// The push actions appear only once "o" is set, as g5 does with 1001.
		assertFalse(text.contains(host.s(R.string.actionPushTreasureLeft))); // not pushed by me
	}

	@Test
	public void g3ClaimATreasureShowsTheReturnedParts() throws Exception {
		host.ready();
		host.tapMap(TREASURE);
		host.tap(host.s(R.string.actionClaimTreasure));
		assertEquals("1301", host.sent(37, "ia"));
		assertNotNull(host.dialog(ObjectListDialog.class));
		// The result dialog lists the title, the text and then the returned 25.
		assertTrue(host.allText().contains(host.s(R.string.actionClaimTreasureDoneTitle) + "\n" + host.s(R.string.actionClaimTreasureDoneText) + "\n25\n"));
	}

	@Test
	public void g3ClaimRefusedFartherThan80mOrWithNothingInMyColour() throws Exception {
		host.ready();
		// This second treasure has nothing in the player's colour.
		host.tapMap(new LatLng(48.2092, 16.3710));
		assertTrue(host.allText().contains("has nothing left in Green."));
		host.dialogs().get(0).dismiss();
		// The fix is 0.0016° north of TREASURE; 0.0016 × about 111.2 km per degree gives the 178 m
		// shown.
		host.fix(48.2100, 16.3741);
		host.tapMap(TREASURE);
		assertTrue(host.allText().contains("Too far away: 178 m (max. 80 m)"));
		host.tap(host.s(R.string.actionClaimTreasure));
		// Claiming from 178 m sends nothing, since the maximum is 80 m.
		assertTrue(host.server.received(37).isEmpty());
	}

	@Test
	public void g4TargetATreasureFollowsTheFixes() throws Exception {
		host.ready();
		host.tapMap(TREASURE);
		host.tap(host.s(R.string.actionTargetTreasure));
		assertEquals(CPMapFragment.MODE_TARGET_TREASURE, host.map().mode);
		assertTrue(host.text(R.id.text).endsWith("is in range."));
		// Reloading data while targeting must keep the target mode.
		host.menu(R.string.actionSynchronize); // new data while targeting
		host.fix(48.2100, 16.3741);
		assertTrue(host.find(R.id.text).isShown());
		// The same 178 m distance is reported while targeting.
		assertEquals(host.s(R.string.treasureDistance, 178f), host.text(R.id.text));
		// 0.0002° (about 22 m) away is within range again.
		host.fix(48.2086, 16.3741);
		assertTrue(host.text(R.id.text).endsWith("is in range."));
		// Removing element 0 of "a" deletes the targeted treasure, so the next fix ends the
		// targeting with a toast.
		host.world().getJSONArray("a").remove(0);
		host.menu(R.string.actionSynchronize);
		host.fix(48.2085, 16.3741);
		assertEquals(host.s(R.string.treasureIsGone), ShadowToast.getTextOfLatestToast());
		assertEquals(CPMapFragment.MODE_MAP, host.map().mode);
	}

	@Test
	public void g5PushMyTreasureLeftAndRight() throws Exception {
		// Setting "o" to 1001 offers the push actions for this treasure.
		host.world().getJSONArray("a").getJSONObject(0).put("o", 1001);
		host.ready();
		host.tapMap(TREASURE);
		host.tap(host.s(R.string.actionPushTreasureLeft));
		EditText metres = (EditText) host.find(R.id.amountNumber);
		metres.setText("900");
		// Input above the limit is replaced by 500.
		assertEquals("500", metres.getText().toString());
		metres.setText("120");
		host.tap("OK");
		// Request 61 carries the treasure, the metres entered and a latitude of 48.2082.
		assertEquals("1301,120,48.2082", host.sent(61, "ia", "a", "lat"));
		host.tapMap(TREASURE);
		// The right push is chosen through pick rather than a tap.
		host.pick(host.s(R.string.actionPushTreasureRight));
		((EditText) host.find(R.id.amountNumber)).setText("40");
		host.tap("OK");
		assertEquals("1301,40", host.sent(62, "ia", "a"));
	}

	@Test
	public void g6NavigateToATreasure() {
		host.ready();
		host.tapMap(TREASURE);
		host.tap(host.s(R.string.actionNavigateTo));
		// Without a maps app installed a toast is shown instead of starting navigation.
		assertEquals(host.s(R.string.actionNavigateToNoApp), ShadowToast.getTextOfLatestToast());

		host.installMapsApp();
		host.tapMap(TREASURE);
		host.tap(host.s(R.string.actionNavigateTo));
		Intent nav = shadowOf(host.activity).getNextStartedActivity();
		assertEquals("com.google.android.apps.maps", nav.getPackage());
		// The walking navigation URI carries TREASURE's coordinates.
		assertEquals("google.navigation:mode=w&q=48.2084,16.3741", nav.getData().toString());
	}
}
