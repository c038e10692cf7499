/*
 * Represents buying supporter status for a product SKU, either for the current user or, when the
 * user id is 0, as a gift that needs a contact picked. The type code picks week, month or year
 * wording, and the gift case swaps in gift texts and icon. The displayed price comes from the
 * billing product details for the SKU. The SKU is parceled after Action's fields.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.billingclient.api.ProductDetails;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;

public class PurchaseAction extends InternalAction {
    String sku;

    public PurchaseAction(int type, String sku, long userId){
        super(type);
        this.user = userId;
        this.sku = sku;

        // Types 1032, 1033 and 1034 choose the week, month and year titles; any other type keeps
        // the title Action set.
        if (type == 1032){
            title = R.string.shopSupportWeek;
        } else if (type == 1033){
            title = R.string.shopSupportMonth;
        } else if (type == 1034){
            title = R.string.shopSupportYear;
        }
        description = R.string.shopSupportDesc;
        image = R.drawable.all_supporter_mark;
        nightImage = R.drawable.all_supporter_mark;
        // No user means the support is bought as a gift for a contact
        if (userId == 0) {
            if (type == 1032) {
                title = R.string.shopSupportOtherWeek;
            } else if (type == 1033) {
                title = R.string.shopSupportOtherMonth;
            } else if (type == 1034) {
                title = R.string.shopSupportOtherYear;
            }
            description = R.string.shopSupportOtherDesc;
            image = R.drawable.all_supporter_mark_gift;
            nightImage = R.drawable.all_supporter_mark_gift;
        }
    }

    public PurchaseAction(int type, String sku){
        // Defaults the recipient to the user held in the app's data, so this form takes the gift
        // branch only if that id is 0.
        this(type, sku, CPApplication.getInstance().getData().getUser().id);
    }

    public String getSku(){
        return sku;
    }

    @Override
    public boolean requireContact() {
        return user == 0;
    }

    @Override
    public void calcInactiveMessage(){
        // Does not call super, so none of Action's checks can give a purchase an inactive message.
        inactiveMessage = null;
    }

    @Override
    public boolean hasCost() {
        return true;
    }

    @Override
    public CharSequence getFormattedCost() {
        CPApplication app = CPApplication.getInstance();
        ProductDetails produkt = app.getBilling().getProductDetails(sku);
        // Falls back to "?" while no product details are known for the SKU.
        if (produkt != null) {
            return produkt.getOneTimePurchaseOfferDetails().getFormattedPrice();
        }
        return "?";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay after super and match the read order in the Parcel constructor.
        dest.writeString(sku);
    }

    protected PurchaseAction(Parcel in) {
        super(in);
        sku = in.readString();
    }

    public static final Parcelable.Creator<PurchaseAction> CREATOR = new Parcelable.Creator<>() {
        @Override
        public PurchaseAction createFromParcel(Parcel source) {
            return new PurchaseAction(source);
        }

        @Override
        public PurchaseAction[] newArray(int size) {
            return new PurchaseAction[size];
        }
    };
}
