/*
 * Builds the request for the current player to give up admin rights in a team. It carries only the
 * team id, uses the base inactive-message checks and shows a fixed long toast when it completes.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorTeam;

import org.json.JSONObject;

public class LeaveTeamAdminAction extends Action implements ActionWithPostMessage {

    /**
     * Only the type code, icons and strings differ from the plain leave action. No extra level or
     * admin check is added here.
     */
    public LeaveTeamAdminAction(final ColorTeam team) {
        super(67);
        this.team = team.id;
        this.title = R.string.actionTeamAdminLeave;
        this.description = R.string.actionTeamAdminLeaveDesc;
        this.image = R.drawable.all_cancel_b;
        this.nightImage = R.drawable.all_cancel_w;
        this.confirmed = false;
        // This is called after team is assigned, so the base checks can see which team the action
        // targets.
        calcInactiveMessage();
    }

    @Override
    public boolean postToastLong() {
        return true;
    }

    @Override
    public String getPostToastMessage(final JSONObject response) {
        return CPApplication.getInstance().getLocalizedString(R.string.actionTeamAdminLeaveDone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected LeaveTeamAdminAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<LeaveTeamAdminAction> CREATOR = new Parcelable.Creator<LeaveTeamAdminAction>() {
        public LeaveTeamAdminAction createFromParcel(Parcel in) {
            return new LeaveTeamAdminAction(in);
        }

        public LeaveTeamAdminAction[] newArray(int size) {
            return new LeaveTeamAdminAction[size];
        }
    };

}
