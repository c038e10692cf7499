/*
 * Action with code 52 that sends a message to one player, keeping that player's id and the text in
 * the shared Action fields.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorUser;

public class ChatUserAddAction extends Action {

    public ChatUserAddAction(ColorUser user, String text) {
        super(52);

        // Only the id is kept, so user must be non-null.
        this.user = user.id;
        this.text = text;
        title = R.string.actionUserMsgAdd;
        description = R.string.actionChatAddDesc;
        image =  R.drawable.act_sendmessage_b;
        nightImage =  R.drawable.act_sendmessage_w;
    }


    public static final Parcelable.Creator<ChatUserAddAction> CREATOR = new Parcelable.Creator<ChatUserAddAction>() {
        public ChatUserAddAction createFromParcel(Parcel in) {
            return new ChatUserAddAction(in);
        }

        public ChatUserAddAction[] newArray(int size) {
            return new ChatUserAddAction[size];
        }
    };

    @Override
    public void writeToParcel(Parcel pc, int flags) {
        super.writeToParcel(pc, flags);
    }

    /**
     * Adds nothing beyond the base class's parcel data.
     */
    protected ChatUserAddAction(Parcel pc) {
        super(pc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
