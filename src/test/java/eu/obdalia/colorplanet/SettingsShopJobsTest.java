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
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.dialog.AboutDialog;
import eu.obdalia.colorplanet.dialog.ChangeColorDialog;
import eu.obdalia.colorplanet.dialog.EulaDialog;
import eu.obdalia.colorplanet.dialog.ShopDialog;
import eu.obdalia.colorplanet.fragments.CPMapFragment;
import eu.obdalia.colorplanet.fragments.WikiFragment;

/** Issue 19: profile, colour, device and notification settings, shop, about, licence and wiki. */
@RunWith(RobolectricTestRunner.class)
public class SettingsShopJobsTest {
	AppDriver host = new AppDriver();

	@After
	public void tearDown() {
		host.stop();
	}

	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		host.idle();
	}

	/** Opens the main menu and taps the entry with this command. */
	private void menu(int command) {
		host.find(R.id.buttonMenu2).performClick();
		host.idle();
		tapRow((ListView) host.find(R.id.generalList), command);
	}

	/** Taps the row of a list of actions that has this command. */
	private void tapRow(ListView list, int command) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Action) list.getAdapter().getItem(i)).getCommand() == command) {
				list.getAdapter().getView(i, null, list).performClick();
				break;
			}
		settle();
	}

	private <T extends View> List<T> views(View v, Class<T> c, List<T> out) {
		if (c.isInstance(v)) out.add(c.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), c, out);
		return out;
	}

	private <T extends View> List<T> views(Class<T> c) {
		return views(host.top(), c, new ArrayList<>());
	}

	private SharedPreferences prefs() {
		return host.app.getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	@Test
	public void p1EditProfileSendsTextsCountryAndInviter() throws Exception {
		host.ready();
		menu(1017);
		List<EditText> edits = views(EditText.class);
		assertEquals("Playing on the stand-in", edits.get(0).getText().toString());
		edits.get(0).setText("Green all day");
		edits.get(1).setText("fbname");
		edits.get(2).setText("twname");
		edits.get(3).setText("Alice");
		views(Spinner.class).get(0).setSelection(5); // DE
		host.click("OK");
		JSONObject sent = host.server.received(20).get(0);
		assertEquals("Green all day", sent.getString("udesc"));
		assertEquals("DE", sent.getString("uc"));
		assertEquals("fbname", sent.getString("ufb"));
		assertEquals("twname", sent.getString("utw"));
		assertEquals("Alice", host.server.received(59).get(0).getString("t"));
	}

	@Test
	public void p2ChangeColourAfterTwoConfirms() throws Exception {
		host.ready();
		menu(1017);
		host.click("Change colour");
		ChangeColorDialog pick = host.dialog(ChangeColorDialog.class);
		assertNotNull(pick);
		android.app.AlertDialog d = (android.app.AlertDialog) pick.getDialog();
		host.find(R.id.colorImage2).performClick(); // the player's own colour
		assertFalse(d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).isEnabled());
		host.find(R.id.colorImage0).performClick();
		d.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(host.allText().contains("removes ALL your things"));
		host.click("OK");
		settle();
		assertTrue(host.server.received(38).isEmpty());
		host.click("OK");
		settle();
		assertEquals(0, host.server.received(38).get(0).getInt("f"));
		assertEquals("Colour changed", ShadowToast.getTextOfLatestToast());
	}
}
