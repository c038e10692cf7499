/*
 * Builds a request for the list of contacts that can be sent to, for a given user id. It sets
 * nothing else and logs the id at debug level.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class LoadContactsICanSendAction extends Action {

    public LoadContactsICanSendAction(final long user) {
        super(71);
        // The debug log fires on every construction, before the id is stored.
        Log.d("EEEE", "Request contacts for:"+user);
        // The Parcel path skips this constructor, so no log is written when an instance is
        // restored.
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

    protected LoadContactsICanSendAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<LoadContactsICanSendAction> CREATOR = new Parcelable.Creator<LoadContactsICanSendAction>() {
        public LoadContactsICanSendAction createFromParcel(Parcel in) {
            return new LoadContactsICanSendAction(in);
        }

        public LoadContactsICanSendAction[] newArray(int size) {
            return new LoadContactsICanSendAction[size];
        }
    };
}
