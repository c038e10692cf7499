/*
 * Builds a request for one team's data, identified by its id. It sets no title, icons or inactive
 * message.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

public class LoadTeamAction extends Action {

    /**
     * The team id arrives as an int and is stored in the base team field.
     */
    public LoadTeamAction(final int teamId) {
        super(49);
        this.team = teamId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected LoadTeamAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<LoadTeamAction> CREATOR = new Parcelable.Creator<LoadTeamAction>() {
        public LoadTeamAction createFromParcel(Parcel in) {
            return new LoadTeamAction(in);
        }

        public LoadTeamAction[] newArray(int size) {
            return new LoadTeamAction[size];
        }
    };

}
