/*
 * Builds the action that mounts transmitter parts given as a list, storing their ids and an
 * amount. The constructor computes the inactive message through the base class. Applying the
 * action asks the data to remove those part ids once per unit of amount. Parcel support only
 * passes through the base class's fields.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorTransmitterPart;
import eu.obdalia.colorplanet.data.Data;

import java.util.List;

/**
 * Action for mounting transmitter parts
 * 
 * 
 */
public class MountTransmitterAction extends Action
{
	/**
	 * Constructor
	 * 
	 */
	public MountTransmitterAction(final List<ColorTransmitterPart> parts, int amount)
	{
		super(15);
		// Copies only the ids, so the action keeps no references to the part objects.
		long[] p = new long[parts.size()];
		for (int i = 0; i < parts.size(); i++)
			p[i] = parts.get(i).id;
		this.transmitterParts = p;
		this.amount = amount;

		title = R.string.actionMountTransmitter;
		description = R.string.actionMountTransmitterDesc;

		image = R.drawable.tra_transmitter;
		nightImage = R.drawable.tra_transmitter;
		calcInactiveMessage();
	}

	@Override
	public void applyOnData(Data data)
	{
		super.applyOnData(data);
		// Runs the removal amount times; an amount of zero or less removes nothing.
		for (int i = 0; i < amount; i++)
			data.removeTransmitterPartsIfExists(transmitterParts);
	}

	// For parcels
	public static final Parcelable.Creator<MountTransmitterAction> CREATOR = new Parcelable.Creator<MountTransmitterAction>() {
		public MountTransmitterAction createFromParcel(Parcel in) {
			return new MountTransmitterAction(in);
		}

		public MountTransmitterAction[] newArray(int size) {
			return new MountTransmitterAction[size];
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

	protected MountTransmitterAction(Parcel in) {
		super(in);
	}


}
