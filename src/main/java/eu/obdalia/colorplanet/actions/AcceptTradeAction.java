/*
 * Builds the command-13 action that accepts a trade offer, sending the offer id as "it" and the
 * amount as "a", which is left out when zero.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.TradeOffer;

public class AcceptTradeAction extends Action {


    /**
     * to must not be null, since its id is read at once.
     */
    public AcceptTradeAction(TradeOffer to, int amnt) {
        super(13);
        tradeOffer = to.getId();
        amount = amnt;
        title = R.string.actionAcceptTradeOffer;
        description = R.string.actionAcceptTradeOfferDesc;
        image = R.drawable.act_trade_b;
        nightImage = R.drawable.act_trade_w;
        // No cost is set, so the base check leaves the action active; a cost set later needs
        // another call to calcInactiveMessage.
        calcInactiveMessage();
    }


    public static final Parcelable.Creator<AcceptTradeAction> CREATOR = new Parcelable.Creator<AcceptTradeAction>() {
        public AcceptTradeAction createFromParcel(Parcel in) {
            return new AcceptTradeAction(in);
        }

        public AcceptTradeAction[] newArray(int size) {
            return new AcceptTradeAction[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    protected AcceptTradeAction(Parcel par) {
        super(par);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
