/*
 * Action with code 37 that claims a treasure, by id, in the player's color. calcInactiveMessage
 * layers checks over the base result: loading if no user is loaded, gone if the treasure is
 * missing, nothing left if no part remains in the user's color, and otherwise a maximum user
 * radius of 80 around the treasure. applyOnData removes the user's color from the treasure, and
 * the post title and text come from fixed resources.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorTreasure;
import eu.obdalia.colorplanet.data.ColorUser;
import eu.obdalia.colorplanet.data.Data;

public class ClaimTreasureAction extends Action  implements ActionWithReturningParts {


    public ClaimTreasureAction(ColorTreasure treasure, Data data) {
        super(37);

        this.treasure = treasure.getId();
        title = R.string.actionClaimTreasure;
        description = R.string.actionClaimTreasureDesc;
        // The image is chosen by the user's color, so data and its user must be loaded at
        // construction.
        image =  Constants.TREASURE_IMAGE[data.getUser().color];
        nightImage =  Constants.TREASURE_IMAGE[data.getUser().color];

        calcInactiveMessage();
    }

    @Override
    public void calcInactiveMessage() {
        super.calcInactiveMessage();
        CPApplication app = CPApplication.getInstance();
        Data data = app.getData();
        ColorUser user = data != null ? data.getUser() : null;
        if(user == null) {
            inactiveMessage = app.getLocalizedString(R.string.loading);
        } else {
            // The treasure is looked up again on each call, so a claim by others in the meantime
            // shows up as gone or empty.
            ColorTreasure t = data.getTreasure(treasure);
            if(t == null) {
                inactiveMessage = app.getLocalizedString(R.string.treasureIsGone);
            } else if(!t.isAvailable(user.color)) {
                inactiveMessage = app.getLocalizedString(R.string.treasureNothingLeftInColor, t.getNameWithUser(), Constants.COLOR_NAME[user.color]);
            } else {
                // The distance limit applies only once the treasure is found and still available
                // in the user's color.
                requireMaxUserRadius(t.getLatLng(), 80f);
            }
        }
    }

    @Override
    public void applyOnData(Data data) {
        // The treasure is looked up in the data passed in, but the color comes from the
        // application's current data; if either is absent, nothing is removed.
        super.applyOnData(data);
        ColorTreasure t = data.getTreasure(treasure);
        Data data1 = CPApplication.getInstance().getData();
        if(t != null && data1 != null && data1.getUser() != null) {
            t.removeColorIfExists(data1.getUser().color);
        }
    }

    @Override
    public String getPostText() {
        // Fixed resource text, the same on every claim.
        return CPApplication.getInstance().getLocalizedString(R.string.actionClaimTreasureDoneText);
    }

    @Override
    public String getPostTitle() {
        return CPApplication.getInstance().getLocalizedString(R.string.actionClaimTreasureDoneTitle);
    }

    public static final Parcelable.Creator<ClaimTreasureAction> CREATOR = new Parcelable.Creator<ClaimTreasureAction>() {
        public ClaimTreasureAction createFromParcel(Parcel in) {
            return new ClaimTreasureAction(in);
        }

        public ClaimTreasureAction[] newArray(int size) {
            return new ClaimTreasureAction[size];
        }
    };

    @Override
    public void writeToParcel(Parcel pc, int flags) {
        super.writeToParcel(pc, flags);
    }

    /**
     * Adds nothing beyond the base class's parcel data.
     */
    protected ClaimTreasureAction(Parcel pc) {
        super(pc);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
