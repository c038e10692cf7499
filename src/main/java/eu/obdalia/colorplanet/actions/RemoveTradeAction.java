/*
 * Withdraws one of the player's trade offers. The constructor keeps only the offer's id, and
 * applyOnData drops that offer from the local trade data. Parceling uses inherited fields only.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.data.TradeOffer;

public class RemoveTradeAction extends Action {

    public static final Parcelable.Creator<RemoveTradeAction> CREATOR = new Parcelable.Creator<RemoveTradeAction>() {
        @Override
        public RemoveTradeAction createFromParcel(Parcel in) {
            return new RemoveTradeAction(in);
        }

        @Override
        public RemoveTradeAction[] newArray(int size) {
            return new RemoveTradeAction[size];
        }
    };

    public RemoveTradeAction(TradeOffer offer) {
        super(19);
        tradeOffer = offer.getId();
        title = R.string.actionRemoveTradeOffer;
        description = R.string.actionRemoveTradeOfferDesc;
        image = R.drawable.all_cancel_b;
        nightImage = R.drawable.all_cancel_w;
        // Called after tradeOffer and the display fields are set, so the inactive message can use
        // them.
        calcInactiveMessage();
    }

    @Override
    public void applyOnData(Data data) {
        super.applyOnData(data);
        // With no trade data loaded there is nothing to remove locally; removeTradeOfferIfExists
        // is also named to tolerate an id that is already gone.
        if (data.tradeData == null)
            return;

        data.tradeData.removeTradeOfferIfExists(tradeOffer);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected RemoveTradeAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
