/*
 * A standalone dialog that shows a treasure's layered color image, its name with user and a list
 * of actions on it, with its own layout rather than the general list base. onCreateView inflates
 * the layout, binds its views, marks the fragment initialized and runs update(). DataListener and
 * LocationListener callbacks then re-run update() to refresh the image, the texts and the action
 * states. Choosing an action dismisses the dialog and forwards the action to the active
 * CPActivity.
 */
package eu.obdalia.colorplanet.dialog;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.DataListener;
import eu.obdalia.colorplanet.LocationListener;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.actions.ClaimTreasureAction;
import eu.obdalia.colorplanet.actions.InternalAction;
import eu.obdalia.colorplanet.actions.PushTreasureLeftAction;
import eu.obdalia.colorplanet.actions.PushTreasureRightAction;
import eu.obdalia.colorplanet.data.ColorTreasure;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.ui.ActionAdapter;

import java.util.ArrayList;

public class TreasureDialogNewStyle extends DialogFragment implements DataListener, LocationListener, ActionAdapter.ActionSelectorListener {
	 
	// Arguments
	private static final String ARG_TREASURE_ID = "treasure";

	// Data
	long treasureId;
	/**
	 * Set in onCreateView once the views are bound; update() does nothing before that, since the
	 * view fields would still be null.
	 */
	boolean initialized = false;
	ArrayList<Action> actions;
	ArrayAdapter<Action> adapter;
	
	// UI
	ImageView titleImage;
	TextView titleView, textView;
	ListView listView;
	
	public static TreasureDialogNewStyle newInstance(long treasureId) {
		TreasureDialogNewStyle fragment = new TreasureDialogNewStyle();
    	Bundle args = new Bundle();
    	args.putLong(ARG_TREASURE_ID, treasureId);
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            treasureId = getArguments().getLong(ARG_TREASURE_ID);
        }
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The title feature is dropped here, before the fragment's view becomes the dialog
		// content, because a window accepts feature requests only before content is set and the
		// layout draws its own title.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		Window window = dialog.getWindow();
		if (window != null)
			window.requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View dialogView = inflater.inflate(R.layout.dialog_treasure, container, false);
		titleImage = (ImageView) dialogView.findViewById(R.id.elTitleImage);
		titleView = (TextView) dialogView.findViewById(R.id.elTitle);
		textView = (TextView) dialogView.findViewById(R.id.generalText);
		listView = (ListView) dialogView.findViewById(R.id.generalList);
		// Must be set before update() so that this first call fills the freshly inflated views.
		initialized = true;
		update();
		return dialogView;
	}
	
	private void update() {
		
		if (!initialized) return;
		
		CPApplication app = CPApplication.getInstance();
		Data d = app.getData();
		
		// Without data, a user or a treasure for the id, the views keep their layout defaults.
		if (d == null || d.getUser() == null) return;
		
		ColorTreasure treasure = d.getTreasure(treasureId);

		if (treasure == null)
			return;

        // Image
        ArrayList<BitmapDrawable> colorDrawables = new ArrayList<>();

        // One layer per available color, stacked in color index order.
        for (int i=0; i<Constants.COLORS.length; i++) {

            if (!treasure.isAvailable(i))
                continue;

            colorDrawables.add(new BitmapDrawable(
                    app.getResources(),
                    BitmapFactory.decodeResource(app.getResources(), Constants.TREASURE_IMAGE[i])));
        }

		titleImage.setImageDrawable(new LayerDrawable(colorDrawables.toArray(new BitmapDrawable[colorDrawables.size()])));

		titleView.setText(app.getLocalizedString(R.string.treasure));
		textView.setText(treasure.getNameWithUser());
		
    	// Built on the first successful update only; later calls keep the same entries and just
    	// recompute each action's inactive message, so gaining facility type 10 later adds no
    	// transfer actions.
    	if (actions == null) {

    		actions = new ArrayList<>();

    		// Get Treasure
    		actions.add(new ClaimTreasureAction(treasure, d));
    		
    		// Resources
    		actions.add(new InternalAction(1029).setTreasure(treasure.getId()));

    		// Transfer
    		if (d.getFacilityType(10) != null) {
    			// Transfer actions need facility type 10 and the player as the treasure's owner.
    			if (treasure.getOwnerId() == d.getUser().id) {
    				actions.add(new PushTreasureLeftAction(treasure));
    				actions.add(new PushTreasureRightAction(treasure));
    			}
    		}  		
    	}
    	else {
    		for (Action a : actions) {
    			a.calcInactiveMessage();
    		}
    	}
    	
    	// The adapter wraps this same list, so later updates only notify it to redraw.
    	if (adapter == null) {
    		adapter = new ActionAdapter(actions, this, (CPActivity)getActivity());
    		listView.setAdapter(adapter);
    	}
    	else {
    		adapter.notifyDataSetChanged();
    	}
	}
	
	/*
	 * DataListener
	 */
	
	@Override
	public void onDataChanged(Data data) {
		update();
	}
	
	/*
	 * LocationListener
	 */
	
	@Override
	public void onLocationChanged() {
		update();
	}
	
	/*
	 * ActionSelectorListener
	 */
	
    public void actionSelected(Action action) {
    	// The dialog is dismissed first; the action is dropped when no activity is active.
    	dismiss();
    	CPActivity activity = CPApplication.getActiveActivity();
    	if (activity != null)
    		activity.handleAction(action);
    }
}
