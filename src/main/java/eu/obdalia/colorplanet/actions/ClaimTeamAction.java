/*
 * Action with code 79 to claim a team, identified by the team's id and shown with a join image; it
 * has no fields of its own.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorTeam;

public class ClaimTeamAction extends Action {


    public ClaimTeamAction(ColorTeam team) {
        super(79);
        // Only the id is kept, so team must be non-null.
        this.team = team.id;
        title = R.string.actionClaimTeam;
        description = R.string.actionClaimTeamDesc;

        image =  R.drawable.tea_member_join_b;
        nightImage =  R.drawable.tea_member_join_w;

        // Starts unconfirmed, then computes the inactive message with the base rules alone.
        confirmed = false;
        calcInactiveMessage();
    }


    public static final Parcelable.Creator<ClaimTeamAction> CREATOR = new Parcelable.Creator<ClaimTeamAction>() {
        public ClaimTeamAction createFromParcel(Parcel in) {
            return new ClaimTeamAction(in);
        }

        public ClaimTeamAction[] newArray(int size) {
            return new ClaimTeamAction[size];
        }
    };

    @Override
    public void writeToParcel(Parcel pc, int flags) {
        super.writeToParcel(pc, flags);
    }

    /**
     * Adds nothing beyond the base class's parcel data.
     */
    protected ClaimTeamAction(Parcel pc) {
        super(pc);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
