/*
 * Checks the rankings screen, the statistics dialog and the mission dialogs through the same
 * AppDriver. Score requests arrive under type 83 with "ikas" and "ik" fields, and the tests count
 * them to see when a tab asks the server. Mission state lives in the world's "b" object: its "c"
 * array feeds the done count and the next-mission dialog, and "d" lists missions to announce as
 * done. resume() makes the app look at that data again, which is when those dialogs appear.
 */
package eu.obdalia.colorplanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.obdalia.colorplanet.data.Mission;
import eu.obdalia.colorplanet.data.MissionHandler;
import eu.obdalia.colorplanet.dialog.MissionDialog;
import eu.obdalia.colorplanet.dialog.MissionDoneDialog;
import eu.obdalia.colorplanet.dialog.NextMissionDialog;
import eu.obdalia.colorplanet.dialog.StatisticsDialog;
import eu.obdalia.colorplanet.dialog.TeamInfoDialog;
import eu.obdalia.colorplanet.dialog.UserDialog;
import eu.obdalia.colorplanet.fragments.ScoreFragment;

/** Rankings, statistics and missions, as a player reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ScoreMissionJobsTest {
	AppDriver host = new AppDriver();

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * A null convertView builds a fresh row, and clicking it runs the row's listener.
	 */
	private void tapRow(ListView list, int row) {
		host.click(list.getAdapter().getView(row, null, list));
	}

	private JSONObject missions() throws Exception {
		// The tests edit this object in place, so changes show up after resume() or a reload.
		return host.world().getJSONObject("b");
	}

	@Test
	public void o1RankingsTabsLoadMissingAreasAndRowsOpenProfileOrTeam() throws Exception {
		host.ready();
		host.menu(R.string.actionShowScore);
		ScoreFragment score = (ScoreFragment) host.activity.getCurrentFragment();
		// the area tab asks for the medium area under the map's camera, and lists it
		JSONObject asked = host.server.received(83).get(0);
		// "ikas" 2 is the medium area, 1 the small one.
		assertEquals(2, asked.getInt("ikas"));
		assertTrue(asked.getLong("ik") != 0);
		assertTrue(host.allText().contains("5,000"));
		// panning the map far away at a close zoom asks for the small area there
		((SupportMapFragment) score.getChildFragmentManager().findFragmentById(R.id.scoreMap)).getMapAsync(
				map -> map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-33.9, 18.4), 10)));
		// The camera move only takes effect, and triggers a request, once the driver idles.
		host.idle();
		JSONObject panned = host.last(83);
		assertEquals(1, panned.getInt("ikas"));
		assertTrue(host.allText().contains("1,200"));
		assertTrue(host.find(R.id.scoreHistory).isShown());

		// Counted here so the tabs below can be shown to send no further requests.
		int asks = host.server.received(83).size();
		host.click(R.id.scoreWorldTab);
		assertTrue(host.allText().contains("45,000"));
		host.click(R.id.scoreHofTab);
		assertTrue(host.allText().contains("Season 1"));
		host.click(R.id.scoreLevelTab);
		assertTrue(host.allText().contains("62"));
		// Row 1 of the level list opens a player profile.
		tapRow((ListView) host.find(R.id.scoreList), 1);
		UserDialog user = host.dialog(UserDialog.class);
		assertNotNull(user);
		user.dismiss();
		// Idling after dismissing lets the dialog close before the next tab is clicked.
		host.idle();
		host.click(R.id.scoreTeamTab);
		assertTrue(host.allText().contains("Night Owls"));
		// the world's lists were loaded with the data: no tab asked again
		assertEquals(asks, host.server.received(83).size());
		tapRow((ListView) host.find(R.id.scoreList), 0);
		assertNotNull(host.dialog(TeamInfoDialog.class));
	}

	@Test
	public void o2StatisticsShowThePlayersFigures() throws Exception {
		host.ready();
		host.menu(R.string.actionShowStatistics);
		assertNotNull(host.dialog(StatisticsDialog.class));
		String text = host.allText();
		// Each string is its own failure message, so a failure names the missing figure.
		for (String s : new String[] {"Not a supporter yet.", "Missions done: 18 (2 more to the next level)", "4500", "Different fountains used: 12", "Best rank in a small area: 1", "Treasures claimed: 2"})
			assertTrue(s, text.contains(s));
	}

	@Test
	public void o3MissionsListAndATapOnADoneMissionShowsItsDetails() throws Exception {
		host.ready();
		host.click(R.id.helpButton);
		assertNotNull(host.dialog(MissionDialog.class));
		assertTrue(host.allText().contains("Level 1: 18 missions done, 2 more to the next level."));
		ExpandableListView list = (ExpandableListView) host.find(R.id.generalList);
		// The first group with children is picked, since groups without visible missions have
		// none.
		int group = 0;
		while (list.getExpandableListAdapter().getChildrenCount(group) == 0) group++;
		// a group without visible missions is greyed, one with missions shows the heading image
		assertEquals(0xFF777777, ((ColorDrawable) list.getExpandableListAdapter().getGroupView(list.getExpandableListAdapter().getGroupCount() - 1, false, null, list).getBackground()).getColor());
		// That group's background is the heading image, not a flat colour.
		assertFalse(list.getExpandableListAdapter().getGroupView(group, false, null, list).getBackground() instanceof ColorDrawable);
		int before = list.getExpandableListAdapter().getChildrenCount(group);
		android.view.View title = null;
		// The first child row with a click listener is taken as the title row.
		for (int i = 0; i < before && title == null; i++) {
			android.view.View row = list.getExpandableListAdapter().getChildView(group, i, false, null, list);
			if (row.hasOnClickListeners()) title = row;
		}
		title.performClick();
		// Tapping the title adds detail rows under the same group.
		assertTrue(list.getExpandableListAdapter().getChildrenCount(group) > before);
	}

	@Test
	public void o4NextMissionShowsAfterDataAndOkRecordsIt() throws Exception {
		host.ready();
		JSONArray cleared = missions().getJSONArray("c");
		cleared.remove(3); // mission 2, of the intro group
		// resume() checks missions again and shows the next one, now that it is no longer cleared.
		host.resume();
		NextMissionDialog next = host.dialog(NextMissionDialog.class);
		assertNotNull(next);
		host.click("OK");
		// OK records mission 2 as displayed, so the second resume shows no dialog.
		assertTrue(host.app.isNextMissionDisplayed(2));
		host.resume();
		assertNull(host.dialog(NextMissionDialog.class));
	}

	@Test
	public void o5MissionDoneShowsItsBonusAndOkMarksItRead() throws Exception {
		host.ready();
		// Putting 45 into "d" marks that mission as newly done.
		missions().put("d", new JSONArray().put(45));
		host.resume();
		assertNotNull(host.dialog(MissionDoneDialog.class));
		Mission done = MissionHandler.getMission(45);
		assertTrue(host.allText().contains(done.title));
		assertTrue(host.allText().contains("Mission done!"));
		// Only missions with bonus texts are checked for the first one.
		if (done.bonusTexts != null) assertTrue(host.allText().contains(done.bonusTexts[0]));
		host.click("OK");
		// OK reports mission 45 as read with request 60.
		assertEquals(45, host.server.received(60).get(0).getInt("ib"));
	}

	@Test
	public void anAreaTheServerDoesNotSendCanBeAskedForAgainAndTheMissionLevelCountsTens() throws Exception {
		JSONArray lists = host.world().getJSONObject("k").getJSONArray("lists");
		lists.remove(1); // no medium areas
		JSONArray cleared = missions().getJSONArray("c");
		// Two more cleared missions raise the 18 done in o2 to 20.
		cleared.put(47).put(97);
		host.ready();
		host.menu(R.string.actionShowScore);
		// With no medium list in the data, the area tab sent only one request.
		assertEquals(1, host.server.received(83).size());
		host.click("Load score");
		assertEquals(2, host.server.received(83).size());
		// The retry asks for the medium area again.
		assertEquals(2, host.server.received(83).get(1).getInt("ikas"));

		// Going back leaves the rankings before the help button is used.
		host.activity.onBackPressed();
		host.idle();
		host.click(R.id.helpButton);
		// 20 done reaches level 2, and the next level is 10 further, at 30.
		assertTrue(host.allText().contains("Level 2: 20 missions done, 10 more to the next level."));
	}
}
