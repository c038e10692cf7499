/*
 * Builds the action that transmits crystals of one color to a contact through the home gate. It
 * needs both a contact and an amount: requireContact and requireAmount stay true until user and
 * amount are nonzero. The amount is capped by the crystal count, and setAmount turns it into a
 * cost in that color. Gate checks and gate occupation come from TransmitAction. The title grows
 * from the color alone to color, contact and amount as these are filled in.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorFacility;
import eu.obdalia.colorplanet.data.Crystal;
import eu.obdalia.colorplanet.data.Data;

import java.util.ArrayList;

@SuppressWarnings("UnusedDeclaration")
public class TransmitCrystalAction extends TransmitAction {

    public TransmitCrystalAction(Crystal crystal) {
        super(29);
        // Keeps the crystal's id and color rather than the object itself.
        this.crystal = crystal.id;
        color = crystal.color;
        title = R.string.actionTransmit;
        description = R.string.actionTransmitCrystalDesc;
        image = R.drawable.act_give_b;
        nightImage = R.drawable.act_give_w;
        confirmed = false;
        calcInactiveMessage();
    }

    @Override
    public void calcInactiveMessage() {
        // Runs the same home-gate checks again after the parent's pass, so the resulting message
        // matches the parent's.
        super.calcInactiveMessage();

        CPApplication cp = CPApplication.getInstance();
        Data data = cp.getData();
        if ( data == null ){
            inactiveMessage = cp.getLocalizedString(R.string.loading);
            return;
        }

        ColorFacility transmitGate = data.getFacilityType(5);
        if ( transmitGate == null ){
            inactiveMessage = cp.getLocalizedString(R.string.actionTransmitNoHomeGate);
        } else if ( transmitGate.isBusy() ){
            inactiveMessage = cp.getLocalizedString(R.string.actionTransmitHomeGateBusy, transmitGate.busyTime());
        }
    }

    @Override
    public void setAmount(int newAmount) {
        super.setAmount(newAmount);

        // Cost falls only in the crystal's color. For example, sending 4 gives 4 at index color
        // and 0 everywhere else.
        int[] cost = new int[Constants.COLORS.length];
        cost[color] = newAmount;
        setCost(cost);
    }

    @Override
    public boolean requireContact() {
        // A user of 0 means no recipient has been picked yet.
        return user == 0;
    }

    @Override
    public boolean requireAmount() {
        return amount == 0;
    }

    @Override
    public int maxAmountToSet() {
        Crystal c = getCrystal();
        if ( c == null ) return 0;

        // The cap is the whole count held; with no crystal it is 0.
        return c.getCountInt();
    }

    @Override
    public void applyOnData(Data data) {
        // Gate occupation, skipped for team members, happens in TransmitAction.applyOnData.
        super.applyOnData(data);

        ArrayList<Crystal> crystals = data.crystals;
    }


    @Override
    public String getTitle() {
        CPApplication cp = CPApplication.getInstance();
        // With amount 3 and a contact, the title uses the N-to text with color, name and 3. With a
        // contact but no amount, it uses the to-text. With no contact, it shows the color alone.
        if (amount > 0 && user > 0) {
            return cp.getLocalizedString(R.string.actionTransmitNTo,
                    Constants.COLOR_NAME[color], cp.getData().getContactUsername(user), amount);
        } else if (user > 0) {
            return cp.getLocalizedString(R.string.actionTransmitTo,
                    Constants.COLOR_NAME[color], cp.getData().getContactUsername(user));
        } else return cp.getLocalizedString(R.string.actionTransmit, Constants.COLOR_NAME[color]);
    }

    @Override
    public int getItemImage() {
        Crystal c = getCrystal();
        // Returns 0 when the crystal is not found.
        return c == null ? 0 : c.getImage();
    }

    @Override
    public int getItemNightImage() {
        Crystal c = getCrystal();
        return c == null ? 0 : c.getNightImage();
    }

    /* Parcelable */
    public static final Parcelable.Creator<TransmitCrystalAction> CREATOR
            = new Parcelable.Creator<TransmitCrystalAction>() {
        public TransmitCrystalAction createFromParcel(Parcel in) {
            return new TransmitCrystalAction(in);
        }

        public TransmitCrystalAction[] newArray(int size) {
            return new TransmitCrystalAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing beyond super is parceled, matching the reading constructor.
        super.writeToParcel(dest, flags);
    }

    protected TransmitCrystalAction(Parcel in) {
        super(in);
    }

}
