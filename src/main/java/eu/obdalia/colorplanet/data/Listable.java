/*
 * Holds the shared state of a listed game item: its id, name, palette color index, owner, holder,
 * and image resources for day and night display. An instance comes from explicit values, from a
 * JSON object with short keys, from a copy of another item, or from a Parcel. writeToParcel writes
 * fields in exactly the order the Parcel constructor reads them. Subclasses report their kind
 * through getType using the TYPE_ constants, and override the value, level, count, action and text
 * hooks, which here return neutral defaults such as null or an empty list. getName builds a
 * localized label from the owner or holder through the application instance.
 */
package eu.obdalia.colorplanet.data;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.Util;
import eu.obdalia.colorplanet.actions.Action;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for an item for listing.
 *
 * Will be inherited by other specialized classes that need to show a name and a color.
 *
 */
public class Listable implements Parcelable {
    public long id;
    public String name;
    /**
     * Index into Constants.COLORS used by getDisplayColor; null means no color, and the JSON
     * constructor maps a missing f key to null.
     */
    public Integer color;
    // If set, then the item is inactive and this text is displayed
    public String inactiveText = null;
    /**
     * Contact id of the owner, or null when unowned; when set, getName prefixes the owner's name
     * and leaves out the holder text.
     */
    public Long owner;
    /**
     * Contact id of the current holder, where 0 means none; getName passes holderSince along with
     * it to the holder label.
     */
    public long holder;
    public int holderSince;

    protected CharSequence text;
    /**
     * Drawable resource ids; a nightImage of 0 makes getNightImage fall back to image.
     */
    protected int image;
    protected int nightImage;

    /**
     * Only set from a Parcel in this class, and reported through hasInvalidValue.
     */
    private boolean invalidValue = false;

    public static final int TYPE_LISTABLE   = 0;
    public static final int TYPE_MASS       = 1;
    public static final int TYPE_WORKER     = 2;
    public static final int TYPE_FACILITY   = 3;
    public static final int TYPE_PORTAL     = 4;
    public static final int TYPE_TRANSMITTER= 5;
    public static final int TYPE_TRANSMITTERPART= 6;
    public static final int TYPE_ACTION     = 7;
    public static final int TYPE_FOUNTAIN   = 8;
    public static final int TYPE_MONUMENT   = 9;
    public static final int TYPE_PRISM      = 10;
    public static final int TYPE_MODULE     = 11;
    public static final int TYPE_BUILDING   = 12;

    /**
     * Listable
     *
     * @param id    id
     * @param n     name
     * @param d     description
     * @param ic    night image
     * @param i     image
     * @param c     color
     */
    public Listable(long id, String n, CharSequence d, int ic, int i, Integer c) {
        // The night image parameter comes before the day image, unlike the field order.
        this.id = id;
        this.name = n;
        this.text = d;
        this.image = i;
        this.nightImage = ic;
        this.color = c;
    }

    /**
     * Leaves nightImage at 0, so getNightImage returns image.
     */
    public Listable(long id, String n, CharSequence d, int i, Integer c) {
        this.id = id;
        this.name = n;
        this.text = d;
        this.image = i;
        this.color = c;
    }

    // Parcelable
    protected Listable(Parcel in) {
        // Reads in the same order writeToParcel writes; changing one side alone shifts every later
        // field. holder and holderSince come back as boxed values, matching writeValue.
        name = in.readString();
        id = in.readLong();
        image = in.readInt();
        nightImage = in.readInt();
        color = (Integer) in.readValue(Integer.class.getClassLoader());
        owner = (Long) in.readValue(Long.class.getClassLoader());
        holder = (long) in.readValue(Long.class.getClassLoader());
        holderSince = (int) in.readValue(Integer.class.getClassLoader());
        inactiveText = in.readString();
        invalidValue = in.readByte() != 0x00;
    }

    // Return the type of the subclass
    public int getType() {
        return TYPE_LISTABLE;
    }

    public Listable(Listable src) {
        // Copies only id, name, text, image and color; in the copy owner stays null, holder 0,
        // nightImage 0 and inactiveText null.
        this.id = src.id;
        this.name = src.name;
        this.text = src.text;
        this.image = src.image;
        this.color = src.color;
    }

    /**
     * Listable
     *
     * @param json  JSON inititalizer
     */
    public Listable(JSONObject json) throws JSONException {
        // Name in subclass
        if(json.has("i")) this.id = json.getInt("i");
        // optInt with -1 as the fallback means both a missing f and an explicit -1 end as null;
        // for example {"f":3} keeps 3 while {} gives null. The o key is handled the same way for
        // owner, and id stays 0 when i is absent.
        this.color = json.optInt("f", -1);
        if (this.color == -1) this.color = null;
        this.owner = json.optLong("o", -1);
        if (this.owner == -1) this.owner = null;
        // Missing h or hs give 0, which getName treats as no holder.
        this.holder = json.optLong("h", 0);
        this.holderSince = json.optInt("hs", 0);
    }

    public Listable(JSONObject json, String name, int image) throws JSONException {
        // Runs the JSON constructor first, then sets name and image, because the JSON form leaves
        // the name to subclasses.
        this(json);
        this.name = name;
        this.image = image;
    }

    public long getId() {
        return id;
    }

    public int getImage() {
        return image;
    }

    public int getNightImage() {
        return nightImage != 0 ? nightImage : image;
    }

    public String getName() {
        // Example: with owner set, the result is the localized owner text, a space, then name;
        // with no owner and holder 5, it is name, a space, then holder text built from contact 5's
        // username and holderSince.
        CPApplication app = CPApplication.getInstance();
        StringBuilder result = new StringBuilder();
        if (owner != null) {
            result.append(app.getLocalizedString(R.string.listableNameOwners, app.getData().getContactUsername(owner)));
            result.append(" ");
        }
        result.append(name);
        if (owner == null && holder != 0L) {
            result.append(" ").append(app.getLocalizedString(R.string.listableNameHolder, app.getData().getContactUsername(holder), Util.timeFromSec(holderSince, false)));
        }
        return result.toString();
    }

    public CharSequence getText() {
        return text;
    }

    public int getColor() {
        // Unboxes color, so it throws NullPointerException when color is null; getColorInt returns
        // -1 instead.
        return color;
    }

    public int getColorInt() {
        return color == null ? -1 : color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Returns null when the item has no value.
    public Double getValue() {
        return null;
    }
    public Double getCapacity() {
        return null;
    }
    // Returns null when the item has no level.
    public Integer getLevel() {
        return null;
    }

    // Returns the count of the item
    public Integer getCount() {
        return null;
    }

    public int getCountInt() {
        // Items without a count count as one.
        return getCount() == null ? 1 : getCount();
    }

    public int getLevelInt() {
        return getLevel() == null ? -1 : getLevel();
    }

    public int getSubType() {
        return -1;
    }

    public boolean hasInvalidValue() {
        return invalidValue;
    }

    public int getDisplayColor() {
        if (this.color == null) {
            // Fixed fallback for items without a color, which avoids an array lookup with a null
            // index.
            return 16777215;
        }
        // color must be a valid index into Constants.COLORS, or this throws
        // ArrayIndexOutOfBoundsException.
        return Constants.COLORS[this.color];
    }

    public float getAlpha() {
        return 1f;
    }

    public boolean isDraggable() {
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only with the same id and the exact same runtime class, so a subclass instance
        // never equals a base Listable with that id.
        return (obj instanceof Listable && ((Listable) obj).getId() == this.id && obj.getClass().equals(this.getClass()));
    }

    public ArrayList<Action> actionList() {
        return new ArrayList<>();
    }

    public CharSequence getDescription() {
        return getText();
    }


    public Drawable getBackground(int offset) {
        return null;
    }

    //
    // Compare two items of the same class, ignoring their count
    //
    public boolean equalsIgnoreCount(Listable other) {
        // Compares class, level, color, owner and holder, but not id, name or count, so two items
        // of the same kind match here even when their ids differ.
        return other != null &&
                this.getClass().equals(other.getClass()) &&
                Objects.equals(this.getLevel(), other.getLevel()) &&
                Objects.equals(this.color, other.color) &&
                Objects.equals(this.owner, other.owner) &&
                this.holder == other.holder;
    }

    public boolean showLevel() {
        return getLevel() != null;
    }

    public boolean isActive() {
        // Any non-null inactiveText, even an empty one, marks the item inactive.
        return inactiveText == null;
    }

    public CharSequence getInactiveText() {
        return inactiveText;
    }


    // Parcelable
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must mirror the Parcel constructor; subclasses append their own fields after
        // calling this.
        dest.writeString(name);
        dest.writeLong(id);
        dest.writeInt(image);
        dest.writeInt(nightImage);
        dest.writeValue(color);
        dest.writeValue(owner);
        dest.writeValue(holder);
        dest.writeValue(holderSince);
        dest.writeString(inactiveText);
        dest.writeByte((byte) (invalidValue ? 0x01 : 0x00));
    }
}
