/*
 * Builds a request for the full data of one building, identified by its id. All other fields are
 * left at their base defaults.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

public class LoadBuildingFullAction extends Action {

    /**
     * Only the building id is set, with no title, icons or inactive-message calculation.
     */
    public LoadBuildingFullAction(final long buildingId) {
        super(77);
        this.building = buildingId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected LoadBuildingFullAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<LoadBuildingFullAction> CREATOR = new Parcelable.Creator<LoadBuildingFullAction>() {
        public LoadBuildingFullAction createFromParcel(Parcel in) {
            return new LoadBuildingFullAction(in);
        }

        public LoadBuildingFullAction[] newArray(int size) {
            return new LoadBuildingFullAction[size];
        }
    };
}
