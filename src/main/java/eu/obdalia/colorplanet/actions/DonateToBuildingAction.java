/*
 * Donates crystals of one color to a building whose id is fixed at construction. Color and amount
 * are chosen later; requireColor and requireAmount report them as missing until they are set.
 * setAmount turns the amount into a per-color cost array. calcInactiveMessage adds building checks
 * on top of Action's checks. The crystal of the chosen color supplies the item images and the cap
 * on the amount.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.Building;
import eu.obdalia.colorplanet.data.Crystal;

public class DonateToBuildingAction extends Action
{
    public DonateToBuildingAction(long aBuilding)
    {
        super(74);
        this.building = aBuilding;
        title = R.string.actionBuildingDonate;
        description = R.string.actionBuildingDonateDesc;
        image = R.drawable.fac_levelup_b;
        nightImage = R.drawable.fac_levelup_w;

        // The crystal images replace the level-up icons only when a color is already set and that
        // crystal exists.
        if (color >= 0) {
            Crystal crystal = getCrystalOfColor();
            if (crystal != null) {
                image = crystal.getImage();
                nightImage = crystal.getNightImage();
            }
        }

        calcInactiveMessage();
    }

    @Override
    public void calcInactiveMessage()
    {
        super.calcInactiveMessage();
        // More checks
        Building build = getBuilding();
        // Checks run in order: building not loaded, then donation wait time, which is formatted
        // with nextDonateTime.
        if (build == null)
            inactiveMessage = CPApplication.getInstance().getLocalizedString(R.string.loading);
        else if (!build.mayDonate()) {
            inactiveMessage = CPApplication.getInstance().getLocalizedString(R.string.waitTime, build.nextDonateTime());
        }
        // The radius check runs only when no earlier check set a message. Reaching it means build
        // was non-null, because a null building already sets the loading text.
        if (inactiveMessage == null)
            requireMaxUserRadius(build.getLatLng(), (float)CPApplication.getInstance().getData().userRange);
    }

    @Override
    public boolean requireColor() {
        // A negative color means no color has been chosen yet.
        return color < 0;
    }

    @Override
    public boolean requireAmount() {
        // Any amount below 1, including 0, counts as not yet chosen.
        return amount < 1;
    }

    @Override
    public void setAmount(int aAmount)
    {
        super.setAmount(aAmount);
        // A new array is built on each call, with every slot 0 except the chosen color. color must
        // be a valid index here, so the color is chosen before the amount. Example: color 2 and
        // amount 30 give cost {0, 0, 30, 0, ...}.
        cost = new int[Constants.COLORS.length];
        cost[color] = aAmount;
    }

    @Override
    public String getTitle()
    {
        return "" + super.getTitle();
    }

    @Override
    public int maxAmountToSet()
    {
        // Caps the amount at 100. Example: 250 crystals give 100, 40 give 40, and no crystal gives
        // 100.
        Crystal c = getCrystalOfColor();
        if (c == null || c.getCount() > 100)
            return 100;
        else
            return c.getCount();
    }

    @Override
    public int getItemImage()
    {
        // 0 stands for no image when no crystal of the color is found.
        Crystal c = getCrystalOfColor();
        if (c == null)
            return 0;
        else
            return c.getImage();
    }

    @Override
    public int getItemNightImage()
    {
        Crystal c = getCrystalOfColor();
        if (c == null)
            return 0;
        else
            return c.getNightImage();
    }

    // Parcelable stuff
    public static final Parcelable.Creator<DonateToBuildingAction> CREATOR = new Parcelable.Creator<DonateToBuildingAction>() {
        public DonateToBuildingAction createFromParcel(Parcel in) { return new DonateToBuildingAction(in); }
        public DonateToBuildingAction[] newArray(int size) { return new DonateToBuildingAction[size]; }
    };

    public int describeContents() {
        return 0;
    }
    public void writeToParcel(Parcel out, int flag) {
        super.writeToParcel(out, flag);
    }
    protected DonateToBuildingAction(Parcel in) {
        super(in);
    }
}
