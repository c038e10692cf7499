/*
 * Wraps one purchase record as an action. toJSON adds the record to the common action JSON as a
 * one-element array under the key p. The parcel carries the record as a string after Action's own
 * data.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("UnusedDeclaration")
public class SyncPurchasesAction extends Action {

    JSONObject purchaseJSON;

    public SyncPurchasesAction(JSONObject purchaseData) {
        super(63);
        title = R.string.actionSendPurchases;
        description = R.string.actionSendPurchasesDesc;
        this.purchaseJSON = purchaseData;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = super.toJSON();

        JSONArray array = new JSONArray();
        // Index 0 holds the only purchase, so the value under p is an array even for a single
        // record.
        array.put(0, purchaseJSON);
        obj.put("p", array);

        return obj;
    }

    /* Parcelable */
    public static final Parcelable.Creator<SyncPurchasesAction> CREATOR
            = new Parcelable.Creator<SyncPurchasesAction>() {
        public SyncPurchasesAction createFromParcel(Parcel in) {
            return new SyncPurchasesAction(in);
        }

        public SyncPurchasesAction[] newArray(int size) {
            return new SyncPurchasesAction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after super so that the reading constructor, which calls super(in) first, finds
        // the string in the same order.
        dest.writeString(purchaseJSON.toString());
    }

    protected SyncPurchasesAction(Parcel in) {
        super(in);
        try {
            // If the string does not parse, the exception is printed and purchaseJSON stays null.
            purchaseJSON = new JSONObject(in.readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
