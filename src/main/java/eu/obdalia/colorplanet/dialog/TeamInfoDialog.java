/*
 * Shows one team's name, description, members and monuments, plus accept and reject buttons when
 * the current user has a pending invite to it. The factories store the team id in the arguments
 * bundle and queue a team load if the shared Data does not yet hold that team; onCreate reads the
 * id back. update looks the team up in Data and fills the views found in findViews, doing nothing
 * while Data or the team is missing. onDataChanged reruns update. The two buttons send invite
 * actions for the same id through the active activity.
 */
package eu.obdalia.colorplanet.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.DataListener;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.AcceptTeamInviteAction;
import eu.obdalia.colorplanet.actions.LoadTeamAction;
import eu.obdalia.colorplanet.actions.RejectTeamInviteAction;
import eu.obdalia.colorplanet.data.ColorTeam;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.ui.TeamMembersAdapter;
import eu.obdalia.colorplanet.ui.TeamMonumentsAdapter;

public class TeamInfoDialog extends CPRGeneralDialog implements DataListener {
    /**
     * Bundle key under which newInstance stores the team id and onCreate reads it back.
     */
    final static String ARG_TEAM_ID = "team";

    LinearLayout members;
    TeamMembersAdapter membersAdapter;
    LinearLayout monuments;
    TeamMonumentsAdapter monumentsAdapter;
    TextView membersTitle;
    TextView monumentsTitle;
    TextView teamName;
    TextView description;

    /**
     * Id of the team shown; set from the arguments in onCreate and used for every Data lookup and
     * both invite actions.
     */
    int teamId;

    /**
     * Used when only the id is known: the title starts as the localized loading text, and update
     * overwrites it with the team name once the team is in Data.
     */
    public static TeamInfoDialog newInstance(int teamId) {
        return newInstance(teamId, CPApplication.getInstance().getLocalizedString(R.string.loading));
    }

    public static TeamInfoDialog newInstance(ColorTeam team) {
        return newInstance(team.id, CPApplication.getInstance().getLocalizedString(R.string.teamName, team.name, team.abbr));
    }

    static TeamInfoDialog newInstance(int teamId, String teamName) {
        CPApplication app = CPApplication.getInstance();
        Data data = app.getData();
        // Queues a LoadTeamAction only when there is no Data yet or Data lacks this id; a team
        // that is already known is not reloaded.
        if (data == null || data.getTeam(teamId) == null) {
            app.addActionToQueue(new LoadTeamAction(teamId));
        }

        TeamInfoDialog dialog = new TeamInfoDialog();

        Bundle args = newInstanceBundle(
                R.drawable.men_team_actions_w,
                R.drawable.men_team_actions_b,
                teamName,
                null,
                0,
                R.string.dialogClose,
                0);
        // The id goes into the same bundle as the base dialog's arguments, so it is restored along
        // with them when the fragment is recreated.
        args.putInt(ARG_TEAM_ID, teamId);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, teamId stays 0.
        if (getArguments() != null) {
            teamId = getArguments().getInt(ARG_TEAM_ID);
        }
    }

    @Override
    int getLayoutResource() {
        return R.layout.dialog_team_info;
    }

    @Override
    void findViews(View view) {
        super.findViews(view);

        CPApplication app = CPApplication.getInstance();
        DialogStyler styler = app.getDialogStyler();

        // teamName is bound to the title view id, so update replaces whatever title the factory
        // set.
        teamName = view.findViewById(R.id.elTitle);
        description = styler.styleTextView(view, R.id.teamInfoDescription);
        membersTitle = styler.styleH2(view, R.id.teamInfoMembersTitle);
        monumentsTitle = styler.styleH2(view, R.id.teamInfoMonumentsTitle);

        members = view.findViewById(R.id.teamInfoMembers);
        monuments = view.findViewById(R.id.teamInfoMonuments);
    }

    /**
     * Returns early, leaving the views as they are, while Data or the team is missing. Each view
     * write is skipped when its field is null.
     */
    public void update() {
        super.update();

        CPApplication app = CPApplication.getInstance();
        Data data = app.getData();
        if (data == null)
            return;

        ColorTeam team = data.getTeam(teamId);
        if (team == null)
            return;

        if (teamName != null) {
            teamName.setText(app.getLocalizedString(R.string.teamName, team.name, team.abbr));
        }
        if (description != null) {
            description.setText(team.description);
        }
        if (membersTitle != null) {
            // A null member list counts as zero, so the title reads "0 " followed by the localized
            // members label.
            int memberCount = team.members != null ? team.members.size() : 0;
            membersTitle.setText(memberCount + " " + app.getLocalizedString(R.string.teamMembersTitle));
        }

        if (members != null) {
            // Each adapter is built once, with the team object seen at that moment, and then
            // reused; later calls only render it again into its layout.
            if (membersAdapter == null) {
                membersAdapter = new TeamMembersAdapter((CPActivity) getActivity(), team, false);
            }
            membersAdapter.updateOnLinearView(members);
        }

        if (monumentsTitle != null) {
            monumentsTitle.setText(app.getLocalizedString(R.string.teamMonumentsTitle));
        }

        if (monuments != null) {
            if (monumentsAdapter == null) {
                monumentsAdapter = new TeamMonumentsAdapter((CPActivity) getActivity(), team);
            }
            monumentsAdapter.updateOnLinearView(monuments);
        }

        // The buttons show only for a pending invite to the current user. Accept is enabled only
        // while the user's teamId is 0; Reject stays enabled.
        if (team.isPending(data.getUser().id)) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(app.getLocalizedString(R.string.actionTeamAccept));
            positiveButton.setEnabled(data.getUser().teamId == 0);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(app.getLocalizedString(R.string.actionTeamReject));
        } else {
            positiveButton.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Any reported data change redraws the whole dialog from the current Data.
     */
    public void onDataChanged(Data data) {
        update();
    }

    /**
     * Sends the action through the currently active activity rather than through this dialog's own
     * activity.
     */
    public void onPositiveButton() {
        AcceptTeamInviteAction action = new AcceptTeamInviteAction(teamId);
        CPActivity activity = CPApplication.getActiveActivity();
        activity.handleAction(action);
    }

    public void onNegativeButton() {
        RejectTeamInviteAction action = new RejectTeamInviteAction(teamId);
        CPActivity activity = CPApplication.getActiveActivity();
        activity.handleAction(action);
    }
}
