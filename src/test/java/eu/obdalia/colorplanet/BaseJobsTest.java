/*
 * Drives the app through the AppDriver host onto the base screen and checks the facilities grid,
 * the core and facility menus, choosing an upgrade path, downgrading, rearranging upgrades by
 * dragging and moving facilities. Each test asserts the texts on screen and the JSON requests that
 * host.server records under a request number. Every test starts with openBase, which waits for the
 * host to be ready and then taps the base button. The grid and cell helpers find icons by their
 * layout margins relative to the core. The drag and dragTo helpers dispatch built DragEvents and
 * let the host idle after each one. tearDown stops the host after every test.
 */
package eu.obdalia.colorplanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.LayerDrawable;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;

import eu.obdalia.colorplanet.dialog.ConfirmDialog;
import eu.obdalia.colorplanet.dialog.InfoDialog;
import eu.obdalia.colorplanet.dialog.RearrangeDialog;

/** Base jobs H1-H7: the facilities screen, building, upgrading, downgrading, rearranging, moving. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class BaseJobsTest {
	/**
	 * JUnit builds a new instance for each test, so every test gets its own driver and its own
	 * world.
	 */
	AppDriver host = new AppDriver();

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void baseScreenShowsFacilitiesLevelsAndUnconnectedMarks() {
		openBase();
		// Opening the base first shows an info dialog. It has to be closed before the grid's
		// children are counted.
		assertEquals("All facilities must be connected.", host.texts(host.dialog(InfoDialog.class).getDialog().getWindow().getDecorView()).get(0));
		host.closeDialogs();
		ViewGroup grid = host.activity.findViewById(R.id.facilities2_container);
		int movable = 0, marked = 0;
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (grid.getChildAt(i).isLongClickable()) movable++;
			// A LayerDrawable background is what the test counts as a mark on a facility icon.
			if (grid.getChildAt(i).getBackground() instanceof LayerDrawable) marked++;
		}
		assertEquals(16, movable); // 11 facilities, 4 upgrades and the core
		assertTrue(marked > 0);
		// Facility levels appear as badge texts among the grid's views.
		assertTrue(host.texts(grid).containsAll(java.util.Arrays.asList("2", "3", "4")));
	}

	@Test
	public void coreMenuBuildsAMissingFacility() throws Exception {
		openBase();
		// The icon whose top left corner is at cell 6,6 is the core, as the grid helper assumes.
		cell(6, 6).performClick();
		host.later();
		String menu = host.allText();
		assertTrue(menu.contains("Build Yellow Worker Modulator") && menu.contains("Build Purple Worker Modulator") && menu.contains("Main facilities") && menu.contains("Extra facilities"));
		host.tap("Build Blue Worker Modulator");
		// received(9) lists the JSON bodies the server got under request number 9. Index 0 is the
		// only build sent here.
		JSONObject sent = host.server.received(9).get(0);
		assertEquals(3, sent.getInt("y"));
		assertEquals(3, sent.getInt("f"));
		// The one non-zero cost sits at index 3, the same index as the facility type "f".
		assertEquals("[0,0,0,10,0]", sent.getJSONArray("co").toString());
	}

	@Test
	public void coreMenuEntryOpensFacilityMenuAndUpgradesWithoutPath() throws Exception {
		openBase();
		cell(6, 6).performClick();
		host.later();
		host.tap("Home Gate");
		assertTrue(host.allText().contains("Wait time / offers 3 h / 2 offers"));
		host.tap("Upgrade Home Gate");
		JSONObject sent = host.server.received(10).get(0);
		assertEquals(302, sent.getLong("if"));
		assertEquals(3, sent.getInt("l"));
		// An upgrade without a path choice sends no "y" key at all.
		assertFalse(sent.has("y"));
	}

	@Test
	public void upgradeOfSpawnerAsksForOneOfThreePaths() throws Exception {
		openBase();
		cell(1, 1).performClick();
		host.later();
		host.tap("Upgrade Spawner");
		String paths = host.allText();
		assertTrue(paths.contains("Capacity\nRaises the value from 8 to 10."));
		assertTrue(paths.contains("Workers per own fountain") && paths.contains("Workers per other fountain"));
		host.tap("Capacity");
		JSONObject sent = host.server.received(10).get(0);
		assertEquals(301, sent.getLong("if"));
		// Capacity is the first path offered, so its path index "y" is 0.
		assertEquals(0, sent.getInt("y"));
		// Each row holds the cell column, the facility name and its three expected path titles, in
		// order.
		String[][] others = {{"1", "Portal Gateway", "Portals", "Lifetime", "Range"}, {"4", "Probe Launcher", "Reload time", "Duration", "Probe range"}};
		for (String[] f : others) { // the portal gateway (7) and the probe launcher (9) at x,4
			host.closeDialogs();
			cell(Integer.parseInt(f[0]), 4).performClick();
			host.later();
			host.tap("Upgrade " + f[1]);
			assertEquals(java.util.Arrays.asList(f[2], f[3], f[4]), host.actionTitles());
		}
		host.tap("Duration");
		// sent joins the named fields with commas. Duration is second in the probe launcher's
		// list, so "y" is 1.
		assertEquals("306,1,1", host.sent(10, "if", "l", "y"));
	}

	@Test
	public void downgradeOfSpawnerPicksPathWarnsAndConfirms() throws Exception {
		openBase();
		cell(1, 1).performClick();
		host.later();
		host.tap("Downgrade");
		assertTrue(host.allText().contains("Workers above the new level can no longer be used."));
		host.dialog(InfoDialog.class).dismiss();
		host.tap("Downgrade Capacity");
		assertTrue(host.allText().contains("Lower this upgrade from 8 to 4."));
		// Nothing is sent until the confirm dialog's OK is tapped.
		assertTrue(host.server.received(17).isEmpty());
		JSONObject world = host.world();
		world.getJSONArray("f").getJSONObject(0).put("l", 1); // what the server answers
		// This drops the lowered upgrade from the world, so the grid redraws without it.
		world.getJSONArray("fl").remove(0);
		host.tap("OK");
		JSONObject sent = host.server.received(17).get(0);
		assertEquals(301, sent.getLong("if"));
		// "ifl" names the upgrade being lowered, next to the facility "if".
		assertEquals(401, sent.getLong("ifl"));
		ViewGroup grid = host.activity.findViewById(R.id.facilities2_container);
		assertEquals("[3, 2, 4]", host.texts(grid).toString()); // the spawner's badge and upgrade are gone
		world.getJSONArray("f").getJSONObject(1).put("l", 4); // a later change still reaches the grid
		host.menu("Synchronize");
		assertEquals("[4, 2, 4]", host.texts(grid).toString());
	}

	@Test
	public void rearrangeSpawnerUpgradesByDragging() throws Exception {
		// Adds a second spawner upgrade so the rearrange list has two rows to swap.
		host.world().getJSONArray("fl").put(new JSONObject("{\"i\": 405, \"y\": 6, \"l\": 3, \"p\": 1, \"px\": 9, \"py\": 11}"));
		openBase();
		cell(1, 1).performClick();
		host.later();
		host.tap("Rearrange upgrades");
		assertTrue(host.allText().contains("Rearranging the spawner upgrades sends your placed workers home."));
		host.dialog(InfoDialog.class).dismiss();
		// Lets the RearrangeDialog lay out its list before its rows are read.
		host.idle();
		ListView rows = host.dialog(RearrangeDialog.class).getDialog().findViewById(R.id.generalList);
		View first = rows.getChildAt(0), second = rows.getChildAt(1);
		assertTrue(first.performLongClick());
		// The drop goes to the second row, carrying the first row as local state. The drop's y is
		// second.getHeight() - 1, the row's bottom pixel.
		drag(second, first, DragEvent.ACTION_DRAG_STARTED, 0, 0);
		drag(second, first, DragEvent.ACTION_DROP, 0, second.getHeight() - 1);
		drag(second, first, DragEvent.ACTION_DRAG_ENDED, 0, 0);
		assertEquals("Lvl 3: Workers per own fountain", host.texts(rows.getChildAt(0)).get(0));
		host.tap("OK");
		// After the swap the upgrade order sent is 405, then 401.
		assertEquals("[405,401]", host.server.received(28).get(0).getJSONArray("ifls").toString());
	}

	@Test
	public void movedFacilityIsSavedWhenLeavingTheBase() throws Exception {
		openBase();
		View spawner = cell(1, 1);
		int[] g = grid();
		assertTrue(spawner.performLongClick());
		// The drop point is 10.5 cells right of the grid offset and 9 cells down. The test then
		// expects the icon's left margin to snap to column 9, and the saved position to be x 9, y
		// 8.
		dragTo(spawner, g[1] + 9 * g[0] + 3 * g[0] / 2, g[2] + 9 * g[0]);
		assertEquals(g[1] + 9 * g[0], ((RelativeLayout.LayoutParams) spawner.getLayoutParams()).leftMargin);
		// Leaving with an unsaved move brings up a ConfirmDialog instead of switching screens
		// straight away.
		host.tap(R.id.mapButton);
		assertNotNull(host.dialog(ConfirmDialog.class));
		host.tap("Save");
		JSONArray fp = host.server.received(65).get(0).getJSONArray("fp");
		assertTrue(fp.toString().contains("{\"i\":301,\"x\":9,\"y\":8}"));
	}

	@Test
	public void layoutRulesRefuseDropOnFacilityAndSaveWhileUnconnected() throws Exception {
		openBase();
		View spawner = cell(1, 1);
		int[] g = grid();
		int before = ((RelativeLayout.LayoutParams) spawner.getLayoutParams()).leftMargin;
		spawner.performLongClick();
		dragTo(spawner, g[1] + 6 * g[0] + 3 * g[0] / 2, g[2] + 7 * g[0]); // onto the core
		// An unchanged left margin shows that the drop was refused and the icon kept its place.
		assertEquals(before, ((RelativeLayout.LayoutParams) spawner.getLayoutParams()).leftMargin);
		cell(6, 6).performClick();
		host.later();
		host.tap("Save positions"); // inactive: its reason is shown and a tap does nothing
		assertTrue(host.allText().contains("Save positions\nSave the new positions of your facilities.\nAll facilities must be connected."));
		host.tap(R.id.mapButton);
		// Leaving the base again sends no positions request, because the layout could not be
		// saved.
		assertTrue(host.server.received(65).isEmpty());
	}

	@Test
	public void inactiveFacilityActionsShowTheirReasons() throws Exception {
		// Lowers the first facility to level 1 before the base loads. After that the spawner's
		// menu shows no upgrades and offers no Downgrade.
		host.world().getJSONArray("f").getJSONObject(0).put("l", 1);
		openBase();
		cell(6, 6).performClick();
		host.later();
		host.tap("Team Headquarters");
		host.tap("Upgrade Team Headquarters");
		assertTrue(host.allText().contains("Not enough crystals"));
		assertTrue(host.server.received(10).isEmpty());
		host.closeDialogs();
		cell(1, 1).performClick();
		host.later();
		String menu = host.allText();
		assertTrue(menu.contains("Rearrange upgrades\nSpread the upgrades of this facility anew.\nThis facility has no upgrades."));
		assertFalse(menu.contains("Downgrade"));
	}

	// ---- helpers ----

	private void openBase() {
		// The base button is tapped only after the host reports the app ready.
		host.ready();
		host.tap(R.id.baseButton);
	}

	/** Cell size and grid offsets, read from the core's view (2x2 cells at 6,6). */
	private int[] grid() {
		ViewGroup c = host.activity.findViewById(R.id.facilities2_container);
		for (int i = 0; i < c.getChildCount(); i++) {
			// Returns the first child with a click listener. This relies on the core being the
			// first clickable child of the container.
			if (c.getChildAt(i).hasOnClickListeners()) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) c.getChildAt(i).getLayoutParams();
				// The core spans 2x2 cells, so half its width is one cell. Its corner is at cell
				// 6, and 6 cells are 3 core widths, so subtracting 3 widths from its margins gives
				// the grid offsets. For example, a width of 80 and a left margin of 300 give a
				// cell of 40 and an x offset of 60.
				return new int[] {lp.width / 2, lp.leftMargin - 3 * lp.width, lp.topMargin - 3 * lp.width};
			}
		}
		throw new AssertionError("no core");
	}

	/** The facility (or core) icon whose top left corner is at the cell. */
	private View cell(int x, int y) {
		ViewGroup c = host.activity.findViewById(R.id.facilities2_container);
		int[] g = grid();
		for (int i = 0; i < c.getChildCount(); i++) {
			View v = c.getChildAt(i);
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) v.getLayoutParams();
			// Margins must match exactly, so only the icon's top left cell finds it, not the other
			// cells it covers.
			if (v.hasOnClickListeners() && p.leftMargin == x * g[0] + g[1] && p.topMargin == y * g[0] + g[2]) return v;
		}
		throw new AssertionError("nothing at " + x + "," + y);
	}

	/** The drag the long press started, as the system hands it to the grid's drag listener. */
	private void dragTo(View dragged, float x, float y) {
		View grid = host.activity.findViewById(R.id.facilities2_container);
		// Lets the long press finish its work before the drag events arrive.
		host.later();
		// STARTED and ENDED carry no position. LOCATION and DROP both use the target point.
		drag(grid, dragged, DragEvent.ACTION_DRAG_STARTED, 0, 0);
		drag(grid, dragged, DragEvent.ACTION_DRAG_LOCATION, x, y);
		drag(grid, dragged, DragEvent.ACTION_DROP, x, y);
		drag(grid, dragged, DragEvent.ACTION_DRAG_ENDED, 0, 0);
	}

	private void drag(View target, View dragged, int action, float x, float y) {
		// The dragged view travels as the event's local state. Idling afterwards lets posted UI
		// work run before the next event.
		target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(dragged).setX(x).setY(y).build());
		host.idle();
	}
}
