/*
 * Builds the harvest action for one building, which it holds by id and sends as command 73.
 * Whether the action is available comes from calcInactiveMessage, which runs once at construction.
 * It checks, in turn, that the building is loaded, that it has modules and that its wait time has
 * passed, and only then that the user is within range. Parceling carries only the base action
 * state.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.Building;

public class HarvestBuildingAction extends Action implements ActionWithReturningParts {
	public HarvestBuildingAction(long building) {
		super(73);
		this.building = building;
		title = R.string.actionBuildingHarvest;
		description = R.string.actionBuildingHarvestDesc;
		image = R.drawable.act_collect_b;
		nightImage = R.drawable.act_collect_w;
		calcInactiveMessage();
	}

	/**
	 * The checks form one else-if chain, so only the first reason that fails is shown. The range
	 * check runs only when no message is set, which also keeps getLatLng from being called on a
	 * building that is not loaded.
	 */
	@Override
	public void calcInactiveMessage() {
		super.calcInactiveMessage();
			
		Building b = getBuilding();
		
		// Is building available?
		if (b == null) {
			inactiveMessage = CPApplication.getInstance().getLocalizedString(R.string.loading);
		}
		// Does the building have modules?
		else if (!b.hasModules()) {
				inactiveMessage = CPApplication.getInstance().getLocalizedString(R.string.actionBuildingHarvestNoModule);
		}
		// May the building be harvested?
		else if (!b.mayHarvest()) {
			inactiveMessage = CPApplication.getInstance().getLocalizedString(R.string.waitTime, b.nextHarvestTime());
		}
		
		// Only check the distance when nothing else blocks the action
		if (inactiveMessage == null) {
			// Check the max radius to the building
			requireMaxUserRadius(b.getLatLng(), (float)CPApplication.getInstance().getData().userRange);
		}
		
	}

	/**
	 * The post title reuses the action title, and no post text is given.
	 */
	@Override
	public String getPostTitle() {
		return getTitle();
	}

	@Override
	public String getPostText() {
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	protected HarvestBuildingAction(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<HarvestBuildingAction> CREATOR = new Parcelable.Creator<HarvestBuildingAction>() {
		public HarvestBuildingAction createFromParcel(Parcel source) {
			return new HarvestBuildingAction(source);
		}

		public HarvestBuildingAction[] newArray(int size) {
			return new HarvestBuildingAction[size];
		}
	};
}
