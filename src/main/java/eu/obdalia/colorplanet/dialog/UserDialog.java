/*
 * Builds a list dialog for one player that shows the player's info text and a list of actions
 * chosen from how that player relates to the signed-in user and to an optional team. newInstance
 * queues loads for missing data and packs the player id, name and team into arguments, which
 * onCreate copies into fields. When data arrives, onDataChanged calls update, which refreshes the
 * text and refills the actions list that the ActionAdapter displays. actionSelected handles
 * short-list and profile commands itself and passes every other action to the hosting CPActivity
 * after dismissing the dialog.
 */
package eu.obdalia.colorplanet.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.DataListener;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.actions.DisbandTeamAction;
import eu.obdalia.colorplanet.actions.InternalAction;
import eu.obdalia.colorplanet.actions.KickFromTeamAction;
import eu.obdalia.colorplanet.actions.LeaveTeamAction;
import eu.obdalia.colorplanet.actions.LeaveTeamAdminAction;
import eu.obdalia.colorplanet.actions.LoadContactsICanSendAction;
import eu.obdalia.colorplanet.actions.LoadScoreAction;
import eu.obdalia.colorplanet.actions.LoadUserDataAction;
import eu.obdalia.colorplanet.actions.MakeTeamAdminAction;
import eu.obdalia.colorplanet.actions.RemoveInviteToTeamAction;
import eu.obdalia.colorplanet.actions.SendContactAction;
import eu.obdalia.colorplanet.actions.StartRemoveAdminFromTeamAction;
import eu.obdalia.colorplanet.data.ColorTeam;
import eu.obdalia.colorplanet.data.ColorUser;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.ui.ActionAdapter;

import java.util.ArrayList;
import java.util.HashSet;

public class UserDialog extends CPRGeneralListDialog implements ActionAdapter.ActionSelectorListener, DataListener {

    //------------------------------------------------------
    // Values
    //------------------------------------------------------
    public static final String ARG_USERID = "uid";
    public static final String ARG_USERNAME = "uname";
    public static final String ARG_TEAM = "team";

    //------------------------------------------------------
    // Fields
    //------------------------------------------------------
    ArrayList<Action> actions = new ArrayList<Action>();
    /**
     * Id of the player shown, copied from the arguments in onCreate; updateActions compares it
     * with the signed-in user's id to decide which actions apply.
     */
    long uid;
    String uname;
    /**
     * Optional team whose management actions are offered; it is null when the two-argument
     * newInstance is used, and the team section of updateActions then adds nothing.
     */
    ColorTeam team;

    //------------------------------------------------------
    // Interface
    //------------------------------------------------------
    public static UserDialog newInstance(long userId, String userName) {
        return newInstance(userId, userName, null);
    }

    /**
     * Starts loading before the dialog is shown, so data can arrive while it is open: a missing or
     * old cached user queues LoadUserDataAction, and a missing score area queues LoadScoreAction.
     */
    public static UserDialog newInstance(long userId, String userName, ColorTeam team) {
        CPApplication app = CPApplication.getInstance();
        Data data = app.getData();
        UserDialog dialog = new UserDialog();
        ColorUser user = null;

        // With no Data at all, user stays null, so the user load is still queued but the score
        // check is skipped.
        if (data != null)
            user = data.getUserFull(userId);

        if (user == null || user.isOld())
            app.addActionToQueue(new LoadUserDataAction(userId));

        if (data != null && data.getScoreArea(4,0) == null)
            app.addActionToQueue(new LoadScoreAction(4,0L));

        // The body text is the loading string until cached user info exists; update replaces it
        // later.
        Bundle args = newInstanceBundle(
                R.drawable.all_player_w, R.drawable.all_player_b,
                app.getLocalizedString(R.string.userTitle, userName),
                user == null ? app.getLocalizedString(R.string.loading) : user.getDisplayUserInfo(),
                0, R.string.dialogClose, 0);
        args.putLong(ARG_USERID, userId);
        args.putString(ARG_USERNAME, userName);
        args.putParcelable(ARG_TEAM, team);

        dialog.setArguments(args);
        return dialog;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments uid stays 0 and uname and team stay null.
        if (getArguments() != null) {
            uid = getArguments().getLong(ARG_USERID);
            uname = getArguments().getString(ARG_USERNAME);
            team = getArguments().getParcelable(ARG_TEAM);
        }
    }

    @Override
    public ArrayAdapter newAdapter() {
        // The adapter is given the same actions list that updateActions clears and refills in
        // place.
        return new ActionAdapter(actions, this, (CPActivity) getActivity());
    }

    //------------------------------------------------------
    // Implement DataListener
    //------------------------------------------------------
    public void onDataChanged(Data data) {
        // Refreshes only for changes carrying user, score or team data; any other change is
        // ignored.
        if (data.userData != null
                || data.hasScore()
                || data.hasTeamData())
            update();
    }

    /**
     * Keeps the previous text while the user is not cached yet, and rebuilds the actions before
     * the parent update runs.
     */
    public void update() {
        CPApplication app = CPApplication.getInstance();
        Data data = app.getData();

        if (data != null) {
            // Get User Data
            ColorUser user = data.getUserFull(uid);
            if (user != null)
                this.text = user.getDisplayUserInfo();
        }
        updateActions();
        super.update();
    }

    /**
     * Short-list commands read the stored set, change it, save it and call update, so the toggle
     * swaps, for example 1010 becomes 1011 once the id is in the set; these commands and the
     * profile openers return early and keep the dialog open.
     */
    public void actionSelected(Action action) {
        if (action instanceof InternalAction) {
            int command = action.getCommand();
            if (command == 1010) {
                // Add contact to short list
                HashSet<Long> shortList = CPApplication.getInstance().getData().getShortUserList();
                // Adding an id already in the set leaves it unchanged, as does removing an absent
                // id.
                shortList.add(action.getUserId());
                CPApplication.getInstance().getData().saveShortUserList(shortList);
                update();
                return;
            } else if (command == 1011) {
                // Remove contact from short list
                HashSet<Long> shortList = CPApplication.getInstance().getData().getShortUserList();
                shortList.remove(action.getUserId());
                CPApplication.getInstance().getData().saveShortUserList(shortList);
                update();
                return;
            } else if (command == 1018) {
                // Open Facebook profile
                openFB(action.getText());
                return;
            } else if (command == 1020) {
                // Open Twitter profile
                openTwtr(action.getText());
                return;
            }
        }

        //------------------------------------------------------
        // Load contacts user can share with
        //------------------------------------------------------
        if (action instanceof SendContactAction) {
            Data data = CPApplication.getInstance().getData();
            // Contacts to share with are queued only when Data exists and facility type 102 is
            // present; the action still goes to the activity in every case.
            if (data != null) {
                if (data.getFacilityType(102) != null) {
                    CPApplication.getInstance().addActionToQueue(new LoadContactsICanSendAction(((SendContactAction) action).contactUserId));

                }
            }
        }

        // Fall through to handle action
        this.dismiss();
        ((CPActivity) getActivity()).handleAction(action);
    }

    //------------------------------------------------------
    // Helper functions
    //------------------------------------------------------

    public void openFB(String facebook) {
        // Tries the fb scheme first; when no activity can handle it, the ActivityNotFoundException
        // leads to the plain web address. The name is appended as given.
        try {

            String url = "fb://facewebmodal/f?href=https://www.facebook.com/" + facebook;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch(ActivityNotFoundException e) {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + facebook));
            startActivity(intent);
        }
    }

    public void openTwtr(String twitter) {
        // Same pattern as openFB: the twitter scheme first, then the web profile when no app
        // handles it.
        try {
            Intent intent;
            String url = "twitter://user?screen_name=" + twitter;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch(ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/" + twitter));
            startActivity(intent);
        }
    }

    /**
     * Returns with the list untouched when Data or the signed-in user is missing; otherwise it
     * clears and rebuilds from scratch, so each call reflects only the current data.
     */
    public void updateActions() {
        Data data = CPApplication.getInstance().getData();
        if (data == null)
            return;

        if (data.getUser() == null)
            return;

        // May be null while loading; then the social section and the admin-removal check add
        // nothing.
        ColorUser user = data.getUserFull(uid);

        // Remove current actions
        actions.clear();

        // Contact actions appear only for other players: a known contact gets a short-list toggle,
        // a SendContactAction and command 1016, and anyone else gets command 1015 with the name
        // prefixed by @.
        if (uid != data.getUser().id) {
            if (data.hasContact(uid)) {
                // Contact
                if (data.getShortUserList().contains(uid))
                    actions.add(new InternalAction(1011).setUser(uid));
                else
                    actions.add(new InternalAction(1010).setUser(uid));

                actions.add(new SendContactAction(uid));

                actions.add(new InternalAction(1016).setUser(uid));
            } else {
                // Add contact
                actions.add(new InternalAction(1015).setText("@" + uname));
            }
        }

        // Social network
        if (user != null) {
            // Null or empty handles are skipped; the handle travels in the action text, which
            // actionSelected passes to openFB or openTwtr.
            if (user.facebook != null && !user.facebook.equals(""))
                actions.add(new InternalAction(1018).setText(user.facebook));
            if (user.twitter != null && !user.twitter.equals(""))
                actions.add(new InternalAction(1020).setText(user.twitter));
        }

        // Team management actions
        if (team != null) {
            // For the signed-in user: an admin of a team still pending creation may disband it, an
            // admin otherwise leaves as admin, and a plain member leaves; someone who is neither
            // gets no team action.
            if (uid == data.getUser().id) {
                // Leave (or disband) team
                if (team.isAdmin(uid)) {
                    // Disband
                    if (team.isPendingCreate())
                        actions.add(new DisbandTeamAction(team));
                    else
                        actions.add(new LeaveTeamAdminAction(team));
                } else if (team.isMember(uid))
                    actions.add(new LeaveTeamAction(team));
            } else {
                // Team
                if (team.isAdmin(data.getUser().id)) {
                    // Only an admin may promote a plain member, or start removing another admin
                    // who is inactive and not already pending removal.
                    if (team.isMember(uid) && !team.isAdmin(uid))
                        actions.add(new MakeTeamAdminAction(team, uid));
                    if (team.isAdmin(uid) && user != null && !user.isActive() && !user.isPendingAdminRemoval())
                        actions.add(new StartRemoveAdminFromTeamAction(team, uid));
                }
                // Kick and invite removal do not depend on the signed-in user's own role.
                if (team.isMember(uid) && !team.isAdmin(uid))
                    actions.add(new KickFromTeamAction(team, uid));
                if (team.isPending(uid))
                    actions.add(new RemoveInviteToTeamAction(team, uid));
            }
        }

    }
}
