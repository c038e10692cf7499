/*
 * Runs whole-app scenarios under Robolectric through AppDriver, which plays the device and answers
 * from a local GameServer. Each test reads counts from server.requests() and server.received(code)
 * before and after a step and compares them. Tests shape the server's answers by putting keys such
 * as ul, uu or pu into world(), then remove them so later answers are normal again. Most tests
 * start from ready(), a registered player on the map, while the sign-in and permission tests start
 * earlier with start() or launch(). tearDown must run after each test to free the server and the
 * shared location.
 */
package eu.obdalia.colorplanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import eu.obdalia.colorplanet.data.MissionHandler;
import eu.obdalia.colorplanet.dialog.BlockedActionsDialog;
import eu.obdalia.colorplanet.dialog.CrashDialog;
import eu.obdalia.colorplanet.dialog.DeviceNotValidDialog;
import eu.obdalia.colorplanet.dialog.InfoDialog;
import eu.obdalia.colorplanet.dialog.NextMissionDialog;
import eu.obdalia.colorplanet.dialog.NoPositionPermissionDialog;
import eu.obdalia.colorplanet.dialog.RegisterDialog;
import eu.obdalia.colorplanet.messaging.CPFirebaseMessagingService;
import eu.obdalia.colorplanet.network.NetworkChangeReceiver;

/** Account and system jobs A1-A9: sign-in, registration, permission, sync, blocked actions, crash, device check, pushes. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * JUnit makes a new test instance per method, so each test gets its own driver and a freshly
	 * started server.
	 */
	AppDriver host = new AppDriver();

	@After
	public void tearDown() {
		host.stop();
	}

	private JSONObject lastUser() throws Exception {
		// The u object of the newest request; this throws if nothing has been sent yet.
		return host.server.requests().get(host.server.requests().size() - 1).getJSONObject("u");
	}

	/** A later GPS fix this many degrees north. */
	private void moveNorth(double degrees) {
		// The offset is from LAT, not from the previous fix, so repeating a call gives the same
		// place; 0.01° of latitude is about 1.1 km and 0.001° about 111 m.
		host.fix(AppDriver.LAT + degrees, AppDriver.LNG);
	}

	@Test
	public void a1_signInMissionOpensChooserAndStatus8AsksAgain() throws Exception {
		host.start();
		// Before sign-in the app shows the mission dialog and has sent nothing.
		assertNotNull(host.dialog(NextMissionDialog.class));
		assertTrue(host.server.requests().isEmpty());
		host.click(host.s(R.string.dialogOk));
		// peek leaves the started activity queued, so chooseAccount can still take it and answer
		// it.
		assertEquals(1003, shadowOf(host.activity).peekNextStartedActivityForResult().requestCode);
		host.chooseAccount("tester@example.org");
		assertTrue(lastUser().has("atoken"));
		host.register("Tester", 2);

		// With ul 8 in the world, the sync answer makes the app open the same chooser again; ul is
		// then removed so the next answers are normal.
		host.world().put("ul", 8);
		host.menu(R.string.actionSynchronize);
		assertEquals(1003, shadowOf(host.activity).peekNextStartedActivityForResult().requestCode);
		host.world().remove("ul");
		int sent = host.server.requests().size(), maps = host.server.received(45).size();
		moveNorth(0.01);
		assertEquals("signed out: nothing is sent", sent, host.server.requests().size());
		host.chooseAccount("tester@example.org");
		assertTrue(lastUser().has("atoken"));
		// After the new sign-in, the fix taken while signed out gives exactly one more code-45
		// command.
		assertEquals(maps + 1, host.server.received(45).size());
	}

	@Test
	public void a2_registerShowsErrorsInTheSameDialogThenWelcome() throws Exception {
		host.start();
		host.click(host.s(R.string.dialogOk));
		host.chooseAccount("tester@example.org");
		RegisterDialog dialog = host.dialog(RegisterDialog.class);
		((EditText) host.find(R.id.regName)).setText("   ");
		// With only spaces typed and a color chosen, submit must stay disabled.
		host.find(R.id.regColorImage1).performClick();
		assertFalse("blank name refused", host.find(R.id.regSubmit).isEnabled());

		host.register("Alice", 1);
		// Alice is refused as occupied, yet the request carried that name, and command 7 carried
		// the chosen color index 1 as field f.
		assertTrue(host.allText().contains(host.s(R.string.registerUsernameOccupied)));
		assertEquals("Alice", lastUser().getString("n"));
		assertEquals(1, host.server.received(7).get(0).getInt("f"));
		// ul 2 makes the next answer refuse the name as invalid, and the same RegisterDialog
		// instance shows that message, which the assertEquals below checks.
		host.world().put("ul", 2);
		host.register("B@d", 1);
		assertTrue(host.allText().contains(host.s(R.string.registerInvalidName)));
		assertEquals(dialog, host.dialog(RegisterDialog.class));
		host.world().remove("ul");
		host.register("Tester", 1);
		assertNull(host.dialog(RegisterDialog.class));
		// Success closes the dialog and shows the title of mission 44.
		assertTrue(host.allText().contains(MissionHandler.getMission(44).title));
	}

	@Test
	public void a3_permissionDialogAsksAndClosesOnTheFirstFix() {
		// launch grants nothing, so the permission dialog opens.
		host.launch();
		assertNotNull(host.dialog(NoPositionPermissionDialog.class));
		host.click(host.s(R.string.dialogYes));
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(host.activity).getLastRequestedPermission().requestedPermissions[0]);
		assertNull(host.dialog(NoPositionPermissionDialog.class));
		// A pause and resume without the grant make the app ask again.
		host.resume();
		assertNotNull("still no permission: asked again", host.dialog(NoPositionPermissionDialog.class));
		host.grantLocation();
		host.controller.pause().resume();
		// The location service the app asked for runs only once startServices starts it, and only
		// then does the fix below reach the app.
		host.startServices();
		host.fix(AppDriver.LAT, AppDriver.LNG);
		assertNull(host.dialog(NoPositionPermissionDialog.class));
		assertNotNull(host.app.getPlayerPos());
	}

	@Test
	public void a4_synchronizeClearsAndReloads() throws Exception {
		host.ready();
		// Kept to check that the data object is replaced, not refreshed in place.
		Object before = host.app.getData();
		int loads = host.server.received(46).size();
		host.menu(R.string.actionSynchronize);
		assertEquals(host.s(R.string.actionSynchronizeToast), ShadowToast.getTextOfLatestToast());
		assertEquals(loads + 1, host.server.received(46).size());
		assertNotSame(before, host.app.getData());
		assertEquals("Tester", host.app.getData().getUser().name);
	}

	@Test
	public void a5_unansweredActionIsBlockedThenRetriedOrCancelled() throws Exception {
		host.ready();
		// With the server down, every send fails.
		host.server.stop();
		host.menu(R.string.actionSynchronize);
		waitForBlocked();
		assertTrue(host.allText().contains(host.s(R.string.actionLoadAll)));
		int loads = host.server.received(46).size();
		host.server.start();
		// A restarted server may listen on another URL, so the preference is written again before
		// Retry.
		host.app.setStringUserPreference("serverUrl", host.server.getUrl(), true);
		host.click(host.s(R.string.dialogRetry));
		assertEquals(loads + 1, host.server.received(46).size());
		assertNull(host.dialog(BlockedActionsDialog.class));

		host.server.stop();
		host.menu(R.string.actionSynchronize);
		waitForBlocked();
		host.click(host.s(R.string.dialogCancel));
		assertTrue(host.app.getActionQueue().isEmpty());
	}

	/** Each failed send starts the next one; the dialog comes after the third. */
	private void waitForBlocked() throws InterruptedException {
		// At most 100 rounds of a 20 ms real sleep followed by an idle, so at least 2 s, before
		// the assertion fails.
		for (int i = 0; i < 100 && host.dialog(BlockedActionsDialog.class) == null; i++) {
			Thread.sleep(20);
			host.idle();
		}
		assertNotNull(host.dialog(BlockedActionsDialog.class));
	}

	@Test
	public void a6_unparsableAnswerOpensCrashReportToCopy() throws Exception {
		host.ready();
		// A string where the app expects a player in uu makes the sync answer unparsable.
		host.world().put("uu", new JSONArray().put("not a player"));
		host.menu(R.string.actionSynchronize);
		assertNotNull(host.dialog(CrashDialog.class));
		assertTrue(host.allText().contains("Error Parsing"));
		host.find(R.id.crashCopy).performClick();
		ClipboardManager clip = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied report includes the raw answer, so the text of the bad element is found in
		// it.
		assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains("not a player"));
		assertEquals(host.s(R.string.actionCopyDone), ShadowToast.getTextOfLatestToast());
		// a rotation rebuilds the report; only closing it ends the game
		host.controller.recreate();
		// recreate builds a new activity; without updating host.activity, dialog() and click()
		// would search the old activity's fragments and windows.
		host.activity = host.controller.get();
		host.idle();
		assertFalse(host.activity.isFinishing());
		assertNotNull(host.dialog(CrashDialog.class));
		host.click(host.s(R.string.dialogClose));
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void a7_refusedDeviceCheckStopsTheQueue() throws Exception {
		deviceNotValid(11);
	}

	@Test
	public void a7_status12ShowsDeviceNotValidWithoutCheckAndCloseEndsTheGame() throws Exception {
		deviceNotValid(12);
		host.click(host.s(R.string.dialogClose));
		// Closing clears the app data as well as finishing the activity.
		assertNull(host.app.getData());
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void a7_status12WhilePausedStopsTheQueue() throws Exception {
		host.ready();
		host.world().put("ul", 12);
		host.controller.pause(); // the stop notice is answered while no activity is active
		host.idle();
		host.world().remove("ul");
		host.controller.resume();
		host.idle();
		// Counted after resume, so only the fix below can add to it.
		int sent = host.server.requests().size();
		moveNorth(0.01);
		assertEquals("queue stopped", sent, host.server.requests().size());
	}

	private void deviceNotValid(int status) throws Exception {
		host.ready();
		// The given status is served as ul in the sync answer, which must open
		// DeviceNotValidDialog.
		host.world().put("ul", status);
		host.menu(R.string.actionSynchronize);
		assertNotNull(host.dialog(DeviceNotValidDialog.class));
		// Removed so that only the stopped queue, not another refusal, can explain the missing
		// request.
		host.world().remove("ul");
		int sent = host.server.requests().size();
		moveNorth(0.01);
		assertEquals("queue stopped", sent, host.server.requests().size());
	}

	@Test
	public void a8_pendingCounterOpensDebugLog() throws Exception {
		host.ready();
		host.menu(R.string.actionShowLocalSettings);
		((CheckBox) host.find(R.id.showPendingCount)).setChecked(true);
		// Turning on the local setting shows the pending counter, which reads 0 after ready()
		// because nothing is queued.
		host.click(host.s(R.string.dialogOk));
		TextView counter = (TextView) host.find(R.id.pendingCount);
		assertTrue(counter.isShown());
		assertEquals(host.s(R.string.pendingCountText, 0), counter.getText().toString());
		host.click(counter);
		InfoDialog log = host.dialog(InfoDialog.class);
		// The log dialog's shown texts, joined by newlines in view order; the lines come from
		// target/logcat.txt, where AppDriver sends ShadowLog, and Set data is logged after Got
		// first location, so finding it first proves newest-first order.
		String text = String.join("\n", host.texts(log.getDialog().getWindow().getDecorView()));
		assertTrue(text, text.startsWith("DEBUG LOG\n"));
		// Only the app's DEBUG lines, newest first, without logcat's prefix
		assertTrue(text, text.indexOf("App: Set data:true") < text.indexOf("App: Got first location, loading data"));
		assertFalse(text, text.contains("LifecycleMonitor"));
	}

	@Test
	public void a9_loadsOnResumeAndFarFixesStopsOnPause() throws Exception {
		host.ready();
		int maps = host.server.received(45).size();
		assertTrue(maps > 0);
		moveNorth(0.001);
		// 0.001° is about 111 m from LAT, inside the 250 m of the message, so no map command
		// follows.
		assertEquals("within 250 m", maps, host.server.received(45).size());
		moveNorth(0.003);
		// 0.003° puts the fix about 333 m from LAT, so one code-45 command follows even though it
		// is only about 222 m from the previous fix.
		assertEquals(maps + 1, host.server.received(45).size());
		int loads = host.server.received(46).size();
		host.controller.pause();
		host.idle();
		// Pausing sends exactly one code-57 command.
		assertEquals(1, host.server.received(57).size());
		host.controller.resume();
		host.idle();
		assertEquals(loads + 1, host.server.received(46).size());
		// Cleared so the count below sees only the one fix.
		ShadowLog.clear();
		moveNorth(0.01);
		long handled = ShadowLog.getLogsForTag("DEBUG").stream().filter(l -> l.msg.startsWith("App: Got location")).count();
		assertEquals("one fix handled once", 1, handled);
	}

	@Test
	public void a9_pushNotifiesInBackgroundAndReloadsInFront() throws Exception {
		host.ready();
		// Granted so that showNotification passes hasNotificationPermission and actually posts.
		shadowOf(host.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		CPFirebaseMessagingService service = Robolectric.buildService(CPFirebaseMessagingService.class).create().get();
		Bundle push = new Bundle();
		// The payload sits under d as JSON text, and a message without d, like other below, is
		// ignored.
		push.putString("d", new JSONObject().put("r", 1).put("wc", new JSONArray().put(0).put(2)).toString());
		int loads = host.server.received(46).size();
		Bundle other = new Bundle();
		other.putString("x", "1");
		service.onMessageReceived(new RemoteMessage(other)); // not for the app: ignored
		service.onMessageReceived(new RemoteMessage(push));
		host.idle();
		// In front, the push triggers a reload and posts no notification with id 1.
		assertEquals(loads + 1, host.server.received(46).size());
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(1));

		host.controller.pause();
		host.idle();
		service.onMessageReceived(new RemoteMessage(push));
		// There is no idle after this message, so the notification must be posted inside
		// onMessageReceived itself.
		assertEquals(host.s(R.string.notifyIdleWorkersTitle), shadowOf(shadowOf(nm).getNotification(1)).getContentTitle().toString());
	}

	@Test
	public void a9_networkLostAndBackToasts() throws Exception {
		host.ready();
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, synchronize must show a toast and send nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		int loads = host.server.received(46).size();
		host.menu(R.string.actionSynchronize);
		assertTrue(ShadowToast.showedToast(host.s(R.string.networkDisabled)));
		assertEquals(loads, host.server.received(46).size());
		// While offline the receiver component is enabled, so a later connectivity change reaches
		// it.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, host.app.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(host.app, NetworkChangeReceiver.class)));

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Called directly, as the system would on the broadcast; the reconnect then sends the
		// held-back sync, seen as one more code-46 command.
		new NetworkChangeReceiver().onReceive(host.app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.idle();
		assertEquals(host.s(R.string.networkEnabled), ShadowToast.getTextOfLatestToast());
		assertEquals(loads + 1, host.server.received(46).size());
	}

	@Test
	public void a9_purchaseTokensMarkedByServerAreConsumed() throws Exception {
		host.ready();
		BillingClient.addPurchaseForTest(host.app, new Purchase("{\"purchaseToken\":\"tok-1\",\"obfuscatedAccountId\":\"a\"}", "sig"));
		// pu.c lists the purchase tokens the server marks, and the app must consume each one and
		// log the result under BILLING.
		host.world().put("pu", new JSONObject().put("c", new JSONArray().put("tok-1")));
		host.menu(R.string.actionSynchronize);
		host.idle();
		boolean consumed = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BILLING"))
			consumed |= item.msg.equals("Consumed tok-1: " + BillingClient.BillingResponseCode.OK);
		assertTrue(consumed);
	}
}
