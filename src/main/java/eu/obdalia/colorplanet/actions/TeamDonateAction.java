/*
 * Builds the action that donates crystals of one color toward a team's next size upgrade. The
 * player chooses the amount. maxAmountToSet caps it at both what the team still needs in that
 * color and what the player holds, and setAmount turns the chosen amount into a cost in that one
 * color. The player's crystal of that color also supplies the item images.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorTeam;
import eu.obdalia.colorplanet.data.Crystal;

@SuppressWarnings("UnusedDeclaration")
public class TeamDonateAction extends Action {

    public TeamDonateAction(int team, int color) {
        super(69);
        this.color = color;
        this.team = team;
        title = R.string.actionTeamSizeUpgrade;
        description = R.string.actionTeamSizeUpgradeDesc;
        image = R.drawable.act_give_b;
        nightImage = R.drawable.act_give_w;
        confirmed = false;
        calcInactiveMessage();
    }

    @Override
    public String getTitle() {
        CPApplication cp = CPApplication.getInstance();
        // The title string takes the color's name as its argument.
        return cp.getLocalizedString(title, Constants.COLOR_NAME[color]);
    }

    @Override
    public void setAmount(int newAmount) {
        super.setAmount(newAmount);

        // Every other color costs 0. For example, donating 5 of color 2 gives a cost array with 5
        // at index 2.
        int[] cost = new int[Constants.COLORS.length];
        cost[color] = newAmount;
        setCost(cost);
    }

    @Override
    public boolean requireAmount() {
        // Asks for an amount only while none has been set.
        return amount == 0;
    }

    @Override
    public int maxAmountToSet() {

        ColorTeam team = getTeam();
        if (team == null) return 0;

        // Remaining need for this color: 10 needed with 4 already donated leaves 6.
        int max = team.sizeUpgradeCountNeeded[color] - team.sizeUpgradeCount[color];

        Crystal c = getCrystalOfColor();
        if (c == null) return 0;

        int inBag = c.getCountInt();
        // Takes the smaller of need and bag. With 6 needed and 3 in the bag the cap is 3; with 20
        // in the bag it is 6.
        return max >= inBag ? inBag : max;
    }

    @Override
    public int getItemImage() {
        Crystal c = getCrystalOfColor();
        // Returns 0, meaning no image, when the player holds no crystal of this color.
        return c == null ? 0 : c.getImage();
    }

    @Override
    public int getItemNightImage() {
        Crystal c = getCrystalOfColor();
        return c == null ? 0 : c.getNightImage();
    }

    /* Parcelable */
    public static final Parcelable.Creator<TeamDonateAction> CREATOR
            = new Parcelable.Creator<TeamDonateAction>() {
        public TeamDonateAction createFromParcel(Parcel in) {
            return new TeamDonateAction(in);
        }

        public TeamDonateAction[] newArray(int size) {
            return new TeamDonateAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected TeamDonateAction(Parcel in) {
        super(in);
    }
}
