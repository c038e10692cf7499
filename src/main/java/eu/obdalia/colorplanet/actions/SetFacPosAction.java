/*
 * Saves a new layout of facilities and upgrades, held as two sets of parallel lists of ids with x
 * and y coordinates. They are sent as arrays of {i, x, y} objects under "fp" and "up". A caller
 * may pass a fixed inactive message that overrides the computed one, and the confirm dialog offers
 * save or discard. The six lists are parceled in a fixed order that the Parcel constructor
 * mirrors.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetFacPosAction extends Action {

    /**
     * facId, facX and facY are read by the same index, so facX and facY must hold at least as many
     * entries as facId; the same holds for upId, upX and upY.
     */
    ArrayList<Long> facId;
    ArrayList<Long> upId;

    ArrayList<Integer> facX, facY;
    ArrayList<Integer> upX, upY;

    String fixedInactiveMessage;

    public SetFacPosAction(ArrayList<Long> facId, ArrayList<Integer> facX, ArrayList<Integer> facY,
                           ArrayList<Long> upId, ArrayList<Integer> upX, ArrayList<Integer> upY,
                           String fixedInactiveMessage) {
        super(65);
        this.facId = facId;
        this.facX = facX;
        this.facY = facY;
        this.upId = upId;
        this.upX = upX;
        this.upY = upY;
        this.fixedInactiveMessage = fixedInactiveMessage;
        // Needs fixedInactiveMessage already assigned, because the override below reads it.
        calcInactiveMessage();
        title = R.string.actionSetFacPos;
        description = R.string.actionSetFacPosDesc;
        image = R.drawable.tab_facilities_b;
        nightImage = R.drawable.tab_facilities_w;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject res = super.toJSON();
        JSONObject element;

        JSONArray fp = new JSONArray();
        // Example: facId [7], facX [3] and facY [5] yield fp = [{"i":7,"x":3,"y":5}]; empty lists
        // give an empty array.
        for (int i=0; i<facId.size(); i++) {
            element = new JSONObject();
            element.put("i", facId.get(i));
            element.put("x", facX.get(i));
            element.put("y", facY.get(i));
            fp.put(element);
        }
        res.put("fp", fp);

        JSONArray up = new JSONArray();
        for (int i=0; i<upId.size(); i++) {
            element = new JSONObject();
            element.put("i", upId.get(i));
            element.put("x", upX.get(i));
            element.put("y", upY.get(i));
            up.put(element);
        }
        res.put("up", up);

        return res;
    }

    @Override
    public void calcInactiveMessage() {
        super.calcInactiveMessage();

        // A null fixed message leaves the base result in place.
        if (fixedInactiveMessage != null)
            inactiveMessage = fixedInactiveMessage;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // The order is facId, upId, facX, facY, upX, upY, and the Parcel constructor must read
        // them in exactly this order.
        dest.writeList(facId);
        dest.writeList(upId);
        dest.writeList(facX);
        dest.writeList(facY);
        dest.writeList(upX);
        dest.writeList(upY);
    }

    public static final Parcelable.Creator<SetFacPosAction> CREATOR = new Parcelable.Creator<SetFacPosAction>() {
        @Override
        public SetFacPosAction createFromParcel(Parcel in) {
            return new SetFacPosAction(in);
        }

        @Override
        public SetFacPosAction[] newArray(int size) {
            return new SetFacPosAction[size];
        }
    };

    /**
     * Labels the confirm dialog's negative button as discard; the method below labels the positive
     * one as save.
     */
    @Override
    public int confirmNegativeButton() {
        return R.string.dialogDiscard;
    }

    @Override
    public int confirmPositiveButton() {
        return R.string.dialogSave;
    }


    protected SetFacPosAction(Parcel in) {
        super(in);

        // readList fills a list that already exists, so each one is created empty first.
        facId = new ArrayList<>();
        upId = new ArrayList<>();
        facX = new ArrayList<>();
        facY = new ArrayList<>();
        upX = new ArrayList<>();
        upY = new ArrayList<>();

        in.readList(facId, Long.class.getClassLoader());
        in.readList(upId, Long.class.getClassLoader());
        in.readList(facX, Integer.class.getClassLoader());
        in.readList(facY, Integer.class.getClassLoader());
        in.readList(upX, Integer.class.getClassLoader());
        in.readList(upY, Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
