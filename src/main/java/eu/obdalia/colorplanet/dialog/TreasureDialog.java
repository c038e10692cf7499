/*
 * Fills the shared list-dialog base with one treasure: its layered color image, its description
 * and a list of actions on it. update() reads the treasure by the id from the arguments, sets text
 * and drawableImage and then runs the base class's update. Data and location changes re-run
 * update(). Choosing an action dismisses the dialog and forwards the action to the active
 * CPActivity.
 */
package eu.obdalia.colorplanet.dialog;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.widget.ArrayAdapter;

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

public class TreasureDialog extends CPRGeneralListDialog implements DataListener, LocationListener, ActionAdapter.ActionSelectorListener {
	 
	// Arguments
	private static final String ARG_TREASURE_ID = "treasure";

	// Data
	ArrayList<Action> actions;
    /**
     * Read from the arguments in onCreate; update() looks the treasure up by it on every call.
     */
    long treasureId;

	public static TreasureDialog newInstance(long treasureId) {
		
		CPApplication app = CPApplication.getInstance();

        int imageRes = R.drawable.treasure_all;

		TreasureDialog fragment = new TreasureDialog();
    	// The same resource fills both image slots; update() later sets drawableImage to the
    	// layered image.
    	Bundle args = CPRGeneralListDialog.newInstanceBundle(
                imageRes, imageRes,
                app.getLocalizedString(R.string.treasure), "",
    			0, R.string.dialogClose, 0);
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
	public void update() {
		
		// Calls made before the base class is initialized, or while the user or the treasure is
		// missing, leave the dialog unchanged.
		if (!initialized) return;
		
		CPApplication app = CPApplication.getInstance();
		Data d = app.getData();
		
		if (d == null || d.getUser() == null) return;

		ColorTreasure treasure = d.getTreasure(treasureId);

		if (treasure == null)
			return;

		text = treasure.getDescription();
		
    	// Built only once, so later data changes neither add nor drop actions (such as the
    	// transfer pair); they only recompute each action's inactive message.
    	if (actions == null) {

            actions = new ArrayList<>();

            // Get Treasure
            actions.add(new ClaimTreasureAction(treasure, d));

            // Resources
            actions.add(new InternalAction(1029).setTreasure(treasure.getId()));

            // Transfer
            if (d.getFacilityType(10) != null) {
                // Transfer actions appear only when facility type 10 exists and the player owns
                // the treasure.
                if (treasure.getOwnerId() == d.getUser().id) {
                    actions.add(new PushTreasureLeftAction(treasure));
                    actions.add(new PushTreasureRightAction(treasure));
                }
            }

            actions.add(new InternalAction(1039).setPosition(treasure.getLatLng()));
        }
    	else {
    		for (Action a : actions) {
    			a.calcInactiveMessage();
    		}
    	}


        ArrayList<BitmapDrawable> colorDrawables = new ArrayList<>();

        // One layer per available color index, stacked in index order.
        for (int i=0; i<Constants.COLORS.length; i++) {

            if (!treasure.isAvailable(i))
                continue;

            colorDrawables.add(new BitmapDrawable(
                    app.getResources(),
                    BitmapFactory.decodeResource(app.getResources(), Constants.TREASURE_IMAGE[i])));
	    }

        drawableImage = new LayerDrawable(colorDrawables.toArray(new BitmapDrawable[colorDrawables.size()]));

        super.update();
	}
	
	@Override
	public ArrayAdapter newAdapter() {
		return new ActionAdapter(actions, this, (CPActivity)getActivity());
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
    	// The dialog is dismissed first, and the action is dropped when no activity is active.
    	dismiss();
    	CPActivity activity = CPApplication.getActiveActivity();
    	if (activity != null)
    		activity.handleAction(action);
    }
}
