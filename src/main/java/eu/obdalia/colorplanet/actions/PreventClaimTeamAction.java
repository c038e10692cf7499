/*
 * Builds an action aimed at one team. The constructor records the team's id, a fixed title,
 * description and day and night icons, leaves confirmed false and then runs calcInactiveMessage.
 * No fields are parceled beyond Action's, so CREATOR rebuilds an instance entirely from what
 * Action wrote.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorTeam;

public class PreventClaimTeamAction extends Action {
    public PreventClaimTeamAction(ColorTeam team){
        // Hands the fixed code 80 to Action; every field below is filled in after this call
        // returns.
        super(80);
        this.team = team.id;
        title = R.string.actionPreventClaimTeam;
        description = R.string.actionPreventClaimTeamDesc;
        image = R.drawable.all_cancel_b;
        nightImage = R.drawable.all_cancel_w;
        confirmed = false;
        // Runs last, so the message is worked out with the team id already in place.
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

    protected PreventClaimTeamAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<PreventClaimTeamAction> CREATOR = new Parcelable.Creator<>() {
        @Override
        public PreventClaimTeamAction createFromParcel(Parcel source) {
            return new PreventClaimTeamAction(source);
        }

        @Override
        public PreventClaimTeamAction[] newArray(int size) {
            return new PreventClaimTeamAction[size];
        }
    };
}
