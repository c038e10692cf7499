/*
 * Shows a building's modules and module actions in the general dialog frame, loading the full
 * building data on demand. newInstance queues a load when the data store lacks the full building
 * and opens with a localized loading title, and onCreate restores the building id from the
 * arguments. update is triggered by data and location changes. It does nothing until the base view
 * exists, keeps the placeholder look while the building is missing, and otherwise overwrites the
 * inherited title, text and images before filling the module and action lists. A selected action
 * goes to the hosting activity only if it is active.
 */
package eu.obdalia.colorplanet.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.DataListener;
import eu.obdalia.colorplanet.LocationListener;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.actions.LoadBuildingFullAction;
import eu.obdalia.colorplanet.data.Building;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.data.Listable;
import eu.obdalia.colorplanet.ui.ActionAdapter;
import eu.obdalia.colorplanet.ui.ListableAdapter;

import java.util.ArrayList;

/**
 * Dialog to call specific modules in building.
 *
 */

public class BuildingModuleDialog extends CPRGeneralDialog implements DataListener, ActionAdapter.ActionSelectorListener, LocationListener
{
	static final String ARG_BUILDING_ID = "building";
	
	long buildingId;
	
	ViewGroup actionsLayout;
	ViewGroup modulesLayout;
	ArrayList<Listable> modules;
	ListableAdapter modulesAdapter;
	ArrayList<Action> actions;
	ActionAdapter actionAdapter;
	
	public static BuildingModuleDialog newInstance(Building building)
	{
		// The title starts as the localized loading text and is replaced in update once the full
		// building is available.
		return newInstance(building.getId(), building.getBuildingType(), building.getColor(), 
				CPApplication.getInstance().getLocalizedString(R.string.loading));  
	}
	
	static BuildingModuleDialog newInstance(long buildingId, int buildingType, int color, String title)
	{
		CPApplication app = CPApplication.getInstance();
		Data data = app.getData();
		// The load is queued only when the full building is absent, so reopening a building that
		// is already loaded sends no new request.
		if(data == null || data.getBuildingFull(buildingId) == null)
			app.addActionToQueue(new LoadBuildingFullAction(buildingId));
		// The same type image fills both the night and day slots, and only the neutral button is
		// shown, labelled as a close button (0 hides the positive and negative buttons).
		Bundle args = newInstanceBundle(Building.getTypeImage(buildingType, color), Building.getTypeImage(buildingType, color),
				title, null, 0, R.string.dialogClose, 0);
		args.putLong(ARG_BUILDING_ID, buildingId);

		BuildingModuleDialog dialog = new BuildingModuleDialog();
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
			buildingId = getArguments().getLong(ARG_BUILDING_ID);
	}
	
	@Override
	void findViews(View rootView)
	{
		super.findViews(rootView);
		CPApplication app = CPApplication.getInstance();
		DialogStyler styler = app.getDialogStyler();
		actionsLayout = (ViewGroup)rootView.findViewById(R.id.buildingModuleActions);
		modulesLayout = (ViewGroup)rootView.findViewById(R.id.buildingModuleList);
		TextView buildingModuleListTitle = styler.styleTextView(rootView, R.id.buildingModuleListTitle);
		buildingModuleListTitle.setText(app.getLocalizedString(R.string.buildingModules));
	}
	
    @Override
	public void onDataChanged(Data data) 
    {
    	update();
	}
    
	@Override
	public void onLocationChanged()
	{
		update();
	}

	@Override
	public void update()
	{
		// initialized is set at the end of the base onCreateView, so a data or location callback
		// that arrives before the view exists is ignored.
		if(!initialized)
			return;
		
		CPApplication app = CPApplication.getInstance();
		Data data = app.getData();
		Building building = null;
		if(data !=null)
			building = data.getBuildingFull(buildingId);
		// While the full building is missing, the base class redraws with the placeholder title
		// and image taken from the arguments.
		if(building == null)
		{
			super.update();
			return;
		}
		
		title = building.getName();
		text = building.getDescription();
		// For building type 2 the description is replaced by level info; for example, level 3
		// passes the arguments 3 and 15.
		if(building.getBuildingType() == 2)
			text = app.getLocalizedString(R.string.buildingLevelInfo, building.getLevelInt(), 5 * building.getLevelInt());
		dayImage = building.getImage();
		nightImage = building.getNightImage();
		// The base update must run after these fields are assigned so that it draws the new title,
		// text and images.
		super.update();
		
		// Each adapter is created once and keeps a reference to its list, so later updates clear
		// and refill that same list in place instead of replacing it.
		if(modulesAdapter == null)
		{
			modules = new ArrayList<Listable>();
			modules.addAll(building.getModules());
			modulesAdapter = new ListableAdapter(0, modules, null, (CPActivity)getActivity());
		}
		else
		{
			modules.clear();
			modules.addAll(building.getModules());
		}
		modulesAdapter.updateOnLinearView(modulesLayout);

		if(actionAdapter == null)
		{
			// The adapter holds the list returned by moduleActionList itself, and later updates
			// clear and refill that list.
			actions = building.moduleActionList();
			actionAdapter = new ActionAdapter(actions, this, (CPActivity)getActivity());
		}
		else
		{
			actions.clear();
			actions.addAll(building.moduleActionList());
		}
		actionAdapter.updateOnLinearView(actionsLayout);
	}	
	
	@Override
	public void actionSelected(Action action)
	{
		// Actions that are not active are ignored when selected.
		if(!action.isActive())
			return;
		CPActivity activity = (CPActivity)getActivity();
		activity.handleAction(action);
	}

	@Override
	int getLayoutResource()
	{
		return R.layout.dialog_building_modules;
	}

}
