/*
 * Action with code 72 to build a building of type 1 or 2, optionally at a map position. The
 * constructor sets a five-element cost per type and rejects any other type with
 * InvalidParameterException. Title, description and images are looked up from Building and
 * Constants on each call. calcInactiveMessage first takes the base result, then replaces it with a
 * loading notice when no user is loaded, or a level requirement of 6 for type 1 and 7 for type 2.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.Building;
import eu.obdalia.colorplanet.data.ColorUser;
import eu.obdalia.colorplanet.data.Data;

import java.security.InvalidParameterException;

public class BuildBuildingAction extends Action {

    public BuildBuildingAction(int type) {
        super(72);

        this.type = type;
        switch (type) {
            case 1:
                // Five equal entries; type 2 below doubles each one, 2000 instead of 1000.
                cost = new int[]{1000, 1000, 1000, 1000, 1000};

                break;
            case 2:
                cost = new int[]{2000, 2000, 2000, 2000, 2000};
                break;
            default:
                // Any other type fails here, before a cost is set.
                throw new InvalidParameterException("Can not not build building type: " + type);
        }
        confirmed = false;
        calcInactiveMessage();
    }

    public BuildBuildingAction(int type, LatLng latLng) {
        // The delegated constructor already computed the inactive message before pos was set, so
        // it is computed again below with the position in place.
        this(type);
        this.pos = latLng;
        calcInactiveMessage();
    }


    @Override
    public String getTitle() {
        CPApplication app = CPApplication.getInstance();
        // Fills the title template with the localized name of the building type.
        return app.getLocalizedString(R.string.actionBuildFacility, app.getLocalizedString(Building.getTypeName(type)));
    }

    @Override
    public CharSequence getDescription() {
        return CPApplication.getInstance().getLocalizedString(Building.getTypeDescription(type));
    }

    @Override
    public int getImage() {
        switch (type) {
            case 1:
                Data data = CPApplication.getInstance().getData();
                // With no data or user loaded, color 0 is used. The color indexes the image array
                // directly.
                ColorUser user = data != null ? data.getUser() : null;
                int color = user != null ? user.color : 0;
                return Constants.BUILDING_IMAGE_SINGLE_COLLECTOR[color];
            case 2:
                // Type 2 uses one fixed image regardless of the user's color.
                return R.drawable.bui_collector_full;
        }
        // Any other type falls back to the base image.
        return super.getImage();
    }

    @Override
    public int getNightImage() {
        // Same image by day and by night.
        return getImage();
    }


    @Override
    public void calcInactiveMessage() {
        // The base message stays unless a check below replaces it; e.g. a level-6 user gets the
        // level-7 notice for type 2, while type 1 keeps the base result.
        super.calcInactiveMessage();
        CPApplication app = CPApplication.getInstance();
        Data data = app.getData();
        ColorUser user = data != null ? data.getUser() : null;
        if(user == null) {
            inactiveMessage = app.getLocalizedString(R.string.loading);
        } else if(type == 2 && user.getLevel() < 7) {
            inactiveMessage = app.getLocalizedString(R.string.actionPlayerLevelNeeded, 7);
        } else if(type == 1 && user.getLevel() < 6) {
            inactiveMessage = app.getLocalizedString(R.string.actionPlayerLevelNeeded, 6);
        }
    }

    public static final Parcelable.Creator<BuildBuildingAction> CREATOR = new Parcelable.Creator<BuildBuildingAction>() {
        public BuildBuildingAction createFromParcel(Parcel in) {
            return new BuildBuildingAction(in);
        }

        public BuildBuildingAction[] newArray(int size) {
            return new BuildBuildingAction[size];
        }
    };


    @Override
    public void writeToParcel(Parcel pc, int flags) {
        super.writeToParcel(pc, flags);
    }

    /**
     * Adds nothing beyond the base class's parcel data.
     */
    protected BuildBuildingAction(Parcel pc) {
        super(pc);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
