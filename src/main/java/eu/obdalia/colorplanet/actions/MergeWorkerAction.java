/*
 * Builds the action that merges workers, either from a given list of worker ids or by color with
 * the amount chosen later. The no-argument constructor sets title, description and images, and
 * both data-carrying constructors reuse it. They then store ids or a color, plus the spawner level
 * as the limit, and compute the inactive message. When no ids are held, requireAmount asks for a
 * count, maxAmountToSet bounds it by the matching idle workers, and setAmount fills the id array
 * from that same list. Applying the action removes those ids from the idle workers.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorFacility;
import eu.obdalia.colorplanet.data.ColorWorker;
import eu.obdalia.colorplanet.data.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Action for merging workers
 * 
 * 
 */
public class MergeWorkerAction extends Action
{
	/**
	 * Constructor without actual data (for presence in main page)
	 * 
	 * 
	 */
	public MergeWorkerAction()
	{
		super(1);
		title = R.string.actionMergeWorker;
		description = R.string.actionMergeWorkerDesc;

		image = R.drawable.act_merge_b;
		nightImage = R.drawable.act_merge_w;
	}

	/**
	 * Constructor for manual action
	 * 
	 */
	public MergeWorkerAction(final List<ColorWorker> workers, int spawnerLevel)
	{
		// Reuses the plain constructor for title, description and images before storing the ids.
		this();
		long[] w = new long[workers.size()];
		for (int i = 0; i < workers.size(); i++)
			w[i] = workers.get(i).id;
		this.workers = w;
		limit = spawnerLevel;
		calcInactiveMessage();
	}

	/**
	 * Constructor for non-manual action
	 * 
	 * @param color
	 *            Type of workers to merge
	 * @param spawnerLevel
	 *            Level of spawner required for performing this action
	 */
	public MergeWorkerAction(int color, int spawnerLevel)
	{
		this();
		this.color = color;
		this.limit = spawnerLevel;
		calcInactiveMessage();

	}

	@Override
	public boolean requireAmount()
	{
		// Only the color-based form starts without ids, so only it asks the user for a count.
		return workers == null;
	}


	@Override
	public int initialAmountToSet()
	{
		// The count picker starts at zero for this action.
		return 0;
	}

	@Override
	public int maxAmountToSet()
	{
	    Data data = CPApplication.getInstance().getData();
	    if (data==null) return 0;
		// The upper bound is the number of idle workers matching this color and limit, the same
		// list that setAmount reads from.
		return data.getSimilarIdleWorkers(color, limit).size();
	}
	
	@Override
	public void setAmount(int value)
	{
	    Data data = CPApplication.getInstance().getData();
	    // Without data the method returns at once and the previously held ids stay unchanged.
	    if (data==null) return;
		// Takes the first value entries of the matching idle list in order: value 3 with five
		// matches keeps the ids of entries 0 to 2.
		long[] w = new long[value];
		ArrayList<ColorWorker> all = data.getSimilarIdleWorkers(color,limit);
		Log.d("MULTIPLE","Merge:setamount"+all.size()+" amount:"+value);
		for (int i = 0; i < value; i++)
			w[i] = all.get(i).id;
		workers = w;
	}

	
	@Override
	public void calcInactiveMessage()
	{
		super.calcInactiveMessage();

		CPApplication app = CPApplication.getInstance();
		Data data = app.getData();
		// Missing data or a missing spawner counts as level 0, so the check below then fails for
		// any limit of 0 or more.
		int spawnerLevel = 0;
		if (data != null) {
			ColorFacility spawn = data.getWorkerSpawner();
			if (spawn != null)
				spawnerLevel = spawn.level;
		}
		// The spawner must exceed the limit: limit 2 needs level 3, and that number is passed into
		// the message.
		if (spawnerLevel <= limit) {
			inactiveMessage = app.getLocalizedString(R.string.actionMergeWorkerRequiresSpawnerLevel, limit + 1);
		}

		// With color -1 and fewer than two ids, this message replaces any spawner message set
		// above.
		if (color == -1 && (workers == null || workers.length < 2))
			inactiveMessage = app.getLocalizedString(R.string.actionMergeWorkerRequiresTwo);
	}

	@Override
	public String getTitle()
	{
		// Shows the number of held ids once they are known, otherwise the generic title.
		if (workers != null)
			return CPApplication.getInstance().getLocalizedString(R.string.actionMergeWorker, workers.length);
		else
			return CPApplication.getInstance().getLocalizedString(R.string.actionMergeWorkersMany);
	}

	@Override
	public void applyOnData(Data data)
	{
		super.applyOnData(data);
		// Removes the held ids from the idle workers after the base class has applied its own
		// changes.
		data.removeIdleWorkersIfExist(workers);
	}

	// For parcels
	public static final Parcelable.Creator<MergeWorkerAction> CREATOR = new Parcelable.Creator<MergeWorkerAction>() {
		public MergeWorkerAction createFromParcel(Parcel in) {
			return new MergeWorkerAction(in);
		}

		public MergeWorkerAction[] newArray(int size) {
			return new MergeWorkerAction[size];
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

	protected MergeWorkerAction(Parcel in) {
		super(in);
	}

}
