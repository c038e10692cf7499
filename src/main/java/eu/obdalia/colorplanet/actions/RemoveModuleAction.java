/*
 * Removes one module from a building, storing both ids in Action's fields along with texts and
 * icons. The constructor leaves confirmed false and computes the inactive message. toJSON and the
 * parcel methods add nothing to Action's handling, so the request body and the parceled state are
 * exactly what Action produces.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveModuleAction extends Action {
    public RemoveModuleAction(long build, eu.obdalia.colorplanet.data.Module mod){
        super(76);
        this.building = build;
        // Only the module's id is kept, not the Module object itself.
        this.module = mod.getId();
        title = R.string.actionRemoveModule;
        description = R.string.actionRemoveModuleDesc;
        image = R.drawable.act_remove_module_b;
        nightImage = R.drawable.act_remove_module_w;
        confirmed = false;
        calcInactiveMessage();
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        return super.toJSON();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected RemoveModuleAction(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<RemoveModuleAction> CREATOR = new Parcelable.Creator<>() {
        @Override
        public RemoveModuleAction createFromParcel(Parcel source) {
            return new RemoveModuleAction(source);
        }

        @Override
        public RemoveModuleAction[] newArray(int size) {
            return new RemoveModuleAction[size];
        }
    };
}
