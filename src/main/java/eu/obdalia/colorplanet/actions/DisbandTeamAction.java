/*
 * Disbands a team identified by the id taken from the given team. The action starts unconfirmed,
 * and its inactive message is computed at construction with Action's logic.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorTeam;

public class DisbandTeamAction extends Action
{
    public DisbandTeamAction(ColorTeam aTeam)
    {
        super(34);
        // Only the id is kept, so aTeam must be non-null, and later changes to the team object are
        // not seen.
        this.team = aTeam.id;
        this.title = R.string.actionTeamDisband;
        this.description = R.string.actionTeamDisbandDesc;
        this.image = R.drawable.all_cancel_b;
        this.nightImage = R.drawable.all_cancel_w;

        // Set before calcInactiveMessage so that call sees the final field values.
        this.confirmed = false;

        calcInactiveMessage();
    }

    // Parcelable stuff
    public static final Parcelable.Creator<DisbandTeamAction> CREATOR = new Parcelable.Creator<DisbandTeamAction>() {
        public DisbandTeamAction createFromParcel(Parcel in) { return new DisbandTeamAction(in); }
        public DisbandTeamAction[] newArray(int size) { return new DisbandTeamAction[size]; }
    };

    public int describeContents() {
        return 0;
    }
    public void writeToParcel(Parcel out, int flag) {
        super.writeToParcel(out, flag);
    }
    protected DisbandTeamAction(Parcel in) {
        super(in);
    }
}
