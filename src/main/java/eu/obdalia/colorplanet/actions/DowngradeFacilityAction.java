/*
 * Downgrades a facility, either as a whole or along one upgrade path when built with an upgrade.
 * Title, description and images are worked out on demand from the facility, the upgrade and the
 * loaded Data. They fall back to fixed strings when data or an upgrade is missing. Both
 * constructors start the action unconfirmed and compute the inactive message last, after all
 * fields are set.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorFacility;
import eu.obdalia.colorplanet.data.ColorFacilityUpgrade;
import eu.obdalia.colorplanet.data.Data;

public class DowngradeFacilityAction extends Action
{
    public DowngradeFacilityAction(ColorFacility aFacility)
    {
        super(17);
        this.facility = aFacility.id;
        this.title = R.string.actionDowngradeFacility;
        this.description = R.string.actionDowngradeFacilityDesc;
        this.image = R.drawable.fac_leveldown_b;
        this.nightImage = R.drawable.fac_levedown_w;

        this.confirmed = false;

        calcInactiveMessage();
    }

    /**
     * Also records the upgrade id and selects the from/to description resource.
     */
    public DowngradeFacilityAction(ColorFacility aFacility, ColorFacilityUpgrade aFacilityUpgrade)
    {
        super(17);
        this.facility = aFacility.id;
        this.facilityUpgrade = aFacilityUpgrade.getId();
        this.title = R.string.actionDowngradeFacility;
        this.description = R.string.actionDowngradeFacilityDescFromTo;
        this.image = R.drawable.fac_leveldown_b;
        this.nightImage = R.drawable.fac_levedown_w;

        this.confirmed = false;

        calcInactiveMessage();
    }

    /**
     * An upgrade id of 0 means none is chosen, so a picker is requested.
     */
    public boolean requireColorFacilityUpgrade() {
        return facilityUpgrade == 0;
    }

    @Override
/**
*  Overwrite this to make the title of the action more context dependent
 */
    public String getTitle()
    {
		// Names the upgrade in the title when one resolves; otherwise the generic title is used.
		CPApplication app = CPApplication.getInstance();
        ColorFacilityUpgrade currentUpgrade = getFacilityUpgrade();
        if (currentUpgrade == null)
            return app.getLocalizedString(R.string.actionDowngradeFacility);
        else
            return app.getLocalizedString(R.string.actionDowngradeFacilityX, currentUpgrade.getNameOnly());
    }

    @Override
/**
*  Overwrite this to make the description more context dependent
 */
    public String getDescription()
    {
    	CPApplication app = CPApplication.getInstance();
    	Data data = app.getData();
    	// Without loaded data, the generic text is returned before any facility lookup.
    	if (data == null)
    		return app.getLocalizedString(R.string.actionDowngradeFacilityDesc);
    	ColorFacility currentFacility = getFacility();
        ColorFacilityUpgrade currentUpgrade = getFacilityUpgrade();
    	if (currentUpgrade == null) {
            // Facility type 6 is the worker
            if (currentFacility != null && currentFacility.getFacilityType() == 6) {
                return app.getLocalizedString(R.string.actionDowngradeFacilityDescWorker, currentFacility.getLevelInt());
            } else {
                return app.getLocalizedString(R.string.actionDowngradeFacilityDesc);
            }
        }
        else {
            // -1 to get previous level
            int facilityUpgradeLevel = data.getFacilityUpgradeCount(currentFacility.getFacilityType(), currentUpgrade.path) - 1;
            // The level is one below the upgrade count on this path. Example: a count of 3 gives
            // level 2, so the text shows the property at 3 and then at 2. This branch relies on
            // getFacility returning a facility, because it is used without a check.
            return app.getLocalizedString(R.string.actionDowngradeFacilityDescFromTo,
                    ColorFacility.calcDisplayProp(currentFacility.getFacilityType(), currentUpgrade.path, facilityUpgradeLevel + 1),
                    ColorFacility.calcDisplayProp(currentFacility.getFacilityType(), currentUpgrade.path, facilityUpgradeLevel));
        }
    }

    @Override
    public int getImage()
    {
        // A non-negative type indexes the image array stored for this facility type in the upgrade
        // image table. Otherwise the fixed image is returned. The facility must resolve here.
        if (type >= 0) {
            ColorFacility facility = getFacility();
            return ColorFacilityUpgrade.upgradeImages.get(facility.getFacilityType())[type];
        }
        else
            return image;
    }

    @Override
    public int getNightImage()
    {
        // Same lookup as getImage, using the night image table.
        if (type >= 0) {
            ColorFacility facility = getFacility();
            return ColorFacilityUpgrade.upgradeNightImages.get(facility.getFacilityType())[type];
        }
        else
            return nightImage;
    }

    // Parcelable stuff
    public static final Parcelable.Creator<DowngradeFacilityAction> CREATOR = new Parcelable.Creator<DowngradeFacilityAction>() {
        public DowngradeFacilityAction createFromParcel(Parcel in) { return new DowngradeFacilityAction(in); }
        public DowngradeFacilityAction[] newArray(int size) { return new DowngradeFacilityAction[size]; }
    };

    public int describeContents() {
        return 0;
    }
    /**
     * There are no subclass fields, so the parcel holds only the base data.
     */
    public void writeToParcel(Parcel out, int flag) {
        super.writeToParcel(out, flag);
    }
    protected DowngradeFacilityAction(Parcel in) {
        super(in);
    }
}
