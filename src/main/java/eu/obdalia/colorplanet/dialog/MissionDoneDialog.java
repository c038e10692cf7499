/*
 * Announces a completed mission with its bonus texts and images and, on OK, queues a
 * MarkMissionReadAction for it. newInstance looks the mission up, builds the info-list arguments
 * and adds the mission id, which onCreate restores before onPositiveButton uses it.
 */
package eu.obdalia.colorplanet.dialog;

import android.os.Bundle;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.MarkMissionReadAction;
import eu.obdalia.colorplanet.data.Mission;
import eu.obdalia.colorplanet.data.MissionHandler;

public class MissionDoneDialog extends InfoListDialog {

    /**
     * Argument key shared by newInstance and onCreate.
     */
    public static String ARG_MISSION_ID = "mission";

    int missionId;

    public static MissionDoneDialog newInstance(int missionId) {
        CPApplication application = CPApplication.getInstance();
        MissionDoneDialog dialog = new MissionDoneDialog();
        // An unknown id still yields a dialog, with the launcher icon, an "unknown" title showing
        // the id, and no bonus lists.
        Mission mission = MissionHandler.getMission(missionId);
        String title = (mission == null) ?
                application.getLocalizedString(R.string.unknownInteger, missionId) :
                mission.title;
        Bundle b = (newInstanceInfoListBundle((mission == null) ? R.mipmap.ic_launcher : mission.image,
                (mission == null) ? R.mipmap.ic_launcher : mission.image,
                title,
                application.getLocalizedString(R.string.missionDone),
                R.string.dialogOk, 0, 0,
                (mission == null) ? null : mission.bonusTexts,
                (mission == null) ? null : mission.bonusImages, false));
        b.putInt(ARG_MISSION_ID, missionId);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments missionId stays 0, and that 0 is what the read action would carry.
        if (getArguments() != null) {
            missionId = getArguments().getInt(ARG_MISSION_ID);
        }
    }

    @Override
    public void onPositiveButton() {
        CPApplication.getInstance().
                addActionToQueue(new MarkMissionReadAction(missionId));
    }
}
