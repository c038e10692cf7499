/*
 * Builds the action for sending a portal to a contact. The constructor records the portal id and
 * icon resources, then calls calcInactiveMessage so the action has its reason to be disabled from
 * the start. Until a recipient is picked, user is 0, so requireContact asks for one and getTitle
 * shows the plain form. Once user is set, the title names the contact. All state lives in base
 * class fields, so parceling only delegates to them.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorFacility;
import eu.obdalia.colorplanet.data.ColorPortal;
import eu.obdalia.colorplanet.data.Data;

public class TransmitPortalAction extends Action {

    public TransmitPortalAction(ColorPortal p) {
        super(85);
        portal = p.id;
        title = R.string.actionTransmit;
        description = R.string.actionTransmitTransmitterDesc;
        image = R.drawable.act_give_b;
        nightImage = R.drawable.act_give_w;
        calcInactiveMessage();
    }

    @Override
    public String getTitle() {
        String pn = "";
        final ColorPortal crp = getPortal();
        if (crp != null) {
            pn = crp.getName();
        }
        final CPApplication cpa = CPApplication.getInstance();
        // user > 0 means a recipient is chosen, and the title then uses both the portal name and
        // the contact's username. The portal name falls back to an empty string if the portal
        // cannot be found.
        if (user > 0) {
            final Data dt = cpa.getData();
            return cpa.getLocalizedString(R.string.actionTransmitTo, pn, dt.getContactUsername(user));
        } else {
            return cpa.getLocalizedString(R.string.actionTransmit, pn);
        }
    }

    @Override
    public boolean requireContact() {
        return user == 0;
    }

    @Override
    public void calcInactiveMessage() {
        // The base result is computed first so the home gate checks below can replace it. When the
        // home gate exists and is idle, whatever the base method set stays in place.
        super.calcInactiveMessage();
        final CPApplication cpa = CPApplication.getInstance();
        final Data dt = cpa.getData();
        if (dt == null) 
            inactiveMessage = cpa.getLocalizedString(R.string.loading);
        else {
            // facility type 5 is the home gate
            final ColorFacility homegate = dt.getFacilityType(5);
            if (homegate == null)
                inactiveMessage = cpa.getLocalizedString(R.string.actionTransmitNoHomeGate);
            else if (homegate.isBusy()) {
                inactiveMessage = cpa.getLocalizedString(R.string.actionTransmitHomeGateBusy,
                        homegate.busyTime());
            }
        }
    }
    
    
    //PARCEL PART
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    public static final Creator<TransmitPortalAction> CREATOR = new Creator<TransmitPortalAction>() {
        public TransmitPortalAction createFromParcel(Parcel in) {
            return new TransmitPortalAction(in);
        }

        public TransmitPortalAction[] newArray(int size) {
            return new TransmitPortalAction[size];
        }
    };

    protected TransmitPortalAction(Parcel in) {
        super(in);
    }
}
