/*
 * Requests contact with another player, either through one of that player's workers or by user id
 * alone, with base command value 56 in both cases. After the action completes, getPostToastMessage
 * names the contact when Data is loaded, and postToastLong asks for a long toast.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorWorker;
import eu.obdalia.colorplanet.data.Data;

import org.json.JSONObject;

public class EstablishContactUsingWorkerAction extends Action implements ActionWithPostMessage
{
    public EstablishContactUsingWorkerAction(ColorWorker aWorker)
    {
        super(56);
        // The target user is the worker's owner, and the worker id is also kept.
        this.user = aWorker.owner;
        this.worker = aWorker.id;
        this.title = R.string.actionsEstablishContact;
        this.description = R.string.actionsEstablishContactDesc;
        this.image = R.drawable.all_player_b;
        this.nightImage = R.drawable.all_player_w;
    }

    /**
     * No worker is recorded on this path, so the worker field keeps its base value.
     */
    public EstablishContactUsingWorkerAction(long aUser)
    {
        super(56);
        this.user = aUser;
        this.title = R.string.actionsEstablishContact;
        this.description = R.string.actionsEstablishContactDesc;
        this.image = R.drawable.all_player_b;
        this.nightImage = R.drawable.all_player_w;
    }

    public String getPostToastMessage(JSONObject after)
    {
        CPApplication app = CPApplication.getInstance();
        Data data = app.getData();
        // Without loaded data, the message omits the name.
        if (data == null)
            return app.getLocalizedString(R.string.actionsEstablishContactDone);
        // Looks up the name by the stored user id; the response passed in is not used.
        return app.getLocalizedString(R.string.actionsEstablishContactWithXDone, data.getContactUsername(user));
    }

    /**
     * True, so this message is shown as a long toast.
     */
    public boolean postToastLong() {
        return true;
    }

    // Parcelable stuff
    public static final Parcelable.Creator<EstablishContactUsingWorkerAction> CREATOR = new Parcelable.Creator<EstablishContactUsingWorkerAction>() {
        public EstablishContactUsingWorkerAction createFromParcel(Parcel in) { return new EstablishContactUsingWorkerAction(in); }
        public EstablishContactUsingWorkerAction[] newArray(int size) { return new EstablishContactUsingWorkerAction[size]; }
    };

    public int describeContents() {
        return 0;
    }
    public void writeToParcel(Parcel out, int flag) {
        super.writeToParcel(out, flag);
    }
    protected EstablishContactUsingWorkerAction(Parcel in) {
        super(in);
    }
}
