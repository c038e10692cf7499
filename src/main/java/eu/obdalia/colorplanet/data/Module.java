/*
 * Represents a module item that may be inserted into a Building; it is built from JSON or a Parcel
 * and listed as TYPE_MODULE. It declares its own owner and color fields, which hide the Listable
 * fields of the same names, so code in Listable still reads the inherited ones. The building and
 * the insertion time decide availability, which in turn controls the text shown and the action
 * offered.
 */
package eu.obdalia.colorplanet.data;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.actions.InternalAction;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Module extends Listable implements Parcelable {
    // Only set if module has been inserted
    Building building = null;
    /**
     * These hide Listable.owner and Listable.color, and default to -1 from JSON rather than null.
     */
    long owner;
    String ownerName;
    long inserted;
    int color;

    protected Module(Parcel in) {
        // Reads the Listable fields first, then this class's fields in the order writeToParcel
        // writes them.
        super(in);
        building = in.readParcelable(Building.class.getClassLoader());
        owner = in.readLong();
        ownerName = in.readString();
        inserted = in.readLong();
        color = in.readInt();
    }

    public Module(JSONObject data) throws JSONException {
        super(data);
        // super(data) has already filled the inherited owner and color from the same o and f keys.
        owner = data.optLong("o", -1L);
        ownerName = data.optString("on", null);
        color = data.optInt("f", -1);
        JSONObject b = data.optJSONObject("b");
        if(b != null) building = new Building(b);
        // bi is in seconds and is stored as milliseconds, e.g. 60 becomes 60000; a missing key
        // gives 0.
        inserted = data.optLong("bi") * 1000;

        image = R.drawable.men_module_b;
        nightImage = R.drawable.men_module_w;
    }

    @Override
    public int getType() {
        return TYPE_MODULE;
    }

    @Override
    public ArrayList<Action> actionList() {
        // The added action is positioned at the building, so this needs building to be set, which
        // holds only for an inserted module.
        ArrayList<Action> result = super.actionList();
        result.add(new InternalAction(1012).setPosition(building.getLatLng()));
        return result;
    }

    public boolean isAvailable() {
        // Available only with no building and no insertion time.
        return building == null && inserted == 0;
    }

    public Building getBuilding() {
        return building;
    }

    @Override
    public String getName() {
        return CPApplication.getInstance().getLocalizedString(R.string.moduleOwnedBy, ownerName);
    }

    @Override
    public CharSequence getText() {
        if(isAvailable()) return "";
        // inserted is in milliseconds, as Date expects.
        return CPApplication.getInstance().getLocalizedString(R.string.moduleInserted, new Date(inserted));
    }

    // Parcelable
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first so the Parcel constructor can read them through super(in).
        super.writeToParcel(dest, flags);
        dest.writeParcelable(building, flags);
        dest.writeLong(owner);
        dest.writeString(ownerName);
        dest.writeLong(inserted);
        dest.writeInt(color);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Module> CREATOR = new Creator<Module>() {
        @Override
        public Module createFromParcel(Parcel in) {
            return new Module(in);
        }

        @Override
        public Module[] newArray(int size) {
            return new Module[size];
        }
    };

}
