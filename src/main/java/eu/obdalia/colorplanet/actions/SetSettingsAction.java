/*
 * Sends the set of notification types the player has blocked. The constructor unboxes the caller's
 * list into an int array, which toJSON sends under "nn" and the parcel stores after the base
 * fields.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SetSettingsAction extends Action {

    int[] blockedNotifications;

    public SetSettingsAction(ArrayList<Integer> blockedNotifications) {
        super(41);
        // The array is a separate copy, so later changes to the caller's list do not affect this
        // action. An empty list gives a zero-length array, and every element must be non-null to
        // unbox.
        this.blockedNotifications = new int[blockedNotifications.size()];
        for (int i=0; i<blockedNotifications.size(); i++)
            this.blockedNotifications[i] = blockedNotifications.get(i);

        title = R.string.actionSetSettings;
        description = R.string.actionSetSettingsDesc;
        image = R.drawable.men_notification_settings_b;
        nightImage = R.drawable.men_notification_settings_w;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject res = super.toJSON();
        res.put("nn", makeIntJsonArray(blockedNotifications));

        return res;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeIntArray(blockedNotifications);
    }

    public static final Parcelable.Creator<SetSettingsAction> CREATOR = new Parcelable.Creator<SetSettingsAction>() {
        @Override
        public SetSettingsAction createFromParcel(Parcel in) {
            return new SetSettingsAction(in);
        }

        @Override
        public SetSettingsAction[] newArray(int size) {
            return new SetSettingsAction[size];
        }
    };

    protected SetSettingsAction(Parcel in) {
        super(in);
        // createIntArray reads the length-prefixed array that writeIntArray wrote.
        blockedNotifications = in.createIntArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
