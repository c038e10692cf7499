/*
 * Defines the action that starts a treasure hunt at a map position. The constructor stores the
 * position and display resources, then computes the inactive message, which depends on the
 * treasure finder facility being available. When the action is applied, it marks the treasure
 * finder busy in the local data, so later availability checks see it in use. On success a long
 * toast reports the start.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorFacility;
import eu.obdalia.colorplanet.data.Data;

import org.json.JSONObject;

@SuppressWarnings("UnusedDeclaration")
public class StartTreasureHuntAction extends Action implements ActionWithPostMessage {


    public StartTreasureHuntAction(LatLng pos) {
        super(36);
        this.pos = pos;
        title = R.string.actionStartTreasureHunt;
        description = R.string.actionStartTreasureHuntDesc;
        image = R.drawable.map_button_treasure_b;
        nightImage = R.drawable.map_button_treasure_w;
        confirmed = false;
        calcInactiveMessage();
    }

    @Override
    public void applyOnData(Data data) {
        // After the shared update, raises the finder's busy count. A missing finder is skipped, so
        // applying the action to data without one does not fail.
        super.applyOnData(data);
        ColorFacility f = data.getTreasureFinder();
        if (f != null) f.increaseBusyCount();
    }

    @Override
    public int confirmPositiveButton() {
        // Labels for the two buttons of the confirm dialog.
        return R.string.dialogStart;
    }

    @Override
    public int confirmNegativeButton() {
        return R.string.dialogCancel;
    }

    @Override
    public String getPostToastMessage(JSONObject reply) {
        CPApplication cp = CPApplication.getInstance();
        return cp.getLocalizedString(R.string.actionStartTreasureHuntStarted);
    }

    @Override
    public boolean postToastLong() {
        return true;
    }

    @Override
    public void calcInactiveMessage() {
        super.calcInactiveMessage();
        // facility type 10: treasure finder
        checkFacAvailable(10);
    }

    /* Parcelable */
    public static final Parcelable.Creator<StartTreasureHuntAction> CREATOR
            = new Parcelable.Creator<StartTreasureHuntAction>() {
        public StartTreasureHuntAction createFromParcel(Parcel in) {
            return new StartTreasureHuntAction(in);
        }

        public StartTreasureHuntAction[] newArray(int size) {
            return new StartTreasureHuntAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only super's fields go into the parcel, and the reading constructor reads only those.
        super.writeToParcel(dest, flags);
    }

    protected StartTreasureHuntAction(Parcel in) {
        super(in);
    }
}
