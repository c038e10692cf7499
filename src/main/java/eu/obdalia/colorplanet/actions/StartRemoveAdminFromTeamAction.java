/*
 * Builds the team action that asks for a contact to lose admin rights in a team, and it identifies
 * both by id. The constructor fills in the display resources and then computes an inactive message
 * from the loaded game data. The title and the success toast both name the contact through the
 * data's contact username lookup. Parceling adds nothing beyond what Action itself writes and
 * reads.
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

@SuppressWarnings("UnusedDeclaration")
public class StartRemoveAdminFromTeamAction extends Action implements ActionWithPostMessage {

    /**
     * Keeps only the team id, not the ColorTeam object, so every later check looks the team up
     * again in the current data. calcInactiveMessage runs last because it reads team and user.
     */
    public StartRemoveAdminFromTeamAction(ColorTeam team, long contact) {
        super(81);
        this.team = team.id;
        this.user = contact;
        title = R.string.actionStartRemoveAdminFromTeam;
        description = R.string.actionStartRemoveAdminFromTeamDesc;
        image = R.drawable.tea_member_leave_b;
        nightImage = R.drawable.tea_member_leave_w;
        confirmed = false;
        calcInactiveMessage();
    }


    @Override
    public void calcInactiveMessage() {
        // The checks run in order, and each failing one overwrites inactiveMessage, so the last
        // failure wins. With the headquarters below the kick level and the player not an admin,
        // the admin message is shown. A missing team stops at the loading message.
        super.calcInactiveMessage();

        CPApplication cp = CPApplication.getInstance();
        Data data = cp.getData();
        if (data == null) {
            inactiveMessage = cp.getLocalizedString(R.string.loading);
        } else {
            // facility type 8: team headquarters
            ColorFacility headquarters = data.getFacilityType(8);
            if (headquarters == null || headquarters.level < Constants.TEAM_HQ_LEVEL_KICK)
                inactiveMessage = cp.getLocalizedString(R.string.actionTeamHQLevelFirst, Constants.TEAM_HQ_LEVEL_KICK);

            ColorTeam team = data.getTeam(this.team);
            if (team == null){
                inactiveMessage = CPApplication.getInstance().getLocalizedString(R.string.loading);
                return;
            }

            if (!team.isAdmin(data.getUser().id)) {
                inactiveMessage = cp.getLocalizedString(R.string.actionTeamNeedAdmin);
            }
        }
    }

    @Override
    public String getTitle() {
        CPApplication cp = CPApplication.getInstance();
        // A user of 0 or less means no contact has been chosen yet, so the generic title is used
        // instead of the one naming the player.
        if (cp.getData() != null && user > 0){
            return cp.getLocalizedString(R.string.actionStartRemoveAdminFromTeamPlayer, cp.getData().getContactUsername(user));
        }
        return cp.getLocalizedString(title);
    }

    @Override
    public boolean postToastLong() {
        return true;
    }

    @Override
    public String getPostToastMessage(JSONObject reply) {
        CPApplication cp = CPApplication.getInstance();
        // The name in the toast comes from the current data's contacts, not from the reply.
        return cp.getLocalizedString(R.string.actionStartRemoveAdminFromTeamSuccess, cp.getData().getContactUsername(user));
    }

    /* Parcelable */
    public static final Parcelable.Creator<StartRemoveAdminFromTeamAction> CREATOR
            = new Parcelable.Creator<StartRemoveAdminFromTeamAction>() {
        public StartRemoveAdminFromTeamAction createFromParcel(Parcel in) {
            return new StartRemoveAdminFromTeamAction(in);
        }

        public StartRemoveAdminFromTeamAction[] newArray(int size) {
            return new StartRemoveAdminFromTeamAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adds no fields of its own. The reading constructor below likewise reads only what super
        // reads.
        super.writeToParcel(dest, flags);
    }

    protected StartRemoveAdminFromTeamAction(Parcel in) {
        super(in);
    }
}
