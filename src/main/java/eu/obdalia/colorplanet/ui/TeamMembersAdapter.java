/*
 * An adapter that refills itself from a team's members, plus its invited users for the player's
 * own team, before each rebuild of a linear view. Tapping a row opens a user dialog that gets the
 * team only when it is the player's own.
 */
package eu.obdalia.colorplanet.ui;

import android.view.ViewGroup;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.data.ColorTeam;
import eu.obdalia.colorplanet.dialog.UserDialog;

import java.util.ArrayList;

/**
 * Lists the members of a team, each row opening the user's dialog. For the player's own team the
 * invited users are listed too and the dialog offers the team actions.
 */
public class TeamMembersAdapter extends ColorUserAdapter {

    ColorTeam team;
    boolean ownTeam;

    public TeamMembersAdapter(CPActivity act, ColorTeam team, boolean ownTeam) {
        // Starts empty and without a listener; rows come from updateOnLinearView and the listener
        // is set just below.
        super(act, 0, new ArrayList<>(), null);
        this.team = team;
        this.ownTeam = ownTeam;
        // Passing null instead of the team is what keeps team actions out of the dialog for other
        // teams.
        listener = user -> UserDialog.newInstance(user.id, user.name, ownTeam ? team : null)
                .show(act.getSupportFragmentManager(), UserDialog.class.getName());
    }

    /**
     * Reads the team's lists afresh, since merging a team may replace them.
     */
    @Override
    public void updateOnLinearView(ViewGroup linearView) {
        // Notifications are turned off so that clear and the two addAll calls do not each trigger
        // one; members come first, then invited users.
        setNotifyOnChange(false);
        clear();
        if (team.members != null) addAll(team.members);
        if (ownTeam && team.invited != null) addAll(team.invited);
        super.updateOnLinearView(linearView);
    }
}
