/*
 * Sets a new translation password. The value travels in the inherited text field and only a title
 * is assigned. After the server answers, a long toast confirms the password is set, whatever the
 * result holds.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;

import org.json.JSONObject;

public class SetTranslatePassword extends Action implements ActionWithPostMessage {

    public SetTranslatePassword(String newPassword) {
        super(64);
        title = R.string.actionSetTranslatePassword;
        // No description or images are set here, so they keep whatever the base class provides.
        text = newPassword;
    }

    @Override
    public boolean postToastLong() {
        return true;
    }

    @Override
    public String getPostToastMessage(JSONObject result) {
        // The result object is ignored, so the same message shows every time.
        return CPApplication.getInstance().getLocalizedString(R.string.aboutTranslatePasswordIsSet);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<SetTranslatePassword> CREATOR = new Parcelable.Creator<SetTranslatePassword>() {
        @Override
        public SetTranslatePassword createFromParcel(Parcel in) {
            return new SetTranslatePassword(in);
        }

        @Override
        public SetTranslatePassword[] newArray(int size) {
            return new SetTranslatePassword[size];
        }
    };

    protected SetTranslatePassword(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
