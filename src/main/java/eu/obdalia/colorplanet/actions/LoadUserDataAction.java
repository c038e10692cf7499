/*
 * Builds a request for one user's data, identified by the user id. Everything else keeps the base
 * defaults.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

public class LoadUserDataAction extends Action {

    /**
     * Only the type code and the target user id are set.
     */
    public LoadUserDataAction(final long user) {
        super(42);
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected LoadUserDataAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<LoadUserDataAction> CREATOR = new Parcelable.Creator<LoadUserDataAction>() {
        public LoadUserDataAction createFromParcel(Parcel in) {
            return new LoadUserDataAction(in);
        }

        public LoadUserDataAction[] newArray(int size) {
            return new LoadUserDataAction[size];
        }
    };
}
