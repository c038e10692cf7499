/*
 * Tests the chat screen: public, team, private and system tabs, filters, tagging, message actions
 * and read marks. Tests seed messages into host.world() lists such as "g" and "q" before openChat,
 * which waits for the host and taps the chat button. Sending types into the message field and taps
 * submit. The test then reads the text of request 50, 51 or 52 from host.server, or checks that
 * nothing was sent and a toast explains why. Message actions open from a tapped row found by its
 * text.
 */
package eu.obdalia.colorplanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import eu.obdalia.colorplanet.data.ScoreArea;
import eu.obdalia.colorplanet.dialog.UserDialog;

/** Chat jobs M1-M8: public, team, private and system messages, tags, message actions, read marks. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	AppDriver host = new AppDriver();

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void publicChatShowsMessagesAndSendsOne() throws Exception {
		openChat();
		// The seeded public message shows up with its author's name in front.
		assertTrue(host.allText().contains("Alice: Hello from the stand-in!"));
		send("Hi all");
		assertEquals("Hi all", host.server.received(50).get(0).getString("t"));
		// The input field is cleared after a message is sent.
		assertEquals("", host.text(R.id.addMessageText2));
	}

	@Test
	public void publicFiltersPickMentionsAndAreas() throws Exception {
		JSONArray g = host.world().getJSONArray("g");
		// One message tags the player and lies in the player's own score area. The next lies in a
		// score area far away.
		g.put(msg(9003, 1002, "Alice", 101, "Hi @Tester").put("n", ScoreArea.getScoreArea(AppDriver.LAT, AppDriver.LNG)));
		g.put(msg(9004, 1003, "Bob", 101, "Far away").put("n", ScoreArea.getScoreArea(-33.86, 151.2)));
		openChat();
		filter("Mentions");
		assertEquals("Messages that tag you", host.text(R.id.chatTitle));
		// Mentions keeps only the message that tags the player.
		assertEquals(1, rows().getCount());
		filter("Large area");
		assertEquals("Messages in your large area", host.text(R.id.chatTitle));
		assertTrue(host.allText().contains("Hi @Tester") && !host.allText().contains("Far away"));
		filter("Medium area");
		assertEquals("Messages in your medium area", host.text(R.id.chatTitle));
		assertEquals(1, rows().getCount());
		filter("All messages");
		// All messages shows four rows, the two added here included.
		assertEquals(4, rows().getCount());
		filter("Mentions");
		reopenChat();
		// The chosen filter is still in place after leaving the chat and coming back.
		assertEquals("Messages that tag you", host.text(R.id.chatTitle));
	}

	@Test
	public void teamChatSendsToTheTeam() throws Exception {
		openChat();
		host.click(R.id.chatTeam);
		assertEquals("Team Danube Crew", host.text(R.id.chatTitle));
		assertTrue(host.allText().contains("Team meeting at the fountain"));
		send("See you");
		assertEquals("See you", host.server.received(51).get(0).getString("t"));
		reopenChat();
		assertEquals("Team Danube Crew", host.text(R.id.chatTitle));
	}

	@Test
	public void privateChatWithAChosenContact() throws Exception {
		openChat();
		host.click(R.id.chatPrivate);
		((EditText) host.find(R.id.generalListSearch)).setText("ali");
		host.idle();
		// The search text hides the contacts it does not match.
		assertNull(host.findText(host.top(), "Bob"));
		host.click("Alice");
		assertEquals("Chat with Alice", host.text(R.id.chatTitle));
		assertTrue(host.allText().contains("Want to trade?"));
		send("Sure");
		JSONObject sent = host.server.received(52).get(0);
		assertEquals(1002, sent.getLong("iuu"));
		assertEquals("Sure", sent.getString("t"));
	}

	@Test
	public void systemMessagesAreReadOnly() throws Exception {
		openChat();
		host.click(R.id.chatSystemMessages);
		assertEquals("System messages", host.text(R.id.chatTitle));
		assertTrue(host.allText().contains("Welcome to the stand-in server."));
		assertFalse(host.find(R.id.chatSubmitLayout).isShown());
	}

	@Test
	public void tagButtonInsertsTheChosenContact() throws Exception {
		openChat();
		type("Hello");
		host.click("Tag player");
		host.click("Bob");
		assertEquals("Hello @Bob ", host.text(R.id.addMessageText2));
	}

	@Test
	public void messageActionsUseCodeGoToAreaTagProfileAndCopy() throws Exception {
		int area = ScoreArea.getScoreArea(48.30, 16.50);
		host.world().getJSONArray("g").put(msg(9005, 1004, "Carol", 101, "QW12ER").put("code", 1).put("a", area));
		openChat();
		assertTrue(host.allText(), host.allText().contains("QW12ER in  3 2:5 378:426")); // region 3, area row 2 column 5, zone row 378 column 426
		tapMessage("QW12ER");
		// A message that carries a code, from another player, offers all five actions.
		assertEquals("[Establish contact, Go to area, Tag player, Player profile, Copy]", host.actionTitles().toString());
		host.pick("Establish contact");
		assertEquals("QW12ER", host.server.received(18).get(0).getString("t"));
		assertEquals("Contact established", ShadowToast.getTextOfLatestToast());
		tapMessage("QW12ER");
		host.pick("Copy");
		ClipboardManager clip = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("QW12ER", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
		tapMessage("QW12ER");
		host.pick("Tag player");
		assertTrue(host.text(R.id.addMessageText2).contains("@Carol"));
		tapMessage("QW12ER");
		host.pick("Player profile");
		assertNotNull(host.dialog(UserDialog.class));
		assertTrue(host.allText().contains("Player Carol"));
		host.dialog(UserDialog.class).dismiss();
		tapMessage("QW12ER");
		host.pick("Go to area");
		// Go to area centres the camera on the bounds of ScoreArea(1, area).
		LatLng target = new ScoreArea(1, area).getBounds().getCenter();
		assertEquals(target.latitude, host.map().mMap.getCameraPosition().target.latitude, 1e-6);
	}

	@Test
	public void viewingTabsSendsReadMarksAndClearsBadges() throws Exception {
		// Nine added notices plus one seeded unread message make ten, which the badge caps as 9+.
		for (int i = 0; i < 9; i++)
			host.world().getJSONArray("q").put(msg(9200 + i, 0, null, 0, "Notice " + i));
		openChat();
		assertEquals("9+", host.text(R.id.chatSystemMessagesCount));
		assertEquals("1", host.text(R.id.chatPrivateCount));
		host.click(R.id.chatSystemMessages);
		// Opening the system tab marks all ten as read in one request.
		assertEquals(10, host.server.received(55).get(0).getJSONArray("iqs").length());
		assertEquals("", host.text(R.id.chatSystemMessagesCount));
		host.click(R.id.chatPrivate);
		host.click("Alice");
		// The private chat's single unread message is marked when that chat opens.
		assertEquals(9102, host.server.received(55).get(1).getJSONArray("iqs").getLong(0));
		assertEquals("", host.text(R.id.chatPrivateCount));
	}

	// ---- rules and refusals ----

	@Test
	public void emptyTextAndMissingPartnerAreRefused() throws Exception {
		openChat();
		send("   ");
		// Text of spaces alone counts as empty and is not sent.
		assertEquals("Enter a message first", ShadowToast.getTextOfLatestToast());
		host.click(R.id.chatPrivate);
		// Dismisses the partner picker, so no private partner is chosen.
		host.dialogs().get(host.dialogs().size() - 1).dismiss();
		send("Anyone?");
		assertEquals("Select a player first", ShadowToast.getTextOfLatestToast());
		assertTrue(host.server.received(50).isEmpty() && host.server.received(52).isEmpty());
	}

	@Test
	public void messageActionsDependOnTheAuthor() throws Exception {
		openChat();
		tapMessage("XY34ZW");
		assertEquals("[Tag player, Player profile, Copy]", host.actionTitles().toString());
		host.dialogs().get(host.dialogs().size() - 1).dismiss();
		host.click(R.id.chatSystemMessages);
		tapMessage("Welcome to the stand-in server.");
		assertEquals("[Copy]", host.actionTitles().toString());
	}

	@Test
	public void withoutTeamThereIsNoTeamInput() throws Exception {
		host.world().getJSONObject("u").remove("t");
		openChat();
		host.click(R.id.chatTeam);
		assertEquals("You are not in a team", host.text(R.id.chatTitle));
		assertFalse(host.find(R.id.chatSubmitLayout).isShown());
	}

	// ---- helpers ----

	private static JSONObject msg(long id, long user, String name, int type, String text) throws Exception {
		// Builds a message row: id, time, author id, type and text.
		JSONObject m = new JSONObject().put("i", id).put("e", 1735690400L).put("u", user).put("t", type).put("m", text);
		// A null name leaves out "un" and "uf", as for system notices.
		return name == null ? m : m.put("un", name).put("uf", 1);
	}

	private void openChat() {
		host.ready();
		host.click(R.id.chatPublicButton);
	}

	/** Leaves the chat for the map and comes back through the chat button. */
	private void reopenChat() {
		host.click(R.id.mapButton);
		host.click(R.id.chatPublicButton);
	}

	/** Types into the message field; the cursor ends after the typed text. */
	private void type(String text) {
		EditText edit = (EditText) host.find(R.id.addMessageText2);
		edit.setText(text);
		// Putting the cursor at the end makes the tag land after the text, which gives "Hello @Bob
		// ".
		edit.setSelection(text.length());
	}

	private void send(String text) {
		type(text);
		host.click(R.id.addMessageSubmit);
	}

	private ListView rows() {
		return (ListView) host.find(R.id.chatListView);
	}

	private void filter(String title) {
		host.click(R.id.chatFilter);
		host.pick(title);
	}

	private void tapMessage(String text) {
		for (int i = 0; i < rows().getChildCount(); i++)
			if (host.texts(rows().getChildAt(i)).toString().contains(text)) {
				host.click(rows().getChildAt(i));
				return;
			}
		// The failure message carries a dump of the screen, to show what was visible instead.
		throw new AssertionError("no message " + text + " on\n" + host.screen());
	}
}
