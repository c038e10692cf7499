/*
 * Represents a stock of one color's crystals as a list entry, keeping the amount as a double so it
 * can be raised or lowered in place. Its description and actions draw on the shared Data for
 * worker counts and mass of that color, while the superclass holds id, name, image and color.
 * Parcel support writes the superclass state first and then the amount.
 */
package eu.obdalia.colorplanet.data;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.actions.HomeWorkersAction;
import eu.obdalia.colorplanet.actions.InternalAction;
import eu.obdalia.colorplanet.actions.TransmitCrystalAction;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Crystal extends Listable {
    
    /**
     * Amount of crystal; stored as a double but reported through getCount as a truncated int.
     */
    private double value;

    public Crystal(int id, int color, int count) {
        super(id, CPApplication.getInstance().getLocalizedString(R.string.crystal), null,
                Constants.COLOR_IMAGE[color], color);
        value = count;
    }
    
    public void decrease(int count) {
        // No lower bound is applied, so the amount can go below zero.
        value -= count;
    }

    public void increase(int count) {
        value += count;
    }

    /**
     * The superclass receives a placeholder image because the color is only known after it has
     * parsed the object; the image is then taken from the color, and the amount defaults to 1 when
     * "p" is absent.
     */
    public Crystal(JSONObject obj) throws JSONException {
        super(obj, CPApplication.getInstance().getLocalizedString(R.string.crystal),
                R.drawable.none);
        image = Constants.COLOR_IMAGE[color];
        value = obj.optInt("p", 1);
    }

    @Override
    public String getName() {
        // With a color set, the color's name replaces the generic crystal name given to the
        // superclass.
        return color != null ? Constants.COLOR_NAME[color] : name;
    }

    @Override
    public String getText() {
        return "";
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int getImage() {
        return Constants.COLOR_IMAGE[color];
    }

    @Override
    public int getNightImage() {
        return Constants.COLOR_IMAGE[color];
    }

    @Override
    public String getDescription() {
        // Entries without a positive id get the short description with the amount only, without
        // any lookups in Data.
        if (id <= 0) {
            // Crystal without an id.
            return CPApplication.getInstance().getLocalizedString(R.string.crystalDescSimple,
                    value);
        } 
        Data data = CPApplication.getInstance().getData();
        // The full description adds the mass in workers, the worker count for the color, and the
        // player's placed and idle worker counts for it.
        return CPApplication.getInstance().getLocalizedString(R.string.crystalDescFull,
                value,
                data.getMassInWorkers(color),
                data.getWorkerColorCount(color),
                data.getMyPlacedWorkersCount(color),
                data.getMyIdleWorkersCount(color));
    }
    
    @Override
    public ArrayList<Action> actionList() {
        ArrayList<Action> list = super.actionList();
        list.add(new InternalAction(1001));
        list.add(new TransmitCrystalAction(this));
        double mass = CPApplication.getInstance().getData()
                .getMassInWorkers(color);
        // The send-home action for this color's workers is added only when more than 0.1 of mass
        // is held in them.
        if (mass > 0.1) {
            list.add(new HomeWorkersAction(color, mass));
        }
        return list;
    }

    @Override
    public Integer getCount() {
        // The cast truncates toward zero, so an amount of 3.7 shows as 3.
        return (int)value;
    }

    @Override
    public Double getValue() {
        // Crystals report no separate value; their amount is shown through getCount instead.
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass state, in the same position the Parcel constructor reads
        // it.
        dest.writeDouble(this.value);
    }

    protected Crystal(Parcel in) {
        super(in);
        this.value = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Crystal> CREATOR = new Parcelable.Creator<Crystal>() {
        @Override
        public Crystal createFromParcel(Parcel source) {
            return new Crystal(source);
        }

        @Override
        public Crystal[] newArray(int size) {
            return new Crystal[size];
        }
    };
}
