/*
 * Registers the player with a chosen color, stored in Action's color field. Unlike most actions
 * here, the constructor never runs calcInactiveMessage and uses the blank none image for both
 * themes. CREATOR restores the action solely from Action's parceled state.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;

public class RegisterAction extends Action {
    public RegisterAction(int color){
        super(7);
        // The int is copied as given; no range check happens here.
        this.color = color;
        title = R.string.actionRegister;
        description = R.string.actionRegisterDesc;
        image = R.drawable.none;
        nightImage = R.drawable.none;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected RegisterAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<RegisterAction> CREATOR = new Parcelable.Creator<>() {
        @Override
        public RegisterAction createFromParcel(Parcel source) {
            return new RegisterAction(source);
        }

        @Override
        public RegisterAction[] newArray(int size) {
            return new RegisterAction[size];
        }
    };
}
