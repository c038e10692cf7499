/*
 * Builds the request that promotes a team member to admin, carrying the team id and the member's
 * id. The constructor sets display resources and then computes an inactive message. The action is
 * blocked while data or the team is loading, when the team HQ (facility type 8) is below the
 * make-admin level, or when the current user is not an admin. On success it shows a short toast
 * naming the promoted player.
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

public class MakeTeamAdminAction extends Action implements ActionWithPostMessage {

    @Override
    public void calcInactiveMessage() {
        // The base checks run first, and any message set below replaces theirs.
        super.calcInactiveMessage();
        // We need a minimum level to be able to make admin
        final CPApplication app = CPApplication.getInstance();
        final Data data = app.getData();
        if (data == null) {
            inactiveMessage = app.getLocalizedString(R.string.loading);
            return;
        }
        // facility type 8 is the team HQ
        final ColorFacility teamHQ = data.getFacilityType(8);
        // Nothing returns here. A missing team or a non-admin user overwrites this text, so it is
        // shown only when the team is loaded and the user is an admin.
        if (teamHQ==null || teamHQ.level < Constants.TEAM_HQ_LEVEL_MAKE_ADMIN) {
            inactiveMessage = app.getLocalizedString(R.string.actionTeamHQLevelFirst, Constants.TEAM_HQ_LEVEL_MAKE_ADMIN);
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

    public MakeTeamAdminAction(final ColorTeam team, final long contactId) {
        super(66);
        this.team = team.id;
        this.user = contactId;
        this.title = R.string.actionMakeTeamAdmin;
        this.description = R.string.actionMakeTeamAdminDesc;
        this.image = R.drawable.tea_member_join_b;
        this.nightImage = R.drawable.tea_member_join_w;
        this.confirmed = false;
        // This runs after this.team is assigned, because the checks look the team up by that id.
        calcInactiveMessage();
    }

    @Override
    public String getTitle() {
        final CPApplication app = CPApplication.getInstance();
        final Data data = app.getData();
        // Unloaded data or a user id of zero or less falls back to the plain title without a name.
        if (data != null && user > 0) {
            return app.getLocalizedString(R.string.actionMakeTeamAdminPlayer, data.getContactUsername(user));
        }
        // The fallback reads the title field, which the constructor sets to the generic make-admin
        // string.
        return app.getLocalizedString(title);
    }

    @Override
    public boolean postToastLong() {
        // The toast is short here, while the leave and kick actions use a long one.
        return false;
    }

    @Override
    public String getPostToastMessage(final JSONObject response) {
        final CPApplication app = CPApplication.getInstance();
        return app.getLocalizedString(R.string.actionMakeTeamAdminSuccess, app.getData().getContactUsername(user));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected MakeTeamAdminAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<MakeTeamAdminAction> CREATOR = new Parcelable.Creator<MakeTeamAdminAction>() {
        public MakeTeamAdminAction createFromParcel(Parcel in) {
            return new MakeTeamAdminAction(in);
        }

        public MakeTeamAdminAction[] newArray(int size) {
            return new MakeTeamAdminAction[size];
        }
    };

}
