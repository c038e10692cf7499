/*
 * Action with code 50 that sends a chat message; the text is kept in the shared Action field and
 * inserted into the description.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;

public class ChatAddAction extends Action {

    public ChatAddAction(String text) {
        super(50);

        this.text = text;
        title = R.string.actionChatAdd;
        description = R.string.actionChatAddDesc;
        image =  R.drawable.act_sendmessage_b;
        nightImage =  R.drawable.act_sendmessage_w;
    }

    @Override
    public CharSequence getDescription() {
        // Fills the description template with the message text, so the preview shows what will be
        // sent.
        return CPApplication.getInstance().getLocalizedString(R.string.actionChatAddDesc, text);
    }


    public static final Parcelable.Creator<ChatAddAction> CREATOR = new Parcelable.Creator<ChatAddAction>() {
        public ChatAddAction createFromParcel(Parcel in) {
            return new ChatAddAction(in);
        }

        public ChatAddAction[] newArray(int size) {
            return new ChatAddAction[size];
        }
    };

    @Override
    public void writeToParcel(Parcel pc, int flags) {
        super.writeToParcel(pc, flags);
    }

    /**
     * Adds nothing beyond the base class's parcel data.
     */
    protected ChatAddAction(Parcel pc) {
        super(pc);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
