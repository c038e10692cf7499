/*
 * Describes sending some number of transmitter parts to a contact. Two inputs may be missing: the
 * recipient (user 0) and the amount (amount 0), and requireContact and requireAmount report each
 * one. maxAmountToSet caps the amount at the parts held. getTitle grows from the bare name to a
 * form naming the contact, and then to one that also gives the count. applyOnData removes that
 * many parts from the local Data.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorFacility;
import eu.obdalia.colorplanet.data.ColorTransmitterPart;
import eu.obdalia.colorplanet.data.Data;

public class TransmitTransmitterPartsAction extends TransmitAction {

    public TransmitTransmitterPartsAction(ColorTransmitterPart ctp) {
        super(53);
        transmitterPart = ctp.id;
        // With exactly one part owned there is no choice to make, so amount is fixed to 1 and
        // requireAmount returns false. For a count of 5, amount keeps its base value, and if that
        // is 0 the user is asked for one.
        if (ctp.count == 1)
            amount = 1;
        title = R.string.actionTransmit;
        description = R.string.actionTransmitTransmitterPartsDesc;
        image = R.drawable.act_give_b;
        nightImage = R.drawable.act_give_w;
        confirmed = false;
        calcInactiveMessage();
    }

    @Override
    public void calcInactiveMessage() {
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
        // Unlike the transmitter and portal actions, this runs after the home gate checks, so any
        // message the base method sets replaces the one chosen above.
        super.calcInactiveMessage();
    }

    @Override
    public boolean requireContact() {
        return user == 0;
    }

    @Override
    public boolean requireAmount() {
        return amount == 0;
    }

    @Override
    public int maxAmountToSet() {
        // The ceiling is the number of parts held: 7 parts gives a maximum of 7, and a part that
        // can no longer be found gives 0.
        final ColorTransmitterPart ctp = getTransmitterPart();
        if (ctp == null)
            return 0;
        else
            return ctp.getCountInt();
    }

    @Override
    public void applyOnData(Data d) {
        super.applyOnData(d);
        if ((d.transmitterparts == null))    
            return;

        // amount is passed along so that only that many parts are taken off the local count.
        d.removeTransmitterPartIfExists(transmitterPart, amount);
    }

    @Override
    public String getTitle() {
        String tn = "";
        final ColorTransmitterPart ct = getTransmitterPart();
        if (ct != null)
            tn = ct.getName();
        final CPApplication cpa = CPApplication.getInstance();
        // Placeholder username used while data is not loaded.
        String un = "[?]";
        final Data dt = cpa.getData();
        if (dt != null)
            un = dt.getContactUsername(user);
        // Example: amount 3 with a chosen contact gives the counted form with name, username and
        // 3. A contact with amount 0 gives the uncounted form.
        if (amount > 0 && user > 0) {
            return cpa.getLocalizedString(R.string.actionTransmitNTo, tn, un, amount);
        } else if (user > 0) {
            return cpa.getLocalizedString(R.string.actionTransmitTo, tn, un);
        } else {
            return cpa.getLocalizedString(R.string.actionTransmit, tn);
        }
    }

    @Override
    public int getItemImage() {
        final ColorTransmitterPart ct = getTransmitterPart();
        // Uses the part's own icon, or 0 when the part is missing.
        if (ct == null)
            return 0;
        else
            return ct.getImage();
    }

    @Override
    public int getItemNightImage() {
        final ColorTransmitterPart ct = getTransmitterPart();
        if (ct == null)
            return 0;
        else
            return ct.getNightImage();
    }
    
    

    //PARCEL PART
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    public static final Creator<TransmitTransmitterPartsAction> CREATOR = new Creator<TransmitTransmitterPartsAction>() {
        public TransmitTransmitterPartsAction createFromParcel(Parcel in) {
            return new TransmitTransmitterPartsAction(in);
        }

        public TransmitTransmitterPartsAction[] newArray(int size) {
            return new TransmitTransmitterPartsAction[size];
        }
    };

    protected TransmitTransmitterPartsAction(Parcel in) {
        super(in);
    }
}
