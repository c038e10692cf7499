/*
 * Turns a list of Action items into rows. Each row is inflated from list_action or recycled, then
 * handed to the shared DialogStyler to fill. A click reaches the listener only for a selectable
 * action, and only if that action is active at the moment of the click. updateOnLinearView lets
 * the same adapter fill a plain ViewGroup by index without a ListView.
 */
package eu.obdalia.colorplanet.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.dialog.DialogStyler;

import java.util.List;

public class ActionAdapter extends ArrayAdapter<Action> {

    public interface ActionSelectorListener {
        void actionSelected(Action action);
    }

    ActionSelectorListener listener;
    CPActivity act;
    protected DialogStyler styler;

    public ActionAdapter(List<Action> list, ActionSelectorListener listener, CPActivity act) {
        super(CPApplication.getInstance(), 0, list);
        this.listener = listener;
        this.act = act;
        styler = CPApplication.getInstance().getDialogStyler();
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final Action action = getItem(position);

        View view;
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) CPApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_action, null);
        } else {
            view = convertView;
        }
        // styleAction may hand back a different view than the one passed in, so the returned view
        // is the one wired up and returned.
        view = styler.styleAction(view, action, act);
        // Recycled rows can still hold an earlier row's handler, so the else branch clears it;
        // otherwise a non-selectable row could fire a previous action.
        if (listener != null && action.isSelectable()) view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Activity is checked at click time, not at bind time, so an action that turns
                // inactive after binding stops responding.
                if (action.isActive()) listener.actionSelected(action);
            }
        });
        else view.setOnClickListener(null);
        // Return the completed view to render on screen
        return view;
    }

    public void updateOnLinearView(ViewGroup linearView) {
        for (int i=0; i<getCount(); i++) {
            View nextView = linearView.getChildAt(i);
            if (nextView!=null) {
                // The existing child is restyled in place and the returned view is discarded.
                getView(i, nextView, linearView);
            } else {
                linearView.addView(getView(i, null, linearView));
            }
        }
        // Extra children beyond the item count are dropped from the end. For example, five
        // children and three items remove index 3 twice.
        while (linearView.getChildCount()>getCount()) {
            linearView.removeViewAt(getCount());
        }
    }

}
