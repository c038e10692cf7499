/*
 * Builds the action that merges transmitter parts of one type, kept by part id, in even counts.
 * The constructor stores the part id, the amount and the part's level as the limit, then computes
 * the inactive message from the current app data. maxAmountToSet and setAmount keep the chosen
 * amount even. calcInactiveMessage rechecks the part's current count, and a facility's level
 * against that limit. Parcel support only passes through the base class's fields.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorFacility;
import eu.obdalia.colorplanet.data.ColorTransmitterPart;
import eu.obdalia.colorplanet.data.Data;

/**
 * Action for merging transmitter parts
 * 
 * 
 */
public class MergeTransmitterPartsAction extends Action
{

	/**
	 * Constructor
	 * 
	 */
	public MergeTransmitterPartsAction(ColorTransmitterPart part, int amount)
	{
		super(48);
		this.transmitterPart = part.id;
		this.amount = amount;
		// The part's level becomes the limit that calcInactiveMessage compares the facility level
		// against, so that facility needs level limit+1 or higher.
		limit = part.getLevelInt();
		calcInactiveMessage();

		image = R.drawable.act_merge_b;
		nightImage = R.drawable.act_merge_w;
	}

	@Override
	public boolean requireAmount()
	{
		// An amount of zero means no count has been chosen yet, so the user must pick one.
		return amount==0;
	}
	
	@Override
	public int maxAmountToSet()
	{
	    Data data = CPApplication.getInstance().getData();
	    if (data==null) return 0;
		ColorTransmitterPart part = data.getTransmitterPartOfId(transmitterPart);
		if (part==null) return 0;
		// Rounds the part count down to an even number: 7 parts allow at most 6, and a single part
		// allows 0.
		return (part.count/2)*2;
	}
	
	@Override
	public void setAmount(int value)
	{
		// Lowers an odd amount to the even number below it, so 5 becomes 4, matching the even
		// maximum above.
		if (value%2==1) value--;
		super.setAmount(value);
	}
	
	@Override
	public String getTitle()
	{
		// A positive amount is shown in the title; zero gives the generic many-parts title.
		if (amount>0) return CPApplication.getInstance().getLocalizedString(R.string.actionMergeTransmitterParts, amount);
		else return CPApplication.getInstance().getLocalizedString(R.string.actionMergeTransmitterPartsMany);
	}
	
	@Override
	public String getDescription()
	{
		return CPApplication.getInstance().getLocalizedString(R.string.actionMergeTransmitterPartsDesc);
	}

	@Override
	public void calcInactiveMessage()
	{
		super.calcInactiveMessage();

		CPApplication app = CPApplication.getInstance();
		Data data = app.getData();
		// Without loaded data nothing can be checked, so the action shows a loading message
		// instead.
		if (data==null) {
			inactiveMessage = app.getLocalizedString(R.string.loading);
			return;
		}
		ColorTransmitterPart part = data.getTransmitterPartOfId(transmitterPart);
		// Fewer than two parts, or a part id no longer found in data, blocks merging; the required
		// count of 2 is passed into the message.
		if (part==null || part.count<2)
			inactiveMessage = app.getLocalizedString(R.string.actionMergeTransmitterPartsToFew,2);
		else {
			ColorFacility fac = data.getFacilityType(4);
			// The facility must be strictly above the part's level: with limit 3, a level-3
			// facility is refused and the message asks for level 4.
			if (fac==null || fac.getLevel()<=limit)
				inactiveMessage = app.getLocalizedString(R.string.actionMergeTransmitterPartsFacLevel, limit+1);
		}

	}

	// For parcels
	public static final Parcelable.Creator<MergeTransmitterPartsAction> CREATOR = new Parcelable.Creator<MergeTransmitterPartsAction>() {
		public MergeTransmitterPartsAction createFromParcel(Parcel in) {
			return new MergeTransmitterPartsAction(in);
		}

		public MergeTransmitterPartsAction[] newArray(int size) {
			return new MergeTransmitterPartsAction[size];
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

	protected MergeTransmitterPartsAction(Parcel in) {
		super(in);
	}

}
