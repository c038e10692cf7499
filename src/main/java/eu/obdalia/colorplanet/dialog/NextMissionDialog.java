/*
 * Introduces the next mission with its texts and images. On OK it reports the mission as displayed
 * and may start sign-in. The mission id and the account-picker flag travel in the arguments and
 * are restored in onCreate before onPositiveButton reads them.
 */
package eu.obdalia.colorplanet.dialog;

import android.os.Bundle;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.Mission;
import eu.obdalia.colorplanet.data.MissionHandler;

public class NextMissionDialog extends InfoListDialog {

    public static String ARG_MISSION_ID = "mission";
    public static String ARG_ACCOUNT_PICKER = "account";

    boolean accountPicker;
    int missionId;
    DialogStyler styler;

    public static NextMissionDialog newInstance(int missionId, boolean accountPicker) {
        CPApplication application = CPApplication.getInstance();
        NextMissionDialog dialog = new NextMissionDialog();
        // An unknown id falls back to the launcher icon, an "unknown" title with the id, and no
        // text lists.
        Mission mission = MissionHandler.getMission(missionId);
        String title = (mission == null) ?
                application.getLocalizedString(R.string.unknownInteger, missionId) :
                mission.title;
        // Unlike the mission-done dialog, there is no subtitle, and the mission's main texts and
        // images are used instead of its bonus ones.
        Bundle b = (newInstanceInfoListBundle((mission == null) ? R.mipmap.ic_launcher : mission.image,
                (mission == null) ? R.mipmap.ic_launcher : mission.image,
                title,
                null, R.string.dialogOk, 0, 0,
                (mission == null) ? null : mission.texts,
                (mission == null) ? null : mission.images, false));
        b.putInt(ARG_MISSION_ID, missionId);
        b.putBoolean(ARG_ACCOUNT_PICKER, accountPicker);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the id stays 0 and the account picker stays off.
        if (getArguments() != null) {
            missionId = getArguments().getInt(ARG_MISSION_ID);
            accountPicker = getArguments().getBoolean(ARG_ACCOUNT_PICKER);
        }
    }

    @Override
    public void onPositiveButton() {
        CPApplication application = CPApplication.getInstance();
        // The mission is reported as displayed before the sign-in check, so it is recorded even
        // when sign-in follows. The cast below requires the host activity to be a CPActivity.
        application.nextMissionDisplayed(missionId);
        // Offer sign-in when requested and no account has been selected yet
        if (accountPicker && !application.hasSelectedAccount()) {
            ((CPActivity) getActivity()).signIn();
        }
    }
}
