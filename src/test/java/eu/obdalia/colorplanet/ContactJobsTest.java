/*
 * Tests the contact list and player profiles: search, favourites, passing a contact on, social
 * links, contact codes, sharing and invitations. Each test opens Contacts through the host menu
 * and works the dialogs by tapping texts and picking actions. It checks host.server requests,
 * toasts, the clipboard and the Intents the activity started. names() reads the topmost list's
 * items. started() takes the next started Intent from Robolectric's shadow of the activity.
 */
package eu.obdalia.colorplanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import eu.obdalia.colorplanet.dialog.ContactListDialog;
import eu.obdalia.colorplanet.dialog.UserDialog;
import eu.obdalia.colorplanet.fragments.ChatFragment;

/** Contact and social jobs N1-N9: contact list, profiles, favourites, passing contacts on, codes, sharing. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
	AppDriver host = new AppDriver();

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void contactListSearchesAndOpensAProfile() throws Exception {
		contacts();
		// Both contacts are listed, the first contact ahead of the second.
		assertEquals("[Alice, Bob]", names().toString());
		((EditText) host.find(R.id.contactSearch)).setText("bo");
		host.idle();
		assertEquals("[Bob]", names().toString());
		host.click("Bob");
		assertTrue(host.allText().contains("Player Bob"));
	}

	@Test
	public void profileOfAnUnknownPlayerLoadsItsData() throws Exception {
		// Removes the second contact and the fourth score list before startup, so the app does not
		// know them. They are added back after ready, so opening the profile has to load them with
		// requests 42 and 83.
		JSONObject bob = (JSONObject) host.world().getJSONArray("uu").remove(1);
		JSONObject worldScore = (JSONObject) host.world().getJSONObject("k").getJSONArray("lists").remove(3);
		host.ready();
		host.world().getJSONArray("uu").put(bob.put("sd", "Night shift"));
		host.world().getJSONObject("k").getJSONArray("lists").put(worldScore.put("i", 99));
		host.menu("Contacts");
		host.click("Bob");
		assertEquals(1003, host.server.received(42).get(0).getLong("iuu"));
		// The score request asks for list 4, although the re-added list now carries "i" 99.
		assertEquals(4, host.server.received(83).get(0).getInt("ikas"));
		assertTrue(host.allText().contains("Night shift"));
		assertTrue(host.allText().contains("World score: 45,000"));
	}

	@Test
	public void favouriteContactIsSortedFirst() throws Exception {
		contacts();
		host.click("Bob");
		host.pick("Add to menu");
		assertTrue(host.allText().contains("Remove from menu"));
		host.dialog(UserDialog.class).dismiss();
		host.dialog(ContactListDialog.class).dismiss();
		host.idle();
		host.menu("Contacts");
		// After Add to menu, the favourite is sorted ahead of the other contact.
		assertEquals("[Bob, Alice]", names().toString());
	}

	@Test
	public void passAContactOn() throws Exception {
		contacts();
		host.click("Alice");
		host.pick("Send contact Alice");
		assertEquals(1002, host.server.received(71).get(0).getLong("iuu"));
		// The picker for passing a contact on leaves out the contact being sent.
		assertEquals("[Bob]", names().toString());
		host.click("Bob");
		host.click(R.id.dialogPositiveButton);
		JSONObject sent = host.server.received(40).get(0);
		assertEquals(1003, sent.getLong("iuu"));
		assertEquals(1002, sent.getLong("iuu2"));
		assertEquals("Contact sent", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void privateMessageFromAProfile() throws Exception {
		contacts();
		host.click("Alice");
		host.pick("Private chat");
		assertTrue(host.activity.getCurrentFragment() instanceof ChatFragment);
		assertTrue(host.allText().contains("Chat with Alice"));
		assertTrue(host.allText().contains("Want to trade?"));
	}

	@Test
	public void socialProfilesOpenTheirApps() throws Exception {
		host.world().getJSONArray("uu").getJSONObject(0).put("sf", "alice.fb").put("st", "alice_tw");
		contacts();
		host.click("Alice");
		host.pick("Facebook");
		// Without checkActivities, the app's own URI scheme is started directly.
		assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/alice.fb", started().getDataString());
		host.pick("Twitter");
		assertEquals("twitter://user?screen_name=alice_tw", started().getDataString());
	}

	@Test
	public void contactCodeIsClaimed() throws Exception {
		contacts();
		host.click("Enter code");
		EditText code = (EditText) host.find(R.id.establishContactCode);
		code.setText("ab12cd");
		// The code field turns typed letters to upper case.
		assertEquals("AB12CD", code.getText().toString());
		host.click("Claim code");
		assertEquals("AB12CD", host.server.received(18).get(0).getString("t"));
		assertEquals("Contact established", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ownCodeIsCopiedPostedAndShared() throws Exception {
		contacts();
		host.click("Enter code");
		host.click("AB12CD");
		host.pick("Copy");
		ClipboardManager clip = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("AB12CD", clip.getPrimaryClip().getItemAt(0).getText().toString());
		host.click("AB12CD");
		host.pick("Send to chat");
		assertEquals("AB12CD", host.server.received(50).get(0).getString("t"));
		host.click("AB12CD");
		host.pick("Share");
		Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Add me as a contact with my code AB12CD", share.getStringExtra(Intent.EXTRA_TEXT));
		host.idle();
		// After sharing, nothing is recorded under request 1027.
		assertTrue(host.server.received(1027).isEmpty());
	}

	@Test
	public void invitationGoesToTheShareSheet() throws Exception {
		contacts();
		host.click("Invite players");
		host.click("Invite");
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("My player name is Tester."));
	}

	// ---- rules and refusals ----

	@Test
	public void shortCodeCannotBeClaimed() throws Exception {
		contacts();
		host.click("Enter code");
		((EditText) host.find(R.id.establishContactCode)).setText("AB12C");
		// Five characters keep the claim button disabled. Seven are cut to six, which enables it.
		assertFalse(host.find(R.id.establishContactButton).isEnabled());
		((EditText) host.find(R.id.establishContactCode)).setText("AB12CDE");
		assertEquals("AB12CD", ((EditText) host.find(R.id.establishContactCode)).getText().toString());
		assertTrue(host.find(R.id.establishContactButton).isEnabled());
	}

	@Test
	public void nonContactProfileFromTheScoreOffersOnlyTheTag() throws Exception {
		JSONObject world = host.world().getJSONObject("k").getJSONArray("lists").getJSONObject(3);
		// Adds a player who is not a contact to the world score list.
		world.getJSONArray("r").put(new JSONObject("{r:3,n:Carol,s:'100',i:1004,f:1,l:12}"));
		host.ready();
		host.menu("Score");
		host.click(R.id.scoreWorldTab);
		ListView scores = (ListView) host.find(R.id.scoreList);
		for (int i = 0; i < scores.getChildCount(); i++)
			if (host.texts(scores.getChildAt(i)).toString().contains("Carol"))
				scores.getChildAt(i).performClick();
		host.idle();
		assertTrue(host.allText().contains("Player Carol"));
		assertEquals("[Tag player]", host.actionTitles().toString());
		host.pick("Tag player");
		assertTrue(host.activity.getCurrentFragment() instanceof ChatFragment);
		assertEquals("@Carol", ((EditText) host.find(R.id.addMessageText2)).getText().toString());
	}

	@Test
	public void socialProfilesFallBackToTheWeb() throws Exception {
		host.world().getJSONArray("uu").getJSONObject(0).put("sf", "alice.fb").put("st", "alice_tw");
		contacts();
		// With checkActivities on, Robolectric starts only Intents that resolve. Only the web URIs
		// get a resolver here, so the app falls back to them.
		shadowOf(host.app).checkActivities(true);
		for (String web : new String[] {"https://www.facebook.com/alice.fb", "https://twitter.com/#!/alice_tw"})
			shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
		host.click("Alice");
		host.pick("Facebook");
		assertEquals("https://www.facebook.com/alice.fb", started().getDataString());
		host.pick("Twitter");
		assertEquals("https://twitter.com/#!/alice_tw", started().getDataString());
	}

	// ---- helpers ----

	private void contacts() {
		host.ready();
		host.menu("Contacts");
	}

	private List<String> names() {
		List<String> out = new ArrayList<>();
		// host.list() is the adapter view of the topmost dialog. Its items' toString values are
		// the contact names.
		AdapterView<?> list = host.list();
		for (int i = 0; i < list.getCount(); i++)
			out.add(list.getItemAtPosition(i).toString());
		return out;
	}

	private Intent started() {
		// getNextStartedActivity removes the Intent it returns, so each call yields the next
		// started activity.
		Intent i = shadowOf(host.activity).getNextStartedActivity();
		assertNotNull("no activity started", i);
		return i;
	}
}
