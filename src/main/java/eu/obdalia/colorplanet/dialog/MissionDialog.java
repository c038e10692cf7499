/*
 * Shows the player's missions in an expandable list with a progress line, and acts as a data
 * listener so that the same refresh runs on data changes. onCreateDialog sets up the frame with
 * prepareDialog, fills it once through onDataChanged, then calls finishPrepareDialog. Later calls
 * reuse the existing adapter and only notify it.
 */
package eu.obdalia.colorplanet.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.DataListener;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.data.MissionHandler;
import eu.obdalia.colorplanet.ui.MissionExpandableAdapter;

public class MissionDialog extends GeneralExpandableListDialog implements DataListener {

    public static MissionDialog newInstance() {
        return new MissionDialog();
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = prepareDialog(R.drawable.tab_missions_w,
                R.drawable.tab_missions_b,
                CPApplication.getInstance().getLocalizedString(R.string.missions));
        onDataChanged(CPApplication.getInstance().getData());
        return finishPrepareDialog(builder);
    }

    @Override
    public void onDataChanged(Data data) {
        // The passed data is only null-checked; the content is taken from the application's
        // current data.
        if (data == null) return;
        CPApplication application = CPApplication.getInstance();
        data = application.getData();
        // Groups are computed only when the adapter is first created; later calls just notify the
        // existing adapter.
        if (adapter == null) {
            setAdapter(new MissionExpandableAdapter(getActivity(),
                    MissionHandler.updateAndGetGroups(data.missions,
                            data.clearedMissions, data.missionDoneCount)));
        } else {
            adapter.notifyDataSetChanged();
        }
        // Ten missions form a step: with 23 cleared the text gets 2, 23 and 7 remaining, and with
        // 20 cleared it gets 2, 20 and 10.
        int missionsDone = (data.clearedMissions == null) ? 0 : data.clearedMissions.size();
        setTextViewText(application.getLocalizedString(R.string.missionsText,
                missionsDone / 10, missionsDone, 10 - (missionsDone % 10)));
    }
}
