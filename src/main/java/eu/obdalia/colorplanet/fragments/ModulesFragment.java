/*
 * Shows the player's modules as a list of the buildings in occupied modules, plus a count of free
 * module slots. onCreateView inflates and styles the layout and keeps the count label and list
 * view in fields. It then calls onDataChanged once, so the screen is filled right away; as a
 * DataListener, the same method redraws the screen on later updates. Choosing a row calls
 * actionSelected, which hands the building to the activity's building menu.
 */
package eu.obdalia.colorplanet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.DataListener;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.Building;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.data.Listable;
import eu.obdalia.colorplanet.data.Module;
import eu.obdalia.colorplanet.dialog.DialogStyler;
import eu.obdalia.colorplanet.ui.ListableAdapter;

import java.util.ArrayList;

public class ModulesFragment extends CPFragment implements DataListener, ListableAdapter.ListableSelectorListener {

    TextView availableView;
    ListView moduleList;
    ArrayList<Listable> buildings;

    ListableAdapter modulesAdapter;
    DialogStyler styler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        selectMe(0);
        View fragView = inflater.inflate(R.layout.fragment_modules, container, false);
        CPActivity activity = (CPActivity)getActivity();
        CPApplication cpApp = CPApplication.getInstance();

        styler = cpApp.getDialogStyler();
        fragView.setBackgroundColor(styler.pTextBackgroundColor);

        TextView titleView = styler.styleH1(fragView, R.id.modulesTitle);
        titleView.setText(cpApp.getLocalizedString(R.string.modulesTitle));
        availableView = styler.styleTextView(fragView, R.id.modulesAvailable);
        moduleList = (ListView)fragView.findViewById(R.id.modulesList);

        // Runs only after availableView and moduleList are assigned; called earlier, the null
        // checks in onDataChanged would skip both views and the screen would stay empty until the
        // next update.
        onDataChanged(cpApp.getData());

        return fragView;
    }

    @Override
    public boolean showTotalWorkerSummary() {
        return false;
    }

    @Override
    public boolean showIdleWorkerSummary() {
        return false;
    }

    @Override
    public void onDataChanged(Data data) {
        if(data == null)
            return;

        CPApplication cpApp = CPApplication.getInstance();
        // The argument is only checked for null; the modules are read from the application's
        // current data instead.
        Data myData = cpApp.getData();
        if(myData == null)
            return;

        // The same list object is cleared and refilled instead of replaced, so the list passed to
        // the adapter on the first call is the one refilled on later calls.
        if(buildings == null)
            buildings = new ArrayList<>();
        else
            buildings.clear();

        // Occupied modules are listed by their building, free ones are only counted
        int numAvailableSlots = 0;
        for(Module module : myData.modules) {
            if(!module.isAvailable()) {
                buildings.add(module.getBuilding());
            } else {
                numAvailableSlots++;
            }
        }

        if(moduleList != null) {
            if(modulesAdapter == null) {
                modulesAdapter = new ListableAdapter(R.string.unknown, buildings, this, (CPActivity) getActivity());
                moduleList.setAdapter(modulesAdapter);
            } else {
                // The adapter field lives on the fragment while onCreateView can assign a new
                // ListView, so the existing adapter is attached again before it is told the data
                // changed.
                if(moduleList.getAdapter() != modulesAdapter)
                    moduleList.setAdapter(modulesAdapter);
                modulesAdapter.notifyDataSetChanged();
            }
        }

        if(availableView != null) {
            // With five modules of which two are available, three buildings are listed and the
            // label is formatted with 2.
            availableView.setText(cpApp.getLocalizedString(R.string.numberAvailable, numAvailableSlots));
        }
    }

    @Override
    public void actionSelected(Listable listable) {
        CPActivity activity = (CPActivity)getActivity();
        // The cast holds because the list only contains values from Module.getBuilding.
        activity.showBuildingMenu((Building)listable);
    }
}
