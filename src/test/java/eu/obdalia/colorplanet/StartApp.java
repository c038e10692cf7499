/*
 * Runs the app as one test from launch through the first location fix, sign-in and registration to
 * the map, printing the screen text and saving a screenshot after each step. The account, name and
 * colour come from the system properties account, name and color, with fixed defaults when they
 * are unset.
 */
package eu.obdalia.colorplanet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): runs the app under Robolectric on the game server stand-in, plays the
 * host's part only, and after each step prints what the screen shows and saves a screenshot
 * under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	AppDriver host;

	/**
	 * Each dump is headed by the step name, which also names its screenshot.
	 */
	void show(String step) {
		System.out.println("== " + step + "\n" + host.screen());
		host.screenshot(step);
	}

	@Test
	public void start() {
		host = new AppDriver();
		System.out.println("game server stand-in at " + host.server.getUrl());
		host.grantLocation();
		host.launch();
		show("1-start");
		host.startServices();
		host.fix(AppDriver.LAT, AppDriver.LNG);
		show("2-first-fix");
		host.click("OK");
		host.chooseAccount(System.getProperty("account", "player@example.org"));
		show("3-signed-in");
		host.register(System.getProperty("name", "Newplayer"), Integer.getInteger("color", 2));
		show("4-registered");
		host.closeDialogs();
		show("5-map");
		host.stop();
	}
}
