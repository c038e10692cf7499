/*
 * Builds the request that marks a batch of chat messages as read. It stores only their ids, copied
 * into a long array.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ChatMessage;

import java.util.ArrayList;

public class MarkMessageReadAction extends Action {

    /**
     * The array is sized from the list before copying. For example, three messages give three ids
     * in list order, and an empty list gives an empty array.
     */
    public MarkMessageReadAction(final ArrayList<ChatMessage> messages) {
        super(55);
        this.messages = new long[messages.size()];
        // Only ids are kept, so later changes to the ChatMessage objects do not affect this
        // action.
        for(int i=0;i<messages.size();i++) this.messages[i] = messages.get(i).id;
        this.title = R.string.actionMarkMessageRead;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected MarkMessageReadAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<MarkMessageReadAction> CREATOR = new Parcelable.Creator<MarkMessageReadAction>() {
        public MarkMessageReadAction createFromParcel(Parcel in) {
            return new MarkMessageReadAction(in);
        }

        public MarkMessageReadAction[] newArray(int size) {
            return new MarkMessageReadAction[size];
        }
    };

}
