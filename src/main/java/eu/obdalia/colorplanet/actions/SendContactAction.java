/*
 * Shares one contact (contactUserId) with another player, held in the inherited user field.
 * requireContact keeps asking for that recipient until one is set, and getTitle names both players
 * once they are known. A short toast reports success, and contactUserId is appended to the base
 * JSON and parcel data.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class SendContactAction extends Action implements ActionWithPostMessage {

    /**
     * Id of the contact being shared; getTitle treats zero or less as unset.
     */
    public long contactUserId;

    public SendContactAction(long contactUserId) {
        super(40);
        this.contactUserId = contactUserId;
        title = R.string.actionSendContact;
        description = R.string.actionSendContactDesc;
        image = R.drawable.men_contacts_b;
        nightImage = R.drawable.men_contacts_w;
        confirmed = false;
    }

    @Override
    public boolean requireContact() {
        // True while no recipient has been chosen, that is while user is zero or negative.
        return user <= 0;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject res = super.toJSON();
        res.put("iuu2", contactUserId);
        return res;
    }

    @Override
    public boolean postToastLong() {
        return false;
    }

    @Override
    public String getPostToastMessage(JSONObject result) {
        return CPApplication.getInstance().getLocalizedString(R.string.actionSendContactDone);
    }

    @Override
    public String getTitle() {
        Data data = CPApplication.getInstance().getData();
        // Example: contactUserId 12 and user 7 give the "X to Y" title with both usernames. User 0
        // gives the single-name title, and contactUserId 0 or missing data falls back to the
        // resource title.
        if (data != null && user > 0 && contactUserId > 0)
            return CPApplication.getInstance().getLocalizedString(R.string.actionSendContactXToY,
                    data.getContactUsername(contactUserId), data.getContactUsername(user));
        else if (data != null && contactUserId > 0)
            return CPApplication.getInstance().getLocalizedString(R.string.actionSendContactX,
                    data.getContactUsername(contactUserId));
        else
            return super.getTitle();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields; the Parcel constructor reads it back from the same
        // position.
        dest.writeLong(contactUserId);
    }

    public static final Parcelable.Creator<SendContactAction> CREATOR = new Parcelable.Creator<SendContactAction>() {
        @Override
        public SendContactAction createFromParcel(Parcel in) {
            return new SendContactAction(in);
        }

        @Override
        public SendContactAction[] newArray(int size) {
            return new SendContactAction[size];
        }
    };

    protected SendContactAction(Parcel in) {
        super(in);
        contactUserId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
