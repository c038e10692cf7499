/*
 * Rejects an invitation to a team. It takes the team's raw int id rather than a ColorTeam, so it
 * can be built from the id alone. The constructor sets texts and cancel icons, then computes the
 * inactive message, and parceling relies wholly on Action.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;

public class RejectTeamInviteAction extends Action {
    public RejectTeamInviteAction(int team){
        super(27);
        this.team = team;
        title = R.string.actionTeamReject;
        description = R.string.actionTeamRejectDesc;
        image = R.drawable.all_cancel_b;
        nightImage = R.drawable.all_cancel_w;
        // Computed after team is set, so the message reflects this invite's team.
        calcInactiveMessage();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected RejectTeamInviteAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<RejectTeamInviteAction> CREATOR = new Parcelable.Creator<>() {
        @Override
        public RejectTeamInviteAction createFromParcel(Parcel source) {
            return new RejectTeamInviteAction(source);
        }

        @Override
        public RejectTeamInviteAction[] newArray(int size) {
            return new RejectTeamInviteAction[size];
        }
    };
}
