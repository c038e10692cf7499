/*
 * Moves a treasure to the left. It passes code 61 and the treasure to PushTreasureAction, which
 * handles the amount, position and inactive checks, then sets its own title and icons. The
 * description string is shared with the right-hand variant.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorTreasure;

public class PushTreasureLeftAction extends PushTreasureAction {
    public PushTreasureLeftAction(ColorTreasure treasur){
        super(61, treasur);
        title = R.string.actionPushTreasureLeft;
        description = R.string.actionPushTreasureDesc;
        image = R.drawable.tre_move_left_b;
        nightImage = R.drawable.tre_move_left_w;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected PushTreasureLeftAction(Parcel in) {
        super(in);
    }

    /**
     * Needed because PushTreasureAction is abstract and supplies no CREATOR of its own.
     */
    public static final Parcelable.Creator<PushTreasureLeftAction> CREATOR = new Parcelable.Creator<>() {
        @Override
        public PushTreasureLeftAction createFromParcel(Parcel source) {
            return new PushTreasureLeftAction(source);
        }

        @Override
        public PushTreasureLeftAction[] newArray(int size) {
            return new PushTreasureLeftAction[size];
        }
    };
}
