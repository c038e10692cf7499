/*
 * Builds the request that loads trade offers. It sets display resources and, unlike the other load
 * actions, computes an inactive message through the base checks.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;

public class LoadTradeAction extends Action {

    /**
     * Carries no parameters. Only the type code, strings and trade icons are set.
     */
    public LoadTradeAction() {
        super(30);
        this.title = R.string.actionLoadTradeOffer;
        this.description = R.string.actionLoadTradeOfferDesc;
        this.image = R.drawable.act_trade_b;
        this.nightImage = R.drawable.act_trade_w;
        // This is the only load action here that calls calcInactiveMessage, so base checks can
        // block it.
        calcInactiveMessage();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected LoadTradeAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<LoadTradeAction> CREATOR = new Parcelable.Creator<LoadTradeAction>() {
        public LoadTradeAction createFromParcel(Parcel in) {
            return new LoadTradeAction(in);
        }

        public LoadTradeAction[] newArray(int size) {
            return new LoadTradeAction[size];
        }
    };
}
