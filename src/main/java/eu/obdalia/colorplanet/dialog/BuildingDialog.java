/*
 * Shows one building's details and its actions, and redraws them as game data changes. newInstance
 * queues a full load of the building when the current data lacks it, and the dialog shows a
 * loading title until the load arrives. Each data change calls update, which copies the name,
 * description and images of the full building into the base dialog fields and rebuilds the action
 * rows. Two internal commands open follow-up dialogs. Any other active action dismisses this
 * dialog and is passed to the activity.
 */
package eu.obdalia.colorplanet.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.DataListener;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.actions.InternalAction;
import eu.obdalia.colorplanet.actions.LoadBuildingFullAction;
import eu.obdalia.colorplanet.data.Building;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.ui.ActionAdapter;

import java.util.ArrayList;

/**
 * This dialog shows a single building and its actions
 */
public class BuildingDialog extends CPRGeneralDialog implements DataListener, ActionAdapter.ActionSelectorListener
{

    /**
     * Bundle key for the building id, read back in onCreate.
     */
    static final String ARG_BUILDING_ID = "building";

    ViewGroup actionsLayout;
    ActionAdapter actionAdapter;
    /**
     * The list object handed to the adapter. Later updates refill this same object in place.
     */
    ArrayList<Action> actions;

    TextView levelTitle;

    long buildingId;

    public static BuildingDialog newInstance(Building building) {
        return BuildingDialog.newInstance(building.getId(),
                building.getBuildingType(),
                building.getColor(),
                CPApplication.getInstance().getLocalizedString(R.string.loading));
    }

    static BuildingDialog newInstance(long buildingId, int buildingType, int color, String mTitle) {
        final CPApplication application = CPApplication.getInstance();

        // If the current instance of data doesn't contain this building,
        // load it.
        final Data data = application.getData();
        // The load is queued before the dialog is shown. Once it arrives, update picks up the
        // building through onDataChanged.
        if (data == null || data.getBuildingFull(buildingId) == null)
            application.addActionToQueue(new LoadBuildingFullAction(buildingId));

        // The building type and color choose one image, used for both day and night. Close is the
        // only button label given.
        Bundle args = newInstanceBundle(
                Building.getTypeImage(buildingType, color),
                Building.getTypeImage(buildingType, color),
                mTitle, null, 0, R.string.dialogClose, 0);

        args.putLong(ARG_BUILDING_ID, buildingId);

        BuildingDialog fragment = new BuildingDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            buildingId = getArguments().getLong(ARG_BUILDING_ID);
        }

    }

    @Override
    void findViews(View v) {
        super.findViews(v);

        // Link all view components
        final DialogStyler styler = CPApplication.getInstance().getDialogStyler();

        actionsLayout = v.findViewById(R.id.buildingActions);

        levelTitle = styler.styleTextView(v, R.id.buildingLevelInfo);
    }

    @Override
    public void onDataChanged(Data data) {
        update();
    }

    @Override
    public void update() {
        if (!initialized) return;

        final CPApplication application = CPApplication.getInstance();
        final Data data = application.getData();
        // Until the full building is loaded, the base dialog keeps the initial loading title and
        // the level line stays hidden.
        final Building local = data != null ? data.getBuildingFull(buildingId) : null;
        if (local == null) {
            super.update();

            levelTitle.setVisibility(View.GONE);
            return;
        }

        // These are set before super.update so the base class shows the building's own texts and
        // images.
        title = local.getName();
        text = local.getDescription();
        dayImage = local.getImage();
        nightImage = local.getNightImage();
        super.update();

        // Type 2 buildings also show a level line with the level and five times the level, for
        // example 3 and 15 at level 3.
        if (local.getBuildingType() == 2) {
            levelTitle.setVisibility(View.VISIBLE);
            levelTitle.setText(application.getLocalizedString(R.string.buildingLevelInfo,
                    local.getLevelInt(), local.getLevelInt() * 5));
        } else {
            levelTitle.setVisibility(View.GONE);
        }

        // The adapter is created on the first loaded update. Later updates reuse it and refill its
        // list.
        if (actionAdapter == null) {
            actions = local.actionList();
            actionAdapter = new ActionAdapter(actions, this, (CPActivity)getActivity());
        } else {
            actions.clear();
            actions.addAll(local.actionList());

        }
        actionAdapter.updateOnLinearView(actionsLayout);
    }

    @Override
    public void actionSelected(Action action) {
        // Inactive actions are ignored.
        if (!action.isActive()) return;

        if (action instanceof InternalAction) {

            if (action.getCommand() == 1042) {
                BuildingDonationsDialog dialog = BuildingDonationsDialog.newInstance(buildingId);
                dialog.show(getFragmentManager(), BuildingDonationsDialog.class.getName());
                return;
            }
            if (action.getCommand() == 1043) {
                // The module dialog needs the full building, so nothing opens while it is not
                // loaded.
                final Data data = CPApplication.getInstance().getData();
                final Building local = data != null ? data.getBuildingFull(buildingId) : null;
                if (local == null)
                    return;

                BuildingModuleDialog dialog = BuildingModuleDialog.newInstance(local);
                dialog.show(getFragmentManager(), BuildingModuleDialog.class.getName());
                return;
            }

        }

        // Any other action is directly executed
        dismiss();
        ((CPActivity)getActivity()).handleAction(action);
    }

    @Override
    int getLayoutResource() {
        return R.layout.dialog_building;
    }
}
