/*
 * Builds the request that marks one mission as read. It also removes that mission from the
 * displayed missions in local data, so the change shows before the server replies.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.Data;

public class MarkMissionReadAction extends Action {

    public MarkMissionReadAction(final int missionId) {
        super(60);
        this.mission = missionId;
        this.title = R.string.actionMarkMissionRead;
        this.description = R.string.actionMarkMissionReadDesc;
    }

    /**
     * The base update runs first, and then the mission is dropped from local data.
     */
    @Override
    public void applyOnData(final Data data) {
        super.applyOnData(data);
        // The null check skips the removal when no mission list is loaded. Boxing with
        // Integer.valueOf selects remove(Object), so the mission id is matched as a value and not
        // taken as an index if the collection is a List.
        if(data.displayMissions != null) data.displayMissions.remove(Integer.valueOf(mission));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected MarkMissionReadAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<MarkMissionReadAction> CREATOR = new Parcelable.Creator<MarkMissionReadAction>() {
        public MarkMissionReadAction createFromParcel(Parcel in) {
            return new MarkMissionReadAction(in);
        }

        public MarkMissionReadAction[] newArray(int size) {
            return new MarkMissionReadAction[size];
        }
    };

}
