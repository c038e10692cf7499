/*
 * Builds the request that removes another player from a team, carrying the team id and the removed
 * player's id. The constructor sets display resources and then computes an inactive message. The
 * action is blocked while data or the team is loading, when the team HQ (facility type 8) is below
 * the kick level, or when the current user is not an admin of the team. Once the request succeeds,
 * getPostToastMessage names the removed player in a long toast.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorFacility;
import eu.obdalia.colorplanet.data.ColorTeam;
import eu.obdalia.colorplanet.data.Data;

import org.json.JSONObject;

public class KickFromTeamAction extends Action implements ActionWithPostMessage {

    @Override
    public void calcInactiveMessage() {
        // The base checks run first, so any message set below replaces the one the base class
        // chose.
        super.calcInactiveMessage();
        // We need a minimum level to be able to kick
        final CPApplication app = CPApplication.getInstance();
        final Data data = app.getData();
        if (data == null) {
            inactiveMessage = app.getLocalizedString(R.string.loading);
            return;
        }
        // facility type 8 is the team HQ
        final ColorFacility teamHQ = data.getFacilityType(8);
        // There is no return here. A missing team or a non-admin user replaces this message
        // further down, so the HQ-level text survives only when the team is loaded and the user is
        // an admin.
        if (teamHQ==null || teamHQ.level < Constants.TEAM_HQ_LEVEL_KICK) {
            inactiveMessage = app.getLocalizedString(R.string.actionTeamHQLevelFirst, Constants.TEAM_HQ_LEVEL_KICK);
        }
        // If the team is not loaded yet, then we wait
        final ColorTeam team = data.getTeam(this.team);
        if (team == null) {
            inactiveMessage = CPApplication.getInstance().getLocalizedString(R.string.loading);
            return;
        }
        // If the user is not admin, he cannot
        if (!team.isAdmin(data.getUser().id)) {
            inactiveMessage = app.getLocalizedString(R.string.actionTeamNeedAdmin);
        }
    }

    public KickFromTeamAction(final ColorTeam team, final long contactId) {
        super(26);
        this.team = team.id;
        this.user = contactId;
        this.title = R.string.actionTeamKick;
        this.description = R.string.actionTeamKickDesc;
        this.image = R.drawable.tea_member_leave_b;
        this.nightImage = R.drawable.tea_member_leave_w;
        this.confirmed = false;
        // This call must stay last because it reads this.team, which is set above.
        calcInactiveMessage();
    }

    @Override
    public String getTitle() {
        final CPApplication app = CPApplication.getInstance();
        final Data data = app.getData();
        // A user id of zero or less, or data that is not loaded yet, falls back to the generic
        // title with no player name.
        if (data != null && user > 0) {
            return app.getLocalizedString(R.string.actionTeamKickPlayer, data.getContactUsername(user));
        }
        return app.getLocalizedString(R.string.actionTeamKick);
    }

    @Override
    public boolean postToastLong() {
        return true;
    }

    @Override
    public String getPostToastMessage(final JSONObject response) {
        final CPApplication app = CPApplication.getInstance();
        return app.getLocalizedString(R.string.actionTeamKickSuccess, app.getData().getContactUsername(user));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The action adds no fields of its own, so the base class writes everything. The Parcel
        // constructor reads it back through super(in), and the two sides must stay symmetrical.
        super.writeToParcel(dest, flags);
    }

    protected KickFromTeamAction(Parcel in) {
        super(in);
    }

    /**
     * Parcelable requires this creator to rebuild instances through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<KickFromTeamAction> CREATOR = new Parcelable.Creator<KickFromTeamAction>() {
        public KickFromTeamAction createFromParcel(Parcel in) {
            return new KickFromTeamAction(in);
        }

        public KickFromTeamAction[] newArray(int size) {
            return new KickFromTeamAction[size];
        }
    };

}
