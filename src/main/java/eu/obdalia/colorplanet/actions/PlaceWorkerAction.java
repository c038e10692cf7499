/*
 * Builds the action that moves one worker from the idle list to the placed list, attached to a
 * fountain by id. The constructor copies the worker's level and capacity. These two values are
 * parcelled after the base class fields, so they survive recreation from a parcel. Applying and
 * reverting move the worker between the idle and placed lists and set or clear its fountain id.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorFountain;
import eu.obdalia.colorplanet.data.ColorWorker;
import eu.obdalia.colorplanet.data.Data;

/**
 * Action for placing a worker on map
 * 
 * 
 */
public class PlaceWorkerAction extends Action
{
	/**
	 * Worker level taken at construction; a positive value is shown in the title.
	 */
	int level;
	/**
	 * Worker capacity taken at construction; it is carried through the parcel with level.
	 */
	int capacity;

	/**
	 * Constructor
	 * 
	 */
	public PlaceWorkerAction(final ColorWorker worker, final ColorFountain fac)
	{
		super(8);
		this.worker = worker.id;
		this.fountain = fac.getId();

		this.level = worker.getLevelInt();
		this.capacity = worker.getCapacity().intValue();

		title = R.string.actionPlaceWorker;
		description = R.string.actionPlaceWorkerDesc;

		image = worker.getImage();
		nightImage = worker.getNightImage();
	}


	@Override
	public void applyOnData(Data data)
	{
		super.applyOnData(data);
		if (data == null)
			return;

		ColorWorker w = data.getWorker(worker);
		if (w != null && data.idleWorkers != null) {
			// The worker is placed only if it was really in the idle list, so a second apply
			// changes nothing.
			if (data.idleWorkers.remove(w)) {
				w.aid = fountain;
				data.placedWorkers.add(w);
			}
		}
	}

	
	@Override
	public void revertOnData(Data data)
	{
		super.revertOnData(data);
		if (data == null)
			return;
		ColorWorker w = data.getWorker(worker);
		if (w!=null && data.placedWorkers!=null) {
			// Mirrors applyOnData: only a placed worker goes back to idle, and its fountain id is
			// cleared.
			if (data.placedWorkers.remove(w)) {
				w.aid = null;
				data.idleWorkers.add(w);
			}
		}
	}

	
	@Override
	public String getTitle()
	{
		if (level > 0)
			return CPApplication.getInstance().getLocalizedString(R.string.actionPlaceWorkerLevel, level);
		else
			return super.getTitle();
	}

	@Override
	public CharSequence getDescription()
	{
		// Uses the worker's own description when getWorker finds it, otherwise the base text.
		ColorWorker w = getWorker();
		if (w != null)
			return w.getDescription();
		else
			return super.getDescription();
	}

	// For parcels
	public static final Parcelable.Creator<PlaceWorkerAction> CREATOR = new Parcelable.Creator<PlaceWorkerAction>() {
		public PlaceWorkerAction createFromParcel(Parcel in) {
			return new PlaceWorkerAction(in);
		}

		public PlaceWorkerAction[] newArray(int size) {
			return new PlaceWorkerAction[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// These two writes must stay in the same order as the reads in the parcel constructor.
		dest.writeInt(level);
		dest.writeInt(capacity);
	}

	protected PlaceWorkerAction(Parcel in) {
		super(in);
		level = in.readInt();
		capacity = in.readInt();
	}


}
