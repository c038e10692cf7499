/*
 * Builds a local display entry for one facility, an InternalAction rather than a request. Its
 * title and description text are worked out once in the constructor. The description is the
 * facility level, with a note appended when the player can pay for the upgrade. Both strings are
 * parceled so the entry comes back unchanged.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorFacility;
import eu.obdalia.colorplanet.data.Data;

public class ShowFacilityAction extends InternalAction {

    /**
     * This String title hides the inherited title field within this class, and getTitle returns
     * it.
     */
    String title;
    String desc;

    public ShowFacilityAction(ColorFacility facility) {
        super(1036);
        CPApplication app = CPApplication.getInstance();
        Data data = app.getData();

        this.facility = facility.id;
        image = facility.getImage();
        nightImage = facility.getNightImage();

        title = facility.getName();
        desc = app.getLocalizedString(R.string.facilityLevel, facility.level);

        // Cost stays null when no data is loaded, and then no affordability note is added.
        int[] cost = null;
        if (data != null)
            cost = facility.getUpgradeCost(data.getUser().color);
        // Example: a level 3 facility whose upgrade cost the player already has gets the level
        // text plus a space and the affordable note.
        if (cost != null && CPApplication.getInstance().getData().hasCost(cost))
            desc += " " + app.getLocalizedString(R.string.facUpgradeAffordable);

    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public CharSequence getDescription() {
        return desc;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(desc);
    }

    public static final Parcelable.Creator<ShowFacilityAction> CREATOR = new Parcelable.Creator<ShowFacilityAction>() {
        @Override
        public ShowFacilityAction createFromParcel(Parcel in) {
            return new ShowFacilityAction(in);
        }

        @Override
        public ShowFacilityAction[] newArray(int size) {
            return new ShowFacilityAction[size];
        }
    };

    protected ShowFacilityAction(Parcel in) {
        super(in);
        title = in.readString();
        desc = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
