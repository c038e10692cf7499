/*
 * Holds the app-wide state for a location-based game client: the signed-in Google account, the
 * session and device-check tokens, the game Data and a queue of pending Action objects. Actions
 * enter through addActionToQueue and are applied to the local Data at once. handleActionQueue then
 * sends them one task at a time, and only when the sign-in, registration, device-check and network
 * conditions all allow it. Server replies come back through handleLoginStatus, setData and
 * handleCommandResults, which update the flags, merge new Data, revert rejected actions and remove
 * answered ones from the queue. UI work is posted to whichever CPActivity is registered as active,
 * and strings are resolved through resources cached for the user's chosen language from the
 * private "user" preferences.
 */
package eu.obdalia.colorplanet;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.actions.ActionFailSilent;
import eu.obdalia.colorplanet.actions.ActionWithPost;
import eu.obdalia.colorplanet.actions.LoadMapAction;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.data.Mission;
import eu.obdalia.colorplanet.data.MissionHandler;
import eu.obdalia.colorplanet.data.PurchaseData;
import eu.obdalia.colorplanet.dialog.CrashDialog;
import eu.obdalia.colorplanet.dialog.DeviceNotValidDialog;
import eu.obdalia.colorplanet.dialog.DialogStyler;
import eu.obdalia.colorplanet.dialog.NextMissionDialog;
import eu.obdalia.colorplanet.messaging.CPFirebaseMessagingService;
import eu.obdalia.colorplanet.network.ActionTask;
import eu.obdalia.colorplanet.network.NetworkChangeReceiver;
import eu.obdalia.colorplanet.util.CPBilling;
import eu.obdalia.lib.devicecheck.PlayIntegrity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CPApplication extends Application {
    /**
     * Set in onCreate; the static accessors below dereference it, so they must not be called
     * before the application has been created.
     */
    private static CPApplication singleton;

    /**
     * Receives UI callbacks; when null, dialogs, toasts and pending-count updates are skipped
     * rather than deferred.
     */
    private CPActivity activeActivity = null;
    private Data data = null;
    // Variables for accounts etc.
    GoogleSignInClient mGoogleSignInClient = null;
    /**
     * When non-null, handleActionQueue sends the next task as a registration carrying this name;
     * login statuses 2 and 4 reset it to null so the queue waits until a name is chosen.
     */
    String userName = null;
    /**
     * Together with a null userName, this blocks handleActionQueue until a registration name is
     * supplied.
     */
    boolean waitingForRegistration = false;
    /**
     * Cleared by login status 8 to stop all sending, set again by trySignIn.
     */
    boolean activeSignIn = true;
    /**
     * Loaded from the "session" preference in onCreate and persisted by setSessionToken, so it
     * survives restarts.
     */
    String sessionToken = null;
    /**
     * Set by trySignIn and login status 8, cleared by login status 1, read through
     * getSendSignInToken.
     */
    boolean sendSignInToken = true;
    /**
     * One-shot flag raised when a device check starts and consumed by getAndResetSendDeviceTest.
     */
    boolean sendDeviceTest = false;
    String playIntegrityToken = null;

    /**
     * Set by crashEverywhere and cleared by resetCrash; while true, handleActionQueue returns at
     * once.
     */
    boolean crashed = false;
    /**
     * Milliseconds of the last pending-actions toast, used to throttle that toast to one per 20
     * seconds.
     */
    long lastActionPendingWarning = 0;

    /**
     * True while a server-requested Play Integrity check runs; while playIntegrityToken is also
     * null it blocks the queue, and it keeps a second check from being started.
     */
    boolean waitingForDeviceCheck = false;
    /**
     * Set when the device is reported or found invalid; nothing in this class clears it, and while
     * set handleActionQueue sends nothing.
     */
    boolean waitingForInvalidDeviceCheck = false;

    public LatLng playerPos = null;
    /**
     * Copy-on-write, so for-each loops see a stable snapshot while other threads add or remove
     * actions; index-based loops can still see the list shrink between size() and get().
     */
    CopyOnWriteArrayList<Action> actionQueue = new CopyOnWriteArrayList<Action>();
    protected DialogStyler dayStyler = null;
    protected DialogStyler nightStyler = null;
    /**
     * Set true when an ActionTask starts and never cleared in this class, so the code finishing
     * the task must reset it before another action can be sent.
     */
    public boolean actionRunning = false;
    /**
     * Mission ids already shown as next-mission dialogs in this process; filled only through
     * nextMissionDisplayed.
     */
    protected HashSet<Integer> displayedNextMissions = new HashSet<>();
    private CPBilling billing = null;
    Resources res = null;

    /**
     * Also returns defaultValue when the key holds a value of another type, because getLong then
     * throws ClassCastException.
     */
    public long getLongUserPreference(String key, long defaultValue) {
        SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
        long value = defaultValue;
        try {
            value = settings.getLong(key, defaultValue);
        } catch (ClassCastException e) {
            e.printStackTrace();
            value = defaultValue;
        }
        return value;
    }

    public int getIntUserPreference(String key, int defaultValue) {
        SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
        return settings.getInt(key, defaultValue);
    }

    public float getFloatUserPreference(String key, int defaultValue) {
        SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
        return settings.getFloat(key, defaultValue);
    }

    /**
     * Drops the cached Data, queues a clear of every key in the "user" preferences (session,
     * installation key, language and the rest) and signs out; the clear only takes effect when
     * apply runs after signOut has been started.
     */
    public void debugResetAccount() {
        this.data = null;
        SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        signOut();
        editor.apply();
    }

    /**
     * Uses commit, which writes synchronously on the calling thread, whereas
     * setFloatUserPreference uses the asynchronous apply.
     */
    public void setIntUserPreference(String key, int value) {
        SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void setFloatUserPreference(String key, float value) {
        SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * Reads the night-mode flag on every call so that a switch takes effect at once; each styler
     * is built lazily the first time and then reused.
     */
    public DialogStyler getDialogStyler() {
        SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
        boolean isNightMode = settings.getBoolean("nightmode", false);
        if (isNightMode) {
            if (nightStyler == null) {
                nightStyler = new DialogStyler(this, true);
            }
            return nightStyler;
        }
        if (dayStyler == null) {
            dayStyler = new DialogStyler(this, false);
        }
        return dayStyler;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        singleton = this;
        // Load the session token if existing
        sessionToken = getStringUserPreference("session", null);
        // Starts with the network-change receiver disabled; handleActionQueue enables it only
        // after finding no connection.
        this.disableNetworkStateListener();

        // Any exception here is swallowed so that start-up continues; the "fixed" marker is
        // written only after the delete, so a failure before that point is retried on the next
        // start.
        try {
            // Try to fix google bug of corrupted files, once per installation
            SharedPreferences prefs = getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE);
            String name = "ZoomTables.data";
            if (!prefs.contains("fixed")) {
                File f = new File(getFilesDir(), name);
                f.delete();
                prefs.edit().putBoolean("fixed", true).apply();
            }
        } catch (Exception e) {
        }

        CPFirebaseMessagingService.setupChannels(this);

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).
                requestEmail().requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com").build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    public static CPApplication getInstance() {
        return singleton;
    }

    /**
     * Both static accessors go through singleton, so they need onCreate to have run.
     */
    public static void setActiveActivity(CPActivity activity) {
        singleton.activeActivity = activity;
    }

    public static CPActivity getActiveActivity() {
        return singleton.activeActivity;
    }

    /**
     * handleActionQueue sends nothing unless the sign-in library reports a last signed-in account.
     */
    public boolean hasSelectedAccount() {
        GoogleSignInAccount acct = getSelectedAccount();
        return acct != null;
    }

    public GoogleSignInAccount getSelectedAccount() {
        return GoogleSignIn.getLastSignedInAccount(this);
    }

    public Intent getSignInIntent() {
        return mGoogleSignInClient.getSignInIntent();
    }

    /**
     * Takes the result intent of the sign-in activity. On success, the next request carries the
     * sign-in token again and the queue is resumed; on failure, only the status code is logged and
     * false is returned.
     */
    public boolean trySignIn(Intent intent) {
        activeSignIn = true;
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            // Signed in successfully
            Log.d("SIGNIN", "SIGNED IN! account=" + account);
            sendSignInToken = true;
            handleActionQueue();
            return true;
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w("SIGNIN", "signInResult:failed code=" + e.getStatusCode());
            return false;
        }
    }

    public void signOut() {
        // Sign out account
        mGoogleSignInClient.signOut();
    }

    public String getSessionToken() {
        return this.sessionToken;
    }

    /**
     * The field changes at once, while the preference is written asynchronously with apply.
     */
    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
        setStringUserPreference("session", sessionToken, false);
    }

    public boolean getSendSignInToken() {
        return this.sendSignInToken;
    }

    /**
     * Creates a random UUID on the first call and stores it, so later calls return the same key.
     * It is rewritten on every call, and after debugResetAccount clears the preferences the next
     * call produces a new one.
     */
    public String getInstallationKey() {
        String key = getStringUserPreference("key", null);
        if (key == null) {
            key = UUID.randomUUID().toString();
        }
        setStringUserPreference("key", key, false);
        return key;
    }

    /**
     * Merges server Data into the cached copy. Each pending action is first applied to the
     * incoming data, so local changes the server has not yet processed survive the merge. The
     * first Data received is prepared with prepareInitial and kept; later ones are merged into it.
     * Purchase tokens flagged for consumption are then handed to billing, and the active activity
     * is refreshed on the UI thread.
     */
    public void setData(final Data data) {
        if (actionQueue != null && actionQueue.size() > 0) {
            for (Action a : actionQueue) {
                a.applyOnData(data);
            }
        }
        if (this.data != null) {
            this.data.merge(data);
        } else {
            data.prepareInitial();
            this.data = data;
        }
        PurchaseData purchaseData = this.data.purchaseData;
        if (purchaseData != null && purchaseData.hasTokensToBeConsumed()) {
            for (String token : purchaseData.getTokensToBeConsumed()) {
                getBilling().consumePurchase(token);
            }
        }

        Log.d("DEBUG", "App: Set data:" + (activeActivity != null ? "true" : "false"));
        if (activeActivity != null) {
            activeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Re-reads activeActivity because it may have changed between posting the task
                    // and running it.
                    CPActivity act = activeActivity;
                    if (act != null) {
                        act.refreshData(data);
                        // Show any missions that are done
                        if (getData() != null) {
                            // Check the conditions for missions that are next
                            ArrayList<Integer> nextMissions = getData().getNextMissions();
                            // Picks the first mission in list order that passes
                            // shallBeDisplayedBefore and is not yet in displayedNextMissions,
                            // shows its dialog unless one is already open, and stops. For ids [4,
                            // 7] with 4 already displayed, only 7 is shown. The loop also stops
                            // when an open dialog prevents showing, and the id is not recorded
                            // here.
                            if (nextMissions != null && nextMissions.size() > 0) {
                                // Show one mission at a time, don't overwrite
                                for (int i = 0; i < nextMissions.size(); i++) {
                                    Mission m = MissionHandler.getMission(nextMissions.get(i));
                                    if (m != null) {
                                        if (MissionHandler.shallBeDisplayedBefore(m.getId())) {
                                            if (!isNextMissionDisplayed(m.getId())) {
                                                if (activeActivity.getSupportFragmentManager().findFragmentByTag(NextMissionDialog.class.getName()) == null) {
                                                    NextMissionDialog.newInstance(m.getId(), false).show(activeActivity.getSupportFragmentManager(), NextMissionDialog.class.getName());
                                                }
                                                // Only show one at a time
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // Done missions are shown after the next-mission check, whether or not
                            // a dialog was opened.
                            if (getData().displayMissions != null && getData().displayMissions.size() > 0) {
                                activeActivity.showDoneMissions();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Applies a server login status to the sign-in flags, then forwards the status to the active
     * activity on the UI thread. Unlisted statuses, including 0, only clear
     * waitingForRegistration, while statuses 8, 11 and 12 leave that flag unchanged.
     */
    public void handleLoginStatus(final int userLoginStatus, final String challenge) {
        // Check if the user needs to do anything about the login
        switch (userLoginStatus) {
            case 1: {
                waitingForRegistration = false;
                sendSignInToken = false;
                break;
            }
            case 2: {
                waitingForRegistration = true;
                // Force the user to choose the name
                setUserNameForRequest(null);
                break;
            }
            case 3: {
                waitingForRegistration = true;
                break;
            }
            case 4: {
                waitingForRegistration = true;
                // Force the user to choose the name
                setUserNameForRequest(null);
                break;
            }
            case 11: {
                // A check already in progress is not restarted; the challenge is passed as Base64
                // of its UTF-8 bytes, together with the current time.
                if (!waitingForDeviceCheck) {
                    playIntegrityToken = null;
                    waitingForDeviceCheck = true;
                    sendDeviceTest = true;
                    PlayIntegrity.runIfNotRunning(this,
                            Base64.encodeToString(challenge.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT),
                            System.currentTimeMillis(), new PlayIntegrity.Listener() {
                                @Override
                                public void onPlayIntegritySuccess(String token, long time) {
                                    // Storing the token releases the device-check gate in
                                    // handleActionQueue, and the queue is then resumed.
                                    playIntegrityToken = token;
                                    waitingForDeviceCheck = false;
                                    handleActionQueue();
                                }

                                @Override
                                public void onPlayIntegrityError(Exception e) {
                                    // Show a note to the user
                                    final CPActivity act = getActiveActivity();
                                    if (act != null) {
                                        FragmentManager mgr = act.getSupportFragmentManager();
                                        if (mgr.findFragmentByTag(DeviceNotValidDialog.class.getName()) == null) {
                                            DeviceNotValidDialog.newInstance().show(mgr, DeviceNotValidDialog.class.getName());
                                        }
                                    }
                                    // On failure waitingForDeviceCheck stays true as well, so the
                                    // queue stays blocked by two gates.
                                    waitingForInvalidDeviceCheck = true;
                                }
                            });
                }
                break;
            }
            case 12: {
                final CPActivity act = getActiveActivity();
                if (act != null) {
                    FragmentManager mgr = act.getSupportFragmentManager();
                    // Check if it is already shown
                    if (mgr.findFragmentByTag(DeviceNotValidDialog.class.getName()) == null) {
                        DeviceNotValidDialog.newInstance().show(mgr, DeviceNotValidDialog.class.getName());
                    }
                }
                // Set even when no activity is there to show the dialog, so sending stops in
                // either case.
                waitingForInvalidDeviceCheck = true;
                break;
            }
            case 8: {
                // Log out of accounts and hope things go back to normal
                activeSignIn = false;
                sendSignInToken = true;
                break;
            }
            default: {
                waitingForRegistration = false;
            }
        }
        // Runs for every status, including those that only changed flags.
        final CPActivity act = activeActivity;
        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CPActivity act = activeActivity;
                    if (act != null) {
                        act.handleLoginStatus(userLoginStatus);
                    }
                }
            });
        }
    }

    public Data getData() {
        return this.data;
    }

    public void clearData() {
        this.data = null;
    }

    public String getStringUserPreference(String key, String defaultValue) {
        SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }

    /**
     * With commit, the write finishes before the method returns; otherwise apply queues it in the
     * background.
     */
    public void setStringUserPreference(String key, String value, boolean commit) {
        SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public void setUserNameForRequest(String userName) {
        this.userName = userName;
    }

    /**
     * Decides whether to start sending. Guards run in order: crash, no account, pending
     * registration, pending device check, invalid device. Blocked ActionFailSilent entries are
     * then dropped and the activity is told about other blocked ones. If no task is running and
     * something is sendable, one ActionTask is started. The method is synchronized, so two callers
     * cannot both pass the actionRunning check and start two tasks.
     */
    public synchronized void handleActionQueue() {
        if (crashed) {
            // Don't do anything when crashed
            return;
        }
        if (!hasSelectedAccount()) {
            // No account selected
            return;
        }
        if (waitingForRegistration && userName == null) {
            // Wait for registration
            return;
        }
        if (waitingForDeviceCheck && playIntegrityToken == null) {
            // Wait for the device check
            return;
        }
        if (waitingForInvalidDeviceCheck) {
            return;
        }
        // Remove blocked actions that may fail silently
        for (int i = actionQueue.size() - 1; i >= 0; i--) {
            // The index loop walks backwards, so removing an entry does not shift the entries
            // still to be visited.
            Action a = actionQueue.get(i);
            if (!a.canBeSent()) {
                if (a instanceof ActionFailSilent) {
                    removeCommand(a.getSerial());
                }
            }
        }
        // The scan runs after the removal, so dropped silent actions no longer count as blocked.
        boolean foundActionThatCanBeSent = false;
        boolean foundActionThatCanNotBeSent = false;
        for (Action a : actionQueue) {
            if (a.canBeSent()) {
                foundActionThatCanBeSent = true;
            } else {
                foundActionThatCanNotBeSent = true;
            }
        }
        // The activity is notified even when other actions are sendable or a task is already
        // running.
        if (foundActionThatCanNotBeSent) {
            final CPActivity act = getActiveActivity();
            if (act != null) {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        act.handleBlockedActions();
                    }
                });
            }
        }
        if (actionRunning) {
            // Don't start a new action
            return;
        }
        // No action running, handle the action queue as long as there are actions left and
        // we have a network connection
        if (foundActionThatCanBeSent) {
            if (!activeSignIn) {
                // Signed out by the server, then don't send any actions
                return;
            }
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // With no connection, actionRunning stays false and the network-change receiver is
            // enabled; networkEnabled disables it again and retries.
            if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) {
                // No network
                toastEverywhere(getLocalizedString(R.string.networkDisabled));
                this.enableNetworkStateListener();
            } else {
                actionRunning = true;
                // A pending name means this request registers the user under it.
                if (userName != null) {
                    // Log in as a new user
                    ActionTask task = new ActionTask(userName);
                    task.execute();
                } else {
                    ActionTask task = new ActionTask();
                    task.execute();
                }
            }
        }
    }

    public void enableNetworkStateListener() {
        ComponentName component = new ComponentName(this, NetworkChangeReceiver.class);
        getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public void disableNetworkStateListener() {
        ComponentName component = new ComponentName(this, NetworkChangeReceiver.class);
        getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Toasts, turns the receiver back off and retries the queue, which re-runs every guard.
     */
    public void networkEnabled() {
        toastEverywhere(getLocalizedString(R.string.networkEnabled));
        disableNetworkStateListener();
        handleActionQueue();
    }

    /**
     * Warns when more than five actions are queued and the oldest reports isOld, at most once
     * every 20000 ms. With 6 queued and the last warning 15 s ago, no toast appears; at 21 s it
     * does. The action is queued in either case.
     */
    public void addActionToQueue(Action a) {
        if (actionQueue.size() > 5 && actionQueue.get(0).isOld()) {
            if (System.currentTimeMillis() > lastActionPendingWarning + 1000 * 20) {
                lastActionPendingWarning = System.currentTimeMillis();
                toastEverywhere(getLocalizedString(R.string.actionPendingWarning, actionQueue.size()));
            }
        }
        addActionToQueueRaw(a);
    }

    /**
     * Queues an action without the backlog warning. Entries that the new action replaces are
     * removed. If an equal action that can still be sent is already queued, the call returns
     * without adding, applying or sending anything. An equal but blocked entry stays, and the new
     * action is appended after it.
     */
    public void addActionToQueueRaw(Action a) {
        // Remove any entries first that shall be replaced with the new one
        for (int i = actionQueue.size() - 1; i >= 0; i--) {
            Action action = null;
            try {
                action = actionQueue.get(i);
            } catch (ArrayIndexOutOfBoundsException ex) {
                continue; // Skip entries removed meanwhile
            }
            if (a.replacesAction(action)) {
                actionQueue.remove(action);
            } else if (a.isTheSameAction(action)) {
                if (action.canBeSent()) {
                    // The action is already in the queue, nothing to do
                    return;
                }
            }
        }
        actionQueue.add(a);
        if (this.activeActivity != null) {
            this.activeActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activeActivity != null) {
                        activeActivity.setPendingCount(actionQueue.size());
                    }
                }
            });
        }
        // Apply the data manipulation at once
        if (getData() != null) {
            // While the action stays queued, setData reapplies it onto each new server Data, and
            // handleCommandResults reverts it if the server rejects it.
            a.applyOnData(getData());
        }
        // Called after adding, so a new sendable action goes out immediately when nothing else is
        // running.
        handleActionQueue();
    }

    /**
     * Returns the live list rather than a copy, so changes made through it act on the queue
     * directly.
     */
    public CopyOnWriteArrayList<Action> getActionQueue() {
        return actionQueue;
    }

    /**
     * Only the first match is removed; the pending count is refreshed on the UI thread even when
     * nothing matched.
     */
    public void removeCommand(long serial) {
        // Remove the first action with the serial number from the queue
        for (int i = 0; i < actionQueue.size(); i++) {
            if (actionQueue.get(i).getSerial() == serial) {
                actionQueue.remove(i);
                break;
            }
        }
        if (activeActivity != null) {
            activeActivity.runOnUiThread(() -> {
                if (activeActivity != null) {
                    activeActivity.setPendingCount(actionQueue.size());
                }
            });
        }
    }

    /**
     * Returns null when no queued action has the serial, for example after it has already been
     * removed.
     */
    public Action getCommand(long serial) {
        for (int i = 0; i < actionQueue.size(); i++) {
            if (actionQueue.get(i).getSerial() == serial) {
                return actionQueue.get(i);
            }
        }
        return null;
    }

    /**
     * Processes the per-action results of a server reply. Each entry has "r", "s" (the action
     * serial) and optionally "rs", an index into Constants.CR_MESSAGES. When r is not 1 and the
     * action is not silent, a message is toasted and the action's local change is reverted.
     * Otherwise, ActionWithPost actions are handed to the activity. The serial of every entry is
     * removed from the queue afterwards.
     */
    public void handleCommandResults(JSONArray array) throws JSONException {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject cr = array.getJSONObject(i);
            int result = cr.getInt("r");
            int extraId = 0;
            String reason = null;
            final Action action = getCommand(cr.getInt("s"));
            final JSONObject commandResult = cr;

            if (result != 1 && !(action instanceof ActionFailSilent)) {
                extraId = cr.optInt("rs", 0);
                // An rs of 0 or a missing rs gives no reason; an index past the end of CR_MESSAGES
                // is shown as a number, e.g. rs 40 with a 30-entry table uses unknownInteger with
                // 40.
                if (extraId > 0) {
                    // Get the reason
                    if (extraId >= Constants.CR_MESSAGES.length) {
                        reason = getLocalizedString(R.string.unknownInteger, extraId);
                    } else {
                        reason = getLocalizedString(Constants.CR_MESSAGES[extraId]);
                    }
                }

                if (action != null) {
                    String title = action.getTitle();
                    // Values 3 and 2 select different message texts; any other value except 1 uses
                    // the unexpected-error text.
                    if (result == 3) {
                        if (reason == null) {
                            toastEverywhere(getLocalizedString(R.string.onActionServerError, title));
                        } else {
                            toastEverywhere(getLocalizedString(R.string.onActionServerErrorWithMessage, title, reason));
                        }
                    } else if (result == 2) {
                        if (reason == null) {
                            toastEverywhere(getLocalizedString(R.string.onActionFailed, title));
                        } else {
                            toastEverywhere(getLocalizedString(R.string.onActionFailedWithMessage, title, reason));
                        }
                    } else {
                        toastEverywhere(getLocalizedString(R.string.onActionUnexpectedError, title));
                    }
                    // Revert any changes to the data
                    if (getData() != null) {
                        // Undoes the change applied when the action was queued.
                        action.revertOnData(getData());
                    }
                }
            } else {
                // A result whose serial matches no queued action skips this step but still reaches
                // removeCommand below.
                CPActivity act = getActiveActivity();
                if (act != null) {
                    if (action != null && action instanceof ActionWithPost) {
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CPActivity act = getActiveActivity();
                                if (act != null) {
                                    act.handleActionResult((ActionWithPost) action, commandResult);
                                }
                            }
                        });
                    }
                }
            }
            // Removal comes after the revert or post, which use the action object fetched above.
            removeCommand(array.getJSONObject(i).getLong("s"));
        }
    }

    /**
     * Lists unsendable actions except silent ones, which handleActionQueue drops instead of
     * reporting.
     */
    public ArrayList<Action> getBlockedActions() {
        ArrayList<Action> list = new ArrayList<>();
        for (Action a : actionQueue) {
            if (!a.canBeSent() && !(a instanceof ActionFailSilent)) {
                list.add(a);
            }
        }
        return list;
    }

    /**
     * Removes every unsendable action, silent or not, without reverting its local data change; the
     * pending count is set directly on the calling thread.
     */
    public void cancelBlockedActions() {
        Iterator<Action> it = this.actionQueue.iterator();
        Collection<Action> collection = new ArrayList<>();
        while (it.hasNext()) {
            Action a = it.next();
            if (!a.canBeSent()) {
                // To be removed
                collection.add(a);
            }
        }
        // Remove all elements
        this.actionQueue.removeAll(collection);
        if (activeActivity != null) {
            activeActivity.setPendingCount(actionQueue.size());
        }
    }

    /**
     * After the counters are reset, handleActionQueue checks canBeSent again for every action.
     */
    public void retryBlockedActions() {
        for (Action a : actionQueue) {
            if (!a.canBeSent()) {
                // Allow it to be sent again
                a.resetSendCounter();
            }
        }
        this.handleActionQueue();
    }

    /**
     * Resets every action, sendable or not, without starting a send.
     */
    public void resetActionCounters() {
        for (Action a : actionQueue) {
            a.resetSendCounter();
        }
    }

    /**
     * Tracks the player position and requests map data. A null location clears playerPos, so the
     * next fix counts as the first and always queues a LoadMapAction. Later fixes queue one only
     * when there is no Data, no load position, or a Util.distance from the load position above
     * 250; a distance of 300 reloads, while 120 does not. Data and the activity are told about
     * every change.
     */
    public void onLocationChanged(Location location) {
        if (location == null) {
            // The LatLng is used as a flag for this
            playerPos = null;
            Log.d("DEBUG", "App: Got null location");
        } else {
            if (playerPos == null) {
                // First position, always load data
                Log.d("DEBUG", "App: Got first location, loading data");
                playerPos = new LatLng(location.getLatitude(), location.getLongitude());
                addActionToQueue(new LoadMapAction());
            } else {
                playerPos = new LatLng(location.getLatitude(), location.getLongitude());
                if (getData() == null || getData().dataLoadedForPos == null ||
                        Util.distance(playerPos, getData().dataLoadedForPos) > 250.0F) {
                    // Load map again
                    Log.d("DEBUG", "App: Got location, loading data");
                    CPApplication.getInstance().addActionToQueue(new LoadMapAction());
                } else {
                    Log.d("DEBUG", "App: Got location, inside range");
                }
            }
        }
        if (getData() != null) {
            getData().onLocationChanged();
        }
        if (activeActivity != null) {
            activeActivity.onLocationChanged();
        }
    }

    public LatLng getPlayerPos() {
        return this.playerPos;
    }

    /**
     * Does nothing when no activity is active, and checks again on the UI thread; the toast uses
     * the application context.
     */
    public void toastEverywhere(final String message) {
        final CPActivity act = getActiveActivity();
        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActiveActivity() == null) return;
                    Toast.makeText(CPApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Always records the exception in Crashlytics. The crashed flag and the dialog are set on the
     * UI thread only when an activity is active, so without one the queue keeps running.
     */
    public void crashEverywhere(final String message, final Exception e) {
        final CPActivity act = getActiveActivity();
        FirebaseCrashlytics.getInstance().recordException(new Exception(message, e));

        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    crashed = true;
                    FragmentManager mgr = act.getSupportFragmentManager();
                    if (mgr.findFragmentByTag(CrashDialog.class.getName()) == null) {
                        CrashDialog.newInstance(message, e).show(act.getSupportFragmentManager(), CrashDialog.class.getName());
                    }
                }
            });
        }
    }

    /**
     * Clearing data makes the next setData take the prepareInitial path instead of merging.
     */
    public void resetCrash() {
        crashed = false;
        data = null;
    }

    public void setLongUserPreference(String key, long value) {
        SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public boolean getBooleanUserPreference(String key, boolean defaultValue) {
        SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
        return settings.getBoolean(key, defaultValue);
    }

    public boolean isNextMissionDisplayed(int nextMissionId) {
        return displayedNextMissions.contains(nextMissionId);
    }

    public void nextMissionDisplayed(int nextMissionId) {
        displayedNextMissions.add(nextMissionId);
    }

    /**
     * Created lazily on first use, for example by setData when purchase tokens need consuming.
     */
    public CPBilling getBilling() {
        if (billing == null) {
            billing = new CPBilling(this);
        }
        return billing;
    }

    /**
     * Makes the next localized lookup rebuild its resources from the current language preference.
     */
    public void resetLanguageSetting() {
        res = null;
    }

    public String getSelectedLang() {
        SharedPreferences settings = getSharedPreferences("user", MODE_PRIVATE);
        return settings.getString("language", null);
    }

    /**
     * Builds resources for the "language" preference, or returns the default resources when none
     * is set. A value with a dash is split into language and region, and a leading "r" on the
     * region is dropped: "pt-rBR" gives Locale("pt", "BR") and "en-GB" gives Locale("en", "GB");
     * without a dash, "de" gives Locale("de").
     */
    Resources initializeResources() {
        String lang = getSelectedLang();
        if (lang == null) {
            return this.getResources();
        }
        Configuration conf = new Configuration(this.getResources().getConfiguration());
        Locale locale = null;
        if (lang.contains("-")) {
            String language = lang.substring(0, lang.indexOf("-"));
            String term = lang.substring(lang.indexOf("-") + 1);
            if (term.startsWith("r")) {
                term = term.substring(1);
            }
            locale = new Locale(language, term);
        } else {
            locale = new Locale(lang);
        }
        conf.setLocale(locale);
        Context localizedContext = this.createConfigurationContext(conf);
        return localizedContext.getResources();
    }

    /**
     * Resources are built once and cached in res until resetLanguageSetting clears them.
     */
    public String getLocalizedString(int resId) {
        if (res == null) {
            res = initializeResources();
        }
        return res.getString(resId);
    }

    public String getLocalizedString(int resId, Object... formatArgs) {
        if (res == null) {
            res = initializeResources();
        }
        return res.getString(resId, formatArgs);
    }

    public String[] getLocalizedStringArray(int resId) {
        if (res == null) {
            res = initializeResources();
        }
        return res.getStringArray(resId);
    }

    /**
     * Joins the type, the message and each stack frame with "|", giving
     * "type|message|frame1|frame2".
     */
    private String getErrorToString(String type, Exception e) {
        StringBuilder buf = new StringBuilder();
        buf.append(type);
        buf.append("|");
        buf.append(e.getMessage());
        StackTraceElement[] stack = e.getStackTrace();
        for (StackTraceElement element : stack) {
            buf.append("|");
            buf.append(element.toString());
        }
        return buf.toString();
    }


    /**
     * Returns the stored token, or null while one is fetched asynchronously for the first time.
     * Once the fetch succeeds, setFCMToken stores the token so later calls return it. A failed
     * fetch is only reported to Crashlytics.
     */
    public String getFCMToken() {
        String fcm = getSharedPreferences("user", MODE_PRIVATE).getString("fcmToken", null);
        if (fcm != null) {
            return fcm;
        }
        // Listen for the token update
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (task.isSuccessful()) {
                    // Store the new token
                    String token = task.getResult();
                    if (token != null) {
                        setFCMToken(token);
                    }
                } else {
                    // Could not obtain FCM, report the exception but otherwise this can
                    // be ignored, Firebase Cloud Messaging will not work then.
                    FirebaseCrashlytics.getInstance().recordException(task.getException());
                }
            }
        });
        return null;
    }

    public void setFCMToken(String token) {
        getSharedPreferences("user", MODE_PRIVATE).edit().putString("fcmToken", token).apply();
    }

    public String getPlayIntegrityToken() {
        return this.playIntegrityToken;
    }

    /**
     * Returns true at most once for each device check started in handleLoginStatus, then clears
     * the flag.
     */
    public boolean getAndResetSendDeviceTest() {
        boolean r = sendDeviceTest;
        sendDeviceTest = false;
        return r;
    }
}
