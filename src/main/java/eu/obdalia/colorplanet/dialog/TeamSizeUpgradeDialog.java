/*
 * Lets a team donate per color toward raising its size limit and then trigger the increase. The
 * factory stores the team id, together with a description built from the current maxSize and
 * maxSize + 1. findViews wires one donate button per child of the add group, where child position
 * is the color index, and also wires the upgrade button. update redraws the bar chart from the
 * team's count and needed arrays, dims full colors and enables the upgrade only when every color
 * has reached its need. onDataChanged reruns update.
 */
package eu.obdalia.colorplanet.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.DataListener;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.TeamDonateAction;
import eu.obdalia.colorplanet.actions.TeamIncreaseSizeAction;
import eu.obdalia.colorplanet.data.ColorTeam;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.ui.CrystalBarChart;

public class TeamSizeUpgradeDialog extends CPRGeneralDialog implements DataListener {
    final static String ARG_TEAM_ID = "team";

    CrystalBarChart progressBars;
    Button upgradeButton;
    Button[] addButtons;

    int teamId;

    public static TeamSizeUpgradeDialog newInstance(ColorTeam team) {
        TeamSizeUpgradeDialog dialog = new TeamSizeUpgradeDialog();

        CPApplication app = CPApplication.getInstance();
        // The description is fixed at creation from maxSize; for example, maxSize 5 gives
        // arguments 5 and 6. update does not refresh it.
        Bundle args = newInstanceBundle(
                R.drawable.tea_expand_w,
                R.drawable.tea_expand_b,
                app.getLocalizedString(R.string.teamSizeUpgrade),
                app.getLocalizedString(R.string.teamSizeUpgradeDesc, team.maxSize, team.maxSize + 1),
                0,
                R.string.dialogClose,
                0);
        args.putInt(ARG_TEAM_ID, team.id);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            teamId = getArguments().getInt(ARG_TEAM_ID);
        }
    }

    @Override
    int getLayoutResource() {
        return R.layout.dialog_team_size_upgrade;
    }

    @Override
    void findViews(View view) {
        super.findViews(view);

        progressBars = view.findViewById(R.id.memberUpgradeBars);

        ViewGroup addGroup = view.findViewById(R.id.memberUpgradeAdd);
        // The array size follows the layout's child count, and child i donates to color i, so the
        // children must be in the same order as the team's count arrays.
        addButtons = new Button[addGroup.getChildCount()];
        for (int i = 0; i < addGroup.getChildCount(); i++) {
            addButtons[i] = (Button)addGroup.getChildAt(i);
            final int colorIndex = i;
            addButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The team is looked up again at click time, so the check uses the latest
                    // counts.
                    ColorTeam team = CPApplication.getInstance().getData().getTeam(teamId);
                    // A color already at or above its need shows a toast instead of donating; for
                    // example, count 3 with 3 needed is full.
                    if (team.sizeUpgradeCount[colorIndex] >= team.sizeUpgradeCountNeeded[colorIndex]) {
                        Toast.makeText(getActivity(), R.string.teamSizeUpgradeFull, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        ((CPActivity) getActivity()).handleAction(new TeamDonateAction(teamId, colorIndex));
                    }
                }
            });
        }

        upgradeButton = view.findViewById(R.id.memberUpgradeButton);
        upgradeButton.setText(CPApplication.getInstance().getLocalizedString(R.string.teamSizeUpgrade));
        // update enables this button only once every color is filled, and a disabled button
        // receives no clicks.
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CPActivity)getActivity()).handleAction(new TeamIncreaseSizeAction(teamId));
            }
        });
    }

    /**
     * Returns early while Data or the team is missing.
     */
    public void update() {
        super.update();

        Data data = CPApplication.getInstance().getData();
        if (data == null)
            return;

        ColorTeam team = data.getTeam(teamId);
        if (team == null)
            return;

        progressBars.setData(team.sizeUpgradeCount, team.sizeUpgradeCountNeeded, Constants.COLOR_IMAGE);

        // Loops over Constants.COLORS.length, so addButtons and both count arrays need at least
        // that many entries.
        for (int i = 0; i < Constants.COLORS.length; i++) {
            // Full colors drop to 20% opacity but still receive clicks, which the listener answers
            // with the toast.
            addButtons[i].setAlpha(team.sizeUpgradeCount[i] < team.sizeUpgradeCountNeeded[i] ? 1.0f : 0.2f);
        }

        if (upgradeButton != null) {
            // For example, counts {2,3} with needed {2,4}: the second color is short, so the
            // button stays disabled.
            boolean enabled = true;
            for (int i = 0; i < Constants.COLORS.length; i++) {
                if (team.sizeUpgradeCount[i] < team.sizeUpgradeCountNeeded[i]) {
                    enabled = false;
                }
            }
            upgradeButton.setEnabled(enabled);
        }
    }

    public void onDataChanged(Data data) {
        update();
    }

}
