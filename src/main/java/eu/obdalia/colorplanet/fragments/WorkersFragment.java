/*
 * Shows the player's workers in two grids: idle ones grouped by color and level, and placed ones
 * listed one by one. It also offers buttons to queue a new worker and to call placed workers home.
 * Both buttons only hand an Action to the hosting CPActivity, and the grids change when
 * onDataChanged later receives new Data. buildList refills the same two lists the adapters hold,
 * so the adapters are created once and afterwards only told to redraw. updateSpawnerInfo reads the
 * worker spawner to set the build button and its status text, and it runs on creation, on every
 * data change, after a build click and on resume.
 */
package eu.obdalia.colorplanet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.DataListener;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.actions.HomeWorkersAction;
import eu.obdalia.colorplanet.actions.SpawnWorkerAction;
import eu.obdalia.colorplanet.data.ColorFacility;
import eu.obdalia.colorplanet.data.ColorWorker;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.data.Listable;
import eu.obdalia.colorplanet.dialog.DialogStyler;
import eu.obdalia.colorplanet.ui.ListableGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class WorkersFragment extends CPFragment implements DataListener
{
    Button buildButton;
    TextView buildCost;
    GridView idleWorkersGrid, busyWorkersGrid;
    Button bringHomeButton;
    DialogStyler styler;
    ListableGridAdapter idleWorkersAdapter, busyWorkersAdapter;
    /**
     * These list objects keep their identity once created: buildList clears and refills them,
     * because each adapter was built around these exact references.
     */
    ArrayList<Listable> idleWorkers, busyWorkers;

    // Inflate the view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        selectMe(R.id.workerButton);
        View view = inflater.inflate(R.layout.fragment_workers, container, false);

        CPActivity act=(CPActivity) getActivity();
        CPApplication app = CPApplication.getInstance();

        styler = app.getDialogStyler();
        view.setBackgroundColor(styler.pTextBackgroundColor);

        idleWorkersGrid =(GridView) view.findViewById(R.id.idleWorkersGridView);
        // When a grid's adapter holds no items, Android shows this view in place of the grid.
        idleWorkersGrid.setEmptyView(view.findViewById(R.id.emptyIdleView));
        busyWorkersGrid =(GridView) view.findViewById(R.id.busyWorkersGridView);
        busyWorkersGrid.setEmptyView(view.findViewById(R.id.emptyBusyView));

        buildButton=(Button) view.findViewById(R.id.buildButton);
        buildButton.setText(app.getLocalizedString(R.string.workersSpawnWorker));
        // Starts blank; updateSpawnerInfo fills in the spawner's status text.
        buildCost=styler.styleTextView(view,R.id.buildCost,"");

        buildButton.setOnClickListener(v -> onBuildButtonClick());

        bringHomeButton=(Button) view.findViewById(R.id.bringHomeButton);
        bringHomeButton.setText(app.getLocalizedString(R.string.workersAllHome));
        bringHomeButton.setOnClickListener(v -> onBringHomeButtonClick());

        Data data = CPApplication.getInstance().getData();
        // With no data yet, both adapters stay null and onDataChanged creates them when the first
        // data arrives.
        if (data != null)
        {
            buildList();
            idleWorkersAdapter=new ListableGridAdapter(act, R.string.app_name, idleWorkers, false);
            idleWorkersGrid.setAdapter(idleWorkersAdapter);
            busyWorkersAdapter=new ListableGridAdapter(act, R.string.app_name, busyWorkers, true);
            busyWorkersGrid.setAdapter(busyWorkersAdapter);
            updateSpawnerInfo();
            // Calling workers home is only offered when at least one worker is placed.
            bringHomeButton.setEnabled(busyWorkers != null && busyWorkers.size() > 0);
        }

        // The empty view of the busy grid is a TextView, so its localized text is set here whether
        // or not data exists.
        TextView noPlaced=view.findViewById(R.id.emptyBusyView);
        noPlaced.setText(app.getLocalizedString(R.string.workersNoPlaced));

        return view;
    }

    protected void onBuildButtonClick()
    {
        Data data = CPApplication.getInstance().getData(); if (data == null) return;
            ColorFacility cu = data.getWorkerSpawner();
        CPActivity act=(CPActivity) getActivity();
        // The action carries one more than the spawner's current busy count, so with 2 workers
        // already being built it is created with 3.
        int queuedWorkers = cu.busyCount() + 1;
        Action a = new SpawnWorkerAction(queuedWorkers);
        act.handleAction(a);
        // Refreshes the button and status text now, without waiting for the next data change.
        updateSpawnerInfo();
    }

    protected void onBringHomeButtonClick()
    {
        CPActivity act=(CPActivity) getActivity();
        // The grids are not touched here; onDataChanged redraws them with the data that follows.
        act.handleAction(new HomeWorkersAction());
    }

    @Override
    public void onDataChanged(Data data)
    {
        if (data == null) return;
        // Because buildList refills the lists the adapters already reference, notifyDataSetChanged
        // is enough once the adapters exist.
        buildList();
        // The adapters are still null if onCreateView ran before any data was available.
        if (busyWorkersAdapter==null)
        {
            // First time, create the adapters.
            CPActivity act = (CPActivity) getActivity();
            busyWorkersAdapter=new ListableGridAdapter(act, R.string.app_name, busyWorkers, true);
            busyWorkersGrid.setAdapter(busyWorkersAdapter);
        }
        else
        {
            busyWorkersAdapter.notifyDataSetChanged();
        }

        if (idleWorkersAdapter==null)
        {
            // First time, create the adapters.
            CPActivity act = (CPActivity) getActivity();
            idleWorkersAdapter=new ListableGridAdapter(act, R.string.app_name, idleWorkers, false);
            idleWorkersGrid.setAdapter(idleWorkersAdapter);
        }
        else
        {
            idleWorkersAdapter.notifyDataSetChanged();
        }

        updateSpawnerInfo();
        bringHomeButton.setEnabled(busyWorkers != null && busyWorkers.size() > 0);
    }

    void updateSpawnerInfo()
    {
        Data data = CPApplication.getInstance().getData(); if (data == null) return;
        ColorFacility cu = data.getWorkerSpawner();

        // A null spawner blocks building and shows the loading text until the facility is known.
        if (cu == null)
        {
            buildButton.setEnabled(false);
            buildCost.setText(CPApplication.getInstance().getLocalizedString(R.string.loading));
        }
        else
        {
            boolean canBuild = false;
            // While the spawner is busy, another worker can be queued only if the player holds the
            // cost it reports; a null cost blocks it. While it is idle, building is always
            // enabled.
            if (cu.isBusy())
            {
                // This local array shadows the buildCost text field inside this block.
                int[] buildCost = cu.getBuildWorkerCost();
                if (buildCost != null)
                {
                    if (data.hasCost(buildCost))
                    {
                        canBuild = true;
                    }
                }
            }
            else
            {
                canBuild = true;
            }
            buildButton.setEnabled(canBuild);
            buildCost.setText(cu.getDisplayBusyString());
        }
    }

    /**
     * Both worker summary flags are switched on for this screen.
     */
    @Override
    public boolean showIdleWorkerSummary() {
        return true;
    }

    @Override
    public boolean showTotalWorkerSummary() {
        return true;
    }

    public void buildList()
    {
        Data data = CPApplication.getInstance().getData(); if (data == null) return;
        // Reuses the existing list so the idle adapter keeps pointing at it.
        if (idleWorkers == null) idleWorkers = new ArrayList<>(); else  idleWorkers.clear();
        List<ColorWorker> workers = data.getIdleWorkers();
        if (workers != null)
        {
            // Group consecutive workers of the same color and level into one counting copy.
            ColorWorker lastItem = null;
            for (ColorWorker item : workers)
            {
                // Only neighbouring entries are merged, so red L1, red L1, blue L1, red L1 yields
                // three entries, with the second red folded into the first.
                if (lastItem != null && lastItem.getColor() == item.getColor() && lastItem.getLevelInt()==item.getLevelInt())
                {
                    lastItem.count++;
                }
                else
                {
                    // The new object has its own count field, so the increments above never change
                    // the workers held in Data's list.
                    lastItem=new ColorWorker(item);
                    idleWorkers.add(lastItem);
                }
            }
        }
        if (busyWorkers==null)
            busyWorkers = new ArrayList<>();
        else
            busyWorkers.clear();


        // Placed workers are added one per entry, with no grouping.
        List<ColorWorker> myWorkers = data.getMyPlacedWorkers();
        if (myWorkers != null)
        {
            for (ColorWorker item : myWorkers) {
                busyWorkers.add(item);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the build button whenever the screen returns to the foreground, so it reflects
        // the current data.
        updateSpawnerInfo();
    }
}
