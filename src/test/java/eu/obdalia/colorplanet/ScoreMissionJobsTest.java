package eu.obdalia.colorplanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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

import java.time.Duration;

import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.data.Mission;
import eu.obdalia.colorplanet.data.MissionHandler;
import eu.obdalia.colorplanet.dialog.MissionDialog;
import eu.obdalia.colorplanet.dialog.MissionDoneDialog;
import eu.obdalia.colorplanet.dialog.NextMissionDialog;
import eu.obdalia.colorplanet.dialog.StatisticsDialog;
import eu.obdalia.colorplanet.dialog.TeamInfoDialog;
import eu.obdalia.colorplanet.dialog.UserDialog;
import eu.obdalia.colorplanet.fragments.ScoreFragment;

/** Issue 18: rankings, statistics and missions, as a player reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ScoreMissionJobsTest {
	AppDriver host = new AppDriver();

	@After
	public void tearDown() {
		host.stop();
	}

	/** Opens the main menu and taps the entry with this command. */
	private void menu(int command) {
		host.find(R.id.buttonMenu2).performClick();
		host.idle();
		ListView list = (ListView) host.find(R.id.generalList);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Action) list.getAdapter().getItem(i)).getCommand() == command)
				list.getAdapter().getView(i, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		host.idle();
	}

	/** The app comes back to the front and reloads its data from the server. */
	private void resume() {
		host.controller.pause().resume();
		host.idle();
	}

	private void tapRow(ListView list, int row) {
		list.getAdapter().getView(row, null, list).performClick();
		host.idle();
	}

	private JSONObject missions() throws Exception {
		return host.server.file().getJSONObject("world").getJSONObject("b");
	}

	@Test
	public void o1RankingsTabsLoadMissingAreasAndRowsOpenProfileOrTeam() throws Exception {
		host.ready();
		menu(1008);
		ScoreFragment score = (ScoreFragment) host.activity.getCurrentFragment();
		// the area tab asks for the medium area under the map's camera, and lists it
		JSONObject asked = host.server.received(83).get(0);
		assertEquals(2, asked.getInt("ikas"));
		assertTrue(asked.getLong("ik") != 0);
		assertTrue(host.allText().contains("5,000"));
		// panning the map far away at a close zoom asks for the small area there
		((SupportMapFragment) score.getChildFragmentManager().findFragmentById(R.id.scoreMap)).getMapAsync(
				map -> map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-33.9, 18.4), 10)));
		host.idle();
		JSONObject panned = host.server.received(83).get(host.server.received(83).size() - 1);
		assertEquals(1, panned.getInt("ikas"));
		assertTrue(host.allText().contains("1,200"));
		assertTrue(host.find(R.id.scoreHistory).isShown());

		int asks = host.server.received(83).size();
		host.find(R.id.scoreWorldTab).performClick();
		host.idle();
		assertTrue(host.allText().contains("45,000"));
		host.find(R.id.scoreHofTab).performClick();
		host.idle();
		assertTrue(host.allText().contains("Season 1"));
		host.find(R.id.scoreLevelTab).performClick();
		host.idle();
		assertTrue(host.allText().contains("62"));
		tapRow((ListView) host.find(R.id.scoreList), 1);
		UserDialog user = host.dialog(UserDialog.class);
		assertNotNull(user);
		user.dismiss();
		host.idle();
		host.find(R.id.scoreTeamTab).performClick();
		host.idle();
		assertTrue(host.allText().contains("Night Owls"));
		// the world's lists were loaded with the data: no tab asked again
		assertEquals(asks, host.server.received(83).size());
		tapRow((ListView) host.find(R.id.scoreList), 0);
		assertNotNull(host.dialog(TeamInfoDialog.class));
	}

	@Test
	public void o2StatisticsShowThePlayersFigures() throws Exception {
		host.ready();
		menu(1007);
		assertNotNull(host.dialog(StatisticsDialog.class));
		String text = host.allText();
		for (String s : new String[] {"Not a supporter yet.", "Missions done: 18 (2 more to the next level)", "4500", "Different fountains used: 12", "Best rank in a small area: 1", "Treasures claimed: 2"})
			assertTrue(s, text.contains(s));
	}

	@Test
	public void o3MissionsListAndATapOnADoneMissionShowsItsDetails() throws Exception {
		host.ready();
		host.find(R.id.helpButton).performClick();
		host.idle();
		assertNotNull(host.dialog(MissionDialog.class));
		assertTrue(host.allText().contains("Level 1: 18 missions done, 2 more to the next level."));
		ExpandableListView list = (ExpandableListView) host.find(R.id.generalList);
		int group = 0;
		while (list.getExpandableListAdapter().getChildrenCount(group) == 0) group++;
		int before = list.getExpandableListAdapter().getChildrenCount(group);
		android.view.View title = null;
		for (int i = 0; i < before && title == null; i++) {
			android.view.View row = list.getExpandableListAdapter().getChildView(group, i, false, null, list);
			if (row.hasOnClickListeners()) title = row;
		}
		title.performClick();
		assertTrue(list.getExpandableListAdapter().getChildrenCount(group) > before);
	}

	@Test
	public void o4NextMissionShowsAfterDataAndOkRecordsIt() throws Exception {
		host.ready();
		JSONArray cleared = missions().getJSONArray("c");
		cleared.remove(3); // mission 2, of the intro group
		resume();
		NextMissionDialog next = host.dialog(NextMissionDialog.class);
		assertNotNull(next);
		host.click("OK");
		assertTrue(host.app.isNextMissionDisplayed(2));
		resume();
		assertNull(host.dialog(NextMissionDialog.class));
	}

	@Test
	public void o5MissionDoneShowsItsBonusAndOkMarksItRead() throws Exception {
		host.ready();
		missions().put("d", new JSONArray().put(45));
		resume();
		assertNotNull(host.dialog(MissionDoneDialog.class));
		Mission done = MissionHandler.getMission(45);
		assertTrue(host.allText().contains(done.title));
		assertTrue(host.allText().contains("Mission done!"));
		if (done.bonusTexts != null) assertTrue(host.allText().contains(done.bonusTexts[0]));
		host.click("OK");
		assertEquals(45, host.server.received(60).get(0).getInt("ib"));
	}

	@Test
	public void anAreaTheServerDoesNotSendCanBeAskedForAgainAndTheMissionLevelCountsTens() throws Exception {
		JSONArray lists = host.server.file().getJSONObject("world").getJSONObject("k").getJSONArray("lists");
		lists.remove(1); // no medium areas
		JSONArray cleared = missions().getJSONArray("c");
		cleared.put(47).put(97);
		host.ready();
		menu(1008);
		assertEquals(1, host.server.received(83).size());
		host.click("Load score");
		assertEquals(2, host.server.received(83).size());
		assertEquals(2, host.server.received(83).get(1).getInt("ikas"));

		host.activity.onBackPressed();
		host.idle();
		host.find(R.id.helpButton).performClick();
		host.idle();
		assertTrue(host.allText().contains("Level 2: 20 missions done, 10 more to the next level."));
	}
}
