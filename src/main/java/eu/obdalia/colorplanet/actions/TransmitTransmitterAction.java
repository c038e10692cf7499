/*
 * Describes sending a whole transmitter to a contact. Like the portal variant, it needs a
 * recipient before it can run. It is disabled while data is loading or while the home gate is
 * missing or busy. Once applied, applyOnData drops the transmitter from the local Data so the game
 * state no longer lists it.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorFacility;
import eu.obdalia.colorplanet.data.ColorTransmitter;
import eu.obdalia.colorplanet.data.Data;

public class TransmitTransmitterAction extends TransmitAction {

    /**
     * Send this transmitter to user
     */
    public TransmitTransmitterAction(ColorTransmitter ct) {
        super(54);
        transmitter = ct.id;
        title = R.string.actionTransmit;
        description = R.string.actionTransmitTransmitterDesc;
        image = R.drawable.act_give_b;
        nightImage = R.drawable.act_give_w;
        // confirmed is cleared so a newly built action never starts out confirmed.
        confirmed = false;
        calcInactiveMessage();
    }

    @Override
    public void calcInactiveMessage() {
        // The base result comes first. The home gate checks can then override it with a loading,
        // missing-gate or busy message, and the busy message carries the gate's remaining busy
        // time.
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

    @Override
    public boolean requireContact() {
        return user == 0;
    }

    @Override
    public void applyOnData(Data d) {
        super.applyOnData(d);
        // If the transmitter list was never loaded, there is nothing to update locally, so only
        // the base effects apply.
        if ((d.transmitters == null)) 
            return;
        
        // Removes the entry with this action's transmitter id, which was taken from the
        // ColorTransmitter when the action was built.
        d.removeTransmitterIfExist(transmitter);
    }

    @Override
    public String getTitle() {
        String tn = "";
        final ColorTransmitter ct = getTransmitter();
        if (ct != null)
            tn = ct.getName();
        final CPApplication cpa = CPApplication.getInstance();
        // With a recipient set, the title reads as a transfer to that contact's username. With
        // none, it shows only the transmitter name, which is empty if the transmitter is no longer
        // found.
        if (user > 0) {
            final Data dt = cpa.getData();
            return cpa.getLocalizedString(R.string.actionTransmitTo, tn, dt.getContactUsername(user));
        } else
            return cpa.getLocalizedString(R.string.actionTransmit, tn);
    }
    
    
    //PARCEL PART
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    public static final Creator<TransmitTransmitterAction> CREATOR = new Creator<TransmitTransmitterAction>() {
        public TransmitTransmitterAction createFromParcel(Parcel in) {
            return new TransmitTransmitterAction(in);
        }

        public TransmitTransmitterAction[] newArray(int size) {
            return new TransmitTransmitterAction[size];
        }
    };

    protected TransmitTransmitterAction(Parcel in) {
        super(in);
    }
}
