/*
 * Starts the radar facility. Availability is checked through checkFacAvailable for facility type 9
 * after Action's own checks, and applying the action to local data raises that facility's busy
 * count. The constructor leaves confirmed false and computes the inactive message; nothing beyond
 * Action's state is parceled.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorFacility;
import eu.obdalia.colorplanet.data.Data;

public class RadarStartAction extends Action {

    public RadarStartAction(){
        super(32);
        title = R.string.actionStartProbe;
        description = R.string.actionStartProbeDesc;
        image = R.drawable.map_button_probe_b;
        nightImage = R.drawable.map_button_probe_w;
        confirmed = false;
        calcInactiveMessage();
    }

    @Override
    public void applyOnData(Data data) {
        super.applyOnData(data);
        // Facility type 9 is the radar
        ColorFacility fac = data.getFacilityType(9);
        // If the data holds no radar, the local update is skipped and only Action's changes apply.
        if (fac != null) {
            fac.increaseBusyCount();
        }
    }

    @Override
    public void calcInactiveMessage() {
        super.calcInactiveMessage();
        // Runs after super, so whatever it sets is applied after Action's own checks.
        checkFacAvailable(9);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected RadarStartAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<RadarStartAction> CREATOR = new Parcelable.Creator<>() {
        @Override
        public RadarStartAction createFromParcel(Parcel source) {
            return new RadarStartAction(source);
        }

        @Override
        public RadarStartAction[] newArray(int size) {
            return new RadarStartAction[size];
        }
    };
}
