/*
 * Queues the removal of one of the player's portals from the map. Only the portal id is stored,
 * and applyOnData mirrors the effect locally by clearing that portal's location. All state lives
 * in inherited fields, so parceling is left entirely to the base class.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorPortal;
import eu.obdalia.colorplanet.data.Data;

public class RemovePortalAction extends Action {

    public static final Parcelable.Creator<RemovePortalAction> CREATOR = new Parcelable.Creator<RemovePortalAction>() {
        @Override
        public RemovePortalAction createFromParcel(Parcel in) {
            return new RemovePortalAction(in);
        }

        @Override
        public RemovePortalAction[] newArray(int size) {
            return new RemovePortalAction[size];
        }
    };

    public RemovePortalAction(ColorPortal p) {
        super(4);
        portal = p.id;
        title = R.string.actionRemovePortal;
        description = R.string.actionRemovePortalDesc;
        image = R.drawable.wor_sendback_b;
        nightImage = R.drawable.wor_sendback_w;
        confirmed = false;
        // Runs last so that the inactive message is computed with the portal and the display
        // fields already set.
        calcInactiveMessage();
    }

    @Override
    public void applyOnData(Data data) {
        super.applyOnData(data);
        ColorPortal p = data.getPortal(portal);
        // A portal id that is no longer in data is skipped without error.
        if (p != null)
            p.location = null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected RemovePortalAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
