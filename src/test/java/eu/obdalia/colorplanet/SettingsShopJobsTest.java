/*
 * Exercises the profile, colour change, device settings, notification settings, shop, about,
 * licence and wiki screens, each reached through host.menu after host.ready(). Most tests check
 * both ends of a job: what the screen shows, and the request the server records under the action's
 * command, read back with host.server.received in send order. Toasts are read through
 * Robolectric's ShadowToast and started activities through shadowOf(activity), while preferences,
 * window flags and map settings are read straight from the app once OK has been pressed. Where a
 * tap leads on to further dialogs or requests, host.later() is called before the next check.
 */
package eu.obdalia.colorplanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.maps.model.MapStyleOptions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.dialog.AboutDialog;
import eu.obdalia.colorplanet.dialog.ChangeColorDialog;
import eu.obdalia.colorplanet.dialog.EulaDialog;
import eu.obdalia.colorplanet.dialog.ShopDialog;
import eu.obdalia.colorplanet.fragments.CPMapFragment;
import eu.obdalia.colorplanet.fragments.WikiFragment;

/** Profile, colour, device and notification settings, shop, about, licence and wiki. */
@RunWith(RobolectricTestRunner.class)
public class SettingsShopJobsTest {
	/**
	 * JUnit 4 makes a fresh instance per test method, so every test starts from its own driver and
	 * world.
	 */
	AppDriver host = new AppDriver();

	@After
	public void tearDown() {
		host.stop();
	}

	/** Taps the row of a list of actions that has this command. */
	private void tapRow(ListView list, int command) {
		// Rows are matched on Action.getCommand rather than position, so the order of the list
		// does not matter; the first match is tapped, and a command that is absent taps nothing.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Action) list.getAdapter().getItem(i)).getCommand() == command) {
				list.getAdapter().getView(i, null, list).performClick();
				break;
			}
		// The row's click can open further dialogs or send requests, so the driver is let run
		// before returning.
		host.later();
	}

	@Test
	public void p1EditProfileSendsTextsCountryAndInviter() throws Exception {
		host.ready();
		host.menu(R.string.actionShowUserSettings);
		List<EditText> edits = host.views(EditText.class);
		// The EditText order is fixed: 0 description, 1 and 2 the two social names, 3 the inviter;
		// the checks below depend on it, and field 0 starts with the description from the world
		// data.
		assertEquals("Playing on the stand-in", edits.get(0).getText().toString());
		edits.get(0).setText("Green all day");
		edits.get(1).setText("fbname");
		edits.get(2).setText("twname");
		edits.get(3).setText("Alice");
		// Position 5 of the country spinner is expected to send "DE".
		host.views(Spinner.class).get(0).setSelection(5); // DE
		host.click("OK");
		JSONObject sent = host.server.received(20).get(0);
		assertEquals("Green all day", sent.getString("udesc"));
		assertEquals("DE", sent.getString("uc"));
		assertEquals("fbname", sent.getString("ufb"));
		assertEquals("twname", sent.getString("utw"));
		// The inviter goes out as its own request under 59, in "t", not with the profile under 20.
		assertEquals("Alice", host.server.received(59).get(0).getString("t"));
	}

	@Test
	public void p1ProfileOpenedWhileLoadingIsSavedOnceTheDataArrives() throws Exception {
		host.ready();
		// A level of -10 makes the synchronized player invalid, so the profile dialog opened next
		// has no edit fields yet.
		host.world().getJSONObject("u").put("l", -10); // not yet a valid player
		host.menu(R.string.actionSynchronize);
		host.menu(R.string.actionShowUserSettings);
		assertTrue(host.views(EditText.class).isEmpty());
		// Restoring the level and resuming delivers valid data; the open dialog then fills in, and
		// its OK still sends command 20.
		host.world().getJSONObject("u").put("l", 62);
		host.resume();
		host.views(EditText.class).get(0).setText("Back again");
		host.click("OK");
		assertEquals("Back again", host.server.received(20).get(0).getString("udesc"));
	}

	@Test
	public void p2ChangeColourAfterTwoConfirms() throws Exception {
		host.ready();
		host.menu(R.string.actionShowUserSettings);
		host.click("Change colour");
		ChangeColorDialog pick = host.dialog(ChangeColorDialog.class);
		assertNotNull(pick);
		android.app.AlertDialog d = (android.app.AlertDialog) pick.getDialog();
		// Picking the player's own colour leaves OK disabled; only a different colour enables it.
		host.find(R.id.colorImage2).performClick(); // the player's own colour
		assertFalse(d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).isEnabled());
		host.find(R.id.colorImage0).performClick();
		d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		host.later();
		assertTrue(host.allText().contains("removes ALL your things"));
		host.click("OK");
		host.later();
		// The first OK of the warning only leads to a second confirmation; nothing goes out until
		// the second OK, which sends 38 with the chosen colour index 0 in "f".
		assertTrue(host.server.received(38).isEmpty());
		host.click("OK");
		host.later();
		assertEquals(0, host.server.received(38).get(0).getInt("f"));
		assertEquals("Colour changed", ShadowToast.getTextOfLatestToast());
		assertEquals(android.widget.Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void p3DeviceSettingsAreAppliedOnOk() throws Exception {
		host.ready();
		host.menu(R.string.actionShowLocalSettings);
		// Each click flips a checkbox from its stored state; afterwards the screen is kept on,
		// collected crystals are hidden and zoom gestures are off.
		for (int id : new int[] {R.id.showCollectedCrystals, R.id.fastWorkerPlacement, R.id.keepScreenOn, R.id.settingsMapNames, R.id.settingsZoomGestures})
			host.find(id).performClick();
		((EditText) host.find(R.id.fastWorkerPlacementCost)).setText("1000");
		((Spinner) host.find(R.id.fastWorkerPlacementMethod)).setSelection(1);
		host.find(R.id.rotateLandscape).performClick();
		((Spinner) host.find(R.id.settingLanguageSpinner)).setSelection(2);
		host.later();
		host.click("OK");
		assertTrue((host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity.getRequestedOrientation());
		CPMapFragment map = host.activity.getMapFragment();
		assertFalse(map.mMap.getUiSettings().isZoomGesturesEnabled());
		String style = map.mMap.getMapStyle().getJson();
		// Either names style is accepted, so the check holds whichever of the bright or dark
		// themes is active.
		assertTrue(style.equals(MapStyleOptions.loadRawResourceStyle(host.app, R.raw.map_style_bright_names).getJson())
				|| style.equals(MapStyleOptions.loadRawResourceStyle(host.app, R.raw.map_style_dark_names).getJson()));
		assertFalse(host.app.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("showcollected", true));
		// Position 2 of the language spinner selects German, read back as the first locale of the
		// app's resources.
		assertEquals("de", host.app.initializeResources().getConfiguration().getLocales().get(0).getLanguage());
		// fast placement: a tap on a fountain places the last suitable worker at once
		host.tapMap(new com.google.android.gms.maps.model.LatLng(48.2086, 16.3731));
		// Command 8 goes out at once with worker 203 in "iw", without a placement dialog.
		assertEquals(203, host.server.received(8).get(0).getLong("iw"));
		// the language: Deutsch shows the menu in German, the system default in English again
		host.menu("Geräteeinstellungen");
		((Spinner) host.find(R.id.settingLanguageSpinner)).setSelection(0);
		host.later();
		host.click("OK");
		// Finding the English title again shows that language position 0 switched the menu back.
		host.menu("Device settings");
	}

	@Test
	public void p4NotificationTogglesAreSentAndThePermissionAsked() throws Exception {
		host.ready();
		host.menu(R.string.actionShowNotificationSettings);
		host.click("Facility ready");
		host.click(host.s(R.string.dialogCancel)); // undoes the toggle
		host.menu(R.string.actionShowNotificationSettings);
		host.click("Facility ready");
		// The second tap undoes the first, so of the three switches changed only two remain
		// changed.
		host.click("Rank changes");
		host.click("Rank changes");
		host.click("Private messages");
		host.click("OK");
		assertEquals("Saving…", ShadowToast.getTextOfLatestToast());
		JSONArray blocked = host.server.received(41).get(0).getJSONArray("nn");
		assertEquals(2, blocked.length());
		// The two changed switches end up as the ids 8 and 103 in "nn".
		assertEquals("[8,103]", blocked.toString());
		host.menu(R.string.actionShowNotificationSettings);
		// The row is looked up before the click so its visibility can still be checked after the
		// permission result.
		View allow = host.findText(host.top(), "Allow notifications");
		host.click("Allow notifications");
		org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(host.activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);
		// Robolectric records the permission request but does not answer it, so the grant is
		// passed to the activity directly; once granted, the allow row is hidden.
		host.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
		host.idle();
		assertEquals(View.GONE, allow.getVisibility());
	}

	@Test
	public void q1BuyingSupportIsRefusedUnpaidAndAnOwnedPurchaseIsSynced() throws Exception {
		host.ready();
		host.menu(R.string.actionShowShop);
		assertNotNull(host.dialog(ShopDialog.class));
		assertTrue(host.allText().contains("Become a supporter and get the supporter mark."));
		// 1033 is the command of the supporter row; the purchase is refused with a toast and
		// nothing is sent under 63.
		tapRow((ListView) host.find(R.id.shopList), 1033);
		assertEquals("This product cannot be bought now.", ShadowToast.getTextOfLatestToast());
		assertTrue(host.server.received(63).isEmpty());
		BillingClient.addPurchaseForTest(host.app, new Purchase(new JSONObject().put("productId", "supportm").put("purchaseToken", "tok1")
				.put("obfuscatedAccountId", "1001").put("acknowledged", false).toString(), "sig1"));
		// A purchase added to the billing client is picked up only when the activity resumes,
		// hence the pause and resume.
		host.controller.pause().resume();
		host.later();
		// The sync request carries the account id in "u", the signature in "s", and the purchase
		// JSON as a string in "j".
		JSONObject sync = host.server.received(63).get(0).getJSONArray("p").getJSONObject(0);
		assertEquals("1001", sync.getString("u"));
		assertEquals("sig1", sync.getString("s"));
		assertEquals("tok1", new JSONObject(sync.getString("j")).getString("purchaseToken"));
	}

	@Test
	public void q2GiftingSupportAsksForAContact() throws Exception {
		host.ready();
		host.menu(R.string.actionShowShop);
		ListView list = (ListView) host.find(R.id.shopList);
		// With contacts present the shop has six rows; row 4 opens the gift flow. Without
		// contacts, as in the last test, there are three.
		assertEquals(6, list.getAdapter().getCount());
		list.getAdapter().getView(4, null, list).performClick();
		host.later();
		assertTrue(host.allText().contains("Gift a month of support"));
		// Choosing a contact moves on to the purchase, which is refused like the direct one.
		host.click("Alice");
		host.later();
		assertEquals("This product cannot be bought now.", ShadowToast.getTextOfLatestToast());
		assertTrue(host.server.received(63).isEmpty());
	}

	@Test
	public void r1AboutShowsTheVersionAndOpensItsLinks() throws Exception {
		host.ready();
		host.menu(R.string.actionShowAbout);
		assertNotNull(host.dialog(AboutDialog.class));
		assertTrue(host.allText().contains("1.9.11"));
		host.click("Discord");
		assertEquals("https://chat.example/invite", shadowOf(host.activity).getNextStartedActivity().getDataString());
		host.click("Facebook");
		assertEquals("https://social.example/gamepage/", shadowOf(host.activity).getNextStartedActivity().getDataString());
		host.click("Open translation page");
		assertEquals("https://translate.example/", shadowOf(host.activity).getNextStartedActivity().getDataString());
		host.click("Request wiki account");
		// The mail is sent through a chooser, so the mail intent is the chooser's EXTRA_INTENT;
		// its subject ends with the player's name.
		Intent mail = shadowOf(host.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:feedback@mail.example", mail.getDataString());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Tester"));
	}

	@Test
	public void r2LicenceIsReadOnly() throws Exception {
		host.ready();
		host.menu(R.string.actionShowEula);
		assertNotNull(host.dialog(EulaDialog.class));
		CheckBox box = (CheckBox) host.find(R.id.readEula);
		// The licence already counts as accepted, so its box shows checked and cannot be changed.
		assertTrue(box.isChecked());
		assertFalse(box.isEnabled());
		host.click("Close");
		assertNull(host.dialog(EulaDialog.class));
	}

	@Test
	public void r3WikiLoadsItsPageKeepsWikiLinksAndGoesBackThroughHistory() throws Exception {
		host.ready();
		host.menu(R.string.actionShowWiki);
		assertTrue(host.activity.getCurrentFragment() instanceof WikiFragment);
		WebView web = (WebView) host.find(R.id.wikiWebview);
		String start = "https://colorplanet-wiki.example/cpr-wiki/index.php/Color_Planet";
		assertEquals(start, shadowOf(web).getLastLoadedUrl());
		String page = "https://colorplanet-wiki.example/cpr-wiki/index.php/Workers";
		// false lets the WebView load wiki pages itself; true means the client took the link,
		// handing it to another activity, which the next assertion reads.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/x"));
		assertEquals("https://other.example/x", shadowOf(host.activity).getNextStartedActivity().getDataString());
		// With two history entries, the first back press calls goBack and stays on the wiki; the
		// second leaves it for the map fragment.
		shadowOf(web).pushEntryToHistory(start);
		shadowOf(web).pushEntryToHistory(page);
		host.activity.onBackPressed();
		host.idle();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(host.activity.getCurrentFragment() instanceof WikiFragment);
		host.activity.onBackPressed();
		host.idle();
		assertTrue(host.activity.getCurrentFragment() instanceof CPMapFragment);
	}

	@Test
	public void inviterIsSetOnlyOnceAndShopShowsSupportEndWithoutGiftsWhenNoContacts() throws Exception {
		JSONObject world = host.world();
		// An inviter already set under "bn" locks the inviter field, "ps" gives the end of support
		// shown in the shop, and removing "o" leaves the player with no contacts.
		world.getJSONObject("u").put("bn", "Bob").put("ps", 1900000000L);
		world.remove("o");
		host.ready();
		host.menu(R.string.actionShowUserSettings);
		EditText inviter = host.views(EditText.class).get(3);
		assertEquals("Bob", inviter.getText().toString());
		assertFalse(inviter.isEnabled());
		host.click("OK");
		// OK still sends the profile once, but no inviter request under 59, since that field
		// cannot change.
		assertEquals(1, host.server.received(20).size());
		assertTrue(host.server.received(59).isEmpty());

		host.menu(R.string.actionShowShop);
		assertTrue(host.allText().contains("You are a supporter until 2030-03-17. Thank you!"));
		// Without contacts the gift rows drop out: three rows instead of q2's six.
		assertEquals(3, ((ListView) host.find(R.id.shopList)).getAdapter().getCount());
	}
}
