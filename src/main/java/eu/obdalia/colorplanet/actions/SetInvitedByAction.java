/*
 * Records who invited the player. The inviter string is stored in the inherited text field, and
 * the class adds no serialization of its own; the parcel relies on the base class alone.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;

public class SetInvitedByAction extends Action {

    public static final Parcelable.Creator<SetInvitedByAction> CREATOR = new Parcelable.Creator<SetInvitedByAction>() {
        @Override
        public SetInvitedByAction createFromParcel(Parcel in) {
            return new SetInvitedByAction(in);
        }

        @Override
        public SetInvitedByAction[] newArray(int size) {
            return new SetInvitedByAction[size];
        }
    };

    public SetInvitedByAction(String invitedBy) {
        super(59);

        // Stored as given, with no check for null or empty.
        text = invitedBy;
        title = R.string.actionSetInvitedBy;
        description = R.string.actionSetInvitedByDesc;
        image = R.drawable.all_player_b;
        nightImage = R.drawable.all_player_w;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
    }

    protected SetInvitedByAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
