/*
 * Sends placed workers home as command 6, in one of three scopes: every worker, all workers of one
 * color, or a single worker by id. Each constructor fixes the scope. getTitle, getDescription and
 * applyOnData read it back in the same order of precedence: color first, then the worker id list,
 * then all. The collected value and the worker level travel in the parcel after the base state.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorWorker;
import eu.obdalia.colorplanet.data.Data;

public class HomeWorkersAction extends Action {
	// Value collected by the workers, NaN when unknown
	double collected = Double.NaN;
	// Level of the single worker, 0 when not homing a single worker
	int workerLevel = 0;

	public HomeWorkersAction() {
		super(6);
		title = R.string.actionHomeWorkersAll;
		description = R.string.actionHomeWorkersDesc;
		image = R.drawable.wor_sendback_b;
		nightImage = R.drawable.wor_sendback_w;
		
		// Unconfirmed by default; only the single-worker constructor marks the action confirmed.
		confirmed = false;
		calcInactiveMessage();
	}

	public HomeWorkersAction(int color, double collected) {
		this();
		this.color = color;
		this.collected = collected;
		// The color's worker image replaces the generic icon in both the day and the night theme.
		image = Constants.WORKER_IMAGE[color];
		nightImage = Constants.WORKER_IMAGE[color];
	}
	
	public HomeWorkersAction(ColorWorker worker) {
		this();
		this.workers = new long[1];
		this.workers[0] = worker.id;
		this.collected = worker.getValue();
		this.workerLevel = worker.getLevel();
		this.title = R.string.actionHomeWorker;
		confirmed = true;
	}
	
	@Override
	public String getTitle() {
		if (color >= 0)
			return CPApplication.getInstance().getLocalizedString(R.string.actionHomeWorkersColor, Constants.COLOR_NAME[color]);
		else if (workers != null && workerLevel > 0)
			return CPApplication.getInstance().getLocalizedString(R.string.actionHomeWorker, workerLevel);
		else
			return super.getTitle();
	}
    
	@Override
	public String getDescription() {
		if (!Double.isNaN(collected))
			return CPApplication.getInstance().getLocalizedString(R.string.actionHomeWorkersDescSpec, collected);
		else
			return CPApplication.getInstance().getLocalizedString(R.string.actionHomeWorkersDesc);
	}

	/**
	 * Nothing is sent when no own workers are placed. A color of 0 or more takes precedence over
	 * the worker ids, and with neither set the call falls back to sending every worker home.
	 */
	@Override
	public void applyOnData(Data data) {
		super.applyOnData(data);

		if (data.placedWorkers != null && data.getMyPlacedWorkers().size() != 0) {
			// Only the workers of this color
			if (color >= 0) {
				data.sendColoredWorkersHomeIfExist(color);
			}
			else if (workers != null) {
				data.sendWorkersHomeIfExist(workers);
			}
			else {
				data.sendAllWorkersHomeIfExist();
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Written after the base fields, in the same order that the parcel constructor reads them
		// back; changing one side alone would misread the parcel.
		dest.writeDouble(collected);
		dest.writeInt(workerLevel);
	}
	
	protected HomeWorkersAction(Parcel in) {
		super(in);
		this.collected = in.readDouble();
		this.workerLevel = in.readInt();
	}

	public static final Parcelable.Creator<HomeWorkersAction> CREATOR = new Parcelable.Creator<HomeWorkersAction>() {
		public HomeWorkersAction createFromParcel(Parcel source) {
			return new HomeWorkersAction(source);
		}

		public HomeWorkersAction[] newArray(int size) {
			return new HomeWorkersAction[size];
		}
	};
}
