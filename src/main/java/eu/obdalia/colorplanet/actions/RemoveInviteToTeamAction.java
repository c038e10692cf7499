/*
 * Withdraws a team invitation sent to one user. calcInactiveMessage blocks it while the data or
 * the team is not loaded, when the team headquarters is missing or below
 * Constants.TEAM_HQ_LEVEL_INVITE_REMOVE, or when the current user is not a team admin. The title
 * and the short success toast both name the invited user through the contact list. Parceling
 * relies on Action alone.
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

public class RemoveInviteToTeamAction extends Action implements ActionWithPostMessage {
    public RemoveInviteToTeamAction(ColorTeam team, long userId){
        super(68);
        this.team = team.id;
        this.user = userId;
        title = R.string.actionTeamInviteRemove;
        description = R.string.actionTeamInviteRemoveDesc;
        image = R.drawable.all_cancel_b;
        nightImage = R.drawable.all_cancel_w;
        confirmed = false;
        calcInactiveMessage();
    }


    @Override
    public void calcInactiveMessage() {
        super.calcInactiveMessage();
        CPApplication app = CPApplication.getInstance();
        Data data = app.getData();
        if (data == null){
            inactiveMessage = app.getLocalizedString(R.string.loading);
            return;
        }
        // Facility type 8 is the team headquarters
        ColorFacility fac = data.getFacilityType(8);
        // There is no return here, so later checks can replace this message; for example, a player
        // who is not an admin sees the admin message even when the headquarters is also too low.
        if (fac == null || fac.level < Constants.TEAM_HQ_LEVEL_INVITE_REMOVE){
            inactiveMessage = app.getLocalizedString(R.string.actionTeamHQLevelFirst,
                    Constants.TEAM_HQ_LEVEL_INVITE_REMOVE);
        }
        ColorTeam team = data.getTeam(this.team);
        // Returns before the admin check, since that check needs the team.
        if (team == null) {
            inactiveMessage = CPApplication.getInstance().getLocalizedString(R.string.loading);
            return;
        }
        if (!team.isAdmin(data.getUser().id)){
            inactiveMessage = app.getLocalizedString(R.string.actionTeamNeedAdmin);
        }
    }

    @Override
    public String getTitle(){
        CPApplication app = CPApplication.getInstance();
        // Without data, or with a user id of 0 or less, the generic title is used instead of one
        // naming the player.
        if (app.getData() == null || user <= 0) {
            return app.getLocalizedString(R.string.actionTeamInviteRemove);
        }
        return app.getLocalizedString(R.string.actionTeamInvitePlayerRemove, app.getData().getContactUsername(user));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getPostToastMessage(JSONObject response) {
        CPApplication app = CPApplication.getInstance();
        // Names the invited user from the contact list; the response itself is not read.
        return app.getLocalizedString(R.string.actionTeamInviteRemoveSuccess,
                app.getData().getContactUsername(user));
    }

    @Override
    public boolean postToastLong(){
        // False keeps the success toast short.
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected RemoveInviteToTeamAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<RemoveInviteToTeamAction> CREATOR = new Parcelable.Creator<>() {
        @Override
        public RemoveInviteToTeamAction createFromParcel(Parcel source) {
            return new RemoveInviteToTeamAction(source);
        }

        @Override
        public RemoveInviteToTeamAction[] newArray(int size) {
            return new RemoveInviteToTeamAction[size];
        }
    };
}
