/*
 * Builds the action that places a transmitter on the map, either without a transmitter or with a
 * transmitter id and a position. Applying it removes that transmitter from local data, and after
 * success a toast confirms the placement. When no transmitter is held, calcInactiveMessage blocks
 * the action until data is loaded and at least one transmitter exists.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorTransmitter;
import eu.obdalia.colorplanet.data.Data;

import org.json.JSONObject;

/**
 * Action for placing a transmitter on map
 * 
 * 
 */
public class PlaceTransmitterAction extends Action implements ActionWithPostMessage
{

	/**
	 * Constructor for manual action
	 * 
	 */
	public PlaceTransmitterAction()
	{
		super(47);

		title = R.string.actionPlaceTransmitter;
		description = R.string.actionPlaceTransmitterDesc;

		image = R.drawable.map_button_placetransmitter_b;
		nightImage = R.drawable.map_button_placetransmitter_w;
		
		calcInactiveMessage();
	}
	/**
	 * Constructor action
	 * 
	 */
	public PlaceTransmitterAction(ColorTransmitter t, LatLng pos)
	{
		super(47);

		// Only the id is kept; applyOnData uses it to remove the transmitter from data.
		this.transmitter = t.id;
		this.pos = pos;

		title = R.string.actionPlaceTransmitter;
		description = R.string.actionPlaceTransmitterDesc;

		image = R.drawable.map_button_placetransmitter_b;
		nightImage = R.drawable.map_button_placetransmitter_w;
		
		calcInactiveMessage();
	}

	@Override
	public void applyOnData(Data data)
	{
		super.applyOnData(data);

		data.removeTransmitterIfExist(transmitter);
	}

	@Override
	public boolean postToastLong()
	{
		// Returns false, while PlacePortalAction returns true here.
		return false;
	}

	@Override
	public String getPostToastMessage(JSONObject data)
	{
		CPApplication app = CPApplication.getInstance();
		return app.getLocalizedString(R.string.actionPlaceTransmitterPost);
	}
	
	@Override
	public void calcInactiveMessage()
	{
		super.calcInactiveMessage();

		// Only the form without a transmitter checks availability; an id of 0 marks that form.
		if (transmitter==0L) {
			CPApplication app = CPApplication.getInstance();
			Data data = app.getData();
			if (data==null) {
				inactiveMessage = app.getLocalizedString(R.string.loading);
				return ;
			}

			// A null or empty transmitter list blocks the action with a message showing 0
			// available.
			if (data.transmitters==null || data.transmitters.size()==0)
				inactiveMessage = app.getLocalizedString(R.string.numberAvailable, 0);
		}
	}

	
	// For parcels
	public static final Parcelable.Creator<PlaceTransmitterAction> CREATOR = new Parcelable.Creator<PlaceTransmitterAction>() {
		public PlaceTransmitterAction createFromParcel(Parcel in) {
			return new PlaceTransmitterAction(in);
		}

		public PlaceTransmitterAction[] newArray(int size) {
			return new PlaceTransmitterAction[size];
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

	protected PlaceTransmitterAction(Parcel in) {
		super(in);
	}


}
