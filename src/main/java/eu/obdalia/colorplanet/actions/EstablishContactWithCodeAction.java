/*
 * Requests contact using a text code stored in the base text field, with base command value 18.
 * Its completion message is fixed and shown as a short toast.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;

import org.json.JSONObject;

public class EstablishContactWithCodeAction extends Action implements ActionWithPostMessage
{
    public EstablishContactWithCodeAction(String aText)
    {
        super(18);
        // The code is stored as given; null or empty text passes through unchanged here.
        this.text = aText;
        this.title = R.string.actionsEstablishContact;
        this.description = R.string.actionsEstablishContactDesc;
        this.image = R.drawable.all_player_b;
        this.nightImage = R.drawable.all_player_w;
    }

    /**
     * The response is ignored, so every success shows the same text.
     */
    public String getPostToastMessage(JSONObject after)
    {
        return CPApplication.getInstance().getLocalizedString(R.string.actionsEstablishContactDone);
    }

    public boolean postToastLong() {
        return false;
    }

    // Parcelable stuff
    public static final Parcelable.Creator<EstablishContactWithCodeAction> CREATOR = new Parcelable.Creator<EstablishContactWithCodeAction>() {
        public EstablishContactWithCodeAction createFromParcel(Parcel in) { return new EstablishContactWithCodeAction(in); }
        public EstablishContactWithCodeAction[] newArray(int size) { return new EstablishContactWithCodeAction[size]; }
    };

    public int describeContents() {
        return 0;
    }
    /**
     * There are no subclass fields, so the text travels with the base data.
     */
    public void writeToParcel(Parcel out, int flag) {
        super.writeToParcel(out, flag);
    }
    protected EstablishContactWithCodeAction(Parcel in) {
        super(in);
    }
}
