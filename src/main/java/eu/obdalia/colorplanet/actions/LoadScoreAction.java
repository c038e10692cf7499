/*
 * Builds a request for the score table of one area, identified by an area id and a size.
 * isTheSameAction treats two requests as equal only when both values match, and replacesAction
 * never reports a replacement.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;

public class LoadScoreAction extends Action {

    /**
     * The size is stored in scoreAreaSize and the id in scoreAreaId, which is the reverse of the
     * parameter order.
     */
    public LoadScoreAction(final int size, final long id) {
        super(83);
        this.title = R.string.actionLoadScore;
        this.description = R.string.actionLoadScoreDesc;
        this.image = R.drawable.men_score_b;
        this.nightImage = R.drawable.men_score_w;
        this.scoreAreaSize = size;
        this.scoreAreaId = id;
    }

    @Override
    public boolean isTheSameAction(final Action action) {
        return action instanceof LoadScoreAction
                && action.scoreAreaId == scoreAreaId
                && action.scoreAreaSize == scoreAreaSize;
    }

    @Override
    public boolean replacesAction(Action action) {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected LoadScoreAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<LoadScoreAction> CREATOR = new Parcelable.Creator<LoadScoreAction>() {
        public LoadScoreAction createFromParcel(Parcel in) {
            return new LoadScoreAction(in);
        }

        public LoadScoreAction[] newArray(int size) {
            return new LoadScoreAction[size];
        }
    };

}
