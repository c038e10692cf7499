/*
 * Builds the action that places a portal on the map, in three forms: with no portal, with a portal
 * only, or with a portal and a position. Applying it sets the portal's location to the stored
 * position, and reverting sets it back to null. When no portal id is held, the inactive message
 * and the description look at the idle portal count. After success a long toast names the user,
 * which the portal-only constructor takes from the portal's owner.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorPortal;
import eu.obdalia.colorplanet.data.Data;

import org.json.JSONObject;

/**
 * Action for placing a portal on map
 * 
 * 
 */
public class PlacePortalAction extends Action implements ActionWithPostMessage
{

	/**
	 * Constructor for manual action
	 * 
	 */
	public PlacePortalAction()
	{
		super(14);

		title = R.string.actionPlacePortal;
		description = R.string.actionPlacePortalDesc;

		// Without a specific portal, the generic portal image serves for both day and night.
		image = ColorPortal.getPortalImage();
		nightImage = image;
		
		calcInactiveMessage();
	}
	
	/**
	 * Constructor for manual action
	 * 
	 */
	public PlacePortalAction(ColorPortal portal)
	{
		this(portal,null);
		// Keeps the owner so getPostToastMessage can name them; without an owner, user keeps
		// whatever the base class set.
		if (portal.owner != null) user = portal.owner;
		Log.d("PORTAL","PlacePortalAction: user="+user);
	}

	/**
	 * Constructor
	 * 
	 */
	public PlacePortalAction(ColorPortal portal, LatLng position)
	{
		super(14);

		this.portal = portal.id;
		this.pos = position;

		title = R.string.actionPlacePortal;
		description = R.string.actionPlacePortalDesc;

		image = portal.getImage();
		nightImage = portal.getNightImage();

		calcInactiveMessage();
	}

	
	@Override
	public void applyOnData(Data data)
	{
		super.applyOnData(data);
		
		ColorPortal w = data.getPortal(portal);
		if (w!=null) {
			w.location = pos;
		}
	}

	@Override
	public void revertOnData(Data data)
	{
		super.revertOnData(data);
		ColorPortal w = data.getPortal(portal);
		if (w!=null) {
			// Undoes applyOnData by clearing the location it had set.
			w.location = null;
		}
	}
	
	@Override
	public void calcInactiveMessage()
	{
		super.calcInactiveMessage();
		
		// When checkFacAvailable(7) returns false, the idle-portal check below does not run.
		if (!checkFacAvailable(7)) return;
		
		// Only the form without a portal needs an idle portal to be available.
		if (portal==0L) {
			CPApplication app = CPApplication.getInstance();
			Data data = app.getData();
			if (data==null) {
				inactiveMessage = app.getLocalizedString(R.string.loading);
				return ;
			}
			
			if (data.getIdlePortalCount()<1)
				inactiveMessage = app.getLocalizedString(R.string.portalNoneAvailable);
		}
	}
	
	@Override
	public CharSequence getDescription()
	{
		// With neither a position nor a portal, the description adds a line with the idle portal
		// count, such as 3; with none idle it falls back to the plain text.
		if (!hasPosition() && portal==0L) {
			CPApplication app = CPApplication.getInstance();
			Data data = app.getData();
			if (data==null) return super.getDescription();
			
			if (data.getIdlePortalCount()>0)
				return app.getLocalizedString(description)+"\n"+app.getLocalizedString(R.string.numberAvailable, data.getIdlePortalCount());
		}
		return super.getDescription();
	}


	@Override
	public boolean postToastLong()
	{
		return true;
	}

	@Override
	public String getPostToastMessage(JSONObject data)
	{
		Log.d("PORTAL","getPostToastMessage: user="+user);
		// A user id of 0 means no owner is known, so no toast text is returned.
		if (user == 0L) return null;
		CPApplication app = CPApplication.getInstance();
		return app.getLocalizedString(R.string.actionPlacePortalSuccess, app.getData().getContactUsername(user));
	}

	
	// For parcels
	public static final Parcelable.Creator<PlacePortalAction> CREATOR = new Parcelable.Creator<PlacePortalAction>() {
		public PlacePortalAction createFromParcel(Parcel in) {
			return new PlacePortalAction(in);
		}

		public PlacePortalAction[] newArray(int size) {
			return new PlacePortalAction[size];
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

	protected PlacePortalAction(Parcel in) {
		super(in);
	}


}
