/*
 * Models a transmitter list item, built from a level, from a JSON object or from a Parcel, and
 * adds a transmit action to the base actions. When built from JSON it picks its image from the
 * "inf" flag and the owner. Parcel writing and reading must keep the same field order.
 */
package eu.obdalia.colorplanet.data;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.actions.TransmitTransmitterAction;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorTransmitter extends Listable {
    public static final Parcelable.Creator<ColorTransmitter> CREATOR = new Parcelable.Creator<ColorTransmitter>() {
        @Override
        public ColorTransmitter createFromParcel(Parcel source) {
            return new ColorTransmitter(source);
        }

        @Override
        public ColorTransmitter[] newArray(int size) {
            return new ColorTransmitter[size];
        }
    };
    /**
     * Level shown in the localized name and text; read from JSON key "l".
     */
    int level;
    /**
     * Set only from the optional JSON key "inf" (default false) and carried through parcels.
     */
    boolean infinite;

    public ColorTransmitter(int level) {
        super(-1, CPApplication.getInstance().getLocalizedString(R.string.transmitterName, level), null, R.drawable.tra_transmitter, R.drawable.tra_transmitter);
        this.level = level;
    }

    public ColorTransmitter(JSONObject json) throws JSONException {
        super(json, CPApplication.getInstance().getLocalizedString(R.string.transmitterName, json.getInt("l")), R.drawable.tra_transmitter);
        level = json.getInt("l");
        infinite = json.optBoolean("inf", false);
        if (infinite) {
            image = R.drawable.tra_transmitter;
            nightImage = R.drawable.tra_transmitter;
        }

        // Checked after the infinite branch, so a transmitter with an owner ends with the
        // other-owner image even when infinite.
        if (owner != null) {
            image = R.drawable.tra_transmitter_other;
            nightImage = R.drawable.tra_transmitter_other;
        }
    }

    @Override
    public Integer getLevel() {
        return level;
    }

    @Override
    public String getText() {
        return CPApplication.getInstance().getLocalizedString(R.string.transmitterText, level);
    }

    /**
     * A holder of 0 counts as nobody holding it, so any user qualifies; otherwise only the
     * matching user id does.
     */
    public boolean isMeHolder(long user) {
        return this.holder == 0 || this.holder == user;
    }

    @Override
    public ArrayList<Action> actionList() {
        ArrayList<Action> actions = super.actionList();

        actions.add(new TransmitTransmitterAction(this));

        return actions;
    }

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.level);
        dest.writeLong(this.holder);
        dest.writeByte(this.infinite ? (byte) 1 : (byte) 0);
    }

    protected ColorTransmitter(Parcel in) {
        super(in);
        this.level = in.readInt();
        this.holder = in.readLong();
        this.infinite = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
