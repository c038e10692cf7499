/*
 * Signs a new player in through the first-run flow: the mission dialog, choosing an account, and
 * registering with a name and a value of 3. It then checks the register request, the player
 * position in the last request, and that the map shows ground overlays.
 */
package eu.obdalia.colorplanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.obdalia.colorplanet.dialog.NextMissionDialog;
import eu.obdalia.colorplanet.dialog.RegisterDialog;

/** The start: a new player signs in, registers and reaches the map with the world on it. */
@RunWith(RobolectricTestRunner.class)
public class NewPlayerTest {
	AppDriver host = new AppDriver();

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void newPlayerSignsInRegistersAndSeesTheWorld() throws Exception {
		// start() rather than ready(), so the test walks the first-run dialogs itself.
		host.start();
		assertTrue(host.dialog(NextMissionDialog.class) != null);
		host.click("OK");
		host.chooseAccount("newplayer@example.org");
		assertTrue(host.dialog(RegisterDialog.class) != null);
		host.register("Newplayer", 3);
		assertNull(host.dialog(RegisterDialog.class));

		JSONObject register = host.server.received(7).get(0);
		// Request 7 carries in "f" the value passed to register.
		assertEquals(3, register.getInt("f"));
		// The "u" object of the most recent request holds the player's position.
		JSONObject last = host.server.requests().get(host.server.requests().size() - 1).getJSONObject("u");
		assertEquals(AppDriver.LAT, last.getDouble("lat"), 1e-6);
		assertEquals(AppDriver.LNG, last.getDouble("lng"), 1e-6);
		// Ground overlays show that the world was loaded and drawn after registration.
		assertFalse(host.map().mMap.getGroundOverlays().isEmpty());
	}
}
