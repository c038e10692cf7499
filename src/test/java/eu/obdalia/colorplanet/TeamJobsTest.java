/*
 * Covers the team screens: the team handling dialog, founding, invitations, the My team screen and
 * the actions on its members. In the world JSON the player sits under "u", teams under "vv" with
 * members in "m" and invited players in "mi", and facilities under "f"; tests edit these before
 * host.ready() or before a "Synchronize" menu tap so the app sees the change. Each action is
 * checked through the last request recorded for its command, read with host.last, and often
 * through the toast it shows. In these checks the player's team has id 7 and the inviting team id
 * 8.
 */
package eu.obdalia.colorplanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.dialog.TeamEditDialog;
import eu.obdalia.colorplanet.dialog.TeamHandleDialog;
import eu.obdalia.colorplanet.dialog.TeamInfoDialog;
import eu.obdalia.colorplanet.fragments.MyTeamFragment;

/** Team jobs K1-K13: team handling, founding, invitations, the My team screen and its actions. */
@RunWith(RobolectricTestRunner.class)
public class TeamJobsTest {
	/**
	 * JUnit 4 creates a new instance per test, so each test starts from an unedited world.
	 */
	AppDriver host = new AppDriver();

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * team(0) is the player's team and team(1) the inviting one, by position in "vv"; member(i)
	 * indexes the player's team.
	 */
	JSONObject team(int i) throws Exception { return host.world().getJSONArray("vv").getJSONObject(i); }
	JSONObject member(int i) throws Exception { return team(0).getJSONArray("m").getJSONObject(i); }
	/**
	 * Facility 6 of "f" is the team headquarters whose "l" the level rules read.
	 */
	JSONObject hq() throws Exception { return host.world().getJSONArray("f").getJSONObject(6); }

	/** The player is in no team and team 8 has invited them. */
	void teamless() throws Exception {
		// Removing "t" drops the player's team; the same player record goes into the invited lists
		// of team 1 and of the first "vi" entry so both agree.
		host.world().getJSONObject("u").remove("t");
		JSONObject me = new JSONObject().put("i", 1001).put("n", "Tester").put("f", 2).put("l", 62);
		team(1).getJSONArray("mi").put(me);
		host.world().getJSONArray("vi").getJSONObject(0).getJSONArray("mi").put(me);
	}

	/**
	 * The My team menu entry carries the team's name as its title, so it is opened by that name.
	 */
	void myTeam() { host.menu("Danube Crew"); }

	void confirm() { host.click("OK"); }

	/**
	 * Texts closed by '|' let a check match one whole row text rather than a piece of a longer
	 * one.
	 */
	String listed() { return texts(host.rows().toArray(new View[0])); }

	/** Taps the member row of the My team screen that shows this name. */
	void member(String name) {
		ViewGroup members = (ViewGroup) host.find(R.id.myTeamMembers);
		// Wrapping the name in '|' matches only a text equal to the name.
		for (int i = 0; i < members.getChildCount(); i++) if (texts(members.getChildAt(i)).contains("|" + name + "|")) {
			host.click(members.getChildAt(i));
			return;
		}
		// The failure message lists every member text so a run shows what was there instead.
		throw new AssertionError("no member " + name + " in " + texts(members));
	}

	/** Every text under these views, each closed by '|', shown or not. */
	String texts(View... roots) {
		StringBuilder sb = new StringBuilder("|");
		// Every TextView under each root is collected whether shown or not, so hidden texts count
		// too.
		for (View r : roots) for (TextView v : host.views(r, TextView.class)) sb.append(v.getText()).append('|');
		return sb.toString();
	}

	void assertShows(String... parts) {
		String text = host.allText();
		// The failure message carries the whole screen text.
		for (String s : parts) assertTrue(s + " not in\n" + text, text.contains(s));
	}

	// ---- one test per job ----

	@Test
	public void k1TeamHandlingShowsFoundRowAndInvitations() throws Exception {
		host.ready();
		host.menu("Team");
		assertNotNull(host.dialog(TeamHandleDialog.class));
		// The player already has a team, so the found row gives that reason, and the single
		// invitation is counted.
		assertShows("Found team\nStart a new team.\nYou are already in a team.", "Invitations (1)");
		host.click("Reply to Night Owls");
		assertNotNull(host.dialog(TeamInfoDialog.class));
		assertShows("Night Owls [NO]");
		// Already in a team, the invitation's info dialog offers no Accept.
		assertNull(host.findText(host.top(), "Accept"));
	}

	@Test
	public void k2FoundATeamWithTwoCofounders() throws Exception {
		teamless();
		host.ready();
		host.menu("Team");
		host.click("Start a new team.");
		((EditText) host.find(R.id.teamDataName)).setText("River Rats");
		((EditText) host.find(R.id.teamDataAbbr)).setText("RR");
		((EditText) host.find(R.id.teamDataDesc)).setText("Wet feet");
		host.click("Add co-founder");
		host.pick("Alice");
		// With one co-founder OK stays disabled; the second one enables it.
		assertFalse(host.dialog(TeamEditDialog.class).getDialog().findViewById(android.R.id.button1).isEnabled());
		host.click("Add co-founder");
		host.pick("Bob");
		host.click("OK");
		// OK and then a confirm send 84 with name, abbreviation, description and three member ids,
		// the player's first.
		confirm();
		JSONObject found = host.last(84);
		assertEquals("River Rats RR Wet feet", found.getString("tname") + " " + found.getString("tabbr") + " " + found.getString("tdesc"));
		assertEquals("[1001,1002,1003]", found.getJSONArray("iuus").toString());
		assertEquals("Team founding started", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void k3AcceptOrRejectAnInvitation() throws Exception {
		teamless();
		host.ready();
		host.menu("Team");
		host.click("Reply to Night Owls");
		host.click("Reject");
		// Reject sends 27 and Accept 24, both with team 8; the dialog closes after rejecting, so
		// Team is opened again.
		assertEquals(8, host.last(27).getInt("ivv"));
		host.menu("Team");
		host.click("Reply to Night Owls");
		host.click("Accept");
		assertEquals(8, host.last(24).getInt("ivv"));
		assertEquals("You joined the team.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void k4ViewAnotherTeamFromTheScoreList() throws Exception {
		host.ready();
		host.menu("Score");
		host.click(R.id.scoreTeamTab);
		host.click("Night Owls");
		assertNotNull(host.dialog(TeamInfoDialog.class));
		assertShows("Night Owls [NO]", "Out after dark", "1 Members", "Bob");
	}

	@Test
	public void k5MyTeamScreenShowsMembersSizeAndMonuments() throws Exception {
		host.ready();
		myTeam();
		assertTrue(host.activity.getCurrentFragment() instanceof MyTeamFragment);
		assertShows("Danube Crew [DC]", "Team of the stand-in world", "2 of 5 members", "Tester", "Alice", "Carol",
				"Credits: 12000", "Portal range monument, level 1");
		// Three rows for "2 of 5 members": the third belongs to a pending invitation, which k8
		// takes back, and does not count toward the size.
		assertEquals(3, ((ViewGroup) host.find(R.id.myTeamMembers)).getChildCount());
		assertEquals(2, ((ViewGroup) host.find(R.id.myTeamMonuments)).getChildCount());
		host.world().getJSONArray("vv").getJSONObject(0).remove("m"); // sent without its members
		host.menu("Synchronize");
		// A team sent without "m" shows zero members.
		assertShows("0 of 5 members");
		host.world().getJSONObject("u").remove("t");
		host.menu("Synchronize");
		// buttonMenu2 opens the action list searched below.
		host.click(R.id.buttonMenu2);
		for (int i = 0; i < host.list().getCount(); i++) // no team, no My team entry
			assertNotEquals(1038, ((Action) host.list().getItemAtPosition(i)).getCommand());
	}

	@Test
	public void k6EditTeamNameAndDescription() throws Exception {
		host.ready();
		myTeam();
		host.click("Danube Crew [DC]");
		EditText name = (EditText) host.find(R.id.teamDataName);
		assertEquals("Danube Crew", name.getText().toString());
		name.setText("Danube Sailors");
		((EditText) host.find(R.id.teamDataDesc)).setText("Afloat");
		host.click("OK");
		JSONObject set = host.last(22);
		// Command 22 carries the team id, the new name, the unchanged abbreviation and the new
		// description.
		assertEquals("7 Danube Sailors DC Afloat", set.getInt("ivv") + " " + set.getString("tname") + " " + set.getString("tabbr") + " " + set.getString("tdesc"));
	}

	@Test
	public void k7InviteAContact() throws Exception {
		host.ready();
		myTeam();
		host.click("Invite member");
		String contacts = listed();
		// The invite list holds only contacts outside the team.
		assertTrue(contacts, contacts.contains("|Bob|") && !contacts.contains("|Alice|"));
		host.pick("Bob");
		confirm();
		assertEquals(1003, host.last(23).getInt("iuu"));
		assertEquals("Bob invited", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void k8MemberActionsFromTheRows() throws Exception {
		host.ready();
		myTeam();
		member("Alice");
		// The admin entry is listed but blocked, its row ending with the headquarters level it
		// needs.
		assertTrue(listed().contains("|Make Alice admin|Make this member a team admin.|Needs team headquarters level 5|"));
		host.pick("Remove Alice from team");
		confirm();
		assertEquals(1002, host.last(26).getInt("iuu"));
		assertEquals("Alice removed from the team", ShadowToast.getTextOfLatestToast());
		member("Carol");
		host.pick("Take back the team invitation.");
		confirm();
		assertEquals(1004, host.last(68).getInt("iuu"));
		member("Tester");
		host.pick("Leave admin role");
		confirm();
		assertEquals(7, host.last(67).getInt("ivv"));
		assertEquals("You are no longer an admin.", ShadowToast.getTextOfLatestToast());
		// Raising the headquarters to the required level and synchronizing unlocks the same entry,
		// which sends 66.
		hq().put("l", Constants.TEAM_HQ_LEVEL_MAKE_ADMIN);
		host.menu("Synchronize");
		myTeam();
		member("Alice");
		host.pick("Make Alice admin");
		confirm();
		// Expected as team id, then member id.
		assertEquals("7,1002", host.sent(66, "ivv", "iuu"));
	}

	@Test
	public void k9ClaimATeamWithoutActiveAdmin() throws Exception {
		// Without the player's admin flag the team has no active admin, so Claim team is offered.
		member(0).remove("admin");
		host.ready();
		myTeam();
		host.click("Claim team");
		confirm();
		assertEquals(7, host.last(79).getInt("ivv"));
	}

	@Test
	public void k10PreventAClaim() throws Exception {
		// "claim" holds the claiming member's id; the screen names that member, hides the claim
		// button and offers to prevent the claim.
		team(0).put("claim", 1002);
		host.ready();
		myTeam();
		assertShows("Claimed by Alice");
		assertEquals(View.GONE, host.find(R.id.myTeamClaim).getVisibility());
		host.click("Prevent claim");
		confirm();
		assertEquals(7, host.last(80).getInt("ivv"));
	}

	@Test
	public void k11PreventMyAdminRemoval() throws Exception {
		// An "adminrm" value on the player brings up the inactive-leader notice; Stay leader sends
		// 82 with no confirm step.
		member(0).put("adminrm", 1735690000);
		host.ready();
		myTeam();
		assertShows("The team leader is inactive and may be replaced.");
		host.click("Stay leader");
		assertEquals(7, host.last(82).getInt("ivv"));
	}

	@Test
	public void k12DonateCrystalsTowardTheTeamSize() throws Exception {
		// m0 at 4 meets the red requirement, so a red donation is refused with a toast; the other
		// colours are unmet, so the upgrade button stays disabled.
		team(0).put("m0", 4);
		host.ready();
		myTeam();
		host.click(R.id.myTeamMemberUpgrade);
		assertFalse(host.find(R.id.memberUpgradeButton).isEnabled());
		host.click("Red");
		assertEquals("Enough crystals of this colour have been donated.", ShadowToast.getTextOfLatestToast());
		host.click("Green");
		EditText amount = (EditText) host.find(R.id.amountNumber);
		amount.setText("50");
		// The amount field clamps 50 down to 3; after OK and a confirm, 69 goes out with 3 in "a"
		// and 2 in "f" for green.
		assertEquals("3", amount.getText().toString());
		host.click("OK");
		confirm();
		assertEquals("2 3", host.last(69).getInt("f") + " " + host.last(69).getInt("a"));
	}

	@Test
	public void k13IncreaseTheSizeWhenAllColoursAreMet() throws Exception {
		// All five of m0 to m4 at 4 meet every colour, which enables the upgrade; pressing it
		// sends 70 straight away.
		for (int c = 0; c < 5; c++) team(0).put("m" + c, 4);
		host.ready();
		myTeam();
		host.click(R.id.myTeamMemberUpgrade);
		assertTrue(host.find(R.id.memberUpgradeButton).isEnabled());
		host.click(R.id.memberUpgradeButton);
		assertEquals(7, host.last(70).getInt("ivv"));
	}

	// ---- rules and error paths ----

	@Test
	public void foundingNeedsHqAtLevel() throws Exception {
		teamless();
		// At level 0 the start row gives the level it needs and opens no editor; with facility 6
		// removed and a resync, the reason becomes having no headquarters at all.
		hq().put("l", 0);
		host.ready();
		host.menu("Team");
		assertShows("Start a new team.\nNeeds team headquarters level 1");
		host.click("Start a new team.");
		assertNull(host.dialog(TeamEditDialog.class));
		host.world().getJSONArray("f").remove(6);
		host.click("Close");
		host.menu("Synchronize");
		host.menu("Team");
		assertShows("Start a new team.\nYou need a team headquarters first.");
	}

	@Test
	public void inviteButtonNeedsHqLevelAndRoom() throws Exception {
		// Level 1 keeps inviting off; at level 2 a full team, 2 of 2 set through "mm", still keeps
		// it off.
		hq().put("l", 1);
		host.ready();
		myTeam();
		assertFalse(host.find(R.id.myTeamAddMember).isEnabled());
		hq().put("l", 2);
		team(0).put("mm", 2);
		host.menu("Synchronize");
		myTeam();
		assertShows("2 of 2 members");
		assertFalse(host.find(R.id.myTeamAddMember).isEnabled());
	}

	@Test
	public void adminRemovalLeavingAndDisbandingFollowRoles() throws Exception {
		// Member 1 is made an admin both in the team and in "uu"; plain removal is then hidden and
		// admin removal sends 81 instead.
		member(1).put("admin", 1).put("la", 90);
		host.world().getJSONArray("uu").getJSONObject(0).put("admin", 1).put("la", 90);
		host.ready();
		myTeam();
		member("Alice");
		assertFalse(listed().contains("|Remove Alice from team|"));
		host.pick("Remove admin Alice");
		confirm();
		assertEquals(1002, host.last(81).getInt("iuu"));
		// Once the player is no longer admin, Leave team sends 25 and leaves the My team screen.
		member(0).remove("admin");
		host.menu("Synchronize");
		myTeam();
		member("Tester");
		host.pick("Leave team");
		confirm();
		assertEquals(7, host.last(25).getInt("ivv"));
		assertFalse(host.activity.getCurrentFragment() instanceof MyTeamFragment);
		member(0).put("admin", 1);
		// "pendingcreate" turns the team into one being founded: the menu title changes, members
		// show as co-founders, and the admin can disband it with 34.
		team(0).put("pendingcreate", 1);
		host.menu("Synchronize");
		host.menu("Team being founded: Danube Crew");
		assertShows("Team being founded: Danube Crew [DC]", "Co-founders");
		member("Tester");
		host.pick("Disband team");
		confirm();
		assertEquals(7, host.last(34).getInt("ivv"));
	}
}
