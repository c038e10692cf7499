/*
 * Action with code 39 for a team to build a monument, paid in team credits rather than through the
 * base cost. A negative type means no monument type is chosen yet: requireType reports that, and
 * title, description and images fall back to the base values; otherwise they come from Monument.
 * calcInactiveMessage checks the data, the player's team and the 10000-credit price before
 * deferring to the base check. applyOnData deducts the price from the team in the given data.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorTeam;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.data.Monument;

public class BuildMonumentAction extends Action {

    /**
     * Flat price in team credits, used by the credit check, the deduction and the cost label.
     */
    static final int BUILD_MONUMENT_COST = 10000;

    public BuildMonumentAction(ColorTeam team) {
        super(39);
        // Only the team's id is kept, so team must be non-null.
        this.team = team.id;
        title = R.string.actionBuildMonument;
        description = R.string.actionBuildMonumentDesc;
        image = R.drawable.tea_monument_b;
        nightImage = R.drawable.tea_monument_w;
        confirmed = false;
        calcInactiveMessage();
    }

    public BuildMonumentAction(ColorTeam team, int type) {
        // The single-argument constructor computes the inactive message before type is assigned
        // here.
        this(team);
        this.type = type;
    }

    /**
     * The base check runs only when both checks pass; e.g. a team with 9500 credits gets the
     * not-enough-credits message filled with 9500 and 10000.
     */
    @Override public void calcInactiveMessage() {
        CPApplication app = CPApplication.getInstance();
        Data data = app.getData();
        ColorTeam team = data != null ? data.getMyTeam() : null;
        if(data == null || team == null) {
            inactiveMessage = app.getLocalizedString(R.string.loading);
        } else if(team.credit < BUILD_MONUMENT_COST) {
            inactiveMessage = app.getLocalizedString(R.string.actionBuildMonumentNotEnoughCredits, team.credit, BUILD_MONUMENT_COST);
        } else {
            super.calcInactiveMessage();
        }
    }


    public boolean requireType() {
        // True until a non-negative type is chosen.
        return type < 0;
    }

    @Override
    public boolean hasCost() {return true;}

    @Override
    public String getTitle() {
        if(type >= 0) { return Monument.getName(type, 1);
        } else return super.getTitle();
    }

    @Override
    public CharSequence getDescription() {
        if(type >= 0) { return Monument.getDescription(type, 1);
        } else return super.getDescription();
    }


    @Override
    public int getImage() {
        if(type >= 0) { return Monument.getImage(type);
        } else return super.getImage();
    }

    @Override
    public int getNightImage() {
        if(type >= 0) { return Monument.getNightImage(type);
        } else return super.getNightImage();
    }

    @Override
    public void applyOnData(Data data) {
        // Base changes apply first; when the data has no team, the deduction is skipped.
        super.applyOnData(data);

        ColorTeam team = data.getMyTeam();
        if(team != null) team.credit -= BUILD_MONUMENT_COST;
    }

    @Override
    public CharSequence getFormattedCost() {
        // Shows the fixed credit price in place of the base cost text.
        return CPApplication.getInstance().getLocalizedString(R.string.actionCostCredits, BUILD_MONUMENT_COST);
    }

    public static final Parcelable.Creator<BuildMonumentAction> CREATOR = new Parcelable.Creator<BuildMonumentAction>() {
        public BuildMonumentAction createFromParcel(Parcel in) {
            return new BuildMonumentAction(in);
        }

        public BuildMonumentAction[] newArray(int size) {
            return new BuildMonumentAction[size];
        }
    };

    @Override
    public void writeToParcel(Parcel pc, int flags) {
        super.writeToParcel(pc, flags);
    }

    protected BuildMonumentAction(Parcel pc) {
        super(pc);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
