/*
 * Reclaims a portal by id. The constructor stores the portal id, texts and icons and computes the
 * inactive message. After Action's own update, applyOnData resets the local portal's holder and
 * holding time, so the local data shows the portal as unheld. Parceling carries only Action's
 * state.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorPortal;
import eu.obdalia.colorplanet.data.Data;

public class ReclaimPortalAction extends Action {
    public ReclaimPortalAction(ColorPortal portal){
        super(86);
        this.portal = portal.id;
        title = R.string.actionReclaimPortal;
        description = R.string.actionReclaimPortalDesc;
        image = R.drawable.wor_sendback_b;
        nightImage = R.drawable.wor_sendback_w;
        calcInactiveMessage();
    }

    @Override
    public void applyOnData(Data data) {
        super.applyOnData(data);
        ColorPortal por = data.getPortal(portal);
        // A portal missing from the data is left alone; zeroing holder and holderSince is the only
        // local change made here.
        if (por != null){
            por.holder = 0L;
            por.holderSince = 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected ReclaimPortalAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ReclaimPortalAction> CREATOR = new Parcelable.Creator<ReclaimPortalAction>() {
        @Override
        public ReclaimPortalAction createFromParcel(Parcel source) {
            return new ReclaimPortalAction(source);
        }

        @Override
        public ReclaimPortalAction[] newArray(int size) {
            return new ReclaimPortalAction[size];
        }
    };
}
