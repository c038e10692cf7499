/*
 * Describes upgrading a team's monument to its next level, paid from team credits. The constructor
 * stores the team id, the monument type and the target level, then works out why the action may be
 * unavailable. Title, description, images and cost are read from the monument each time they are
 * asked for, with fallbacks when it cannot be found.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorTeam;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.data.Monument;

public class UpgradeMonumentAction extends Action {

    public UpgradeMonumentAction(ColorTeam ct, Monument m) {
        super(11);
        team = ct.id;
        type = m.getType();
        // limit is the level after the upgrade: a level 2 monument gives 3.
        limit = m.getLevel() + 1;
        title = R.string.actionUpgradeFacility;
        // Placeholder only; getDescription returns the monument's own text whenever the monument
        // is found.
        description = R.string.unknown;
        image = R.drawable.fac_levelup_b;
        nightImage = R.drawable.fac_levelup_w;
        confirmed = false;
        calcInactiveMessage();
    }

    @Override
    public void calcInactiveMessage() {
        super.calcInactiveMessage();
        final CPApplication cpa = CPApplication.getInstance();
        final Data dt = cpa.getData();
        final Monument mz = getMonument();
        // Both the data and the monument must be present before credits can be checked; otherwise
        // the action shows the loading text.
        if ((dt == null) || (mz == null)) 
            inactiveMessage = cpa.getLocalizedString(R.string.loading);
        else {
            final ColorTeam mt = dt.getTeam(team);
            if (mt == null) 
                inactiveMessage = cpa.getLocalizedString(R.string.rs_not_part_of_team);
            else if (mt.credit < mz.getUpgradeCost())
                inactiveMessage = cpa.getLocalizedString(R.string.actionBuildMonumentNotEnoughCredits,
                        mt.credit, mz.getUpgradeCost());
        }
    }

    @Override
    public String getTitle() {
        final CPApplication cpa = CPApplication.getInstance();
        final Monument mz = getMonument();
        if (mz != null)
            return cpa.getLocalizedString(title,mz.getName());
        else
            return cpa.getLocalizedString(title,"?");
    }

    @Override
    public CharSequence getDescription() {
        final Monument mz = getMonument();
        if (mz != null)
            return mz.getDescription();
        else
            return super.getDescription();
    }

    @Override
    public int getImage() {
        final Monument mz = getMonument();
        if (mz != null)
            return mz.getImage();
        else
            return 0;
    }

    @Override
    public int getNightImage() {
        final Monument mz = getMonument();
        if (mz != null)
            return mz.getNightImage();
        else
            return 0;
    }
    @Override
    public CharSequence getFormattedCost() {
        final CPApplication cpa = CPApplication.getInstance();
        final Monument mz = getMonument();
        if (mz == null)
            return cpa.getLocalizedString(R.string.loading);
        return cpa.getLocalizedString(R.string.actionCostCredits, mz.getUpgradeCost());
    }

    
    
    //PARCEL PART
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }
    
    public static final Creator<UpgradeMonumentAction> CREATOR = new Creator<UpgradeMonumentAction>() {
        public UpgradeMonumentAction createFromParcel(Parcel in) {
            return new UpgradeMonumentAction(in);
        }

        public UpgradeMonumentAction[] newArray(int size) {
            return new UpgradeMonumentAction[size];
        }
    };

    protected UpgradeMonumentAction(Parcel in) {
        super(in);
    }
    
    @Override
    public boolean hasCost() {
        return true;
    }
}
