/*
 * Runs the main game screen. One content fragment sits in the container: the map at the bottom,
 * with other screens added on top as a single back-stack entry after older entries are popped.
 * Above the container sits a per-color summary strip. User actions from menus and dialogs go
 * through handleAction, which opens whatever picker, confirmation or map mode the action still
 * needs, or else queues it on the application. The application calls back into refreshData,
 * handleActionResult, handleLoginStatus and the pending-count setters, which redraw the strip and
 * pass data to DataListener fragments. Between onPostResume and onPause this instance is the
 * application's active activity, with location updates and the orientation sensor running.
 */
package eu.obdalia.colorplanet;

import android.app.ActionBar;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.ProductDetails;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.analytics.FirebaseAnalytics;

import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.actions.ActionWithPost;
import eu.obdalia.colorplanet.actions.ActionWithPostMessage;
import eu.obdalia.colorplanet.actions.ActionWithReturningParts;
import eu.obdalia.colorplanet.actions.BuildBuildingAction;
import eu.obdalia.colorplanet.actions.BuildMonumentAction;
import eu.obdalia.colorplanet.actions.ChangeUserColorAction;
import eu.obdalia.colorplanet.actions.DeviceStopRunningAction;
import eu.obdalia.colorplanet.actions.DisbandTeamAction;
import eu.obdalia.colorplanet.actions.DowngradeFacilityAction;
import eu.obdalia.colorplanet.actions.EstablishContactUsingWorkerAction;
import eu.obdalia.colorplanet.actions.InternalAction;
import eu.obdalia.colorplanet.actions.LeaveTeamAction;
import eu.obdalia.colorplanet.actions.LoadAction;
import eu.obdalia.colorplanet.actions.MovePortalAction;
import eu.obdalia.colorplanet.actions.PlacePortalAction;
import eu.obdalia.colorplanet.actions.PlaceTransmitterAction;
import eu.obdalia.colorplanet.actions.PlaceWorkerAction;
import eu.obdalia.colorplanet.actions.PurchaseAction;
import eu.obdalia.colorplanet.actions.RearrangeUpgradesAction;
import eu.obdalia.colorplanet.actions.SetFacPosAction;
import eu.obdalia.colorplanet.actions.UpgradeFacilityAction;
import eu.obdalia.colorplanet.data.Building;
import eu.obdalia.colorplanet.data.ColorFacility;
import eu.obdalia.colorplanet.data.ColorFountain;
import eu.obdalia.colorplanet.data.ColorTeam;
import eu.obdalia.colorplanet.data.ColorTransmitterPart;
import eu.obdalia.colorplanet.data.ColorUser;
import eu.obdalia.colorplanet.data.ColorWorker;
import eu.obdalia.colorplanet.data.Crystal;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.data.Listable;
import eu.obdalia.colorplanet.data.Prism;
import eu.obdalia.colorplanet.dialog.AboutDialog;
import eu.obdalia.colorplanet.dialog.ActionDialog;
import eu.obdalia.colorplanet.dialog.BlockedActionsDialog;
import eu.obdalia.colorplanet.dialog.BuildingDialog;
import eu.obdalia.colorplanet.dialog.ChangeColorDialog;
import eu.obdalia.colorplanet.dialog.ConfirmDialog;
import eu.obdalia.colorplanet.dialog.ContactListDialog;
import eu.obdalia.colorplanet.dialog.EulaDialog;
import eu.obdalia.colorplanet.dialog.InfoDialog;
import eu.obdalia.colorplanet.dialog.LocalSettingsDialog;
import eu.obdalia.colorplanet.dialog.MissionDialog;
import eu.obdalia.colorplanet.dialog.MissionDoneDialog;
import eu.obdalia.colorplanet.dialog.NextMissionDialog;
import eu.obdalia.colorplanet.dialog.NoPositionPermissionDialog;
import eu.obdalia.colorplanet.dialog.NotificationSettingsDialog;
import eu.obdalia.colorplanet.dialog.ObjectListDialog;
import eu.obdalia.colorplanet.dialog.PrismDialog;
import eu.obdalia.colorplanet.dialog.RearrangeDialog;
import eu.obdalia.colorplanet.dialog.RegisterDialog;
import eu.obdalia.colorplanet.dialog.SelectAmountDialog;
import eu.obdalia.colorplanet.dialog.SelectColorDialog;
import eu.obdalia.colorplanet.dialog.SelectUserDialog;
import eu.obdalia.colorplanet.dialog.ShopDialog;
import eu.obdalia.colorplanet.dialog.StatisticsDialog;
import eu.obdalia.colorplanet.dialog.TeamHandleDialog;
import eu.obdalia.colorplanet.dialog.UserDialog;
import eu.obdalia.colorplanet.dialog.UserSettingsDialog;
import eu.obdalia.colorplanet.fragments.CPFragment;
import eu.obdalia.colorplanet.fragments.CPMapFragment;
import eu.obdalia.colorplanet.fragments.ChatFragment;
import eu.obdalia.colorplanet.fragments.Facilities2Fragment;
import eu.obdalia.colorplanet.fragments.ModulesFragment;
import eu.obdalia.colorplanet.fragments.MyTeamFragment;
import eu.obdalia.colorplanet.fragments.PortalsFragment;
import eu.obdalia.colorplanet.fragments.ScoreFragment;
import eu.obdalia.colorplanet.fragments.TradeFragment;
import eu.obdalia.colorplanet.fragments.TransmittersFragment;
import eu.obdalia.colorplanet.fragments.WikiFragment;
import eu.obdalia.colorplanet.fragments.WorkersFragment;
import eu.obdalia.colorplanet.ui.ResetDragListener;
import eu.obdalia.colorplanet.util.CPLocationSingleton;
import eu.obdalia.colorplanet.util.OrientationSensor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives orientation events from the OrientationSensor created in onCreate and passes the
 * azimuth on to the map.
 */
public class CPActivity extends FragmentActivity implements SensorEventListener {

	/**
	 * Set in onCreate from getApplication(). Most methods read data, localized strings and the
	 * action queue through it, so they must not run before onCreate.
	 */
	public CPApplication app = null;
	ImageButton baseButton;
	ImageButton menuButton;
	View chatPublicButton;
	/**
	 * Debug counter of queued actions. It is visible only while the "pendingcount" user preference
	 * is true, and its text comes from setPendingCount.
	 */
	TextView pendingCount;
	/**
	 * Row of per-color TextViews. Child i is written and clicked for color index i, so it needs at
	 * least Constants.COLORS.length children.
	 */
	LinearLayout colorSummary;
	FrameLayout container;
	ImageButton tutorialButton;
	/**
	 * Overlay on the worker button. refreshData sets its image to the worker image of facility
	 * type 6's color and hides it while that facility is busy.
	 */
	ImageView freeWorkerMarker;
	/**
	 * Registered in onPostResume only when the "userDirection" preference is set, and unregistered
	 * in onPause.
	 */
	OrientationSensor orientationSensor;

    /**** DynamicMenu *****/
	static ArrayList<Action> menu = new ArrayList<>();
	static {
		// This static list is shared by every instance of the activity and survives recreation.
		// setupMenuMyTeam edits it in place, and showMenu hands this same list to the dialog.
		menu.add(new InternalAction(1008)); // score
		menu.add(new InternalAction(1000)); // team handling
		menu.add(new InternalAction(1001)); // trade
		menu.add(new InternalAction(1044)); // portals
		menu.add(new InternalAction(1002)); // contacts
		menu.add(new InternalAction(1017)); // user settings
		menu.add(new InternalAction(1003)); // local settings
		menu.add(new InternalAction(1004)); // notifications
		menu.add(new InternalAction(1007)); // statistics
		menu.add(new InternalAction(1030)); // wiki
		menu.add(new InternalAction(1005)); // synchronize
		menu.add(new InternalAction(1031)); // shop
		menu.add(new InternalAction(1006)); // about
		menu.add(new InternalAction(1009)); // licenses
		menu.add(new InternalAction(1041)); // modules
	}
	
	/**
	 * Adds action unless an entry with the same command already exists. It goes right after the
	 * first entry whose command is afterAction, or at index 0 when none matches. Example: adding
	 * 1038 after 1000 to the initial list puts it at index 2, between 1000 and 1001. An existing
	 * entry is left as it is.
	 */
	void makeSureInMenu(Action action, int afterAction) {
		boolean found = false;
		for (Action m : menu) {
			if (m.getCommand() == action.getCommand()) {
				found = true;
				break;
			}
		}
		if (!found) {
			int addIndex = 0;
			for (int i=0; i<menu.size(); i++) {
				if (menu.get(i).getCommand() == afterAction) {
					addIndex = i+1;
					break;
				}
			}
			menu.add(addIndex, action);
		}
	}
	
	/**
	 * Removes the first entry with this command; makeSureInMenu adds no duplicates, so none
	 * remain. An absent command changes nothing.
	 */
	void makeSureNotInMenu(int command) {
		for (int i=0; i<menu.size(); i++) {
			if (menu.get(i).getCommand() == command) {
				menu.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Keeps the my-team entry (1038) in the menu, right after team handling, exactly while Data
	 * reports a team. Missing data counts as no team.
	 */
	public void setupMenuMyTeam() {
		Data data = CPApplication.getInstance().getData();
		ColorTeam team = null;
		if (data != null) {
			team = data.getMyTeam();
		}
		if (team != null) {
			makeSureInMenu(new InternalAction(1038).setTeam(team), 1000);
		} else {
			makeSureNotInMenu(1038);
		}
	}


	/**
	 * Sizes the summary strip to the rows the fragment wants and moves the container down by the
	 * same amount. The crystal summary counts two rows when "showcollected" is on (count plus
	 * collected value), otherwise one; idle and total worker summaries add one row each. Example:
	 * crystals with collected plus idle workers makes 3 rows, a 42 dp top margin and a 50 dp
	 * strip. With zero rows the strip is hidden and the margin reset to 0.
	 */
	void setVisibilityOnFragment(CPFragment fragment) {
		// A null fragment leaves the strip and margin unchanged.
		if (fragment == null) {
			return;
		}
		int rowCount = 0;
		if (fragment.showCrystalSummary()) {
			SharedPreferences settings = getSharedPreferences("user", 0);
			rowCount = settings.getBoolean("showcollected", true) ? 2 : 1;
		}
		if (fragment.showIdleWorkerSummary()) {
			rowCount++;
		}
		if (fragment.showTotalWorkerSummary()) {
			rowCount++;
		}
		if (rowCount == 0) {
			colorSummary.setVisibility(View.GONE);
			setContainerTopMargin(0);
		} else {
			colorSummary.setVisibility(View.VISIBLE);
			setContainerTopMargin(Util.dpToPx(rowCount * 14));
			ConstraintLayout.LayoutParams clp = (ConstraintLayout.LayoutParams)colorSummary.getLayoutParams();
			clp.height = Util.dpToPx(rowCount * 14 + 8);
			colorSummary.setLayoutParams(clp);
		}
		// Text is refreshed after resizing, so the lines match the new row count.
		updateColorViews(fragment);
	}
	
	/**** Color summary *****/
	private void onColorSummaryClick(int color) {
		// Opens the action menu for the player's crystal of the clicked color. Nothing happens
		// before data is loaded or when no crystal of that color exists.
		Data data = app.getData();
		if (data == null) {
			return;
		}
		Crystal cry = data.getMassOfColor(color);
		if (cry == null) {
			return;
		}
		onListableMenu(cry);
	}
	/**
	 * Redraws the strip for whatever fragment is in the container; onCreate and refreshData use
	 * this form.
	 */
	public void updateColorViews() {
		updateColorViews(getCurrentFragment());
	}
	/**
	 * Builds one multi-line text per color, each line followed by a small icon. The lines are: the
	 * crystal count (or the unknown label when the crystal reports an invalid value), optionally
	 * the summed value of placed workers, then total workers, then idle workers. Returns early
	 * while data, the strip or the fragment is missing.
	 */
	public void updateColorViews(CPFragment fragment) {
		Data data = app.getData();
		if (data == null) {
			return;
		}
		if (colorSummary == null) {
			return;
		}
		if (fragment == null) {
			return;
		}
		// Run sums
		int[] idleSum = new int[Constants.COLORS.length];
		// Only workers with a null owner are counted; the placed-worker loop below uses the same
		// filter.
		if (data.idleWorkers != null) {
			for (ColorWorker worker : data.idleWorkers) {
				if (worker.owner == null) {
					idleSum[worker.color]+=worker.count;
				}
			}
		}
		// The total starts from the idle counts and adds placed workers, while value sums
		// getValue() of placed workers only. Example: 2 idle and 3 placed red workers give idle 2
		// and total 5.
		int[] workerSum = idleSum.clone();
		double[] value = new double[Constants.COLORS.length];
		if (data.placedWorkers != null) {
			for (ColorWorker worker : data.placedWorkers) {
				if (worker.owner == null) {
					workerSum[worker.color]+=worker.count;
					value[worker.color]+=worker.getValue();
				}
			}
		}
		SharedPreferences settings = getSharedPreferences("user", 0);
		boolean showCollected = settings.getBoolean("showcollected", true);
		// Write out
		TextView view;
		for (int i=0; i<Constants.COLORS.length; i++) {
			SpannableStringBuilder sb = new SpannableStringBuilder();
			// Line order matches the row count from setVisibilityOnFragment: crystal and collected
			// lines first, then total, then idle.
			if (fragment.showCrystalSummary()) {
				if (sb.length() > 0) {
					sb.append("\n");
				}
				Crystal cry = data.getMassOfColor(i);
				if (cry != null && cry.hasInvalidValue()) {
					sb.append(app.getLocalizedString(R.string.unknown));
				} else {
					sb.append(app.getLocalizedString(R.string.integer, cry == null ? 0 : cry.getCountInt()));
				}
				Util.addImage(sb, Constants.COLOR_IMAGE[i], null, 12);
				if (showCollected) {
					sb.append("\n").append(app.getLocalizedString(R.string.floatPlusNoDecimal, value[i]));
					Util.addImage(sb, Constants.COLOR_IMAGE[i], null, 12);
				}
			}
			if (fragment.showTotalWorkerSummary()) {
				if (sb.length() > 0) {
					sb.append("\n");
				}
				sb.append(app.getLocalizedString(R.string.integer, workerSum[i]));
				Util.addImage(sb, Constants.WORKER_IMAGE[i], null, 12);
			}
			if (fragment.showIdleWorkerSummary()) {
				if (sb.length() > 0) {
					sb.append("\n");
				}
				// A color with no idle workers still gets the preceding newline but an empty line,
				// so every color keeps the same number of lines.
				if (idleSum[i] > 0) {
					sb.append(app.getLocalizedString(R.string.integer, idleSum[i]));
					Util.addImage(sb, Constants.WORKER_IDLE_IMAGE[i], null, 12);
				}
			}
			// Child i is cast to TextView and receives the text for color i.
			view = (TextView)colorSummary.getChildAt(i);
			view.setText(sb);
		}
	}
	
	/**** Action invokers *****/
	void setContainerTopMargin(int px) {
		// Pushes the container below the strip; px is already converted from dp by the caller.
		View container = findViewById(R.id.container);
		ConstraintLayout.LayoutParams clp = (ConstraintLayout.LayoutParams)container.getLayoutParams();
		clp.topMargin = px;
		container.setLayoutParams(clp);
	}
	
	/**
	 * Replaces the current screen with a new facilities fragment. These handlers take a View so
	 * they can serve as click handlers; the listeners in onCreate pass null.
	 */
	public void showFacilities(View v) {
		Facilities2Fragment fragment = new Facilities2Fragment();
		showFragment(fragment);
	}
	
	public void showWorkers(View v) {
		WorkersFragment fragment = new WorkersFragment();
		showFragment(fragment);
	}

	public void showTransmitters(View v) {
		TransmittersFragment fragment = new TransmittersFragment();
		showFragment(fragment);
	}
	
	public void showMenu(View v) {
		// Does nothing while finishing. The team entry and each action's inactive message are
		// refreshed before display, so disabled entries reflect current data.
		if (isFinishing())
			return;
		setupMenuMyTeam();
        for (Action a : menu) {
            a.calcInactiveMessage();
        }
		ActionDialog dialog = ActionDialog.newInstance(
				0, 0, app.getLocalizedString(R.string.menu),
				null, menu);
		dialog.show(getSupportFragmentManager(), ActionDialog.class.getName());
	}
	
	/**
	 * Returns the map fragment and makes it current. If another screen is showing, it gets
	 * preCloseEvent and every back-stack entry is popped. executePendingTransactions then runs the
	 * pops at once, so the map left underneath can be read back. This depends on the map having
	 * been added without a back-stack entry, while showFragment always adds one. Returns null
	 * while finishing.
	 */
	public CPMapFragment showMap() {
		if (isFinishing())
			return null;
		FragmentManager manager = getSupportFragmentManager();
		CPFragment checkFrag = (CPFragment)getSupportFragmentManager().findFragmentById(R.id.container);
		if (checkFrag != null) {
			if (checkFrag instanceof CPMapFragment) {
				return (CPMapFragment)checkFrag;
			} else {
				checkFrag.preCloseEvent();
				int n = manager.getBackStackEntryCount();
				while (n > 0) {
					manager.popBackStack();
					n--;
				}
                manager.executePendingTransactions();
				CPMapFragment frag = (CPMapFragment)getSupportFragmentManager().findFragmentById(R.id.container);
				setVisibilityOnFragment(frag);
				return frag;
			}
		}
		// There is no current fragment
		CPMapFragment frag = new CPMapFragment();
		FragmentTransaction fragmentTransaction = manager.beginTransaction();
		fragmentTransaction.replace(R.id.container, frag, CPMapFragment.class.getName());
		fragmentTransaction.commitAllowingStateLoss();
		activeFragment = frag;
		setVisibilityOnFragment(frag);
		return frag;
	}
	/**
	 * Tag lookup finds the map even while another screen covers it. It returns null until showMap
	 * has added one.
	 */
	public CPMapFragment getMapFragment() {
		FragmentManager manager = getSupportFragmentManager();
		return (CPMapFragment)manager.findFragmentByTag(CPMapFragment.class.getName());
	}

	public void showMissions(View v) {
		MissionDialog dialog = MissionDialog.newInstance();
		dialog.show(getSupportFragmentManager(), MissionDialog.class.getName());
	}
	
	/**
	 * Builds the fountain dialog. The message shows the type and, when facility type 101 exists,
	 * the value, refill speed and time until empty. It then adds an Id line in debug mode and one
	 * line per worker placed here. Actions offered, in order: contact requests for unknown owners,
	 * place actions for suitable workers, and each placed worker's own map actions.
	 */
	public void showMenuForFountain(long fountainId) {
		Data data = app.getData();
		if (data == null)
			return;
		ColorFountain fountain = data.getFountain(fountainId);
		ArrayList<ColorWorker> mine = data.getPlacedWorkersAt(fountainId);
		ArrayList<ColorWorker> filtered = data.getSuitablePlaceWorkers(fountain.getColor(), mine);

		String title = Constants.COLOR_NAME[fountain.getColor()] + " " + app.getLocalizedString(R.string.fountain);
		StringBuilder message = new StringBuilder(); 
		message.append(app.getLocalizedString(R.string.fountainType, fountain.type));
		message.append("\n");
		if (data.getFacilityType(101) != null) {
			message.append(app.getLocalizedString(R.string.fountainValue, fountain.value));
			message.append("\n");
			message.append(app.getLocalizedString(R.string.fountainRefillSpeed, fountain.refillspeed));
			message.append("\n");
			// The time is shown only when more workers sit here than the refill speed, which also
			// keeps the divisor positive. It is 3600 * value / (workers - refill speed) seconds.
			// Example: value 2, refill speed 1 and 3 workers give 3600 seconds.
			if (mine.size() > fountain.refillspeed) {
				message.append(app.getLocalizedString(R.string.fountainEmptyIn, 
						Util.timeFromSec(
								(int)(60 * 60 * fountain.value / (mine.size() - fountain.refillspeed)), false)));
				message.append("\n");
			}
		}
		SharedPreferences settings = getSharedPreferences("user", 0);
		// The same debug preference that shows the pending count also adds the fountain id.
		if (settings.getBoolean("pendingcount", false)) {
			message.append("Id:").append(fountain.getId()).append("\n");
		}
		for (ColorWorker worker : mine) {
			message.append(worker.getMultiDescription());
			message.append("\n");
		}
		
		ArrayList<Action> al = new ArrayList<>();

        // Does the user have to synchronize contact?
        ArrayList<Action> specialContacts = new ArrayList<>();
        // Keyed by owner id, so several workers from one owner without contact yield a single
        // contact action, built from the last such worker seen.
        HashMap<Long, ColorWorker> contactWorker = null;
        for (ColorWorker worker : mine) {
            specialContacts.addAll(worker.actionListOnMap());

			if (worker.owner != null && !data.hasContact(worker.owner)) {
                if (contactWorker == null) {
                    contactWorker = new HashMap<>();
                }
                contactWorker.put(worker.owner, worker);
            }
        }
        if (contactWorker != null) {
            for (long userId : contactWorker.keySet()) {
                al.add(new EstablishContactUsingWorkerAction(contactWorker.get(userId)));
            }
        }
		
		// Can place worker?
		if ((filtered != null) && (filtered.size() > 0)) {
			// One cost for this fountain applies to every candidate worker. When it can't be paid,
			// no place action is offered and the message names the cost instead.
			int[] workerCost = data.placeWorkerCost(fountain);
			if (data.hasCost(workerCost)) {
				for (ColorWorker c : filtered) {
					Action act = new PlaceWorkerAction(c, fountain).setCost(workerCost);
					// When the largest cost component reaches the worker's capacity, the action is
					// marked unconfirmed, so handleAction shows a confirm dialog first. Example:
					// cost {0, 5, 0} with capacity 5 gives max 5 >= 5, so confirmation is needed.
					if (max(workerCost) >= c.getCapacity()) {
						act.setConfirmed(false);
					}
					al.add(act);
				}
			} else {
				message.append("\n");
				message.append(app.getLocalizedString(R.string.fountainTooExpensive, Util.formatCost(workerCost)));
			}
		}

		// Worker-specific actions come last, after the contact and placement entries.
		if (specialContacts.size() > 0) {
            for (Action a : specialContacts) {
                al.add(a);
            }
        }

		// No dialog is shown on a finishing activity.
		if (isFinishing()) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		ActionDialog dialog = ActionDialog.newInstance(
				fountain.getMapImage(), fountain.getMapImage(),
				title, message.toString(), al);
		dialog.show(fm, ActionDialog.class.getName());
	}
	
	public void showBuildingMenu(Building building) {
		if (isFinishing()) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		BuildingDialog dialog = BuildingDialog.newInstance(building);
		dialog.show(fm, BuildingDialog.class.getName());
	}

	/**
	 * Largest element; an empty array yields Integer.MIN_VALUE.
	 */
	public int max(int[] values) {
		int m = Integer.MIN_VALUE;
		for (int val : values) {
			if (val > m) m = val;
		}
		return m;
	}
	
	/**
	 * Generic action dialog for any Listable, using its night and day images, name, description
	 * and action list. A null listable or a finishing activity shows nothing.
	 */
	public void onListableMenu(Listable listable) {
		FragmentManager fm = getSupportFragmentManager();
		if (fm == null)
			return;
		if (listable == null)
			return;
		if (isFinishing())
			return;
		ActionDialog dialog = ActionDialog.newInstance(
				listable.getNightImage(), listable.getImage(),
					listable.getName(), listable.getDescription(),
					listable.actionList());
		dialog.show(fm, ActionDialog.class.getName());
	}

	/**
	 * Public chat, opened from the chat button.
	 */
	public void showChat() {
		showFragment(ChatFragment.newInstance());
	}
	
	/**** Activity lifecycle *****/
	
	ArrayList<Integer> displayingMissions = new ArrayList<Integer>();
    /**
     * Set in onCreate; setUserPropertyAnalytics ignores calls while it is null.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    // Adds one fixed entry before the superclass writes its state; no code in this class reads
	    // it back.
	    outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
	    super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware menu key opens the same menu as the menu button; other keys get default
		// handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				showMenu(null);
				return true;
		}
	    return super.onKeyUp(keyCode, event);
	}
	
	static final int LOCATION_REQUEST = 1;
	/**
	 * Bottom-bar buttons that setActiveFragmentButton toggles as a group.
	 */
	final static private int[] fragmentButtonIds = new int[] {
		R.id.mapButton, R.id.baseButton, R.id.workerButton, R.id.transmitterButton, R.id.chatPublicButton
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (CPApplication) getApplication();
		CPLocationSingleton.getInstance().setupLocationHandling(getApplicationContext());
		SensorManager sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		orientationSensor = new OrientationSensor(sensorManager, this);

		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Views are looked up only after this layout is set. The active-activity registration made
        // just after is repeated in onPostResume and cleared in onPause.
        setContentView(R.layout.activity_main);
        CPApplication.setActiveActivity(this);
		
		SharedPreferences settings = getSharedPreferences("user", 0);
		// Only the stored portrait and landscape values force an orientation. The sensor default,
		// or any other stored value, leaves the requested orientation unchanged.
		int orientation = settings.getInt("rotation", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		View mainView = findViewById(R.id.mainView);
		// Drag events over the main view go to ResetDragListener.
		mainView.setOnDragListener(new ResetDragListener());

		
	    ActionBar actionBar = getActionBar();
	    if (actionBar != null)
	    	actionBar.hide();

	    pendingCount = (TextView)findViewById(R.id.pendingCount);
	    boolean visible = settings.getBoolean("pendingcount", false);
	    pendingCount.setVisibility(visible ? View.VISIBLE : View.GONE);
	    // Debug log viewer. It dumps logcat and keeps lines starting with "D/DEBUG", as written by
	    // Log.d with tag DEBUG in refreshData. Each kept line loses everything up to the ": "
	    // found after index 8 and is inserted at the front, so the newest line comes first.
	    // Example: "D/DEBUG(42): Act: Data change" becomes "Act: Data change".
	    pendingCount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Process process = Runtime.getRuntime().exec("logcat -d *:D");
					BufferedReader bufferedReader = new BufferedReader(
    			        new InputStreamReader(process.getInputStream()));
                    StringBuilder sb = new StringBuilder();
    			    String line;
    			    while ((line = bufferedReader.readLine()) != null) {
    			        if (line.startsWith("D/DEBUG")) {
    			        	int n = line.indexOf(':', 8);
    			        	// Without a colon after index 8, the whole line is kept.
    			        	if (n < 0) {
    			        		n = 0;
    			        	} else {
    			        		n += 2;
    			        	}
    			        	sb.insert(0, "\n").insert(0, line.substring(n));
    			        }
    			    }
					InfoDialog dialog = InfoDialog.newInstance("DEBUG LOG", sb.toString(), 0, 0);
					dialog.show(getSupportFragmentManager(), "DEBUG");
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		});
	    
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				showChat();
			}
		};
		chatPublicButton = findViewById(R.id.chatPublicButton);
		chatPublicButton.setOnClickListener(clickListener);
		baseButton = (ImageButton)findViewById(R.id.baseButton);
		baseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showFacilities(null);
			}
		});
		ImageButton mapButton = (ImageButton)findViewById(R.id.mapButton);
		mapButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMap();
			}
		});
		ImageButton workerButton = (ImageButton)findViewById(R.id.workerButton);
		workerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showWorkers(null);
			}
		});
		freeWorkerMarker = (ImageView)findViewById(R.id.workerButtonFreeWorker);

		ImageButton transmitterButton = (ImageButton)findViewById(R.id.transmitterButton);
		transmitterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTransmitters(null);
			}
		});
		// The help button opens the mission dialog.
		tutorialButton = (ImageButton)findViewById(R.id.helpButton);

		tutorialButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMissions(null);
			}
		});
		menuButton = (ImageButton)findViewById(R.id.buttonMenu2);
		menuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(null);
			}
		});

		// Child i of the strip opens the crystal menu for color i; lColor holds a per-iteration
		// copy of the index for the listener.
		colorSummary = (LinearLayout)findViewById(R.id.colorSummary);
		for (int i=0; i<Constants.COLORS.length; i++) {
			final int lColor = i;
			View v = colorSummary.getChildAt(i);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					onColorSummaryClick(lColor);
				}
			});
		}
		// First fill. It returns early while no data is loaded, and refreshData fills the strip
		// later.
		updateColorViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/****** Fragment view handling ******/
	CPFragment activeFragment;
	
	/**
	 * Whatever fragment holds the container, or null; the cast expects only CPFragment subclasses
	 * there.
	 */
	public CPFragment getCurrentFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		CPFragment fragment = (CPFragment)fragmentManager.findFragmentById(R.id.container);
		return fragment;
	}
	
	/**
	 * Replaces the current screen. The old screen gets preCloseEvent and every back-stack entry is
	 * popped; then the new fragment is added with its class name as the back-stack entry. The pops
	 * and this commit are queued in order, so the map is left with one screen above it.
	 * activeFragment and the strip are updated at once.
	 */
	protected void showFragment(CPFragment frag) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		CPFragment checkFrag = (CPFragment)fragmentManager.findFragmentById(R.id.container);
		if (checkFrag != null) {
			checkFrag = getCurrentFragment();
			if (checkFrag != null) {
				checkFrag.preCloseEvent();
			}
			int n = fragmentManager.getBackStackEntryCount();
			while (n > 0) {
				fragmentManager.popBackStack();
				n--;
			}
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.addToBackStack(frag.getClass().getName());
		transaction.replace(R.id.container, frag).commit();
		activeFragment = frag;
		setVisibilityOnFragment(frag);
	}
	
	/**
	 * The current screen's button is disabled and marked activated; every other bar button is
	 * enabled and deactivated.
	 */
	public void setActiveFragmentButton(int id) {
		for (int n : fragmentButtonIds) {
			findViewById(n).setEnabled(n != id);
			findViewById(n).setActivated(n == id);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards resume to the application's billing helper.
		app.getBilling().onResume();
	}
	
	@Override
	protected void onPostResume() {
		CPApplication.setActiveActivity(this);
		super.onPostResume();
		boolean userDirection = CPApplication.getInstance().getBooleanUserPreference("userDirection", false);
		if (userDirection) {
			// Direction display is restored on resume only when the user preference asks for it.
			orientationSensor.register(this, SensorManager.SENSOR_DELAY_NORMAL);
		}
		NotificationManager nMgr = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app has posted whenever the screen comes back.
		nMgr.cancelAll();
		SharedPreferences settings = getSharedPreferences("user", 0);
		boolean keeponscreen = settings.getBoolean("keepscreenon", false);
		if (keeponscreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		CPLocationSingleton.getInstance().startLocationUpdates();
		// Observers from earlier resumes are removed before a new one is added. Lifecycle-bound
		// observers last until destroy, so otherwise each resume would add another callback to
		// app.onLocationChanged.
		CPLocationSingleton.getInstance().getUserLocation().removeObservers(this);
		CPLocationSingleton.getInstance().getUserLocation().observe(this,
				location -> app.onLocationChanged(location));

		// Without a selected account, the intro mission dialog opens unless one with that tag is
		// already showing, so resumes don't stack it. With an account, a full load is queued on
		// every resume.
		if (!app.hasSelectedAccount()) {
			Fragment checkFrag = getSupportFragmentManager().findFragmentByTag(NextMissionDialog.class.getName());
			if (checkFrag == null) {
				NextMissionDialog dialog = NextMissionDialog.newInstance(34, true);
				dialog.show(getSupportFragmentManager(), NextMissionDialog.class.getName());
			}
		} else {
			app.addActionToQueue(new LoadAction());
		}
		// A first resume, or a resume with an empty container, starts on the map.
		if (getCurrentFragment() == null) {
			showMap();
		}
		// Missing location permission shows its dialog, again only if one isn't already showing.
		if (!CPLocationSingleton.getInstance().hasLocationPermissions(this)) {
			FragmentManager manager = getSupportFragmentManager();
			Fragment checkFrag = manager.findFragmentByTag(NoPositionPermissionDialog.class.getName());
			if (checkFrag == null) {
				NoPositionPermissionDialog dialog = NoPositionPermissionDialog.newInstance();
				dialog.show(manager, NoPositionPermissionDialog.class.getName());
			}
		}
		// Recomputes the strip for the current screen, since preferences may have changed while
		// paused.
		setVisibilityOnFragment(getCurrentFragment());
	}
	
	@Override
	protected void onPause() {
        // Mirrors onPostResume: the application drops this activity as active, location updates
        // and the sensor stop, and a stop-running action is queued through the raw path.
        CPApplication.setActiveActivity(null);
		CPLocationSingleton.getInstance().stopLocationUpdates();
		orientationSensor.unregister();
		super.onPause();
		CPApplication app = this.app;
		if (app != null) {
			app.addActionToQueueRaw(new DeviceStopRunningAction());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1003 is the request code signIn uses; the result goes to the application's sign-in
		// handling. It is separate from internal command 1003.
		if (requestCode == 1003) { // Login
			CPApplication.getInstance().trySignIn(data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Sends a location change to each attached fragment. LocationListener fragments get a plain
	 * callback; OnLocationChangedListener fragments get the latest user location value.
	 */
	public void onLocationChanged() {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof LocationListener) {
					((LocationListener)fragment).onLocationChanged();
				} else if (fragment instanceof LocationSource.OnLocationChangedListener) {
					((LocationSource.OnLocationChangedListener)fragment).onLocationChanged(CPLocationSingleton.getInstance().getUserLocation().getValue());
				}
			}
		}
	}

	
	/**
	 * Looks up a fragment by tag and casts it to DialogFragment; returns null when none is
	 * attached.
	 */
	public DialogFragment getDialog(String tag) {
		return (DialogFragment)getSupportFragmentManager().findFragmentByTag(tag);
	}
	/**
	 * Returns true only when a dialog with this tag was found and dismissed.
	 */
	public boolean dismissDialog(String tag) {
		DialogFragment dialog = getDialog(tag);
		if (dialog != null) {
			dialog.dismiss();
			return true;
		}
		return false;
	}
	
	/**
	 * Maps server login status codes to UI, and ignores codes not listed. Invalid and occupied
	 * names reuse an open register dialog and flag it; a first login only shows it.
	 */
	public void handleLoginStatus(int status) {
		switch (status) {
			case 2: // UserName not valid
				showRegisterDialog().userNameInvalid();
				break;
			case 3: // First login
				showRegisterDialog();
				break;
			case 4: // UserName occupied
				showRegisterDialog().userNameOccupied();
				break;
			case 1: // UserName accepted
				// The follow-up mission dialog appears only if the register dialog was open, so a
				// later accepted login shows nothing.
				if (dismissDialog(RegisterDialog.class.getName())) {
					NextMissionDialog dialog = NextMissionDialog.newInstance(44, false);
					dialog.show(getSupportFragmentManager(), NextMissionDialog.class.getName());
				}
				break;
			case 8: // Sign in required
				signIn();
				break;
		}
	}
	/**
	 * Reuses the register dialog under its tag if present, so repeated statuses never open a
	 * second one.
	 */
	RegisterDialog showRegisterDialog() {
		RegisterDialog dialog = (RegisterDialog)getDialog(RegisterDialog.class.getName());
		if (dialog != null)
			return dialog;
		dialog = RegisterDialog.newInstance();
		dialog.show(getSupportFragmentManager(), RegisterDialog.class.getName());
		return dialog;
	}
	
	/**
	 * The result comes back to onActivityResult with request code 1003.
	 */
	public void signIn() {
	    Intent signInIntent = CPApplication.getInstance().getSignInIntent();
	    startActivityForResult(signInIntent, 1003);
	}


	/**
	 * Receives new data from the application. Null is ignored. A bad status shows a toast with the
	 * status and stops, so no fragment is notified. Otherwise the strip is redrawn when crystals
	 * or workers are present and the free-worker marker is updated. Then every attached
	 * DataListener fragment, shown dialogs included, gets the data.
	 */
	public void refreshData(Data data) {
		if (data == null)
			return;

        Log.d("DEBUG", "Act: Data change");
		if (!data.isStatusOk()) {
			Toast.makeText(
					CPActivity.this,
					app.getLocalizedString(R.string.errorFromServer, data.status),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if ((data.crystals != null) || (data.idleWorkers != null) || (data.placedWorkers != null)) {
			updateColorViews();
		}

		// Reads the application's current data rather than the argument.
		ColorFacility colorFacilityWorker = app.getData().getFacilityType(6);
		if (freeWorkerMarker != null) {
			// Without a facility of type 6, the marker keeps its previous state.
			if (colorFacilityWorker != null) {
				freeWorkerMarker.setImageResource(Constants.WORKER_IMAGE[colorFacilityWorker.getColor()]);
				freeWorkerMarker.setVisibility(colorFacilityWorker.isBusy() ? View.GONE : View.VISIBLE);
			}
		}
		
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for (Fragment fragment : fragments) {
			if (fragment instanceof DataListener) {
				((DataListener)fragment).onDataChanged(data);
			}
		}
	}
	
	/**
	 * Central dispatcher for actions. Checks run in a fixed order: type-specific pickers and map
	 * modes, then contact, color and amount selection, then building placement, confirmation,
	 * second confirmation, transmitter selection and internal commands. Last comes queueing on the
	 * application. Each early return leaves the action unqueued, so it is only sent after every
	 * earlier check passes.
	 */
	public void handleAction(Action action) {
        // This branch doesn't return. The facilities screen clears its moved-position flag and the
        // action goes on through the checks below.
        if (action instanceof SetFacPosAction) {
            CPFragment currentFragment = getCurrentFragment();
            if (currentFragment instanceof Facilities2Fragment) {
                Facilities2Fragment fragment = (Facilities2Fragment) currentFragment;
                fragment.setPosChanged(false);
            }
        }
        if (action instanceof ChangeUserColorAction) {
			ChangeUserColorAction logAction = (ChangeUserColorAction) action;
			// Color choice for this action uses ChangeColorDialog, preset with the user's current
			// color, ahead of the generic color selection further down.
			if (logAction.requireColor()) {
				ChangeColorDialog dialog = ChangeColorDialog.newInstance(app.getData().getUser().color, logAction);
				dialog.show(getSupportFragmentManager(), ChangeColorDialog.class.getName());
				return;
			}
		} else if ((action instanceof MovePortalAction) || (action instanceof PlacePortalAction)) {
            // A portal action without a position switches the map into portal placement for that
            // portal id.
            if (action.hasPosition() == false) {
				if (isFinishing())
					return;
				showMap().setBuildPortalMode(action.getPortalId());
				return;
            }
        }
		if (action instanceof UpgradeFacilityAction) {
			UpgradeFacilityAction upAction = (UpgradeFacilityAction) action;
			// When the upgrade type is still open, the facility's upgrade actions are offered
			// instead. A missing facility drops the action.
			if (upAction.requireType()) {
				ColorFacility facility = action.getFacility();
				if (facility == null)
					return;
				ActionDialog actionDialog = ActionDialog.newInstance(
						action.getNightImage(), action.getImage(), action.getTitle(), action.getDescription(),
						facility.upgradeActionList());
				actionDialog.show(getSupportFragmentManager(), ActionDialog.class.getName());
				return;
			}
		}
		if (action instanceof DowngradeFacilityAction) {
			DowngradeFacilityAction downAction = (DowngradeFacilityAction) action;
			// Same for downgrades, with a warning added when the facility has type 6 and the
			// player's highest worker level is at or above its level. Example: level 3 with max
			// worker level 3 shows the warning with 3 and 2.
			if (downAction.requireColorFacilityUpgrade()) {
				ColorFacility facility = action.getFacility();
				if (facility == null)
					return;
				ActionDialog actionDialog = ActionDialog.newInstance(
						action.getNightImage(), action.getImage(), action.getTitle(), action.getDescription(),
						facility.downgradeActionList());
				actionDialog.show(getSupportFragmentManager(), ActionDialog.class.getName());
				// Warn about downgrading facility if risk to lose worker capability
				if ((action.getFacility().getFacilityType() == 6) &&
						((CPApplication.getInstance().getData().getMaxMyWorkerLevel()) >= facility.level)) {
					InfoDialog dialog = InfoDialog.newInstance(
							app.getLocalizedString(R.string.actionDowngradeFacilitySpawnerWarning),
							getString(R.string.actionDowngradeFacilitySpawnerWarningDesc, facility.level, facility.level - 1),
							R.drawable.tab_workers_w,
							R.drawable.tab_workers_b);
					dialog.show(getSupportFragmentManager(), InfoDialog.class.getName());
				}
				return;
			}
		}
		if (action instanceof BuildMonumentAction) {
			BuildMonumentAction monumentAction = (BuildMonumentAction) action;
			// Offers one build action per monument type in Constants.availMonuments that the team
			// lacks; the list may be empty.
			if (monumentAction.requireType()) {
				ArrayList<Action> al = new ArrayList<>();
				for (int id : Constants.availMonuments) {
					if (app.getData().getMyTeam().getMonumentOfType(id) == null) {
						BuildMonumentAction action1 = new BuildMonumentAction(app.getData().getMyTeam(), id);
						al.add(action1);
					}
				}
				ActionDialog actionDialog = ActionDialog.newInstance(
						R.drawable.tea_monument_w,
						R.drawable.tea_monument_b,
						app.getLocalizedString(R.string.monumentBuildTitle),
						app.getLocalizedString(R.string.monumentBuildText), al);
				actionDialog.show(getSupportFragmentManager(), ActionDialog.class.getName());
				return;
			}
		}
		// Generic selection dialogs, in priority order: target contact, then color, then amount.
		if (action.requireContact()) {
			SelectUserDialog selectUserDialog =
					SelectUserDialog.newInstance(action, action.getAvailableContacts());
			selectUserDialog.show(getSupportFragmentManager(), SelectUserDialog.class.getName());
			return;
		}
		if (action.requireColor()) {
			SelectColorDialog selectColorDialog = SelectColorDialog.newInstance(action);
			selectColorDialog.show(getSupportFragmentManager(), SelectColorDialog.class.getName());
			return;
		}
		if (action.requireAmount()) {
			SelectAmountDialog selectAmountDialog = SelectAmountDialog.newInstance(action);
			selectAmountDialog.show(getSupportFragmentManager(), SelectAmountDialog.class.getName());
			return;
		}
		// For facilities of type 6 without chosen upgrades, the rearrange dialog opens, plus a
		// warning when the placed-worker list is null or non-empty. Other facilities go on to
		// confirmation and queueing.
		if (action instanceof RearrangeUpgradesAction) {
			if (action.hasFacilityUpgrades() == false) {
				ColorFacility myFacility = action.getFacility();
				Data data = CPApplication.getInstance().getData();
				if (myFacility.getFacilityType() == 6) {
					RearrangeDialog dialog = RearrangeDialog.newInstance((RearrangeUpgradesAction)action);
					dialog.show(getSupportFragmentManager(), RearrangeDialog.class.getName());
					ArrayList<ColorWorker> w = data.getMyPlacedWorkers();
					if ((w == null) || (w.size() != 0)) {
						InfoDialog dialog2 = InfoDialog.newInstance(
								app.getLocalizedString(R.string.actionRearrangeUpgradesWorkerWarning),
								app.getLocalizedString(R.string.actionRearrangeUpgradesWorkerWarningDesc),
								R.drawable.wor_sendback_w,
								R.drawable.wor_sendback_b);
						dialog2.show(getSupportFragmentManager(), InfoDialog.class.getName());
					}
					return;
				}
			}
		}

		if (action instanceof BuildBuildingAction) {
			// A building action without a position switches the map into placement mode for the
			// action's type.
			if (action.hasPosition() == false) {
				if (isFinishing())
					return;
				showMap().setBuildBuildingMode(action.type);
				return;
			}
		}

		// An unconfirmed action gets a confirm dialog. After that, while isDoubleConfirmed is
		// false, a second confirm dialog with the true flag appears.
		if (!action.isConfirmed()) {
			if (isFinishing())
				return;
			ConfirmDialog dialog = ConfirmDialog.newInstance(action);
			dialog.show(getSupportFragmentManager(), ConfirmDialog.class.getName());
			return;
		}
		if (!action.isDoubleConfirmed()) {
			ConfirmDialog dialog = ConfirmDialog.newInstance(action, true);
			dialog.show(getSupportFragmentManager(), ConfirmDialog.class.getName());
			return;
		}
		// Second stage actions
		if (action instanceof PlaceTransmitterAction) {
			if (action.hasPosition() == false) {
				if (isFinishing()) {
					return;
				}
				CPMapFragment mapFragment = showMap();
				mapFragment.selectTransmitterToSend();
				return;
			}
		}
		CPApplication app = CPApplication.getInstance();
		// Internal commands are handled here and never queued; an unknown command shows a toast
		// with its number.
		if (action instanceof InternalAction) {
			switch (action.getCommand()) {
			case 1028:
				PrismDialog dialog3 = PrismDialog.newInstance();
				dialog3.show(getSupportFragmentManager(), PrismDialog.class.getName());
				return;
			case 1044:
				showFragment(new PortalsFragment());
				return;
			case 1000:
				TeamHandleDialog.newInstance().show(getSupportFragmentManager(), TeamHandleDialog.class.getName());
				return;
			case 1002:
				ContactListDialog contactlist = ContactListDialog.newInstance();
				contactlist.show(getSupportFragmentManager(), ContactListDialog.class.getName());
				return;
			case 1008:
				showFragment(new ScoreFragment());
				return;
			case 1007:
				StatisticsDialog settingsDialog = StatisticsDialog.newInstance();
				settingsDialog.show(getSupportFragmentManager(), StatisticsDialog.class.getName());
				return;
			case 1017:
				UserSettingsDialog settingDialog = UserSettingsDialog.newInstance();
				settingDialog.show(getSupportFragmentManager(), UserSettingsDialog.class.getName());
				return;
			// Tag commands add the text as a tag to an open chat, or open the public chat filtered
			// by it.
			case 1015:
			case 1026:
				if (getCurrentFragment() instanceof ChatFragment) {
					((ChatFragment)getCurrentFragment()).addTag(action.getText());
				} else {
					showFragment(ChatFragment.newInstancePublicTagged(action.getText()));
				}
				return;
			case 1016:
				// An open chat selects the user when the id resolves; otherwise the private chat
				// for that user id opens.
				if (getCurrentFragment() instanceof ChatFragment) {
					Data data = CPApplication.getInstance().getData();
					ColorUser user = data.getUserFull(action.getUserId());
					if (user != null) {
						((ChatFragment)getCurrentFragment()).userSelected(user, action.getCommand());
					}
				} else {
					showFragment(ChatFragment.newInstancePrivate(action.getUserId()));
				}
				return;
			case 1022:
			case 1023:
			case 1024:
			case 1025:
				// Filter commands only affect an already open chat.
				if (getCurrentFragment() instanceof ChatFragment) {
					((ChatFragment) getCurrentFragment()).setPublicFilter(action.getCommand());
				}
				return;
			case 1014:
				UserDialog dialog = UserDialog.newInstance(action.getUserId(), action.getText());
				dialog.show(getSupportFragmentManager(), UserDialog.class.getName());
				return;
			case 1001:
				showFragment(new TradeFragment());
				return;
			case 1003:
				LocalSettingsDialog settingsDialog2 = LocalSettingsDialog.newInstance(this);
				settingsDialog2.show(getSupportFragmentManager(), LocalSettingsDialog.class.getName());
				return;
			case 1004:
				NotificationSettingsDialog notificationDialog = NotificationSettingsDialog.newInstance();
				notificationDialog.show(getSupportFragmentManager(), NotificationSettingsDialog.class.getName());
				return;
			// Synchronize clears cached data and queues a full load.
			case 1005:
				app.clearData();
				app.addActionToQueue(new LoadAction());
				Toast.makeText(this, app.getLocalizedString(R.string.actionSynchronizeToast), Toast.LENGTH_SHORT).show();
				return;
			case 1006:
				AboutDialog dialog2 = AboutDialog.newInstance();
				dialog2.show(getSupportFragmentManager(), AboutDialog.class.getName());
				return;
			case 1009:
				EulaDialog eulaDialog = EulaDialog.newInstance(false);
				eulaDialog.show(getSupportFragmentManager(), EulaDialog.class.getName());
				return;
			case 1013:
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("label", action.getText());
				clipboard.setPrimaryClip(clip);
				Toast.makeText(this, app.getLocalizedString(R.string.actionCopyDone), Toast.LENGTH_SHORT).show();
				return;
			case 1027:
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_TEXT, action.getText());
				shareIntent.setType("text/plain");
				Intent chooser = Intent.createChooser(shareIntent, app.getLocalizedString(R.string.inviteUsing));
				startActivity(chooser);
				return;
			case 1029:
				if (isFinishing()) {
					return;
				}
				CPMapFragment mapFragment = showMap();
				mapFragment.setTargetTreasureMode(action.getTreasureId());
				return;
			case 1030:
				showFragment(new WikiFragment());
				return;
			case 1031:
				ShopDialog shopDialog = ShopDialog.newInstance();
				shopDialog.show(getSupportFragmentManager(), ShopDialog.class.getName());
				return;
			case 1032:
			case 1033:
			case 1034:
				// Purchase commands must be PurchaseAction instances; the user id goes to the
				// billing flow as a string.
				ProductDetails productDetails = app.getBilling().getProductDetails(((PurchaseAction) action).getSku());
				app.getBilling().launchBillingFlowRaw(this, productDetails, null, Long.toString(action.getUserId()));
				return;
			case 1036:
				onListableMenu(action.getFacility());
				return;
			case 1038:
				showFragment(new MyTeamFragment());
				return;
			case 1041:
				showFragment(new ModulesFragment());
				return;
			case 1039:
				if (action.getPosition() == null)
					return;
				// Requests walking navigation to the action's position in the Google Maps app; a
				// toast appears when no app resolves the intent.
				Uri gmmIntentUri = Uri.parse(
					"google.navigation:mode=w&q=" + action.getPosition().latitude + "," + action.getPosition().longitude);
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
				mapIntent.setPackage("com.google.android.apps.maps");
				if (mapIntent.resolveActivity(getPackageManager()) != null) {
					startActivity(mapIntent);
				} else {
					Toast.makeText(this, app.getLocalizedString(R.string.actionNavigateToNoApp), Toast.LENGTH_SHORT).show();
				}
				return;
			case 1040:
				// Resets "scoreSelected" to 0 and stores the action's position and zoom as
				// score-screen preferences before opening it. getPosition must not be null here.
				CPApplication.getInstance().setIntUserPreference("scoreSelected", 0);
				CPApplication.getInstance().setFloatUserPreference("scoreLat", (float)action.getPosition().latitude);
				CPApplication.getInstance().setFloatUserPreference("scoreLng", (float)action.getPosition().longitude);
				CPApplication.getInstance().setFloatUserPreference("scoreZoom", action.getZoom());
				showFragment(new ScoreFragment());
				return;
			case 1012:
				// Scrolls the map to the action's position, or to the fountain's position when
				// none is set; missing data or fountain does nothing.
				LatLng position;
				if (action.hasPosition()) {
					position = action.getPosition();
				} else {
					Data data = CPApplication.getInstance().getData();
					if (data == null)
						return;
					ColorFountain colorFountain = data.getFountain(action.getFountainId());
					if (colorFountain == null)
						return;
					position = colorFountain.getLatLng();
				}
				if (isFinishing()) {
					return;
				}
				mapFragment = showMap();
				mapFragment.scrollTo(position);
				return;
			default:
				Toast.makeText(this, app.getLocalizedString(R.string.errorUnhandledInternalAction, action.getCommand()), Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// Leaving or disbanding first closes an open team screen via back, then the action is
		// queued like any other.
		if ((action instanceof DisbandTeamAction) || (action instanceof LeaveTeamAction)) {
			Fragment frag = getCurrentFragment();
			if (frag instanceof MyTeamFragment) {
				onBackPressed();
			}
		} 
		CPApplication.getInstance().addActionToQueue(action);
	}

	/**
	 * Shows the server reply to a posted action. Returned parts go into an object list dialog;
	 * otherwise an ActionWithPostMessage may show a toast; any other action shows nothing.
	 */
	public void handleActionResult(ActionWithPost action, JSONObject result) {
		// A parts-returning action whose result lacks "parts" falls to the message branch, which
		// applies only if it is also an ActionWithPostMessage.
		if (action instanceof ActionWithReturningParts && result.has("parts")) {
			JSONArray parts = null;
			try {
				parts = result.getJSONArray("parts");
				ObjectListDialog dialog = ObjectListDialog.newInstance(
						((ActionWithReturningParts)action).getPostTitle(),
						((ActionWithReturningParts)action).getPostText(), parseObjects(parts));
				dialog.show(getSupportFragmentManager(), ObjectListDialog.class.getName());
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed parts array shows an error toast with the exception message instead
				// of the list.
				Toast.makeText(this,
						app.getLocalizedString(R.string.errorActionResultParts, e.getMessage()),
						Toast.LENGTH_SHORT).show();
			}
		} else if (action instanceof ActionWithPostMessage) {
			ActionWithPostMessage ac = (ActionWithPostMessage) action;
			int duration = ac.postToastLong() ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
			String message = ac.getPostToastMessage(result);
			// A null message means no toast.
			if (message != null) {
				Toast.makeText(this, message, duration).show();
			}
		}
	}

	/**
	 * Converts each part by its "ty" field: 6 gives a ColorTransmitterPart, 1 a Crystal and 10 a
	 * Prism; other values are skipped. Example: ty values [1, 3, 10] give a Crystal and a Prism. A
	 * missing field throws JSONException to the caller.
	 */
	private ArrayList<Listable> parseObjects(JSONArray parts) throws JSONException {
		ArrayList<Listable> objects = new ArrayList<Listable>(); 
		for (int i=0; i<parts.length(); i++) {
			JSONObject part = parts.getJSONObject(i);
			if (part.getInt("ty") == 6) {
				objects.add(new ColorTransmitterPart(part));
			} else if (part.getInt("ty") == 1) {
				objects.add(new Crystal(part));
			} else if (part.getInt("ty") == 10) {
				objects.add(new Prism(part));
			}
		}
		return objects;
	}


	/**
	 * Refreshes an open blocked-actions dialog with current data, or opens one unless finishing.
	 */
	public void handleBlockedActions() {
		BlockedActionsDialog dialog = (BlockedActionsDialog)getSupportFragmentManager().findFragmentByTag(BlockedActionsDialog.class.getName());
		if (dialog != null) {
			dialog.onDataChanged(CPApplication.getInstance().getData());
		} else {
			if (isFinishing() == false) {
				dialog = BlockedActionsDialog.newInstance();
				dialog.show(getSupportFragmentManager(), BlockedActionsDialog.class.getName());
			}
		}
	}

	@Override
	public void onBackPressed() {
		// activeFragment is set by showFragment and the first showMap; when null, the container's
		// fragment is used. A fragment may consume back by returning true. Otherwise default
		// handling pops the back stack, and then the strip is resized for the fragment now
		// showing.
		if (activeFragment == null) {
			activeFragment = getCurrentFragment();
		}
		if ((activeFragment == null) || (!activeFragment.onBackPressed())) {
			super.onBackPressed();
		}
		setVisibilityOnFragment(getCurrentFragment());
	}
	
	/**
	 * Ignored until onCreate has found the view.
	 */
	public void setPendingCount(int count) {
		if (pendingCount != null) {
			pendingCount.setText(app.getLocalizedString(R.string.pendingCountText, count));
		}
	}
	
	public void setPendingCountVisible(boolean visible) {
		if (pendingCount != null) {
			pendingCount.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Opens a done dialog for each mission id in the data that this instance hasn't shown yet. Ids
	 * are only ever added to displayingMissions, so each appears once per instance even as data
	 * keeps arriving.
	 */
	public void showDoneMissions() {
		Data data = CPApplication.getInstance().getData();
		if (data != null) {
			if (data.displayMissions != null) {
				for (int id : data.displayMissions) {
					if (!displayingMissions.contains(id)) {
						MissionDoneDialog dialog = MissionDoneDialog.newInstance(id);
						dialog.show(getSupportFragmentManager(), MissionDoneDialog.class.getName());
						displayingMissions.add(id);
					}
				}
			}
		}
	}

	public void setUserPropertyAnalytics(String param, String value) {
		if (mFirebaseAnalytics != null) {
			mFirebaseAnalytics.setUserProperty(param, value);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Asks Play services to install or update the security provider; any failure is logged and
		// startup continues.
		try {
			ProviderInstaller.installIfNeeded(getApplicationContext());
		} catch (Exception e) {
			Log.e("INIT SSL", "Error using googles ssl library", e);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		// Uses the tagged map fragment; without one, orientation events are dropped.
		CPMapFragment mapFragment = getMapFragment();
		if (mapFragment != null) {
			mapFragment.onDirectionChanged(orientationSensor.azimuth());
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int i) {
	}

	public void setShowDirection(boolean showDirection) {
		// Registers the sensor when direction display is requested and not yet registered. When
		// turned off, it unregisters and sends NaN to the map as the direction.
		if (showDirection && !orientationSensor.isRegistered()) {
			orientationSensor.register(this, SensorManager.SENSOR_DELAY_NORMAL);
		} else {
			orientationSensor.unregister();
			CPMapFragment mapFragment = getMapFragment();
			if (mapFragment != null) {
				mapFragment.onDirectionChanged(Float.NaN);
			}
		}
	}
}
