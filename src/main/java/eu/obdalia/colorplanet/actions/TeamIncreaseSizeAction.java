/*
 * Defines the action that enlarges a team by one member slot. applyOnData mirrors the upgrade in
 * the local team data.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorTeam;
import eu.obdalia.colorplanet.data.Data;

@SuppressWarnings("UnusedDeclaration")
public class TeamIncreaseSizeAction extends Action {

    public TeamIncreaseSizeAction(int team) {
        super(70);
        this.team = team;
        title = R.string.teamSizeUpgrade;
        description = R.string.actionTeamSizeUpgradeDesc;
        image = R.drawable.tea_expand_b;
        nightImage = R.drawable.tea_expand_w;
        calcInactiveMessage();
    }

    @Override
    public void applyOnData(Data data) {
        super.applyOnData(data);
        // A team missing from the data is left unchanged.
        ColorTeam t = data.getTeam(team);
        if (t == null) return;

        // Starts the next upgrade. Donations for every color reset to 0 and each color's
        // requirement doubles, so 8 needed becomes 16; the team then allows one more member.
        for (int i = 0; i < Constants.COLORS.length; i++) {
            t.sizeUpgradeCount[i] = 0;
            t.sizeUpgradeCountNeeded[i] *= 2;
        }

        t.maxSize = t.maxSize + 1;
    }

    /* Parcelable */
    public static final Parcelable.Creator<TeamIncreaseSizeAction> CREATOR
            = new Parcelable.Creator<TeamIncreaseSizeAction>() {
        public TeamIncreaseSizeAction createFromParcel(Parcel in) {
            return new TeamIncreaseSizeAction(in);
        }

        public TeamIncreaseSizeAction[] newArray(int size) {
            return new TeamIncreaseSizeAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing beyond super is parceled.
        super.writeToParcel(dest, flags);
    }

    protected TeamIncreaseSizeAction(Parcel in) {
        super(in);
    }
}
