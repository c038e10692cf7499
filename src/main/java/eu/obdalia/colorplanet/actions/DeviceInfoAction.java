/*
 * Holds device and cell information, plus an optional integrity token with its time or an
 * integrity error, in an action whose base command value is 88 and which implements
 * ActionFailSilent. Callers chain the setters, each of which returns the same instance, and then
 * call toJSON or writeToParcel. toJSON adds these fields on top of the base JSON. The Parcel
 * constructor restores them in the order writeToParcel writes them.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoAction extends Action implements ActionFailSilent
{
    String deviceInfo;
    String cellInfo;
    String playIntegToken;
    String playIntegError;
    long playIntegTime;

    public DeviceInfoAction()
    {
        super(88);
        this.title = R.string.actionSetUserData;
        this.description = R.string.actionSetUserDataDesc;
        this.image = R.drawable.all_player_b;
        this.nightImage = R.drawable.all_player_w;
    }

    public DeviceInfoAction setDeviceInfo(String deviceInfo)
    {
        this.deviceInfo = deviceInfo;
        return this;
    }

    public DeviceInfoAction setCellInfo(String cellInfo)
    {
        this.cellInfo = cellInfo;
        return this;
    }

    /**
     * Token and time are set together, so the time only reaches the JSON when a token exists.
     */
    public DeviceInfoAction setPlayIntegToken(String aToken, long aTime)
    {
        playIntegToken = aToken;
        playIntegTime = aTime;
        return this;
    }

    public DeviceInfoAction setPlayIntegError(String aError)
    {
        playIntegError = aError;
        return this;
    }

    public JSONObject toJSON() throws JSONException
    {
        JSONObject json = super.toJSON();
        // With Android's JSONObject, putting a null value removes the key, so an unset dinfo or
        // dcell is simply absent rather than written as null.
        json.put("dinfo", deviceInfo);
        json.put("dcell", cellInfo);
        // The token block and the error block are independent, so a payload can carry both,
        // either, or neither.
        if (playIntegToken != null) {
            json.put("dpito", playIntegToken);
            json.put("dpiti", playIntegTime);
        }
        if (playIntegError != null) {
            json.put("dpier", playIntegError);
        }
        return json;
    }

    // Parcelable stuff
    public static final Parcelable.Creator<DeviceInfoAction> CREATOR = new Parcelable.Creator<DeviceInfoAction>() {
        public DeviceInfoAction createFromParcel(Parcel in) { return new DeviceInfoAction(in); }
        public DeviceInfoAction[] newArray(int size) { return new DeviceInfoAction[size]; }
    };

    public int describeContents() {
        return 0;
    }
    /**
     * The order here must match the Parcel constructor: base fields, then the four strings, then
     * the long. A null string is written and read back as null.
     */
    public void writeToParcel(Parcel out, int flag) {
        super.writeToParcel(out, flag);
        out.writeString(deviceInfo);
        out.writeString(cellInfo);
        out.writeString(playIntegToken);
        out.writeString(playIntegError);
        out.writeLong(playIntegTime);
    }
    protected DeviceInfoAction(Parcel in) {
        super(in);
        deviceInfo = in.readString();
        cellInfo = in.readString();
        playIntegToken = in.readString();
        playIntegError = in.readString();
        playIntegTime = in.readLong();
    }
}
