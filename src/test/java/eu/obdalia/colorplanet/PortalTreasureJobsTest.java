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
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import eu.obdalia.colorplanet.dialog.ObjectListDialog;
import eu.obdalia.colorplanet.dialog.TreasureDialog;
import eu.obdalia.colorplanet.fragments.CPMapFragment;

/** Issue 11: portals (jobs F1-F7) and treasures (jobs G1-G6). */
@RunWith(RobolectricTestRunner.class)
public class PortalTreasureJobsTest {
	static final LatLng PLACED_PORTAL = new LatLng(48.2100, 16.3700), TREASURE = new LatLng(48.2084, 16.3741);
	AppDriver host = new AppDriver();

	@After
	public void tearDown() { host.stop(); }

	private JSONObject world() throws Exception { return host.server.file().getJSONObject("world"); }
	private String s(int id, Object... args) { return host.app.getLocalizedString(id, args); }
	private CPMapFragment map() { return (CPMapFragment) host.activity.getCurrentFragment(); }
	/** Taps the view with this text, or this view, and lets the app's short delays run out. */
	private void tap(String text) { host.click(text); later(); }
	private void tap(int id) { host.find(id).performClick(); later(); }
	private void later() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); host.idle(); }
	/** A GPS fix a few seconds after the last one (the app asks for one a second). */
	private void fix(double lat, double lng) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); host.fix(lat, lng); }
	private void tapMap(LatLng at) { map().mMap.getOnMapClickListener().onMapClick(at); host.idle(); }
	/** The player drags the map so that its centre is here. */
	private void pan(double lat, double lng) { map().mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng))); host.idle(); }
	private String mapText() { return ((TextView) host.find(R.id.text)).getText().toString(); }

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

	private void menu(int title) { tap(R.id.buttonMenu2); pick(s(title)); }

	/** Menu → Portals, then the menu of portal row i. */
	private void portalRow(int i) {
		menu(R.string.actionShowPortals);
		ListView list = (ListView) host.find(R.id.portalsList);
		list.getAdapter().getView(i, null, list).performClick();
		host.idle();
	}

	@Test
	public void f1PortalListShowsAllPortals() throws Exception {
		host.ready();
		portalRow(0);
		assertEquals(3, ((ListView) host.find(R.id.portalsList)).getAdapter().getCount());
		assertTrue(host.screen().contains(s(R.string.portalsCount, 1)));
		assertTrue(host.allText().contains("Move portal")); // row 0 is the placed portal
	}

	@Test
	public void f2PlaceAnIdlePortalWithinReach() throws Exception {
		host.ready();
		portalRow(1);
		tap(s(R.string.actionPlacePortal));
		assertEquals(CPMapFragment.MODE_BUILD_PORTAL, map().mode);
		pan(48.2300, 16.3738); // far beyond the player's range
		assertEquals(s(R.string.placePortalOnlyInRadius), mapText());
		assertFalse(host.find(R.id.buttonLeft).isEnabled());
		tapMap(TREASURE); // taps do nothing while placing
		assertNull(host.dialog(TreasureDialog.class));
		pan(48.2090, 16.3738);
		assertTrue(host.find(R.id.buttonLeft).isEnabled());
		tap(R.id.buttonLeft);
		assertEquals("1202,48.209,16.3738", sent(14, "ip", "lat", "lng"));
		assertEquals(CPMapFragment.MODE_MAP, map().mode);
	}

	@Test
	public void f2PlacementNeedsAnIdleGatewayAndAnIdlePortal() throws Exception {
		world().getJSONArray("f").getJSONObject(4).put("b", 600); // the portal gateway recharges
		host.ready();
		tap(R.id.actionButton);
		assertTrue(host.allText().contains(s(R.string.facilityBusyRechargedIn, "")));
		pick(s(R.string.actionPlacePortal));
		assertEquals(CPMapFragment.MODE_MAP, map().mode);

		world().getJSONArray("f").getJSONObject(4).remove("b");
		world().getJSONArray("p").remove(2);
		world().getJSONArray("p").remove(1);
		menu(R.string.actionSynchronize);
		tap(R.id.actionButton);
		assertTrue(host.allText().contains(s(R.string.portalNoneAvailable)));
	}

	@Test
	public void f3MoveAPlacedPortal() throws Exception {
		host.ready();
		tapMap(PLACED_PORTAL);
		tap(s(R.string.actionMovePortal));
		assertEquals(s(R.string.actionMovePortal), ((TextView) host.find(R.id.buttonLeft)).getText().toString());
		pan(48.2075, 16.3745);
		tap(R.id.buttonLeft);
		assertEquals("1201,48.2075,16.3745", sent(14, "ip", "lat", "lng"));
	}

	@Test
	public void f4RemoveAPlacedPortal() throws Exception {
		host.ready();
		tapMap(PLACED_PORTAL);
		tap(s(R.string.actionRemovePortal));
		assertTrue(host.server.received(4).isEmpty()); // waits for the confirmation
		tap("OK");
		assertEquals("1201", sent(4, "ip"));
	}

	@Test
	public void f5GiveAnIdlePortalToAContact() throws Exception {
		host.ready();
		portalRow(1);
		tap("Transmit Portal");
		tap("Alice");
		assertEquals("1202,1002", sent(85, "ip", "iuu"));
	}

	@Test
	public void f6ReclaimAPortalSomeoneHolds() throws Exception {
		world().getJSONArray("p").put(new JSONObject("{\"i\":1204,\"c\":0,\"h\":1003}"));
		host.ready();
		portalRow(3);
		assertTrue(host.allText().contains("held by Bob"));
		tap(s(R.string.actionReclaimPortal));
		assertEquals("1204", sent(86, "ip"));
	}

	@Test
	public void f7PlaceAPortalReceivedFromAnotherPlayer() throws Exception {
		host.ready();
		portalRow(2);
		tap(s(R.string.actionPlacePortal));
		pan(48.2085, 16.3730);
		tap(R.id.buttonLeft);
		assertEquals(s(R.string.actionPlacePortalSuccess, "Alice"), ShadowToast.getTextOfLatestToast());
		assertEquals("1203,1002,48.2085", sent(14, "ip", "iuu", "lat"));
	}

	@Test
	public void g1StartATreasureHunt() throws Exception {
		host.ready();
		tap(R.id.actionButton);
		tap(s(R.string.actionStartTreasureHunt));
		tap(s(R.string.dialogStart));
		assertEquals(s(R.string.actionStartTreasureHuntStarted), ShadowToast.getTextOfLatestToast());
		assertEquals("48.2082,16.3738", sent(36, "lat", "lng"));
	}

	@Test
	public void g1HuntNeedsAnIdleTreasureFinder() throws Exception {
		world().getJSONArray("f").getJSONObject(7).put("b", 600); // the treasure finder recharges
		host.ready();
		tap(R.id.actionButton);
		assertTrue(host.allText().contains(s(R.string.facilityBusyRechargedIn, "")));
		tap(s(R.string.actionStartTreasureHunt));
		assertTrue(host.server.received(36).isEmpty());

		host.dialogs().get(0).dismiss();
		world().getJSONArray("f").remove(7);
		menu(R.string.actionSynchronize); // reloads the world
		tap(R.id.actionButton);
		assertTrue(host.allText().contains(s(R.string.actionFacNeeded, s(R.string.facilityNameTreasureFinder))));
	}

	@Test
	public void g2OpenATreasureFromTheMap() {
		host.ready();
		tapMap(new LatLng(48.2085, 16.3742));
		assertNotNull(host.dialog(TreasureDialog.class));
		String text = host.allText();
		assertTrue(text.contains("Your treasure, size 2"));
		assertTrue(text.contains(s(R.string.actionClaimTreasure)) && text.contains(s(R.string.actionTargetTreasure)) && text.contains(s(R.string.actionNavigateTo)));
		assertFalse(text.contains(s(R.string.actionPushTreasureLeft))); // not pushed by me
	}

	@Test
	public void g3ClaimATreasureShowsTheReturnedParts() throws Exception {
		host.ready();
		tapMap(TREASURE);
		tap(s(R.string.actionClaimTreasure));
		assertEquals("1301", sent(37, "ia"));
		assertNotNull(host.dialog(ObjectListDialog.class));
		assertTrue(host.allText().contains(s(R.string.actionClaimTreasureDoneText) + "\n" + s(R.string.actionClaimTreasureDoneTitle) + "\n25\n"));
	}

	@Test
	public void g3ClaimRefusedFartherThan80mOrWithNothingInMyColour() throws Exception {
		host.ready();
		tapMap(new LatLng(48.2092, 16.3710));
		assertTrue(host.allText().contains("has nothing left in Green."));
		host.dialogs().get(0).dismiss();
		fix(48.2100, 16.3741);
		tapMap(TREASURE);
		assertTrue(host.allText().contains("Too far away: 178 m (max. 80 m)"));
		tap(s(R.string.actionClaimTreasure));
		assertTrue(host.server.received(37).isEmpty());
	}

	@Test
	public void g4TargetATreasureFollowsTheFixes() throws Exception {
		host.ready();
		tapMap(TREASURE);
		tap(s(R.string.actionTargetTreasure));
		assertEquals(CPMapFragment.MODE_TARGET_TREASURE, map().mode);
		assertTrue(mapText().endsWith("is in range."));
		menu(R.string.actionSynchronize); // new data while targeting
		fix(48.2100, 16.3741);
		assertTrue(host.find(R.id.text).isShown());
		assertEquals(s(R.string.treasureDistance, 178f), mapText());
		fix(48.2086, 16.3741);
		assertTrue(mapText().endsWith("is in range."));
		world().getJSONArray("a").remove(0);
		menu(R.string.actionSynchronize);
		fix(48.2085, 16.3741);
		assertEquals(s(R.string.treasureIsGone), ShadowToast.getTextOfLatestToast());
		assertEquals(CPMapFragment.MODE_MAP, map().mode);
	}

	@Test
	public void g5PushMyTreasureLeftAndRight() throws Exception {
		world().getJSONArray("a").getJSONObject(0).put("o", 1001);
		host.ready();
		tapMap(TREASURE);
		tap(s(R.string.actionPushTreasureLeft));
		EditText metres = (EditText) host.find(R.id.amountNumber);
		metres.setText("900");
		assertEquals("500", metres.getText().toString());
		metres.setText("120");
		tap("OK");
		assertEquals("1301,120,48.2082", sent(61, "ia", "a", "lat"));
		tapMap(TREASURE);
		pick(s(R.string.actionPushTreasureRight));
		((EditText) host.find(R.id.amountNumber)).setText("40");
		tap("OK");
		assertEquals("1301,40", sent(62, "ia", "a"));
	}

	@Test
	public void g6NavigateToATreasure() {
		host.ready();
		tapMap(TREASURE);
		tap(s(R.string.actionNavigateTo));
		assertEquals(s(R.string.actionNavigateToNoApp), ShadowToast.getTextOfLatestToast());

		ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		ShadowPackageManager pm = shadowOf(host.app.getPackageManager());
		pm.addActivityIfNotPresent(maps);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("google.navigation");
		pm.addIntentFilterForActivity(maps, filter);
		tapMap(TREASURE);
		tap(s(R.string.actionNavigateTo));
		Intent nav = shadowOf(host.activity).getNextStartedActivity();
		assertEquals("com.google.android.apps.maps", nav.getPackage());
		assertEquals("google.navigation:mode=w&q=48.2084,16.3741", nav.getData().toString());
	}
}
