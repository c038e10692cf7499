/*
 * Action with code 51 that sends a team message, storing the text in the shared Action field.
 * Unlike the general chat action, it keeps the plain description resource without inserting the
 * text.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;

public class ChatTeamAddAction extends Action {

    public ChatTeamAddAction(String text) {
        super(51);
        this.text = text;
        title = R.string.actionTeamMsgAdd;
        // Reuses the general chat description resource.
        description = R.string.actionChatAddDesc;
        image =  R.drawable.act_sendmessage_b;
        nightImage =  R.drawable.act_sendmessage_w;
    }

    public static final Parcelable.Creator<ChatTeamAddAction> CREATOR = new Parcelable.Creator<ChatTeamAddAction>() {
        public ChatTeamAddAction createFromParcel(Parcel in) {
            return new ChatTeamAddAction(in);
        }

        public ChatTeamAddAction[] newArray(int size) {
            return new ChatTeamAddAction[size];
        }
    };

    @Override
    public void writeToParcel(Parcel pc, int flags) {
        super.writeToParcel(pc, flags);
    }

    /**
     * Adds nothing beyond the base class's parcel data.
     */
    protected ChatTeamAddAction(Parcel pc) {
        super(pc);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
