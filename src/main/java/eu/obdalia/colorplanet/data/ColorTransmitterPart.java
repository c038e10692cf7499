/*
 * Represents a stackable transmitter part whose sptype decides its name, text, image, whether a
 * level is shown and which placeholder slot it fits. A count lets identical pieces stack, and
 * split peels one piece off as its own instance. Instances come from explicit values, JSON, a
 * Parcel or a copy. The action list adds merge actions for sptype 1 parts, depending on the type 4
 * facility in the current Data, and a transmit action for parts with a positive id.
 */
package eu.obdalia.colorplanet.data;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.actions.MergeTransmitterPartsAction;
import eu.obdalia.colorplanet.actions.TransmitTransmitterPartsAction;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transmitter parts are used to build a transmitter.
 */
public class ColorTransmitterPart extends Listable {

    public static final Parcelable.Creator<ColorTransmitterPart> CREATOR = new Parcelable.Creator<ColorTransmitterPart>() {
        @Override
        public ColorTransmitterPart createFromParcel(Parcel source) {
            return new ColorTransmitterPart(source);
        }

        @Override
        public ColorTransmitterPart[] newArray(int size) {
            return new ColorTransmitterPart[size];
        }
    };
    // Images for the container
    public static final int[] CONTAINER_IMAGES = new int[]{R.drawable.tra_part_red, R.drawable.tra_part_yellow, R.drawable.tra_part_green, R.drawable.tra_part_blue, R.drawable.tra_part_purple};
    // Images for the extender parts, level 2
    public static final int[] EXTENDER2_IMAGES = new int[]{R.drawable.tra_extred2, R.drawable.tra_extyellow2, R.drawable.tra_extgreen2, R.drawable.tra_extblue2, R.drawable.tra_extpurple2};
    // Images for the extender parts, level 3
    public static final int[] EXTENDER3_IMAGES = new int[]{R.drawable.tra_extred3, R.drawable.tra_extyellow3, R.drawable.tra_extgreen3, R.drawable.tra_extblue3, R.drawable.tra_extpurple3};
    /**
     * Selects the part kind; every switch in this class branches on it, and unknown values fall
     * back to null text or a blank image.
     */
    int sptype;
    int level;
    /**
     * Number of identical pieces in this stack; getCount hides it when it is 1 or less.
     */
    public int count;

    public ColorTransmitterPart(int sptype, int color, int level, int count) {
        // The icon passed to the base class is blank because getImage computes the image from
        // sptype and color.
        super(0, CPApplication.getInstance().getLocalizedString(R.string.transmitterPartName), "", R.drawable.none, color);
        this.count = count;
        this.level = level;
        this.sptype = sptype;
    }

    public ColorTransmitterPart(Parcel parcel) {
        super(parcel);
        this.sptype = parcel.readInt();
        this.level = parcel.readInt();
        this.count = parcel.readInt();
    }

    /**
     * Copies kind, level and base fields but always starts with a count of 1; split relies on this
     * to hand out a single piece.
     */
    public ColorTransmitterPart(ColorTransmitterPart part) {
        super(part);
        this.sptype = part.sptype;
        this.level = part.level;
        this.count = 1;
    }

    public ColorTransmitterPart(JSONObject json) throws JSONException {
        super(json, CPApplication.getInstance().getLocalizedString(R.string.transmitterPartName), R.drawable.none);
        this.sptype = json.getInt("y");
        this.level = json.getInt("l");
        // A missing "p" means a single piece.
        if (json.has("p")) {
            count = json.getInt("p");
        } else {
            count = 1;
        }
    }

    @Override
    public String getName() {
        CPApplication app = CPApplication.getInstance();
        switch (sptype) {
            case 1:
                // color indexes both the localized name arrays and the image arrays, so it must
                // lie within their bounds.
                return app.getLocalizedStringArray(R.array.transmitterPartNameContainerSpecific)[color] + " " + app.getLocalizedString(R.string.transmitterPartLevel, level);
            case 3:
                return app.getLocalizedString(R.string.transmitterPartNameRack);
            case 2:
                return app.getLocalizedString(R.string.transmitterPartNameBonus, level);
            case 6:
                return app.getLocalizedString(R.string.transmitterPartNameMixer);
            case 4:
                // Extenders have level-specific names for levels 2 and 3; any other level gets the
                // unknown string.
                if (level == 3) {
                    return app.getLocalizedStringArray(R.array.transmitterPartNameExtenderSpecific3)[color];
                } else if (level == 2) {
                    return app.getLocalizedStringArray(R.array.transmitterPartNameExtenderSpecific2)[color];
                }
                return app.getLocalizedString(R.string.unknown);
            default:
                return null;
        }
    }

    @Override
    public String getText() {
        CPApplication app = CPApplication.getInstance();
        switch (sptype) {
            case 1:
                return app.getLocalizedString(R.string.transmitterPartTextContainer);
            case 3:
                return app.getLocalizedString(R.string.transmitterPartTextRack);
            case 6:
                return app.getLocalizedString(R.string.transmitterPartTextMixer);
            case 2:
                return app.getLocalizedString(R.string.transmitterPartTextBonus, level);
            case 4:
                // Extender text passes level - 1 and the container color name, so a level 3
                // extender is described with 2.
                return app.getLocalizedString(R.string.transmitterPartTextExtender, level - 1, app.getLocalizedStringArray(R.array.transmitterPartNameContainerSpecific)[color]);
            default:
                return null;
        }
    }

    @Override
    public boolean showLevel() {
        // Parts of sptype 3, 4 and 6 never show a level; the rest defer to the base class.
        return (sptype != 3 && sptype != 4 && sptype != 6 && super.showLevel());
    }

    @Override
    public Integer getCount() {
        // Counts of 0 or 1 return null, so single pieces report no count.
        if (count > 1) {
            return Integer.valueOf(count);
        }
        return null;
    }

    @Override
    public Integer getLevel() {
        return level;
    }

    @Override
    public int getSubType() {
        return sptype;
    }

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public int getImage() {
        switch (sptype) {
            case 1:
                return CONTAINER_IMAGES[color];
            case 3:
                return R.drawable.tra_rack;
            case 2:
                return R.drawable.tra_add_bonus;
            case 6:
                return R.drawable.tra_add_mixer;
            case 4:
                // Any extender level other than 3 uses the level 2 images.
                if (level == 3) {
                    return EXTENDER3_IMAGES[color];
                }
                return EXTENDER2_IMAGES[color];
            default:
                return R.drawable.none;
        }
    }

    @Override
    public int getNightImage() {
        // Parts look the same by day and by night.
        return getImage();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.sptype);
        dest.writeInt(this.level);
        dest.writeInt(this.count);
    }

    /**
     * Takes one piece off this stack: a stack of 3 becomes 2 here, and the returned copy has count
     * 1. No lower bound is checked, so a stack of 1 drops to 0.
     */
    public ColorTransmitterPart split() {
        count--;
        return new ColorTransmitterPart(this);
    }

    /**
     * Maps a part to the slot it fills: sptype 4 to the sptype 1 slot of the same color, sptype 6
     * and 2 to the shared extra slot with no color, and anything else to a slot with the same
     * sptype and color.
     */
    public ColorTransmitterPartPlaceHolder makePlaceHolder() {
        if (sptype == 4) {
            // Extenders share the container placeholder of their color
            return new ColorTransmitterPartPlaceHolder(1, color);
        } else if (sptype == 6 || sptype == 2) {
            return new ColorTransmitterPartPlaceHolder(ColorTransmitterPartPlaceHolder.SPTYPE_EXTRA, null);
        }
        return new ColorTransmitterPartPlaceHolder(sptype, color);
    }

    @Override
    public boolean equalsIgnoreCount(Listable other) {
        // The cast runs only when the base comparison already matched, because && short-circuits.
        return (super.equalsIgnoreCount(other) && this.sptype == ((ColorTransmitterPart) other).sptype);
    }

    @Override
    public ArrayList<Action> actionList() {
        ArrayList<Action> actions = super.actionList();

        // Parts without a positive id get only the base actions, with no merge or transmit.
        if (id <= 0) {
            return actions;
        }
        if (sptype == 1) {
            Data data = CPApplication.getInstance().getData();
            // Without loaded data, a container returns here before the transmit action is added.
            if (data == null) {
                return actions;
            }
            ColorFacility transmitterFacility = data.getFacilityType(4);
            // The merge with argument 2 is always offered for containers. The one with argument 0
            // also needs at least 4 pieces and a type 4 facility whose level exceeds this part's:
            // count 4, part level 1 and facility level 2 offer both.
            actions.add(new MergeTransmitterPartsAction(this, 2));
            if (count >= 4 && transmitterFacility != null && transmitterFacility.getLevel() > level) {
                actions.add(new MergeTransmitterPartsAction(this, 0));
            }
        }

        // Reached by every part with a positive id, except a container when data is null.
        actions.add(new TransmitTransmitterPartsAction(this));

        return actions;
    }

    @Override
    public String toString() {
        return "ColorTransmitterPart{" +
                "sptype=" + sptype +
                ", level=" + level +
                ", count=" + count +
                ", id=" + id +
                ", color=" + color +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
