package eu.obdalia.colorplanet.dialog;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.RearrangeUpgradesAction;
import eu.obdalia.colorplanet.data.ColorFacilityUpgrade;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.ui.FacilityUpgradesDraggableAdapter;

import java.util.ArrayList;

/**
 * Shows a dialog where the upgrades of a facility can be rearranged.
 */
public class RearrangeDialog extends CPRGeneralListDialog {

  public static final String ARG_ACTION = "action";

  /**
   * Restored from the arguments in onCreate. newAdapter dereferences it, so the dialog must be
   * created through newInstance.
   */
  RearrangeUpgradesAction action;
  /**
   * The same list is handed to the draggable adapter. onPositiveButton reads the ids in whatever
   * order this list has at that moment.
   */
  ArrayList<ColorFacilityUpgrade> upgrades;

  public RearrangeDialog() {

    // Required empty public constructor
  }

  /**
   * The action is parcelled into the arguments so it survives recreation. onCreate reads it back.
   */
  public static RearrangeDialog newInstance(RearrangeUpgradesAction action) {
    RearrangeDialog dialog = new RearrangeDialog();
    CPApplication app = CPApplication.getInstance();
    Bundle args = newInstanceBundle(
        R.drawable.fac_upg_rearrange_w,
        R.drawable.fac_upg_rearrange_b,
        app.getLocalizedString(R.string.rearrangeTitle),
        app.getLocalizedString(R.string.rearrangeText),
        R.string.dialogOk, 0, R.string.dialogCancel);
    args.putParcelable(ARG_ACTION, action);
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getArguments() != null) {
      action = getArguments().getParcelable(ARG_ACTION);
    }
  }

  /**
   * Create the list of facility upgrades per type so that they can be used in the draggable
   * adapter
   */
  @Override
  public ArrayAdapter newAdapter() {
    Data data = CPApplication.getInstance().getData();
    if (data != null) {
      upgrades = data.getFacilityUpgrades(action.getFacility().getFacilityType());
    } else {
      // Without data the list is empty, and OK then sends an empty id array.
      upgrades = new ArrayList<ColorFacilityUpgrade>();
    }
    return new FacilityUpgradesDraggableAdapter(R.string.select_action,
        upgrades,
        (CPActivity) getActivity());
  }

  @Override
  public void onPositiveButton() {

    // Update the action with new order of ids
    long[] ids = new long[upgrades.size()];
    // Ids follow the list order. For example, upgrades [A(id 5), B(id 9)] rearranged to [B, A]
    // give {9, 5}.
    for (int i = 0; i < upgrades.size(); i++) {
      ids[i] = upgrades.get(i).getId();
    }
    action.setFacilityUpgrades(ids);

    // And do the action
    CPActivity activity = (CPActivity) getActivity();
    activity.handleAction(action);
  }

}
