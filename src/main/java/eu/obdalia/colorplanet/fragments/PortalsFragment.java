/*
 * Lists every portal in the player's data and shows how many of them have an owner. onCreateView
 * inflates and styles the layout, stores the count label and list view, then fills them by calling
 * onDataChanged, which also runs on later data updates. Tapping a portal passes it to the
 * activity's listable menu through actionSelected.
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
import eu.obdalia.colorplanet.data.ColorPortal;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.data.Listable;
import eu.obdalia.colorplanet.dialog.DialogStyler;
import eu.obdalia.colorplanet.ui.ListableAdapter;

import java.util.ArrayList;

public class PortalsFragment extends CPFragment implements DataListener, ListableAdapter.ListableSelectorListener {

    TextView availableView;
    ListView portalList;
    ArrayList<Listable> portals;

    ListableAdapter portalAdapter;
    DialogStyler styler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        selectMe(0);
        View fragView = inflater.inflate(R.layout.fragment_portals, container, false);
        CPActivity activity = (CPActivity)getActivity();
        CPApplication cpApp = CPApplication.getInstance();

        styler = cpApp.getDialogStyler();
        fragView.setBackgroundColor(styler.pTextBackgroundColor);

        TextView titleView = styler.styleH1(fragView, R.id.portalsTitle);
        titleView.setText(cpApp.getLocalizedString(R.string.portalsTitle));
        availableView = styler.styleTextView(fragView, R.id.portalsAvailable);
        portalList = (ListView)fragView.findViewById(R.id.portalsList);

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
        // The argument is only checked for null; the portals come from the application's current
        // data.
        Data myData = cpApp.getData();
        if(myData == null)
            return;

        // With no portal list the method returns before clearing, so the previous rows and count
        // stay on screen.
        if(myData.portals == null)
            return;

        // Reused rather than replaced, so the list given to the adapter on the first call is the
        // one refilled later.
        if(portals == null)
            portals = new ArrayList<>();
        else
            portals.clear();

        // Every portal is listed but only those with a non-null owner are counted: three portals,
        // one without an owner, give three rows and the count 2.
        int numConnected = 0;
        for(ColorPortal portal : myData.portals) {
            portals.add(portal);
            if(portal.owner != null)
                numConnected++;
        }

        if(portalList != null) {
            if(portalAdapter == null) {
                portalAdapter = new ListableAdapter(R.string.unknown, portals, this, (CPActivity) getActivity());
                portalList.setAdapter(portalAdapter);
            } else if(portalList.getAdapter() != portalAdapter) {
                portalList.setAdapter(portalAdapter);
            } else {
                portalAdapter.notifyDataSetChanged();
            }
        }

        if(availableView != null) {
            availableView.setText(cpApp.getLocalizedString(R.string.portalsCount, numConnected));
        }
    }

    @Override
    public void actionSelected(Listable listable) {
        CPActivity activity = (CPActivity)getActivity();
        // The cast holds because only ColorPortal objects are added to the list.
        activity.onListableMenu((ColorPortal) listable);
    }
}
