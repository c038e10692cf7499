/*
 * Updates the player's profile text, country and two social handles. toJSON sends them as udesc,
 * uc, utw and ufb, applyOnData copies them onto the local user, and the parcel stores them after
 * the base fields.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorUser;
import eu.obdalia.colorplanet.data.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUserDataAction extends Action {

    String udesc;
    String country;
    String twitter;
    String facebook;

    public SetUserDataAction(String udesc, String country, String twitter, String facebook) {
        super(20);
        this.udesc = udesc;
        this.country = country;
        this.twitter = twitter;
        this.facebook = facebook;

        title = R.string.actionSetUserData;
        description = R.string.actionSetUserDataDesc;
        image = R.drawable.all_player_b;
        nightImage = R.drawable.all_player_w;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject res = super.toJSON();
        // A null argument drops its key from the JSON instead of sending null.
        res.put("udesc", udesc);
        // Keys are short: uc holds country, utw twitter and ufb facebook.
        res.put("uc", country);
        res.put("utw", twitter);
        res.put("ufb", facebook);
        return res;
    }

    @Override
    public void applyOnData(Data data) {
        super.applyOnData(data);
        ColorUser user = data.getUser();
        // Without a local user the local update is skipped.
        if (user == null)
            return;

        // Every field is copied as given, so a null argument clears the matching local value.
        user.description = udesc;
        user.country = country;
        user.twitter = twitter;
        user.facebook = facebook;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // The parcel order is country, udesc, twitter, facebook, which differs from the
        // constructor; the Parcel constructor reads in the same order, so the two must change
        // together.
        dest.writeString(country);
        dest.writeString(udesc);
        dest.writeString(twitter);
        dest.writeString(facebook);
    }

    public static final Parcelable.Creator<SetUserDataAction> CREATOR = new Parcelable.Creator<SetUserDataAction>() {
        @Override
        public SetUserDataAction createFromParcel(Parcel in) {
            return new SetUserDataAction(in);
        }

        @Override
        public SetUserDataAction[] newArray(int size) {
            return new SetUserDataAction[size];
        }
    };

    protected SetUserDataAction(Parcel in) {
        super(in);
        country = in.readString();
        udesc = in.readString();
        twitter = in.readString();
        facebook = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
