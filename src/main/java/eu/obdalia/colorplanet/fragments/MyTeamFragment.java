/*
 * Shows the player's own team: name and description, member count and upgrade chart, member list,
 * claim and admin-removal status, team credits and monuments. onCreateView builds the click
 * listeners and binds and styles every view into fields. It then calls onDataChanged, which sets
 * texts, visibility and enabled states from the current team and runs again on each data update.
 * Most listeners re-read the team at click time and either open a dialog or pass a team action to
 * the active activity's handleAction. While the team is pending creation, the wording switches to
 * cofounders and the size upgrade and monuments sections are hidden.
 */
package eu.obdalia.colorplanet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.DataListener;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.BuildMonumentAction;
import eu.obdalia.colorplanet.actions.ClaimTeamAction;
import eu.obdalia.colorplanet.actions.InviteToTeamAction;
import eu.obdalia.colorplanet.actions.PreventClaimTeamAction;
import eu.obdalia.colorplanet.actions.PreventTeamAdminRemovalAction;
import eu.obdalia.colorplanet.actions.SetTeamDataAction;
import eu.obdalia.colorplanet.data.ColorFacility;
import eu.obdalia.colorplanet.data.ColorTeam;
import eu.obdalia.colorplanet.data.ColorUser;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.dialog.DialogStyler;
import eu.obdalia.colorplanet.dialog.InfoDialog;
import eu.obdalia.colorplanet.dialog.TeamEditDialog;
import eu.obdalia.colorplanet.dialog.TeamSizeUpgradeDialog;
import eu.obdalia.colorplanet.ui.CrystalBarChart;
import eu.obdalia.colorplanet.ui.TeamMembersAdapter;
import eu.obdalia.colorplanet.ui.TeamMonumentsAdapter;

public class MyTeamFragment extends CPFragment implements DataListener {

    /**
     * Fields keep every view that onDataChanged updates, so the update can run again without
     * searching the layout.
     */
    TextView titleView;
    TextView descView;
    View myTeamMemberUpgrade;
    TextView memberCountView;
    TextView membersTitle;
    CrystalBarChart memberUpdateChart;
    LinearLayout memberList;
    Button addMember;
    Button claimTeam;
    Button preventClaimTeam;
    TextView claimedBy;
    TextView pendingAdminRemoval;
    Button preventPendingAdminRemoval;
    View monumentsViewGroup;
    TextView monumentsTitle;
    TextView creditsCountView;
    LinearLayout monumentList;
    Button addMonument;

    TeamMembersAdapter membersAdapter;
    TeamMonumentsAdapter monumentsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        selectMe(-1);

        final CPApplication cpApp = CPApplication.getInstance();

        // Each listener looks up the team when clicked rather than capturing it now, so it acts on
        // the data current at that moment and does nothing if there is no team yet.
        View.OnClickListener editTeamListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Data data = cpApp.getData();
                ColorTeam team = (data != null) ? data.getMyTeam() : null;
                if(team == null)
                    return;

                SetTeamDataAction act = new SetTeamDataAction(team);
                TeamEditDialog editTeamDialog = TeamEditDialog.newInstance(act);
                // The dialog is shown with the support fragment manager of the fragment's
                // activity, tagged with the dialog's class name.
                editTeamDialog.show(getActivity().getSupportFragmentManager(), TeamEditDialog.class.getName());
            }
        };

        View.OnClickListener incSizeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Data data = cpApp.getData();
                ColorTeam team = (data != null) ? data.getMyTeam() : null;
                if(team == null)
                    return;

                // The size upgrade dialog receives the team object itself rather than an action.
                TeamSizeUpgradeDialog sizeUpgradeDialog = TeamSizeUpgradeDialog.newInstance(team);
                sizeUpgradeDialog.show(getActivity().getSupportFragmentManager(), TeamSizeUpgradeDialog.class.getName());
            }
        };

        View.OnClickListener inviteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Data data = cpApp.getData();
                ColorTeam team = (data != null) ? data.getMyTeam() : null;
                if(team == null)
                    return;

                // Actions are handed to whichever activity CPApplication.getActiveActivity returns
                // at click time.
                CPApplication.getActiveActivity().handleAction(new InviteToTeamAction(team));
            }
        };

        View.OnClickListener claimListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Data data = cpApp.getData();
                ColorTeam team = (data != null) ? data.getMyTeam() : null;
                if(team == null)
                    return;

                CPApplication.getActiveActivity().handleAction(new ClaimTeamAction(team));
            }
        };

        View.OnClickListener preventClaimListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Data data = cpApp.getData();
                ColorTeam team = (data != null) ? data.getMyTeam() : null;
                if(team == null)
                    return;

                CPApplication.getActiveActivity().handleAction(new PreventClaimTeamAction(team));
            }
        };

        View.OnClickListener preventAdminRemovalListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Data data = cpApp.getData();
                ColorTeam team = (data != null) ? data.getMyTeam() : null;
                if(team == null)
                    return;

                CPApplication.getActiveActivity().handleAction(new PreventTeamAdminRemovalAction(team));
            }
        };

        // Unlike the other listeners it needs no team data, so it works even before a team is
        // loaded.
        View.OnClickListener creditsInfoListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoDialog confirmInfoDialog = InfoDialog.newInstance(
                        cpApp.getLocalizedString(R.string.teamCreditsInfoTitle),
                        cpApp.getLocalizedString(R.string.teamCreditsInfoDesc), 0, 0);
                confirmInfoDialog.show(getActivity().getSupportFragmentManager(), InfoDialog.class.getName());
            }
        };

        View.OnClickListener buildMonumentListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Data data = cpApp.getData();
                ColorTeam team = (data != null) ? data.getMyTeam() : null;
                if(team == null)
                    return;

                CPApplication.getActiveActivity().handleAction(new BuildMonumentAction(team));
            }
        };

        View fragView = inflater.inflate(R.layout.fragment_my_team, container, false);
        DialogStyler styler = cpApp.getDialogStyler();

        fragView.setBackgroundColor(styler.pTextBackgroundColor);
        titleView = (TextView)fragView.findViewById(R.id.myTeamTitle);
        styler.styleH1(titleView);
        descView = styler.styleTextView(fragView, R.id.myTeamDesc);
        // The title and the description both open the edit dialog.
        titleView.setOnClickListener(editTeamListener);
        descView.setOnClickListener(editTeamListener);
        membersTitle = styler.styleH2(fragView, R.id.myTeamMembersTitle);
        membersTitle.setText(cpApp.getLocalizedString(R.string.teamMembersTitle));

        // The whole upgrade area is clickable and opens the size upgrade dialog.
        myTeamMemberUpgrade = fragView.findViewById(R.id.myTeamMemberUpgrade);
        myTeamMemberUpgrade.setOnClickListener(incSizeListener);
        memberCountView = styler.styleTextView(fragView, R.id.myTeamMemberCount);
        memberUpdateChart = (CrystalBarChart)fragView.findViewById(R.id.myTeamMemberDonations);
        memberList = (LinearLayout)fragView.findViewById(R.id.myTeamMembers);
        addMember = (Button)fragView.findViewById(R.id.myTeamAddMember);
        addMember.setText(cpApp.getLocalizedString(R.string.teamInviteMemberButton));
        addMember.setOnClickListener(inviteListener);
        claimTeam = (Button)fragView.findViewById(R.id.myTeamClaim);
        claimTeam.setText(cpApp.getLocalizedString(R.string.teamClaimTeamButton));
        claimTeam.setOnClickListener(claimListener);
        preventClaimTeam = (Button)fragView.findViewById(R.id.myTeamPreventClaim);
        preventClaimTeam.setText(cpApp.getLocalizedString(R.string.teamPreventClaimTeamButton));
        preventClaimTeam.setOnClickListener(preventClaimListener);
        claimedBy = (TextView)fragView.findViewById(R.id.myTeamClaimedBy);
        pendingAdminRemoval = (TextView)fragView.findViewById(R.id.myTeamPendingAdminRemoval);
        pendingAdminRemoval.setText(cpApp.getLocalizedString(R.string.teamPendingAdminRemoval));
        preventPendingAdminRemoval = (Button)fragView.findViewById(R.id.myTeamPreventPendingAdminRemoval);
        preventPendingAdminRemoval.setText(cpApp.getLocalizedString(R.string.teamPreventPendingAdminRemovalButton));
        preventPendingAdminRemoval.setOnClickListener(preventAdminRemovalListener);

        monumentsViewGroup = fragView.findViewById(R.id.myTeamMonumentsViewGroup);
        monumentsTitle = styler.styleH2(fragView, R.id.myTeamMonumentsTitle);
        monumentsTitle.setText(cpApp.getLocalizedString(R.string.teamMonumentsTitle));
        // Both the monuments title and the credits count open the credits info dialog.
        monumentsTitle.setOnClickListener(creditsInfoListener);
        creditsCountView = styler.styleTextView(fragView, R.id.myTeamCredits);
        creditsCountView.setOnClickListener(creditsInfoListener);
        monumentList = (LinearLayout)fragView.findViewById(R.id.myTeamMonuments);
        addMonument = (Button)fragView.findViewById(R.id.myTeamAddMonument);
        addMonument.setText(cpApp.getLocalizedString(R.string.teamBuildMonumentButton));
        addMonument.setOnClickListener(buildMonumentListener);

        // Fills the views only after every field above is assigned, since onDataChanged writes to
        // them.
        Data data = cpApp.getData();
        onDataChanged(data);

        return fragView;
    }

    @Override
    public boolean showTotalWorkerSummary() {
        return false;
    }

    @Override
    public boolean showCrystalSummary() {
        return true;
    }

    @Override
    public boolean showIdleWorkerSummary() {
        return false;
    }

    @Override
    public void onDataChanged(Data data) {
        CPApplication cpApp = CPApplication.getInstance();

        // The argument is not used; the team is read from the application's current data, and with
        // no data or no team the views keep their previous state.
        Data myData = cpApp.getData();
        if(myData == null)
            return;

        ColorTeam myTeam = myData.getMyTeam();
        if(myTeam == null)
            return;

        // Facility type 8 is the team headquarters
        ColorFacility cf_hq = myData.getFacilityType(8);
        // Without that facility the level counts as 0 for the invite checks below.
        int hqLevel = (cf_hq != null) ? cf_hq.getLevelInt() : 0;

        // Member wording switches to cofounders while the team is pending creation; the add button
        // text switches the same way further down.
        membersTitle.setText(cpApp.getLocalizedString(myTeam.isPendingCreate() ?
                R.string.teamCofoundersTitle : R.string.teamMembersTitle));
        if(titleView != null)
        {
            // For a pending team the title is the localized pending marker, a colon and a space,
            // then the formatted name and abbreviation.
            String title = "";
            if(myTeam.isPendingCreate())
                title += cpApp.getLocalizedString(R.string.teamPendingCreate) + ": ";
            title += cpApp.getLocalizedString(R.string.teamName, myTeam.name, myTeam.abbr);
            titleView.setText(title);
        }
        if(descView != null)
            descView.setText(myTeam.description);
        if(myTeamMemberUpgrade != null)
            myTeamMemberUpgrade.setVisibility(myTeam.isPendingCreate() ? View.GONE : View.VISIBLE);
        if(memberCountView != null) {
            // A null members list counts as zero members.
            String memberStr = cpApp.getLocalizedString(R.string.teamMembersOfMax,
                    (myTeam.members == null) ? 0 : myTeam.members.size(), myTeam.maxSize);
            memberCountView.setText(memberStr);
        }
        if(memberUpdateChart != null)
            memberUpdateChart.setData(myTeam.sizeUpgradeCount, myTeam.sizeUpgradeCountNeeded, null);

        if(memberList != null)
        {
            // The adapter is created on the first update with that update's team and reused
            // afterwards; each update passes it the member layout again.
            if(membersAdapter == null)
                membersAdapter = new TeamMembersAdapter((CPActivity)getActivity(), myTeam, true);
            membersAdapter.updateOnLinearView(memberList);
        }
        addMember.setText(cpApp.getLocalizedString(myTeam.isPendingCreate() ?
                R.string.teamCofounderAdd : R.string.teamInviteMemberButton));

        ColorUser claimingUser = myTeam.claimedBy();
        // When someone has claimed the team, the claimer's name is shown and the claim button is
        // hidden; only an admin, checked by the current user's id, sees the button to prevent the
        // claim.
        if(claimingUser != null)
        {
            claimedBy.setVisibility(View.VISIBLE);
            claimedBy.setText(cpApp.getLocalizedString(R.string.teamClaimedBy, claimingUser.name));
            preventClaimTeam.setVisibility(myTeam.isAdmin(myData.getUser().id) ?
                    View.VISIBLE : View.GONE);
            claimTeam.setVisibility(View.GONE);
        }
        else
        {
            // With no claim, claiming is offered only when the team has no active admin.
            claimedBy.setVisibility(View.GONE);
            preventClaimTeam.setVisibility(View.GONE);
            claimTeam.setVisibility(myTeam.hasActiveAdmin() ? View.GONE : View.VISIBLE);
        }
        // The notice and its button use the same check, so they appear and disappear together.
        pendingAdminRemoval.setVisibility(myTeam.isMyAdminRemovalPending() ? View.VISIBLE : View.GONE);
        preventPendingAdminRemoval.setVisibility(myTeam.isMyAdminRemovalPending() ? View.VISIBLE : View.GONE);

        if(addMember != null)
        {
            int currentSize = (myTeam.members == null) ? 0 : myTeam.members.size();
            int invitedSize = (myTeam.invited == null) ? 0 : myTeam.invited.size();
            // While founding, pending invitations count against the size limit along with members,
            // and the HQ must reach the initiate level; afterwards only members count and the
            // invite level applies. With maxSize 5, three members and two invited, a pending team
            // gives 3 + 2 < 5, false, so the button is disabled. An active team gives 3 < 5 and
            // enables the button if the admin and HQ checks pass.
            if(myTeam.isPendingCreate())
            {
                addMember.setEnabled(
                        (hqLevel >= Constants.TEAM_HQ_LEVEL_INITIATE) &&
                                (myTeam.isAdmin(myData.getUser().id)) &&
                                currentSize + invitedSize < myTeam.maxSize);
            }
            else
            {
                addMember.setEnabled(
                        (hqLevel >= Constants.TEAM_HQ_LEVEL_INVITE) &&
                                (myTeam.isAdmin(myData.getUser().id)) &&
                                currentSize < myTeam.maxSize);
            }
        }
        if(creditsCountView != null)
            creditsCountView.setText(cpApp.getLocalizedString(R.string.teamCredits, myTeam.credit));

        // The monuments section is hidden while the team is pending creation.
        monumentsViewGroup.setVisibility(myTeam.isPendingCreate() ? View.GONE : View.VISIBLE);
        if(monumentList != null)
        {
            // Created once with the first update's team and reused, like the members adapter.
            if(monumentsAdapter == null)
                monumentsAdapter = new TeamMonumentsAdapter((CPActivity)getActivity(), myTeam);
            monumentsAdapter.updateOnLinearView(monumentList);
        }
    }
}
