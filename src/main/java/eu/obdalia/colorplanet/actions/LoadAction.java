/*
 * Builds the request that loads all game data. When a push token is available, it adds that token
 * to the outgoing JSON.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadAction extends Action {

    /**
     * No calcInactiveMessage call and no confirmed flag are set, so this action relies on the base
     * defaults for both.
     */
    public LoadAction() {
        super(46);
        this.title = R.string.actionLoadAll;
        this.description = R.string.actionLoadAllDesc;
        this.image = R.drawable.none;
        this.nightImage = R.drawable.none;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = super.toJSON();
        String fcmToken = CPApplication.getInstance().getFCMToken();
        if (fcmToken != null) json.put("umsg", fcmToken);
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected LoadAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<LoadAction> CREATOR = new Parcelable.Creator<LoadAction>() {
        public LoadAction createFromParcel(Parcel in) {
            return new LoadAction(in);
        }

        public LoadAction[] newArray(int size) {
            return new LoadAction[size];
        }
    };
}
