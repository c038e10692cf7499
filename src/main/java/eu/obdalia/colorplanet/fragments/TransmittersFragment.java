/*
 * Shows the player's idle transmitters, their loose transmitter parts split into one uncolored
 * grid and one grid per color, and a mount grid where parts are put together into a new
 * transmitter. All list contents live in TransmittersViewModel, which is scoped to the activity.
 * This fragment builds one adapter around each of those lists per view, then calls
 * notifyDataSetChanged after every change the view model makes. Tapping a loose part calls
 * moveToMountList, tapping a mounted part calls moveToPartsList, and each move refreshes the
 * predicted level text and the copy-count spinner. onDataChanged uses the grids assigned in
 * onCreateView, and the mount button hands the mounted parts to the activity as a
 * MountTransmitterAction.
 */
package eu.obdalia.colorplanet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.DataListener;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.MountTransmitterAction;
import eu.obdalia.colorplanet.data.ColorTransmitterPart;
import eu.obdalia.colorplanet.data.ColorTransmitterPartPlaceHolder;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.data.Listable;
import eu.obdalia.colorplanet.dialog.DialogStyler;
import eu.obdalia.colorplanet.dialog.InfoListDialog;
import eu.obdalia.colorplanet.ui.ExpandableHeightGridView;
import eu.obdalia.colorplanet.ui.ListableGridAdapter;

import java.util.ArrayList;

public class TransmittersFragment extends CPFragment implements DataListener{
    //region variables

    TransmittersViewModel mViewModel;

    ListableGridAdapter transmittersAdapter;
    GridView transmittersGridView;
    TextView transmitterCount;

    ListableGridAdapter partsAdapter;
    ExpandableHeightGridView partsGridView;

    /**
     * One adapter and grid per entry of Constants.COLORS, indexed by the part's color value,
     * parallel to the view model's coloredParts.
     */
    ListableGridAdapter[] coloredPartsAdapter;
    ExpandableHeightGridView[] coloredPartsGridView;

    ListableGridAdapter mountAdapter;
    GridView mountGridView;
    TextView mountInfo;
    Button mountButton;
    Spinner countSpinner;
    /**
     * How many identical transmitters one mount action builds, as chosen in countSpinner; it is 1
     * whenever the spinner is hidden or reset.
     */
    int countMount=1;
    /**
     * Created once and shared by the uncolored grid and every colored grid, so all loose parts
     * react to a tap the same way.
     */
    View.OnClickListener partsClickListener = null;

    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        selectMe(R.id.transmitterButton);
        View root = inflater.inflate(R.layout.fragment_transmitters, container, false);

        final DialogStyler dialogStyler = CPApplication.getInstance().getDialogStyler();
        root.setBackgroundColor(dialogStyler.pTextBackgroundColor);

        // Scoped to the activity, so the part lists and the mount slots outlive this fragment's
        // view.
        mViewModel = new ViewModelProvider(requireActivity()).get(TransmittersViewModel.class);

        transmitterCount = dialogStyler.styleTextView(root, R.id.transmitterCount, "");
        transmittersGridView = root.findViewById(R.id.transmittersGridView);
        partsGridView = root.findViewById(R.id.partsGridView);
        partsGridView.setExpanded(true);
        // The array is sized by Constants.COLORS.length but filled at the five fixed ids below,
        // indexes 0 to 4.
        coloredPartsGridView = new ExpandableHeightGridView[Constants.COLORS.length];
        coloredPartsGridView[0] = root.findViewById(R.id.partsGridView0);
        coloredPartsGridView[1] = root.findViewById(R.id.partsGridView1);
        coloredPartsGridView[2] = root.findViewById(R.id.partsGridView2);
        coloredPartsGridView[3] = root.findViewById(R.id.partsGridView3);
        coloredPartsGridView[4] = root.findViewById(R.id.partsGridView4);
        mountGridView = root.findViewById(R.id.mountGridView);

        countSpinner=root.findViewById(R.id.mountTransmitterMultiple);
        mountButton = root.findViewById(R.id.mountTransmitterButton1);
        mountButton.setText(CPApplication.getInstance().getLocalizedString(R.string.transmitterMount));
        mountButton.setOnClickListener(v->mountTransmitter());
        mountInfo = dialogStyler.styleTextView(root, R.id.mountTransmitterInfo,"");
        // Cleared so that onDataChanged binds new adapters to the freshly inflated grids instead
        // of only notifying adapters tied to an earlier view.
        transmittersAdapter = partsAdapter = mountAdapter = null;
        coloredPartsAdapter = null;

        // Fills the lists and builds the adapters first; the spinner and the info text then read
        // the resulting mount list.
        onDataChanged(CPApplication.getInstance().getData());
        updateMultipleSpinner();
        updateMountInfo();

        return root;
    }

    private void updateCount() {
        if (transmitterCount != null) {
            transmitterCount.setText(mViewModel.getUpdateCount());
            transmitterCount.invalidate();
        }
    }

    /**
     * Rebuilds the choices from 1 up to getMountIdenticalMax, stepping by 1 up to 10, then by 10
     * up to 100, by 100 up to 1000 and so on. For example, a max of 35 gives x1 to x10, x20 and
     * x30. The current countMount stays selected if it is still offered.
     */
    private void updateMultipleSpinner() {
        int maxCount=mViewModel.getMountIdenticalMax();
        final DialogStyler dialogStyler = CPApplication.getInstance().getDialogStyler();
        ArrayList<String> selectionStrings= new ArrayList<>();
        ArrayList<Integer> selectionValues= new ArrayList<>();
        int selected=0;
        int selIndex=0;
        int inc=1;
        for(int i=1; i<=maxCount; i+=inc){
            selectionStrings.add("x "+i);
            selectionValues.add(Integer.valueOf(i));
            if(countMount==i) selected=selIndex;
            if(i==10) inc=10;
            if(i==100) inc=100;
            if(i==1000) inc=1000;
            if(i==10000) inc=10000;
            if(i==100000) inc=100000;
            if(i==1000000) inc=1000000;
            selIndex++;
        }
        // Each row view carries its numeric value as a tag, and the selection listener reads that
        // tag back.
        ArrayAdapter<String> aa = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, selectionStrings){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextColor(dialogStyler.pTextColor);
                ((TextView) v).setTag(selectionValues.get(position));
                return v;
            }
        };
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countSpinner.setAdapter(aa);
        // When countMount is not among the new choices, selected stays at index 0, so the count
        // falls back to 1 to match the shown row.
        if(selected==0) countMount=1;
        countSpinner.setSelection(selected);
        countSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A null view or a missing tag throws NullPointerException during the unboxing
                // cast, and the count then resets to 1.
                try {
                    countMount = (int) view.getTag();
                } catch (NullPointerException e) {
                    countMount = 1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Hidden when only one copy can be mounted.
        countSpinner.setVisibility(maxCount==1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns false, with nothing refreshed, when the view model finds no free matching slot; the
     * click listener then opens the part's menu instead. Only the grid the part came from and the
     * mount grid change.
     */
    boolean moveToMountList(ColorTransmitterPart p) {
        if(!mViewModel.moveToMountList(p)) return false;

        if(p.color==null) partsAdapter.notifyDataSetChanged();
        else coloredPartsAdapter[p.getColor()].notifyDataSetChanged();
        mountAdapter.notifyDataSetChanged();

        updateMountInfo();
        updateMultipleSpinner();
        return true;
    }

    /**
     * Unmounting can send parts back to any grid (a subtype-3 part returns every mounted part), so
     * every parts grid is refreshed.
     */
    void moveToPartsList(ColorTransmitterPart p){
        mViewModel.moveToPartsList(p);

        partsAdapter.notifyDataSetChanged();
        for(int i=0; i<Constants.COLORS.length; i++){
            coloredPartsAdapter[i].notifyDataSetChanged();
        }
        mountAdapter.notifyDataSetChanged();

        updateMountInfo();
        updateMultipleSpinner();
    }

    /**
     * An empty array from getNewTransmitterInfo means the predicted level is zero, so the button
     * stays disabled until enough parts are mounted.
     */
    void updateMountInfo(){
        final CPApplication app=CPApplication.getInstance();
        if(app.getData()==null) return;

        int[] newTrans=mViewModel.getNewTransmitterInfo();
        if(newTrans.length==0){
            mountInfo.setText(app.getLocalizedString(R.string.transmitterMountNeedParts));
            mountButton.setEnabled(false);
        }
        else {
            mountInfo.setText(CPApplication.getInstance().getLocalizedString(R.string.transmitterMountLevel, newTrans[0]));
            mountButton.setEnabled(true);
        }
    }

    //region onDataChanged
    @Override
    public void onDataChanged(Data data) {
        // With neither list present, nothing is rebuilt and the adapters stay as they are.
        if(data == null || (data.transmitterparts == null && data.transmitters == null)) return;

        mViewModel.buildList();

        CPActivity activity=(CPActivity) getActivity();

        // Adapters are built once per view around the view model's lists. buildList refills those
        // same list objects in place, so later updates only need notifyDataSetChanged.
        if (transmittersAdapter == null) {
            transmittersAdapter = new ListableGridAdapter(activity, R.string.app_name, mViewModel.transmitters, false);
            transmittersGridView.setAdapter(transmittersAdapter);
        }
        else transmittersAdapter.notifyDataSetChanged();

        if(partsClickListener==null) {
            partsClickListener = view -> {
                // Row views of ListableGridAdapter carry a ViewHolder tag that holds the listable
                // shown in that cell.
                Listable l = ((ListableGridAdapter.ViewHolder) view.getTag()).listable;
                if (l != null && l instanceof ColorTransmitterPart) {
                    if (!moveToMountList((ColorTransmitterPart) l)) {
                        CPActivity a = CPApplication.getActiveActivity();
                        if (a != null) a.onListableMenu(l);
                    }
                }
            };
        }

        if (partsAdapter == null) {
            partsAdapter = new ListableGridAdapter(activity, R.string.app_name, mViewModel.parts, false);
            partsAdapter.setOnClickListener(partsClickListener);
            partsGridView.setAdapter(partsAdapter);
        }
        else partsAdapter.notifyDataSetChanged();

        if (coloredPartsAdapter == null) {
            coloredPartsAdapter = new ListableGridAdapter[Constants.COLORS.length];
            for(int i=0; i<Constants.COLORS.length; i++) {
                coloredPartsAdapter[i]=new ListableGridAdapter(activity, R.string.app_name, mViewModel.coloredParts.get(i),false);
                coloredPartsAdapter[i].setOnClickListener(partsClickListener);
                coloredPartsGridView[i].setAdapter(coloredPartsAdapter[i]);
                coloredPartsGridView[i].setExpanded(true);
            }
        }
        else  for(int i=0; i<Constants.COLORS.length; i++) {
            coloredPartsAdapter[i].notifyDataSetChanged();
        }

        if (mountAdapter == null) {
            mountAdapter = new ListableGridAdapter(activity, R.string.app_name, mViewModel.mountParts, false);
            mountAdapter.setOnClickListener(handleView -> {
                final Listable l = ((ListableGridAdapter.ViewHolder) handleView.getTag()).listable;
                if (l != null) {
                    if (l instanceof ColorTransmitterPart) {
                        moveToPartsList((ColorTransmitterPart)l);
                    }
                    else{
                        // Tapping an empty slot opens an info dialog that describes what the
                        // placeholder accepts.
                        if(l instanceof ColorTransmitterPartPlaceHolder) {
                            ColorTransmitterPartPlaceHolder plh = (ColorTransmitterPartPlaceHolder) l;
                            InfoListDialog.newInstance(plh.getName(), plh.getNightImage(), plh.getImage(), plh.getInfoTexts(), plh.getInfoImages(), false)
                                    .show(getChildFragmentManager(), InfoListDialog.class.getName());
                        }
                    }
                }
            });
            mountGridView.setAdapter(mountAdapter);
        }
        else mountAdapter.notifyDataSetChanged();

        // Runs last so the transmitter count reflects the list just rebuilt.
        updateCount();
    }
    //endregion

    @Override
    public boolean showCrystalSummary(){
        return false;
    }

    /**
     * Collects only the real parts and skips placeholders. It does this before clearMountList
     * resets the slots to the single starting placeholder, then sends those parts and countMount
     * to the activity. The parts were already taken out of the loose lists when they were mounted.
     */
    void mountTransmitter(){
        ArrayList<ColorTransmitterPart> mp = new ArrayList<>();
        for (Listable l : mViewModel.mountParts) {
            if (l instanceof ColorTransmitterPart) {
                mp.add((ColorTransmitterPart) l);
            }
        }
        mViewModel.clearMountList();
        mountAdapter.notifyDataSetChanged();
        updateMountInfo();
        ((CPActivity)requireActivity()).handleAction(new MountTransmitterAction(mp, countMount));
        countMount=1; //reset
        // The mount list now holds no parts, so only one copy can be mounted and the spinner is
        // hidden.
        countSpinner.setVisibility(View.GONE);
    }

}
