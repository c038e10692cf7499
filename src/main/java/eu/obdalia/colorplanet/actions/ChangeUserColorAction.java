/*
 * Action with code 38 that switches the player's color. Both confirmation flags start false. While
 * color is negative, requireColor is true and the title, description and images are the generic
 * ones. Once a color is set, they name that color, show its image and give a warning text. After
 * it runs, it supplies a long toast saying the change is done.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;

import org.json.JSONObject;

public class ChangeUserColorAction extends Action implements ActionWithPostMessage {


    public ChangeUserColorAction() {
        super(38);

        title = R.string.actionChangeColorTitle;
        description = R.string.actionChangeColorDesc;
        image =  R.mipmap.ic_launcher;
        nightImage =  R.mipmap.ic_launcher;
        confirmed = false;
        doubleConfirmed = false;
    }

    @Override
    public String getTitle() {
        // A negative color means none is chosen yet; otherwise it indexes Constants.COLOR_NAME.
        if(color >= 0) {
            return CPApplication.getInstance().getLocalizedString(R.string.actionChangeColorX, Constants.COLOR_NAME[color]);
        } else {
            return super.getTitle();
        }
    }

    @Override
    public int getImage() {
        if(color >= 0) {
            // The chosen color indexes the color image array.
            return Constants.COLOR_IMAGE[color];
        } else {
            return image;
        }
    }

    @Override
    public int getNightImage() {
        if(color >= 0) {
            // Same color image by day and by night.
            return Constants.COLOR_IMAGE[color];
        } else {
            return nightImage;
        }
    }

    @Override
    public boolean requireColor() {
        return color < 0;
    }

    @Override public CharSequence getDescription() {
        if(color >= 0) {
            // Fixed English text, not a localized resource.
            return "Changing color removes ALL your things!\n\nAre you really sure?\n\n(Note: you will also need to restart the application)";
        } else {
            return super.getDescription();
        }
    }

    @Override
    public String getPostToastMessage(JSONObject jo) {
        // The JSON reply is not used; the message is always the same resource.
        return CPApplication.getInstance().getLocalizedString(
                R.string.actionChangeColorDone);
    }

    @Override
    public boolean postToastLong() { return true;}

    public static final Parcelable.Creator<ChangeUserColorAction> CREATOR = new Parcelable.Creator<ChangeUserColorAction>() {
        public ChangeUserColorAction createFromParcel(Parcel in) {
            return new ChangeUserColorAction(in);
        }

        public ChangeUserColorAction[] newArray(int size) {
            return new ChangeUserColorAction[size];
        }
    };

    @Override
    public void writeToParcel(Parcel pc, int flags) {
        super.writeToParcel(pc, flags);
    }

    /**
     * Adds nothing beyond the base class's parcel data.
     */
    protected ChangeUserColorAction(Parcel pc) {
        super(pc);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
