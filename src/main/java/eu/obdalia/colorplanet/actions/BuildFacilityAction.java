/*
 * Action with code 9 to build a color facility of a given type, with a color that is -1 when none
 * is given. Its cost comes from ColorFacility using the type, the current user's color and the
 * chosen color. Title, description and images are resolved on each call from ColorFacility and
 * Constants.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorFacility;

public class BuildFacilityAction extends Action {

    public BuildFacilityAction(int type, int color) {
        super(9);
        this.type = type;
        this.color = color;
        title = R.string.actionBuildFacility;
        description = R.string.unknown;
        image = R.drawable.none;
        nightImage = R.drawable.none;
        // Needs loaded data and a loaded user, since both are dereferenced directly here.
        cost = ColorFacility.getBuildCost(type, CPApplication.getInstance().getData().getUser().color, color);
        calcInactiveMessage();
    }

    public BuildFacilityAction(int type) {
        // -1 marks that no color was given.
        this(type, -1);
    }

    @Override
    public String getTitle() {
        CPApplication app = CPApplication.getInstance();

        // type 3 carries a color that is part of the name
        if(type == 3)
            return CPApplication.getInstance().getLocalizedString(title, Constants.COLOR_NAME[color] + " " +  app.getLocalizedString(Constants.FACILITY_NAME.get(type)));
        // Types other than 3 insert only the localized facility name into the title template.
        return app.getLocalizedString(title, app.getLocalizedString(Constants.FACILITY_NAME.get(type)));
    }

    @Override
    public SpannableStringBuilder getDescription() {
        // The description is whatever pre-text ColorFacility gives for the type.
        return ColorFacility.getPreText(type);
    }

    @Override
    public int getImage() {
        // The color is passed on as stored, which may be -1.
        return ColorFacility.getImage(type, color);
    }

    @Override
    public int getNightImage() {
        return ColorFacility.getNightImage(type, color);
    }

    public static final Parcelable.Creator<BuildFacilityAction> CREATOR = new Parcelable.Creator<BuildFacilityAction>() {
        public BuildFacilityAction createFromParcel(Parcel in) {
            return new BuildFacilityAction(in);
        }

        public BuildFacilityAction[] newArray(int size) {
            return new BuildFacilityAction[size];
        }
    };


    @Override
    public void writeToParcel(Parcel pc, int flags) {
        super.writeToParcel(pc, flags);
    }

    /**
     * Adds nothing beyond the base class's parcel data.
     */
    protected BuildFacilityAction(Parcel pc) {
        super(pc);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
