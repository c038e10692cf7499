/*
 * Shows a list of actions in the general list dialog and forwards the one the user picks to the
 * hosting CPActivity. The actions travel as parcelables in the fragment arguments, so onCreate can
 * read them back each time the fragment is created.
 */
package eu.obdalia.colorplanet.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ArrayAdapter;

import androidx.annotation.Nullable;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.ui.ActionAdapter;

import java.util.ArrayList;

public class ActionDialog extends CPRGeneralListDialog implements ActionAdapter.ActionSelectorListener {

    public static final String ARG_ACTIONS = "actions";

    ArrayList<Action> actions;


    public static ActionDialog newInstance(int dayMdpi, int nightMdpi, String title, CharSequence message, ArrayList<Action> actions) {
        ActionDialog dialog = new ActionDialog();
        Bundle args = newInstanceBundle(dayMdpi, nightMdpi, title, message, 0, R.string.dialogClose, 0);
        args.putParcelableArrayList(ARG_ACTIONS, actions);
        dialog.setArguments(args);
        return dialog;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Left null when there are no arguments; newAdapter then passes null to the adapter.
            actions = getArguments().getParcelableArrayList(ARG_ACTIONS);
        }
    }

    @Override
    public ArrayAdapter newAdapter() {
        return new ActionAdapter(actions, this, (CPActivity) getActivity());
    }

    @Override
    public void actionSelected(final Action action) {
        // Dismisses first, then runs the action 100 ms later on the current thread's looper; the
        // activity is captured now so the delayed call does not depend on this fragment still
        // being attached.
        dismiss();

        final CPActivity activity = (CPActivity) requireActivity();
        new Handler().postDelayed(() -> activity.handleAction(action), 100);
    }
}
