/*
 * Shows the per-color donations and the donors of one building, one level at a time, and lets the
 * player donate at the current level. newInstance queues a full load of the building when needed.
 * findViews wires the level stepping buttons and one donate button per color. update runs on data
 * or location changes and after each level step, and redraws everything from the full building and
 * the selected level. Donating is offered only at the building's current level, and is disabled
 * with a warning when the player is out of range or must wait. getDonorView fills one donor row
 * and reuses rows already in the container.
 */
package eu.obdalia.colorplanet.dialog;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.DataListener;
import eu.obdalia.colorplanet.LocationListener;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.Util;
import eu.obdalia.colorplanet.actions.DonateToBuildingAction;
import eu.obdalia.colorplanet.actions.LoadBuildingFullAction;
import eu.obdalia.colorplanet.data.Building;
import eu.obdalia.colorplanet.data.ColorTransmitterPart;
import eu.obdalia.colorplanet.data.ColorUser;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.ui.CrystalBarChart;
import eu.obdalia.colorplanet.ui.ListableGridAdapter;

/**
 * This dialog shows the donations to a building per level
 */
public class BuildingDonationsDialog extends CPRGeneralDialog implements DataListener, LocationListener {

    static final String ARG_BUILDING_ID = "building";

    /**
     * Read from the arguments. Each update looks the building up by this id.
     */
    long buildingId;

    TextView addWarning;
    ViewGroup addGroup;
    ViewGroup donors;
    Button lastLevel;
    Button nextLevel;
    TextView levelUpInfo;
    CrystalBarChart donations;

    /**
     * Full building found by the last update, or null while it is not loaded. The next-level
     * button reads it.
     */
    Building building;

    /**
     * Level being shown. 0 means not chosen yet, and the first update with data sets it to the
     * building's level. After that the buttons keep it between 1 and the building's level.
     */
    int showLevel = 0;

    public static BuildingDonationsDialog newInstance(long buildingId)
    {
        final CPApplication application = CPApplication.getInstance();

        final Data data = application.getData();
        if (data == null || data.getBuildingFull(buildingId) == null)
            application.addActionToQueue(new LoadBuildingFullAction(buildingId));

        Bundle args = newInstanceBundle(
                R.drawable.fac_levelup_w,
                R.drawable.fac_levelup_b,
                application.getLocalizedString(R.string.buildingDonations), null, 0,
                R.string.dialogClose, 0);

        args.putLong(ARG_BUILDING_ID, buildingId);

        BuildingDonationsDialog fragment = new BuildingDonationsDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            buildingId = getArguments().getLong(ARG_BUILDING_ID);
        }
    }

    @Override
    void findViews(View v) {
        super.findViews(v);

        // Find views
        final DialogStyler styler = CPApplication.getInstance().getDialogStyler();
        donations = v.findViewById(R.id.buildingDonationsBars);
        addGroup = v.findViewById(R.id.buildingDonationsAdd);
        addWarning = v.findViewById(R.id.buildingDonationsAddWarning);
        donors = v.findViewById(R.id.buildingDonationsDonors);
        levelUpInfo = styler.styleTextView(v, R.id.buildingDonationsLevelUpInfo);
        lastLevel = v.findViewById(R.id.buildingDonationsLastLevel);
        nextLevel = v.findViewById(R.id.buildingDonationsNextLevel);

        lastLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View V) {
                // Level 1 is the lowest level shown.
                if (showLevel > 1){
                    showLevel -= 1;
                    update();
                }
            }
        });
        nextLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View V) {
                if(building == null) return;
                // The building's current level is the highest level shown.
                if(showLevel < building.getLevel()){
                    showLevel +=1;
                    update();
                }
            }
        });

        // Each child's index is the color passed to the donate action, so the children in the
        // layout must follow the color order.
        for (int i = 0; i < addGroup.getChildCount(); i++) {
            final int color = i;

            addGroup.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DonateToBuildingAction action = new DonateToBuildingAction(buildingId);
                    action.setColor(color);
                    ((CPActivity)getActivity()).handleAction(action);
                }
            });
        }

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
        building = data != null ? data.getBuildingFull(buildingId) : null;
        if (building == null) {
            super.update();

            // The bars are hidden until the building is loaded.
            if (donations != null) {
                donations.setVisibility(View.GONE);
            }
            return;
        }

        if(showLevel == 0){
            showLevel = building.getLevel();
        }

        // A button at the end of the level range is disabled and faded to 0.2 alpha.
        nextLevel.setEnabled(showLevel < building.getLevel());
        nextLevel.setAlpha(showLevel < building.getLevel() ? 1f: 0.2f);
        lastLevel.setEnabled(showLevel > 1);
        lastLevel.setAlpha(showLevel > 1 ? 1f: 0.2f);

        // The shown level becomes the dialog text before super.update draws it.
        String t = application.getLocalizedString(R.string.buildingLevel, showLevel);
        text = new SpannableStringBuilder(t);

        super.update();

        // Level-up info shows the level times five and the next level times five, for example 10
        // and 15 at level 2.
        levelUpInfo.setText(application.getLocalizedString(R.string.buildingLevelUpInfo,
                building.getLevel() * 5, (building.getLevel() + 1) * 5));

        // Donate buttons, warning and level-up line appear only while the building's current level
        // is shown.
        addGroup.setVisibility(showLevel == building.getLevel() ? View.VISIBLE : View.GONE);
        addWarning.setVisibility(showLevel == building.getLevel() ? View.VISIBLE : View.GONE);
        levelUpInfo.setVisibility(showLevel == building.getLevel() ? View.VISIBLE : View.GONE);

        // The distance between the building and the player is checked against the user range from
        // the data. The message shows the distance rounded up and the range rounded down.
        double useRadius = CPApplication.getInstance().getData().userRange;
        double distance = Util.distance(building.getLatLng(), CPApplication.getInstance().getPlayerPos());

        String warning = null;
        if (distance > useRadius) {
            warning = CPApplication.getInstance().getLocalizedString(
                    R.string.actionMaxUseRadius, Math.ceil(distance), Math.floor(useRadius));
        }

        // When both apply, the wait-time warning replaces the range warning.
        if (!building.mayDonate()) {
            warning = CPApplication.getInstance().
                    getLocalizedString(R.string.waitTime, building.nextDonateTime());
        }

        // Without a warning, every donate button is enabled. With one, they are disabled and
        // faded, and the warning text is shown.
        if (warning == null) {
            addGroup.setAlpha(1.0f);
            for (int i = 0; i < addGroup.getChildCount(); i++) {
                addGroup.getChildAt(i).setEnabled(true);
            }
            addWarning.setText("");
        } else {
            addGroup.setAlpha(0.2f);
            for (int i = 0; i < addGroup.getChildCount(); i++) {
                addGroup.getChildAt(i).setEnabled(false);
            }
            addWarning.setText(warning);
        }

        // Only type 2 buildings show bars. At the current level each color's maximum is the
        // building's donationsNeeded. At an earlier level the maximum is set to that level's
        // contributions, so value and maximum are equal.
        if (building.getBuildingType() == 2) {
            donations.setVisibility(View.VISIBLE);
            int[] showColorsMin = new int[Constants.COLORS.length];
            int[] showColors = new int[Constants.COLORS.length];
            for (int i = 0; i < Constants.COLORS.length; i++) {
                showColors[i] = building.donationsNeeded[i];
                showColorsMin[i] = building.getContributionsColor(i, showLevel);

                if(showLevel < building.getLevel())
                   showColors[i] = showColorsMin[i];
            }
            donations.setData(showColorsMin, showColors, Constants.COLOR_IMAGE);
        } else {
            donations.setVisibility(View.GONE);
        }

        // Existing rows are refilled by index and only missing rows are inflated, so switching
        // levels reuses views.
        Building.Donation[] donors = building.getDonors(showLevel);
        for (int i = 0; i < donors.length; i++) {
            View subView = this.donors.getChildAt(i);
            if (subView != null)
                getDonorView(donors[i], subView, this.donors, i);
            else
                this.donors.addView(getDonorView(donors[i], null, this.donors, i));
        }

        // Remove any extra views from the container view
        while (this.donors.getChildCount() > donors.length) {
            // Rows beyond the donor count are removed from the end.
            try {
                this.donors.removeViewAt(this.donors.getChildCount() - 1);
            } catch (NullPointerException e) {}
        }

    }

    /**
     * Fills a donor row with the name, an optional supporter mark and the donated sum. p is the
     * donor's position, which sets the profit figure.
     */
    public View getDonorView(Building.Donation donation, View convertView, ViewGroup parent, int p) {
        // Reuse the given view if possible, otherwise inflate a new one
        View newView = convertView;
        if (newView == null) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            newView = inflater.inflate(R.layout.list_donor, null);
        }

        final CPApplication application = CPApplication.getInstance();
        final DialogStyler styler = application.getDialogStyler();

        TextView nameTextView = newView.findViewById(R.id.donorName);
        nameTextView.setTextColor(styler.pTextColor);
        TextView valueTextView = newView.findViewById(R.id.donorValue);
        valueTextView.setTextColor(styler.pTextColor);

        // Each row is tagged with the donation it shows.
        newView.setTag(donation);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        final Data data = application.getData();
        if (data != null) {
            ColorUser currentUser = data.getContactUser(donation.userId);
            // The supporter mark is added only when the donor is a known contact user marked as a
            // supporter.
            if (currentUser != null && currentUser.isSupporter()) {
                Util.addImage(builder, R.drawable.all_supporter_mark, null, 12);
                builder.append(" ");
            }
        }
        builder.append(donation.userName);

        nameTextView.setText(builder);
        valueTextView.setText(Integer.toString(donation.userSum));

        RelativeLayout donorMeasure = (RelativeLayout) newView.findViewById(R.id.donorProfitItem);
        // Profit falls by 10 per position. At level 2 the first donor gets 50, the fifth 10 and
        // the sixth 0. A row at 0 or below hides its measure with INVISIBLE, so the row keeps its
        // space.
        int donorProfit = (10 * ((showLevel + 3) - p));
        if(donorProfit > 0) {
            donorMeasure.setVisibility(View.VISIBLE);
            ColorTransmitterPart dPart = new ColorTransmitterPart(2, 0, donorProfit, 10);
            ListableGridAdapter.updateView(ListableGridAdapter.getViewHolder(donorMeasure), dPart, styler);
        }
        else{
            donorMeasure.setVisibility(View.INVISIBLE);
        }

        return newView;
    }

    @Override
    public void onLocationChanged()
    {
        update();
    }

    @Override
    int getLayoutResource() {
        return R.layout.dialog_building_donations;
    }
}
