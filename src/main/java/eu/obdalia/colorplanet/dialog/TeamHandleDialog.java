/*
 * Shows two sections: an entry for founding a new team and the player's pending team invitations.
 * findViews captures and styles the section views. update() runs on each data change and after the
 * base update. It refreshes the titles, including the invitation count, rebuilds the founding
 * entry and redraws the invitations through an adapter created once. Tapping the founding area
 * opens TeamEditDialog for a fresh FoundTeamStartAction, but only while that action reports itself
 * active.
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
import eu.obdalia.colorplanet.actions.FoundTeamStartAction;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.ui.TeamInvitesAdapter;

public class TeamHandleDialog extends CPRGeneralDialog implements DataListener {

    TeamInvitesAdapter invitesAdapter;

    TextView foundTitle;
    LinearLayout foundActions;
    TextView invitesTitle;
    LinearLayout invites;

    public static TeamHandleDialog newInstance() {
        CPApplication app = CPApplication.getInstance();

        Bundle args = newInstanceBundle(R.drawable.men_team_actions_w, R.drawable.men_team_actions_b,
                app.getLocalizedString(R.string.teamHandleTitle),
                app.getLocalizedString(R.string.teamHandleInfo),
                0, R.string.dialogClose, 0);
        TeamHandleDialog tmp = new TeamHandleDialog();
        tmp.setArguments(args);
        return tmp;
    }

    @Override
    void findViews(View contentView) {
        // The base views are captured first, then the two section headings and their containers
        // for this layout.
        super.findViews(contentView);
        DialogStyler styler = CPApplication.getInstance().getDialogStyler();
        foundTitle = styler.styleH2(contentView, R.id.teamHandleStartTeamTitle);
        invitesTitle = styler.styleH2(contentView, R.id.teamHandleInvitesTitle);
        foundActions = (LinearLayout) contentView.findViewById(R.id.teamHandleStartTeamActions);
        invites = (LinearLayout) contentView.findViewById(R.id.teamHandleInvites);
    }

    @Override
    public void update() {
        super.update();

        CPApplication app = CPApplication.getInstance();
        Data data = app.getData();
        // Without data nothing below is refreshed, so the sections keep their previous content.
        if (data == null) return;
        DialogStyler styler = app.getDialogStyler();

        // Section titles
        if (foundTitle != null)
            foundTitle.setText(app.getLocalizedString(R.string.actionTeamFound));
        if (invitesTitle != null)
            invitesTitle.setText(app.getLocalizedString(R.string.teamInvitations, data.invites!=null?data.invites.size(): 0));

        // Found team action
        foundActions.removeAllViews();
        final FoundTeamStartAction foundTeamAct = new FoundTeamStartAction();
        View foundTeamDraw = styler.styleAction(null, foundTeamAct, (CPActivity)getActivity());
        foundActions.addView(foundTeamDraw);
        // The click listener sits on the container and uses the action created in this update, so
        // a tap is ignored unless that action is active.
        foundActions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (foundTeamAct.isActive()) {
                    TeamEditDialog dlgTeamEdit = TeamEditDialog.newInstance(foundTeamAct);
                    dlgTeamEdit.show(getFragmentManager(), TeamEditDialog.class.getName());
                }
            }
        });
        // The invitations are redrawn only when their container was found.
        if (invites != null) {
            if (invitesAdapter==null)
                invitesAdapter = new TeamInvitesAdapter((CPActivity) getActivity());
            invitesAdapter.updateOnLinearView(invites);
        }
    }

    @Override
    public void onDataChanged(Data data) {
        // Any data change triggers a full update of both sections.
        update();
    }

    @Override
    int getLayoutResource() { return R.layout.dialog_team_handle; }
}
