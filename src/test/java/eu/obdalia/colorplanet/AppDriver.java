/*
 * Drives the app under Robolectric as a device and a player would. The constructor starts a
 * GameServer, points the app's serverUrl preference at it and sends Robolectric's log to
 * target/logcat.txt. The step helpers build on each other in order: start grants location,
 * launches, starts the requested services and gives the first fix; newPlayer adds OK, the account
 * and registration; ready then closes the dialogs. Nearly every action ends in idle(), which pumps
 * the main looper and waits in real time while app.actionRunning is set. The screen helpers walk
 * the activity window and then each showing dialog, searching from the last backwards so that a
 * dialog's views win, and stop() must run after each use.
 */
package eu.obdalia.colorplanet;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.fragments.CPMapFragment;
import gameserver.GameServer;

/**
 * Plays the host around the app under Robolectric: the game server stand-in, the location
 * permission and fixes, the location service the app starts, the account chooser. It also reads
 * the screen (texts, open fragment and dialogs) and taps views, as a player would.
 */
public class AppDriver {
	/**
	 * The first fix, and the base that tests offset from.
	 */
	public static final double LAT = 48.2082, LNG = 16.3738;
	public final GameServer server;
	public final CPApplication app = CPApplication.getInstance();
	public ActivityController<CPActivity> controller;
	public CPActivity activity;

	public AppDriver() {
		try {
			server = new GameServer();
			server.start();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		// Committed synchronously so the URL is stored before any activity launches.
		app.setStringUserPreference("serverUrl", server.getUrl(), true);
		try {
			// The device's log, which logcat (stubs/bin) gives to the app
			new File("target").mkdirs();
			// Autoflush is on, so each line is on disk when the app reads it.
			org.robolectric.shadows.ShadowLog.stream = new java.io.PrintStream(new FileOutputStream("target/logcat.txt"), true);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	public void grantLocation() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** Installs a maps app that takes walking navigation (google.navigation: links). */
	public void installMapsApp() {
		ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		// Registered first so the filter below has an activity to attach to.
		pm.addActivityIfNotPresent(maps);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("google.navigation");
		pm.addIntentFilterForActivity(maps, filter);
	}

	public CPActivity launch() {
		// setup runs create, start and resume, and makes the activity visible.
		controller = Robolectric.buildActivity(CPActivity.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	/** Runs the main looper until the app's request to the server has come back. */
	public void idle() {
		// Gives up after 15 s of real time without failing, and the caller's next assertion then
		// shows the state.
		long end = System.currentTimeMillis() + 15000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			// A second looper pass runs whatever the finished request posted; idle returns only if
			// no action started from that either.
			if (!app.actionRunning) {
				shadowOf(Looper.getMainLooper()).idle();
				if (!app.actionRunning) return;
			}
			try {
				Thread.sleep(10); // real time: the request runs on a real thread
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Starts the services the app asked for, as the system would. */
	public void startServices() {
		Intent intent;
		// Drains the queue of started services, including any that a service started while being
		// created here; each intent must name its class.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends android.app.Service> c = (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
				// onStartCommand runs with flags 0 and start id 1.
				Robolectric.buildService(c, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		idle();
	}

	/** A GPS fix, as the device gives it, two seconds after the last (the app asks for one a second). */
	public void fix(double lat, double lng) {
		// idleFor runs the callbacks due within those two seconds before the fix is delivered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// Only listeners registered with the LocationManager receive this, which is why a3 starts
		// services before its fix.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle();
	}

	/** Answers the account chooser that the app opened with the given account. */
	public void chooseAccount(String account) {
		// getNext removes the started activity from the queue, unlike the peek the tests use, so
		// each chooser can be answered only once.
		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(com.google.android.gms.auth.api.signin.GoogleSignIn.EXTRA_ACCOUNT_NAME, account));
		idle();
	}

	/** Location granted, the app launched and the first fix given: the start, before sign-in. */
	public void start() {
		grantLocation();
		launch();
		startServices();
		fix(LAT, LNG);
	}

	/** A new player: launch, sign in, register; ends on the map with the world loaded. */
	public void newPlayer(String name, int color) {
		start();
		// Matches the button by its literal text.
		click("OK");
		chooseAccount(name.toLowerCase() + "@example.org");
		register(name, color);
	}

	/** A registered player on the map with the world loaded and no dialog open. */
	public CPActivity ready() {
		newPlayer("Tester", 2);
		// Closes whatever dialogs registration left open.
		closeDialogs();
		return activity;
	}

	public void register(String name, int color) {
		EditText edit = (EditText) find(R.id.regName);
		edit.setText(name);
		// color picks one of the five images, 0 to 4; any other value throws
		// ArrayIndexOutOfBoundsException.
		find(new int[] {R.id.regColorImage0, R.id.regColorImage1, R.id.regColorImage2, R.id.regColorImage3, R.id.regColorImage4}[color]).performClick();
		find(R.id.regSubmit).performClick();
		idle();
	}

	// ---- reading the screen ----

	public List<DialogFragment> dialogs() {
		List<DialogFragment> out = new ArrayList<>();
		collectDialogs(activity.getSupportFragmentManager(), out);
		return out;
	}

	private void collectDialogs(FragmentManager fm, List<DialogFragment> out) {
		for (Fragment f : fm.getFragments()) {
			// Only dialogs whose Dialog exists and is showing count, so dismissed ones still in
			// the manager are skipped.
			if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
				out.add((DialogFragment) f);
			}
			// Child managers are searched right after their parent, so nested dialogs follow the
			// fragment that holds them.
			if (f.isAdded()) collectDialogs(f.getChildFragmentManager(), out);
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends DialogFragment> T dialog(Class<T> c) {
		// Returns the first match in dialogs() order, or null when none is showing.
		for (DialogFragment d : dialogs()) if (c.isInstance(d)) return (T) d;
		return null;
	}

	/** The views that a player sees: the top dialog's if one is open, else the activity's. */
	public List<View> roots() {
		List<View> roots = new ArrayList<>();
		roots.add(activity.getWindow().getDecorView());
		// Holds all windows, the activity first and then each showing dialog in dialogs() order;
		// the last one is treated as the top.
		for (DialogFragment d : dialogs()) roots.add(d.getDialog().getWindow().getDecorView());
		return roots;
	}

	public View top() {
		List<View> r = roots();
		return r.get(r.size() - 1);
	}

	public List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collectTexts(root, out);
		return out;
	}

	private void collectTexts(View v, List<String> out) {
		// A hidden view hides its whole subtree, and empty texts are left out.
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
	}

	public String screen() {
		StringBuilder sb = new StringBuilder();
		Fragment f = activity.getCurrentFragment();
		sb.append("fragment: ").append(f == null ? "-" : f.getClass().getSimpleName()).append('\n');
		// The map line appears only when the current fragment is the map and its GoogleMap is set.
		if (f instanceof CPMapFragment && map().mMap != null) {
			com.google.android.gms.maps.GoogleMap m = map().mMap;
			sb.append("map: camera ").append(m.getCameraPosition().target).append(" zoom ").append(m.getCameraPosition().zoom)
					.append(", ").append(m.getGroundOverlays().size()).append(" ground overlays, ")
					.append(m.getMarkers().size()).append(" markers, ").append(m.getCircles().size()).append(" circles, ")
					.append(m.getPolygons().size()).append(" polygons\n");
		}
		// Newlines inside a text become spaces, so each window stays on one line.
		sb.append("screen: ").append(String.join(" | ", texts(activity.getWindow().getDecorView())).replace('\n', ' ')).append('\n');
		for (DialogFragment d : dialogs()) {
			sb.append("dialog ").append(d.getClass().getSimpleName()).append(": ")
					.append(String.join(" | ", texts(d.getDialog().getWindow().getDecorView())).replace('\n', ' ')).append('\n');
		}
		// Reports the latest toast of the test so far, not only one still on screen.
		if (ShadowToast.getLatestToast() != null) sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		return sb.toString();
	}

	public String allText() {
		StringBuilder sb = new StringBuilder();
		for (View r : roots()) sb.append(String.join("\n", texts(r))).append('\n');
		return sb.toString();
	}

	// ---- acting on the screen ----

	public View find(int id) {
		List<View> r = roots();
		// Searched from the top window down, so an id in a dialog wins over the same id in the
		// activity; the failure message includes screen().
		for (int i = r.size() - 1; i >= 0; i--) {
			View v = r.get(i).findViewById(id);
			if (v != null) return v;
		}
		throw new AssertionError("no view " + app.getResources().getResourceEntryName(id) + " on\n" + screen());
	}

	/** Taps the shown view with this text, in the top window that has it. */
	public void click(String text) {
		List<View> r = roots();
		for (int i = r.size() - 1; i >= 0; i--) {
			View v = findText(r.get(i), text);
			if (v != null) {
				while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
				// v is now the nearest clickable ancestor of the text, since texts often sit
				// inside clickable rows or buttons; if none is clickable, the root gets the click.
				v.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no \"" + text + "\" on\n" + screen());
	}

	public View findText(View v, String text) {
		if (!v.isShown()) return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** Saves what the screen shows as target/screens/NAME.png. */
	public void screenshot(String name) {
		View base = activity.getWindow().getDecorView();
		// createBitmap refuses a zero size, which the decor view has before layout.
		int w = Math.max(1, base.getWidth()), h = Math.max(1, base.getHeight());
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		for (View r : roots()) {
			canvas.save();
			// Each window is drawn centred on the activity's size, so dialogs land in the middle.
			canvas.translate((w - r.getWidth()) / 2f, (h - r.getHeight()) / 2f);
			r.draw(canvas);
			canvas.restore();
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// PNG is lossless, so the quality value 100 has no effect.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	// ---- steps the tests share ----

	/** The world the stand-in serves from now on (a new load or a resume reloads it). */
	public JSONObject world() throws JSONException {
		return server.file().getJSONObject("world");
	}

	/** A string of the app's resources, in the app's language. */
	public String s(int id, Object... args) {
		return app.getLocalizedString(id, args);
	}

	public CPMapFragment map() {
		return (CPMapFragment) activity.getCurrentFragment();
	}

	/** Runs the looper 200 ms on, past the 100 ms after which menus and action lists hand on a choice, then idles. */
	public void later() {
		// Advances the main looper's clock, not real time, so no test really waits 200 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		idle();
	}

	/** The app comes back to the front (and reloads its data). */
	public void resume() {
		// In the tests, the pause sends one code-57 command and the resume one code-46 command.
		controller.pause().resume();
		idle();
	}

	/** Taps the view with this id. */
	public void click(int id) {
		// Finds the view by id and taps it, without the text search or the parent climb of
		// click(String).
		click(find(id));
	}

	public void click(View v) {
		v.performClick();
		idle();
	}

	/** Taps the shown view with this text, and lets the hand-on delay pass. */
	public void tap(String text) {
		click(text);
		later();
	}

	/** Taps the view with this id, and lets the hand-on delay pass. */
	public void tap(int id) {
		// There is no idle before later(), which idles after the 200 ms.
		find(id).performClick();
		later();
	}

	public void tapMap(LatLng at) {
		// Calls the listener the app set on the map directly, so the map must be ready.
		map().mMap.getOnMapClickListener().onMapClick(at);
		idle();
	}

	public void longPressMap(LatLng at) {
		map().mMap.getOnMapLongClickListener().onMapLongClick(at);
		idle();
	}

	/** Opens the main menu and picks the entry with this title. */
	public void menu(String title) {
		click(R.id.buttonMenu2);
		pick(title);
	}

	public void menu(int title) {
		menu(s(title));
	}

	/** The list of the top window that has one: an action list, the menu, a picker. */
	public AdapterView<?> list() {
		return (AdapterView<?>) find(R.id.generalList);
	}

	/** The rows of that list, also those scrolled out of sight, as its adapter makes them. */
	public List<View> rows() {
		AdapterView<?> list = list();
		List<View> rows = new ArrayList<>();
		// getView with no convert view builds a fresh, detached row per position, so performClick
		// on it runs only a listener the adapter set on the row, never the list's item-click
		// listener.
		for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getView(i, null, list));
		return rows;
	}

	/** Scrolls that list to the row that shows this text, taps the row and lets the hand-on delay pass. */
	public void pick(String text) {
		List<View> rows = rows();
		for (int i = 0; i < rows.size(); i++) {
			for (TextView t : views(rows.get(i), TextView.class)) {
				if (t.getText().toString().equals(text)) {
					// Scrolls the real list to the row, as a player would before tapping.
					list().setSelection(i);
					rows.get(i).performClick();
					later();
					return;
				}
			}
		}
		throw new AssertionError("no row \"" + text + "\" on\n" + screen());
	}

	/** The titles of the actions in that list. */
	public List<String> actionTitles() {
		AdapterView<?> list = list();
		List<String> out = new ArrayList<>();
		// Every item of the list must be an Action, else the cast throws.
		for (int i = 0; i < list.getCount(); i++) out.add(((Action) list.getItemAtPosition(i)).getTitle());
		return out;
	}

	/** The last command with this code that the server received. */
	public JSONObject last(int code) {
		List<JSONObject> r = server.received(code);
		// Fails the test rather than returning null when the code was never received.
		if (r.isEmpty()) throw new AssertionError("no command " + code);
		return r.get(r.size() - 1);
	}

	/** Fields of the last command with this code that the server received, comma-joined. */
	public String sent(int code, String... keys) throws JSONException {
		StringBuilder sb = new StringBuilder();
		// Each key is read from the same last command, so keys x and y with values 3 and 7 give
		// "3,7".
		for (String k : keys) sb.append(sb.length() > 0 ? "," : "").append(last(code).get(k));
		return sb.toString();
	}

	/** The text of the text view with this id. */
	public String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	/** The views of this class in the top window, shown or not. */
	public <T extends View> List<T> views(Class<T> c) {
		return views(top(), c);
	}

	public <T extends View> List<T> views(View root, Class<T> c) {
		List<T> out = new ArrayList<>();
		collectViews(root, c, out);
		return out;
	}

	private <T extends View> void collectViews(View v, Class<T> c, List<T> out) {
		// Unlike collectTexts, this includes hidden views.
		if (c.isInstance(v)) out.add(c.cast(v));
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectViews(((ViewGroup) v).getChildAt(i), c, out);
	}

	public void closeDialogs() {
		while (!dialogs().isEmpty()) {
			// The dialog list is rebuilt each round, since dismissing one may open another.
			dialogs().get(dialogs().size() - 1).dismiss();
			idle();
		}
	}

	/** Ends the activity and the location that would outlive the test, then the server. */
	public void stop() {
		// Skipped when launch never ran; otherwise the lifecycle is taken down in order.
		if (controller != null) controller.pause().stop().destroy();
		idle();
		// The singleton outlives the activity within the test JVM, so clearing it keeps the next
		// test from starting with this test's position.
		eu.obdalia.colorplanet.util.CPLocationSingleton.getInstance().setLocation(null);
		// Stopped last, after the idle, so a request the teardown sends still gets an answer.
		server.stop();
	}
}
