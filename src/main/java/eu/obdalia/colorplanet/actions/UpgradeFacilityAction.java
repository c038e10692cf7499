/*
 * Describes raising a facility one step: either a plain level-up or, for facility types with
 * upgrade paths, a chosen path given by type. Type -1 means no path is chosen yet. In that case
 * requireType reports whether one must be picked, and the title, description and images fall back
 * to generic resources. With a path chosen, getTitle, getImage and getNightImage index
 * per-facility-type arrays in ColorFacilityUpgrade by type.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorFacility;
import eu.obdalia.colorplanet.data.ColorFacilityUpgrade;
import eu.obdalia.colorplanet.data.Data;

public class UpgradeFacilityAction extends Action {

    public UpgradeFacilityAction(ColorFacility cf, int level, int facilitytype) {
        super(10);
        facility = cf.getId();
        limit = level;
        type = facilitytype;
        title = R.string.actionUpgradeFacility;
        description = R.string.actionUpgradeFacilityDesc;
        image = R.drawable.fac_levelup_b;
        nightImage = R.drawable.fac_levelup_w;
        final Data d = CPApplication.getInstance().getData();
        // The cost is fixed at construction from the facility and the current user's color. A
        // later change to either is not reflected until a new action is built.
        cost = cf.getUpgradeCost(d.getUser().color);
        calcInactiveMessage();
    }
    
    
    /**
     * Passes -1 as type, the no-path-chosen marker tested by requireType and the getters.
     */
    public UpgradeFacilityAction(ColorFacility cf, int level) {
        this(cf,level, -1);
    }

    public boolean requireType() {
        if (type >= 0) 
            return false;
        else {
            // Only facility types that offer upgrade paths need a type; for the rest, a plain
            // level-up needs none.
            return ColorFacility.hasUpgradePaths(getFacility().getFacilityType());
        }
    }

    @Override
    public String getTitle() {
        final CPApplication cpa = CPApplication.getInstance();
        final ColorFacility cf = getFacility();
        if (cf == null)
            return cpa.getLocalizedString(R.string.unknown);
        String result;
        if (type >= 0) {
            final String[] tns = ColorFacilityUpgrade.upgradeTexts.get(cf.getFacilityType());
            result = tns[type];
        } else
            result = cpa.getLocalizedString(title, cf.getName());
        return result;
    }

    @Override
    public String getDescription() {
        final CPApplication cpa = CPApplication.getInstance();
        final Data dt = cpa.getData();
        if (dt == null) 
            return cpa.getLocalizedString(R.string.actionUpgradeFacilityDesc);
        final ColorFacility fc = getFacility();
        // Without a chosen path on a facility that has paths, there is no single property to
        // compare, so the generic text is shown.
        if ((fc == null) || (ColorFacility.hasUpgradePaths(fc.getFacilityType()) && (type<0)))
            return cpa.getLocalizedString(R.string.actionUpgradeFacilityDesc);
        int fuc = dt.getFacilityUpgradeCount(fc.getFacilityType(), type);
        // A plain level-up measures progress by the facility's level rather than by the path's
        // upgrade count.
        if (type < 0)
            fuc = fc.level;
        final String pref = ColorFacility.calcDisplayProp(fc.getFacilityType(), type, fuc);
        // Shows the property before and after the step: with fuc 3, the text goes from the value
        // at 3 to the value at 4.
        final String suff = ColorFacility.calcDisplayProp(fc.getFacilityType(), type, fuc+1);
        return cpa.getLocalizedString(R.string.actionUpgradeFacilityDescFromTo, pref, suff);
    }

    @Override
    public int getImage() {
        if (type >= 0) {
            final ColorFacility fc = getFacility();
            if (fc == null)
                return image;
            // Path-specific icon; type must be a valid index into this facility type's array.
            final int[] result = ColorFacilityUpgrade.upgradeImages.get(fc.getFacilityType());
            return result[type];
        } else
            return image;
    }

    @Override
    public int getNightImage() {
        if (type >= 0) {
            final ColorFacility fc = getFacility();
            if (fc == null)
                return nightImage;
            final int[] result = ColorFacilityUpgrade.upgradeNightImages.get(fc.getFacilityType());
            return result[type];
        } else
            return nightImage;
    }

    
    
    //PARCEL PART
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }
    
    public static final Creator<UpgradeFacilityAction> CREATOR = new Creator<UpgradeFacilityAction>() {
        public UpgradeFacilityAction createFromParcel(Parcel in) {
            return new UpgradeFacilityAction(in);
        }

        public UpgradeFacilityAction[] newArray(int size) {
            return new UpgradeFacilityAction[size];
        }
    };

    protected UpgradeFacilityAction(Parcel in) {
        super(in);
    }
}
