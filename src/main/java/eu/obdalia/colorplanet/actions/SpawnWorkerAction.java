/*
 * Asks for a new worker at a given level, stored through setLimit. Two spawn actions count as the
 * same only when their levels match, and applyOnData marks the worker spawner busy locally. The
 * toast afterwards reports the level the server returns.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorFacility;
import eu.obdalia.colorplanet.data.Data;

import org.json.JSONObject;

public class SpawnWorkerAction extends Action implements ActionWithPostMessage {

    public SpawnWorkerAction(int level) {
        super(5);
        setLimit(level);
        title = R.string.actionSpawnWorker;
        description = R.string.actionSpawnWorkerDesc;
        Data data = CPApplication.getInstance().getData();
        // Falls back to index 0 when no data or user is loaded. The user's color picks the worker
        // image, which is used for both day and night.
        int color = 0;
        if (data != null && data.getUser() != null)
            color = data.getUser().color;
        image = Constants.WORKER_IMAGE[color];
        nightImage = image;
    }

    @Override
    public boolean isTheSameAction(Action action) {
        return action instanceof SpawnWorkerAction && this.limit == action.limit;
    }

    @Override
    public void applyOnData(Data data) {
        super.applyOnData(data);
        ColorFacility f = data.getWorkerSpawner();
        // If data has no worker spawner, nothing changes locally.
        if (f != null)
            f.increaseBusyCount();
    }

    @Override
    public boolean postToastLong() {
        return false;
    }

    @Override
    public String getPostToastMessage(JSONObject result) {
        // optInt gives 0 when "level" is missing or not a number, and then no toast is shown; a
        // level of 2, for example, produces the spawn message formatted with 2.
        int level = result.optInt("level");
        if (level == 0)
            return null;  // No toast
        else {
            CPApplication app = CPApplication.getInstance();
            return app.getLocalizedString(R.string.actionSpawnWorkerPost, level);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<SpawnWorkerAction> CREATOR = new Parcelable.Creator<SpawnWorkerAction>() {
        @Override
        public SpawnWorkerAction createFromParcel(Parcel in) {
            return new SpawnWorkerAction(in);
        }

        @Override
        public SpawnWorkerAction[] newArray(int size) {
            return new SpawnWorkerAction[size];
        }
    };

    protected SpawnWorkerAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
