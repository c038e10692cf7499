/*
 * Moves a treasure to the right. It passes code 62 and the treasure to PushTreasureAction, which
 * handles the amount, position and inactive checks, then sets its own title and icons. The
 * description string is shared with the left-hand variant.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorTreasure;

public class PushTreasureRightAction extends PushTreasureAction {
    public PushTreasureRightAction(ColorTreasure treasur){
        super(62, treasur);
        title = R.string.actionPushTreasureRight;
        description = R.string.actionPushTreasureDesc;
        image = R.drawable.tre_move_right_b;
        nightImage = R.drawable.tre_move_right_w;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected PushTreasureRightAction(Parcel in) {
        super(in);
    }

    /**
     * Needed because PushTreasureAction is abstract and supplies no CREATOR of its own.
     */
    public static final Parcelable.Creator<PushTreasureRightAction> CREATOR = new Parcelable.Creator<>() {
        @Override
        public PushTreasureRightAction createFromParcel(Parcel source) {
            return new PushTreasureRightAction(source);
        }

        @Override
        public PushTreasureRightAction[] newArray(int size) {
            return new PushTreasureRightAction[size];
        }
    };
}
