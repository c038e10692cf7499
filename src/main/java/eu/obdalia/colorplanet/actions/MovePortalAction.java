/*
 * Builds the action that moves one portal, kept by id, to a new map position. On apply it writes
 * that position into the portal held in local data. The one-argument constructor delegates with a
 * null position.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorPortal;
import eu.obdalia.colorplanet.data.Data;

/**
 * Action for moving a portal
 * 
 * 
 */
public class MovePortalAction extends Action
{

	/**
	 * Constructor for manual action
	 * 
	 */
	public MovePortalAction(ColorPortal portal)
	{
		// Passes a null position, which applyOnData would write unchanged into the portal's
		// location.
		this(portal,null);
	}

	/**
	 * Constructor
	 * 
	 */
	public MovePortalAction(ColorPortal portal, LatLng position)
	{
		super(14);

		this.portal = portal.id;
		this.pos = position;

		title = R.string.actionMovePortal;
		description = R.string.actionMovePortalDesc;

		image = R.drawable.por_move_b;
		nightImage = R.drawable.por_move_w;

		calcInactiveMessage();
	}

	
	@Override
	public void applyOnData(Data data)
	{
		super.applyOnData(data);
		
		// Does nothing if the id no longer matches a portal in data.
		ColorPortal w = data.getPortal(portal);
		if (w!=null) {
			w.location = pos;
		}
	}

	// For parcels
	public static final Parcelable.Creator<MovePortalAction> CREATOR = new Parcelable.Creator<MovePortalAction>() {
		public MovePortalAction createFromParcel(Parcel in) {
			return new MovePortalAction(in);
		}

		public MovePortalAction[] newArray(int size) {
			return new MovePortalAction[size];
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

	protected MovePortalAction(Parcel in) {
		super(in);
	}


}
