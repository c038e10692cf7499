/*
 * An action with base command value 57 that carries no data of its own and implements
 * ActionFailSilent. Its Parcelable methods only delegate to Action.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceStopRunningAction extends Action implements ActionFailSilent
{
    public DeviceStopRunningAction()
    {
        super(57);
    }

    // Parcelable stuff
    public static final Parcelable.Creator<DeviceStopRunningAction> CREATOR = new Parcelable.Creator<DeviceStopRunningAction>() {
        public DeviceStopRunningAction createFromParcel(Parcel in) { return new DeviceStopRunningAction(in); }
        public DeviceStopRunningAction[] newArray(int size) { return new DeviceStopRunningAction[size]; }
    };

    public int describeContents() {
        return 0;
    }
    /**
     * There are no subclass fields, so only what Action writes goes into the parcel.
     */
    public void writeToParcel(Parcel out, int flag) {
        super.writeToParcel(out, flag);
    }
    protected DeviceStopRunningAction(Parcel in) {
        super(in);
    }
}
