/*
 * Describes a trade offer as an action with code 31: five integers for the item sold and five for
 * the price. The constructor fills the shared Action text and image fields, then computes the
 * inactive message. toJSON adds the ten values under two-letter keys on top of the base JSON. The
 * Parcel writer and reader handle them in one fixed order after the base class's data.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTradeAction extends Action {

    /**
     * Sold item as type, subtype, level, color and count; the cost fields below mirror this group
     * for the price asked.
     */
    int sellType;
    int sellSubType;
    int sellLevel;
    int sellColor;
    int sellCount;
    int costType;
    int costSubType;
    int costLevel;
    int costColor;
    int costCount;

    public AddTradeAction(int sellType, int sellSubType, int sellLevel, int sellColor, int sellCount, int costType, int costSubType, int costLevel, int costColor, int costCount) {
        super(31);

        this.sellType = sellType;
        this.sellSubType = sellSubType;
        this.sellLevel = sellLevel;
        this.sellColor = sellColor;
        this.sellCount = sellCount;
        this.costType = costType;
        this.costSubType = costSubType;
        this.costLevel = costLevel;
        this.costColor = costColor;
        this.costCount = costCount;

        title = R.string.actionAddTradeOffer;
        description = R.string.actionAddTradeOfferDesc;
        image =  R.drawable.act_trade_b;
        nightImage =  R.drawable.act_trade_w;

        // Runs last, once every field above is set.
        calcInactiveMessage();
     }

    @Override
    public JSONObject toJSON() throws JSONException {
        // Starts from the base JSON so the shared fields are kept; in the keys, s stands for the
        // sell group and c for the cost group.
        JSONObject jo = super.toJSON();
        jo.put("st", sellType);
        jo.put("sy", sellSubType);
        jo.put("sl", sellLevel);
        jo.put("sf", sellColor);
        jo.put("sc", sellCount);
        jo.put("ct", costType);
        jo.put("cy", costSubType);
        jo.put("cl", costLevel);
        jo.put("cf", costColor);
        jo.put("cc", costCount);
        return jo;
    }


    /**
     * Lets Android recreate the action from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<AddTradeAction> CREATOR = new Parcelable.Creator<AddTradeAction>() {
        public AddTradeAction createFromParcel(Parcel in) {
            return new AddTradeAction(in);
        }

        public AddTradeAction[] newArray(int size) {
            return new AddTradeAction[size];
        }
    };

    @Override
    public void writeToParcel(Parcel pc, int flags) {
        // Base data goes first; the ten ints follow in exactly the order the Parcel constructor
        // reads them, so reordering either side shifts every value.
        super.writeToParcel(pc, flags);
        pc.writeInt(sellType);
        pc.writeInt(sellSubType);
        pc.writeInt(sellLevel);
        pc.writeInt(sellColor);
        pc.writeInt(sellCount);
        pc.writeInt(costType);
        pc.writeInt(costSubType);
        pc.writeInt(costLevel);
        pc.writeInt(costColor);
        pc.writeInt(costCount);
    }

    /**
     * Reads the base data first, then the ten ints in the order writeToParcel wrote them.
     */
    protected AddTradeAction(Parcel pc) {
        super(pc);
        sellType = pc.readInt();
        sellSubType = pc.readInt();
        sellLevel = pc.readInt();
        sellColor = pc.readInt();
        sellCount = pc.readInt();
        costType = pc.readInt();
        costSubType = pc.readInt();
        costLevel = pc.readInt();
        costColor = pc.readInt();
        costCount = pc.readInt();
    }

    @Override
    public int describeContents() {
        // The parcel holds no special content such as file descriptors.
        return 0;
    }
}
