/*
 * Lists the crystals from the application's data. When one is picked, it copies that crystal's
 * color into the Action given at creation, hands the Action to the hosting CPActivity, and closes.
 * newInstance stores the Action in the arguments, and onCreate reads it back before newAdapter and
 * actionSelected use it.
 */
package eu.obdalia.colorplanet.dialog;

import android.os.Bundle;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.data.Crystal;
import eu.obdalia.colorplanet.data.Listable;
import eu.obdalia.colorplanet.ui.ListableAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for selecting a color
 */
public class SelectColorDialog extends CPRGeneralListDialog implements ListableAdapter.ListableSelectorListener
{
	// Parameters to create
	public final static String ARG_ACTION = "action";
	
	Action action;
	
	/**
	 * Create arguments for the fragment
	 */
	public static SelectColorDialog newInstance(Action action) 
	{
		SelectColorDialog instance = new SelectColorDialog();

        Bundle args = newInstanceBundle(
                action.nightImage, action.image,
                action.getTitle(), action.getDescription(),
                0, 0, R.string.dialogCancel);
		args.putParcelable(ARG_ACTION, action);

		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		if (getArguments() != null) 
		{
			action = getArguments().getParcelable(ARG_ACTION);
		}
	}

	@Override
	public ListableAdapter newAdapter()
	{
		List<Listable> actions = new ArrayList<>();
		
		// A null crystal list gives an empty adapter instead of failing.
		ArrayList<Crystal> crystals = CPApplication.getInstance().getData().crystals;
		if( crystals != null ){
			for( Crystal c: crystals )
			{
				actions.add(c);
			}
		}
		
		return new ListableAdapter(R.string.unknown, actions, this, (CPActivity) getActivity());
	}

	@Override
	public void actionSelected(Listable listable)
	{
		// Only the color of the selected entry is used; the rest of the action stays as it was
		// passed in.
		action.setColor(listable.getColor());
		
		((CPActivity)getActivity()).handleAction(action);
		dismiss();
	}
}
