/*
 * Builds the request for the current player to leave a team. It carries only the team id, relies
 * on the base class for its inactive-message checks and shows a fixed long toast once the request
 * succeeds.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorTeam;

import org.json.JSONObject;

public class LeaveTeamAction extends Action implements ActionWithPostMessage {

    /**
     * Unlike kicking, leaving adds no HQ-level or admin checks.
     */
    public LeaveTeamAction(final ColorTeam team) {
        super(25);
        this.team = team.id;
        this.title = R.string.actionTeamLeave;
        this.description = R.string.actionTeamLeaveDesc;
        this.image = R.drawable.tea_member_leave_b;
        this.nightImage = R.drawable.tea_member_leave_w;
        // The action starts unconfirmed, and calcInactiveMessage runs after the team id is set.
        this.confirmed = false;
        calcInactiveMessage();
    }

    @Override
    public boolean postToastLong() {
        return true;
    }

    @Override
    public String getPostToastMessage(final JSONObject response) {
        return CPApplication.getInstance().getLocalizedString(R.string.actionTeamLeaveDone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected LeaveTeamAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<LeaveTeamAction> CREATOR = new Parcelable.Creator<LeaveTeamAction>() {
        public LeaveTeamAction createFromParcel(Parcel in) {
            return new LeaveTeamAction(in);
        }

        public LeaveTeamAction[] newArray(int size) {
            return new LeaveTeamAction[size];
        }
    };

}
