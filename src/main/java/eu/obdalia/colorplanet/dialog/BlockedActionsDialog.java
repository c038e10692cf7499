/*
 * Lists the actions the application reports as blocked and lets the user retry or cancel them.
 * Every data change refreshes the list, and each button forwards to the matching application call.
 */
package eu.obdalia.colorplanet.dialog;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.DataListener;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.ui.ActionAdapter;

public class BlockedActionsDialog extends CPRGeneralListDialog implements DataListener {

    public static BlockedActionsDialog newInstance()
    {
        final CPApplication application = CPApplication.getInstance();

        BlockedActionsDialog dialog = new BlockedActionsDialog();

        // Both images are the launcher icon. Retry and Cancel labels are passed as resource ids,
        // with 0 in the remaining button slot.
        Bundle args = newInstanceBundle(
                R.mipmap.ic_launcher,
                R.mipmap.ic_launcher,
                application.getLocalizedString(R.string.blockedActionsTitle),
                application.getLocalizedString(R.string.blockedActionsText), R.string.dialogRetry,
                0, R.string.dialogCancel);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public ArrayAdapter newAdapter() {
        return new ActionAdapter(CPApplication.getInstance().getBlockedActions(),
                null, (CPActivity)getActivity());
    }

    @Override
    public void update() {
        // Skips the refresh until the base dialog is initialized.
        if (!initialized) return;

        if (adapter != null) {
            // The adapter is emptied and refilled with the application's current blocked actions
            // before the base class refresh runs.
            adapter.clear();
            adapter.addAll(CPApplication.getInstance().getBlockedActions());

        }

        super.update();
    }

    @Override
    public void onDataChanged(Data data) {
        update();
    }

    @Override
    public void onPositiveButton() {
        CPApplication.getInstance().retryBlockedActions();
    }

    @Override
    public void onNegativeButton() {
        CPApplication.getInstance().cancelBlockedActions();
    }
}
