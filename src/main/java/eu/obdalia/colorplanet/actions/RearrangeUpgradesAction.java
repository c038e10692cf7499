/*
 * Offers to rearrange a facility's upgrades, and is blocked when the facility has none. Whether
 * upgrades exist is read once from the facility level at construction and stored in hasUpgrades.
 * That flag is parceled as one byte and read back in the same position, so later level changes do
 * not alter an existing action.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorFacility;
import eu.obdalia.colorplanet.data.Data;

public class RearrangeUpgradesAction extends Action {

    /**
     * The true default only holds until a constructor runs; both constructors overwrite it.
     */
    boolean hasUpgrades = true;

    public RearrangeUpgradesAction(ColorFacility fac){
        super(28);
        this.facility = fac.getId();
        title = R.string.actionRearrangeUpgrades;
        description = R.string.actionRearrangeUpgradesDesc;
        image = R.drawable.fac_upg_rearrange_b;
        nightImage = R.drawable.fac_upg_rearrange_w;
        // Level 1 gives false and level 2 or more gives true; this must come before
        // calcInactiveMessage, which reads it.
        hasUpgrades = fac.getLevel() > 1;
        calcInactiveMessage();
    }

    @Override
    public void calcInactiveMessage() {
        super.calcInactiveMessage();
        if (!hasUpgrades){
            // Overwrites any message already set by super.
            inactiveMessage = CPApplication.getInstance().getLocalizedString(R.string.actionRearrangeUpgradesNoUpgrades);
        }
    }

    @Override
    public void applyOnData(Data data) {
        super.applyOnData(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(hasUpgrades ? (byte) 1 : (byte) 0);
    }

    protected RearrangeUpgradesAction(Parcel in) {
        super(in);
        this.hasUpgrades = in.readByte() != 0;
    }

    public static final Parcelable.Creator<RearrangeUpgradesAction> CREATOR = new Parcelable.Creator<RearrangeUpgradesAction>() {
        @Override
        public RearrangeUpgradesAction createFromParcel(Parcel source) {
            return new RearrangeUpgradesAction(source);
        }

        @Override
        public RearrangeUpgradesAction[] newArray(int size) {
            return new RearrangeUpgradesAction[size];
        }
    };
}
