/*
 * Lists the color transmitters passed in at creation. When one is picked, it asks the hosting
 * CPActivity to handle a PlaceTransmitterAction for that transmitter at the player's current
 * position, then closes. The title and description come from localized strings, and both icons use
 * the same transmitter drawable.
 */
package eu.obdalia.colorplanet.dialog;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.PlaceTransmitterAction;
import eu.obdalia.colorplanet.data.ColorTransmitter;
import eu.obdalia.colorplanet.data.Listable;
import eu.obdalia.colorplanet.ui.ListableAdapter;

import java.util.ArrayList;

/**
 * Dialog for selecting transmitters to place
 */
public class SelectTransmitterToPlaceDialog extends CPRGeneralListDialog
{
	public final static String ARG_TRANSMITTER_LIST = "transmitters";
	
	/**
	 * Typed as Listable so it can be handed to ListableAdapter; it holds the ColorTransmitters
	 * from newInstance.
	 */
	ArrayList<Listable> list;
	
	/**
	 * Create arguments for the fragment
	 */
	public static SelectTransmitterToPlaceDialog newInstance(ArrayList<ColorTransmitter> transmitters) 
	{
		SelectTransmitterToPlaceDialog instance = new SelectTransmitterToPlaceDialog();
		CPApplication ca = CPApplication.getInstance();

		Bundle args = newInstanceBundle(R.drawable.tra_transmitter,
				R.drawable.tra_transmitter,
				ca.getLocalizedString(R.string.selectTransmitterToPlace),
				ca.getLocalizedString(R.string.selectTransmitterToPlaceDesc),
				0, R.string.dialogClose, 0);
		args.putParcelableArrayList(ARG_TRANSMITTER_LIST, transmitters);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		if (getArguments() != null) 
		{
			list = getArguments().getParcelableArrayList(ARG_TRANSMITTER_LIST);
		}
	}

	@Override
	public ArrayAdapter newAdapter()
	{
		return new ListableAdapter(R.string.select_action, list, 
				new ListableAdapter.ListableSelectorListener() 
				{
					@Override
					public void actionSelected(Listable listable)
					{
						CPActivity activity = (CPActivity) getActivity();
						
						// An entry that is not a ColorTransmitter produces no action but still
						// closes the dialog.
						if( listable instanceof ColorTransmitter )
						{
							// The player position is read at tap time, not when the dialog opened.
							activity.handleAction( new PlaceTransmitterAction(
									(ColorTransmitter)listable, CPApplication.getInstance().getPlayerPos()) );
						}
						dismiss();
					}
				}, (CPActivity) getActivity());
	}

}
