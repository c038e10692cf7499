/*
 * Builds the action that changes one stored worker to a target color. The constructor records the
 * worker id and color, takes the color's modulator image and a cost of 5 in that color, then
 * computes why the action might be unavailable. The title and description insert the color's name.
 * Applying the action looks the worker up by id and sets its color in local data.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorFacility;
import eu.obdalia.colorplanet.data.ColorTeam;
import eu.obdalia.colorplanet.data.ColorWorker;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.data.Monument;

/**
 * Action for modulating a worker to another color
 * 
 * 
 */
public class ModulateWorkerAction extends Action
{

	/**
	 * Constructor
	 * 
	 */
	public ModulateWorkerAction(final ColorWorker worker, int color)
	{
		super(2);
		this.worker = worker.id;
		this.color = color;

		title = R.string.actionModulateWorker;
		description = R.string.actionModulateWorkerDesc;

		image = Constants.MODULATOR_IMAGE[color];
		nightImage = Constants.MODULATOR_IMAGE[color];

		// The cost array has one slot per color, and only the target color's slot is charged.
		cost = new int[Constants.COLORS.length];
		cost[color] = 5;

		calcInactiveMessage();
	}

	@Override
	public void calcInactiveMessage()
	{
		super.calcInactiveMessage();
		// A reason already set by the base class wins, so the checks below run only when it found
		// none.
		if (inactiveMessage != null)
			return;

		CPApplication app = CPApplication.getInstance();
		Data data = app.getData();
		// Without data or a user the own-color check cannot be made, so an unknown message is
		// shown.
		if (data == null || data.getUser() == null) {
			inactiveMessage = app.getLocalizedString(R.string.unknown);
			return;
		}

		// we can generally modulate workers to our own color
		if (color == data.getUser().color)
			return;

		// see if facility exists
		ColorFacility fac = data.getWorkerModulator(color);
		if (fac == null) {
			inactiveMessage = app.getLocalizedString(R.string.actionModulateWorkerRequireFacility);
			return;
		}

		// check worker count of this color against the facility capacity
		int workersOfSpecificColor = data.getWorkerColorCount(color);
		// Capacity starts at the modulator facility's level and adds the level of the team's
		// monument of type 7 when one exists.
		int facilityCapacity = fac.level;
		ColorTeam myTeam = data.getMyTeam();
		if (myTeam != null) {
			Monument m = myTeam.getMonumentOfType(7);
			if (m != null)
				facilityCapacity += m.getLevel();
		}
		// Blocks once the count of that color reaches capacity: a level-2 facility plus a level-1
		// monument allows 3 workers, so a fourth is refused.
		if (workersOfSpecificColor >= facilityCapacity) {
			inactiveMessage = app.getLocalizedString(R.string.actionModulateWorkerFacNoSupport, Constants.COLOR_NAME[color]);
		}

		return;
	}

	@Override
	public String getTitle()
	{
		return CPApplication.getInstance().getLocalizedString(title, Constants.COLOR_NAME[color]);
	}

	@Override
	public String getDescription()
	{
		return CPApplication.getInstance().getLocalizedString(description, Constants.COLOR_NAME[color]);
	}

	@Override
	public void applyOnData(Data data)
	{
		super.applyOnData(data);

		// A worker no longer present in data is skipped without error.
		ColorWorker w = data.getWorker(worker);
		if (w != null) {
			w.color = color;
		}
	}

	
	// For parcels
	public static final Parcelable.Creator<ModulateWorkerAction> CREATOR = new Parcelable.Creator<ModulateWorkerAction>() {
		public ModulateWorkerAction createFromParcel(Parcel in) {
			return new ModulateWorkerAction(in);
		}

		public ModulateWorkerAction[] newArray(int size) {
			return new ModulateWorkerAction[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	protected ModulateWorkerAction(Parcel in) {
		super(in);
	}

}
