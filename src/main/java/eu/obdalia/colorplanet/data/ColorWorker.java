/*
 * Represents a worker unit that is either idle at home or placed at a fountain, which is decided
 * by whether aid holds a fountain id. It is built from JSON, copied from another worker, or
 * rebuilt from a Parcel, and feeds the generic list machinery with counts, values, text and
 * images. Its context actions depend on that placed state, on ownership and on what the shared
 * Data currently holds. Parcel writing and reading go through the superclass first and then this
 * class's fields in one fixed order.
 */
package eu.obdalia.colorplanet.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.Util;
import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.actions.HomeWorkersAction;
import eu.obdalia.colorplanet.actions.InternalAction;
import eu.obdalia.colorplanet.actions.MergeWorkerAction;
import eu.obdalia.colorplanet.actions.ModulateWorkerAction;
import eu.obdalia.colorplanet.actions.TransformWorkersToTransmitterPartsAction;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorWorker extends Listable {

    public int otherCount;
    public int myCount;
    double value;
    double capacity;
    int level;
    /**
     * Number of workers this entry stands for; the JSON constructor sets it to 1.
     */
    public int count;

    boolean calculated = false;

    /**
     * Fountain id while placed; null means the worker is idle, which switches getCount, getValue,
     * getText and actionList between their two behaviours.
     */
    public Long aid;

    /**
     * Builds a nameless entry and then sets the display name from the color's name plus the
     * localized word for worker.
     */
    public ColorWorker(long id, int color, int level) {
        super(id, "", "", 0, color);
        this.id = id;
        this.level = level;
        name = Constants.COLOR_NAME[color] + " "
                + CPApplication.getInstance().getLocalizedString(
                R.string.worker);
    }

    /**
     * Color -1 marks a worker whose color is unknown, so the name carries no color prefix.
     */
    public ColorWorker(long id) {
        super(id, "", "", 0, -1);
        this.id = id;
        name = CPApplication.getInstance().getLocalizedString(
                R.string.worker);
    }

    /**
     * Returns the number of workers this object represents, or null
     * if this worker is placed (aid is set).
     */
    @Override
    public Integer getCount() {
        return aid != null ? null : count;
    }

    @Override
    public Double getValue() {
        // Value only has meaning for a placed worker; idle ones report null, the mirror image of
        // getCount.
        return aid == null ? null : value;
    }

    @Override
    public Double getCapacity() {
        return capacity;
    }

    @Override
    public Integer getLevel() {
        return level;
    }

    /**
     * Copies every field except calculated, which keeps its default of false.
     */
    public ColorWorker(ColorWorker worker) {
        super(worker);
        this.level = worker.level;
        this.capacity = worker.capacity;
        this.otherCount = worker.otherCount;
        this.myCount = worker.myCount;
        value = worker.value;
        aid = worker.aid;
        count = worker.count;
    }

    public ColorWorker(JSONObject obj) throws JSONException {
        super(obj);
        level = obj.getInt("l");
        // org.json's optDouble returns NaN for a missing key, so capacity and value can be NaN
        // when the server omits them.
        capacity = obj.optDouble("c");
        otherCount = obj.optInt("u");
        myCount = obj.optInt("m");
        value = obj.optDouble("v");
        // optLong gives a primitive, so -1 stands for a missing key and is then turned into null
        // to mark the worker as idle.
        aid = obj.optLong("a", -1);
        aid = aid == -1 ? null : aid;
        count = 1;
        name = Constants.COLOR_NAME[color] + " "
        + CPApplication.getInstance().getLocalizedString(
        R.string.worker);
    }

    String fullTime() {
        // The remaining gap is treated as hours and converted to seconds: capacity 5 and value 3.5
        // leave 1.5, giving 5400 seconds.
        return Util.timeFromSec((int)((capacity-value)*3600), false);
    }

    @Override
    public CharSequence getText() {
        final String info = CPApplication.getInstance().getLocalizedString(R.string.workerText,
                capacity, otherCount, myCount);
        String desc = info;
        if (aid != null) {
            desc += "\n"+CPApplication.getInstance().getLocalizedString(R.string.workerTextPlaced,
                    value, capacity, fullTime());
        }
        // When the "pendingcount" flag in the "user" preferences is on, the worker's id is
        // appended to the text.
        if (CPApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE)
                .getBoolean("pendingcount", false)) {
            desc += "\nId:"+getId();
        }
        return desc;
    }

    @Override
    public CharSequence getDescription() {
        // Placed workers that have an owner show no description; all others show the full text.
        return owner != null && aid != null ? "" : getText();
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public int getImage() {
        return Constants.WORKER_IMAGE[color];
    }

    @Override
    public int getNightImage() {
        return Constants.WORKER_IMAGE[color];
    }

    @Override
    public ArrayList<Action> actionList() {
        final Data data = CPApplication.getInstance().getData();
        ArrayList<Action> ret = super.actionList();
        // Without Data only the superclass actions are offered, since every further option needs
        // game state.
        if (data == null) {
            return ret;
        }
        if (aid == null) {
            ColorFacility cs = data.getWorkerSpawner();
            // Merging is only offered when the worker spawner's color matches this worker's color.
            if (cs != null && cs.getColor() == color.intValue()) {
                final ArrayList<ColorWorker> sim = data.getSimilarIdleWorkers(
                        getColor(), getLevelInt());
                final int sz = sim.size();
                // The explicit merge takes at most the first two similar idle workers: five found
                // gives two, one found gives just that one.
                ret.add(new MergeWorkerAction(sim.subList(0, sz<2 ? sz : 2), level));
                // With at least four similar idle workers, also offer a
                // merge by color and level.
                if (sz >= 4) {
                    ret.add(new MergeWorkerAction(color, level));
                }
            }

            // Modulate to the neighbouring colors.
            ret.add(new ModulateWorkerAction(this,
                    (color+1) % Constants.COLORS.length));
            // Adding the color count before the modulo keeps the result non-negative, since Java's
            // % keeps the sign: with n colors, color 0 gives n-1 here and 1 on the line above.
            ret.add(new ModulateWorkerAction(this,
                    (color-1+Constants.COLORS.length) % Constants.COLORS.length));

            if (data.getWorkerScoreTransformer() != null) {
                ArrayList<ColorWorker> workers = new ArrayList<ColorWorker>();
                workers.add(this);
                ret.add(new TransformWorkersToTransmitterPartsAction(workers));

                // The similar-worker list is fetched again here, so the count reflects Data at
                // this moment.
                final int c = data.getSimilarIdleWorkers(getColor(), getLevelInt()).size();

                if (c >= 4) {
                    ret.add(new TransformWorkersToTransmitterPartsAction(color,
                            level));
                }
            }
        } else {
            // This worker is placed. Add option to go back home if it is mine.
            if (isMine()) {
                // Only the owner may send a placed worker home.
                ret.add(new HomeWorkersAction(this));
            }
            // Add fountain gathering action.
            ret.add(new InternalAction(1012).setFountain(aid));
        }
        return ret;
    }

    public ArrayList<Action> actionListOnMap() {
        // The map offers just the send-home action, and only for the player's own workers.
        ArrayList<Action> l = new ArrayList<Action>();
        if (isMine()) {
            l.add(new HomeWorkersAction(this));
        }
        return l;
    }

    public String getMultiDescription() {
        // Owned workers show only their name; unowned ones get the full value, capacity and
        // time-to-full text.
        if (owner != null) {
            return getName();
        } else {
            return CPApplication.getInstance().getLocalizedString(R.string.workerMultiDesc,
                    getName(), value, capacity, fullTime());
        }
    }

    public boolean isMine() {
        // A worker without an owner counts as the player's own.
        if (owner == null) {
            return true;
        }
        final Data data = CPApplication.getInstance().getData();

        // With Data or its user missing, ownership cannot be checked and the worker is reported as
        // not mine.
        return data == null || data.getUser() == null ?
                false :
                owner == CPApplication.getInstance().getData().getUser().id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass state is written first, matching the Parcel constructor, which calls
        // super(in) before reading these fields.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.otherCount);
        dest.writeInt(this.myCount);
        dest.writeDouble(this.value);
        dest.writeDouble(this.capacity);
        dest.writeByte(this.calculated ? (byte) 1 : (byte) 0);
        dest.writeInt(this.level);
        dest.writeInt(this.count);
        // writeValue keeps a null aid null after the round trip, so an idle worker stays idle.
        dest.writeValue(this.aid);
    }

    protected ColorWorker(Parcel in) {
        super(in);
        this.otherCount = in.readInt();
        this.myCount = in.readInt();
        this.value = in.readDouble();
        this.capacity = in.readDouble();
        this.calculated = in.readByte() != 0;
        this.level = in.readInt();
        this.count = in.readInt();
        this.aid = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Parcelable.Creator<ColorWorker> CREATOR = new Parcelable.Creator<ColorWorker>() {
        @Override
        public ColorWorker createFromParcel(Parcel source) {
            return new ColorWorker(source);
        }

        @Override
        public ColorWorker[] newArray(int size) {
            return new ColorWorker[size];
        }
    };
}
