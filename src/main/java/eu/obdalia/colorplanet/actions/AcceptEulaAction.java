package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries only the value passed in as limit, with no cost, title or image of its own.
 */
public class AcceptEulaAction extends Action {

    /**
     * Creates the action to send to the server with the given value as limit.
     *
     * @param adVersionNumber value sent as limit
     */
    public AcceptEulaAction(int adVersionNumber) {
        super(58);
        // Sent to the server as "l" by toJSON, which leaves the key out when the value is 0.
        limit = adVersionNumber;
    }


    public static final Parcelable.Creator<AcceptEulaAction> CREATOR = new Parcelable.Creator<AcceptEulaAction>() {
        public AcceptEulaAction createFromParcel(Parcel in) {
            return new AcceptEulaAction(in);
        }

        public AcceptEulaAction[] newArray(int size) {
            return new AcceptEulaAction[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    protected AcceptEulaAction(Parcel par) {
        super(par);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
