/*
 * Inserts a module into a building as command 75, keeping only the module's id, which is 0 when no
 * module is given. calcInactiveMessage runs at construction. It blocks the action when there is no
 * module, when the building is not loaded, or when the building has no free space.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.Building;

import org.json.JSONException;
import org.json.JSONObject;

public class InsertModuleAction extends Action {

	public InsertModuleAction(long building, eu.obdalia.colorplanet.data.Module module) {
		super(75);
		this.building = building;
		this.module = module != null ? module.getId() : 0L;
		title = R.string.actionInsertModule;
		description = R.string.actionInsertModuleDesc;
		image = R.drawable.act_insert_module_b;
		nightImage = R.drawable.act_insert_module_w;
		calcInactiveMessage();
	}

	@Override
	public void calcInactiveMessage() {
		super.calcInactiveMessage();
		
		// Any modules available?
		if (module == 0) {
			inactiveMessage = CPApplication.getInstance().getLocalizedString(R.string.actionInsertModuleNoAvailable);
		}
			
		// The building checks run after the module check and overwrite its message, so a missing
		// or full building is reported ahead of a missing module. With a loaded building that has
		// space, the no-module message stays.
		Building b = getBuilding();
		
		// Is the building available?
		if (b == null) {
			inactiveMessage = CPApplication.getInstance().getLocalizedString(R.string.loading);
		}
		// Is the space in the building available?
		else if (!b.hasSpaceForModule()) {
			inactiveMessage = CPApplication.getInstance().getLocalizedString(R.string.rs_full);
		}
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

	protected InsertModuleAction(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<InsertModuleAction> CREATOR = new Parcelable.Creator<InsertModuleAction>() {
		public InsertModuleAction createFromParcel(Parcel source) {
			return new InsertModuleAction(source);
		}

		public InsertModuleAction[] newArray(int size) {
			return new InsertModuleAction[size];
		}
	};
}
