/*
 * Describes an action on one team, built from a ColorTeam whose id is copied into the team field.
 * Unlike the claim variant, the constructor does not touch confirmed and keeps whatever value
 * Action gives it. No extra state is parceled, so writeToParcel and the Parcel constructor only
 * defer to Action.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorTeam;

public class PreventTeamAdminRemovalAction extends Action {

    public PreventTeamAdminRemovalAction(ColorTeam team){
        // The fixed code 82 goes to Action before any field here is set.
        super(82);
        this.team = team.id;
        title = R.string.actionPreventTeamAdminRemove;
        description = R.string.actionPreventTeamAdminRemoveDesc;
        image = R.drawable.all_cancel_b;
        nightImage = R.drawable.all_cancel_w;
        // Called after team is assigned, so the message is computed with the team id already in
        // place.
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

    protected PreventTeamAdminRemovalAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<PreventTeamAdminRemovalAction> CREATOR = new Parcelable.Creator<>() {
        @Override
        public PreventTeamAdminRemovalAction createFromParcel(Parcel source) {
            return new PreventTeamAdminRemovalAction(source);
        }

        @Override
        public PreventTeamAdminRemovalAction[] newArray(int size) {
            return new PreventTeamAdminRemovalAction[size];
        }
    };
}
