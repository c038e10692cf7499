/*
 * Removes a building given only its id. The constructor leaves confirmed false and does not
 * compute an inactive message. The confirmation uses a remove label for its positive button, and
 * no fields beyond Action's are parceled.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;

public class RemoveBuildingAction extends Action {

    public RemoveBuildingAction(long buildId) {
        super(78);
        building = buildId;
        title = R.string.actionRemoveBuilding;
        description = R.string.actionRemoveBuildingDesc;
        image = R.drawable.fac_leveldown_b;
        nightImage = R.drawable.fac_leveldown_b;
        confirmed = false;
    }

    @Override
    public int confirmPositiveButton() {
        // Gives the positive button the dialogRemove text in place of the label Action would
        // supply.
        return R.string.dialogRemove;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected RemoveBuildingAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<RemoveBuildingAction> CREATOR = new Parcelable.Creator<>() {
        @Override
        public RemoveBuildingAction createFromParcel(Parcel source) {
            return new RemoveBuildingAction(source);
        }

        @Override
        public RemoveBuildingAction[] newArray(int size) {
            return new RemoveBuildingAction[size];
        }
    };
}
