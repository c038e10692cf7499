/*
 * Builds the request that reloads the map. It takes no parameters, so replacesAction treats any
 * two map-load actions as interchangeable.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;

public class LoadMapAction extends Action {

    /**
     * The icons use R.drawable.none, and no inactive message is computed.
     */
    public LoadMapAction() {
        super(45);
        this.title = R.string.actionLoadMap;
        this.description = R.string.actionLoadMapDesc;
        this.image = R.drawable.none;
        this.nightImage = R.drawable.none;
    }

    @Override
    public boolean replacesAction(Action action){
        return action instanceof LoadMapAction;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected LoadMapAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<LoadMapAction> CREATOR = new Parcelable.Creator<LoadMapAction>() {
        public LoadMapAction createFromParcel(Parcel in) {
            return new LoadMapAction(in);
        }

        public LoadMapAction[] newArray(int size) {
            return new LoadMapAction[size];
        }
    };

}
