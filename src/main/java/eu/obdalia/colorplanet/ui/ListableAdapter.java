/*
 * Binds Listable items to rows built by the shared DialogStyler. A click is forwarded to the
 * listener only if the item is active when the click happens. updateOnLinearView reuses the same
 * binding to fill a plain ViewGroup, matching its children to the items by index.
 */
package eu.obdalia.colorplanet.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.data.Listable;
import eu.obdalia.colorplanet.dialog.DialogStyler;

import java.util.List;

public class ListableAdapter extends ArrayAdapter<Listable> {

    public interface ListableSelectorListener {
        void actionSelected(Listable listable);
    }

    ListableSelectorListener listener;
    CPActivity act;
    protected DialogStyler styler;

    public ListableAdapter(int resource, List<Listable> list, ListableSelectorListener listener, CPActivity act) {
        super(CPApplication.getInstance(), resource, list);
        this.listener = listener;
        styler = CPApplication.getInstance().getDialogStyler();
        this.act = act;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final Listable listable = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        View view = styler.styleListableAction(convertView, listable, act);

        // Without a listener no handler is set at all. With one, every row gets a handler that
        // checks isActive at click time.
        if (listener != null) view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listable.isActive()) listener.actionSelected(listable);
            }
        });
        // Return the completed view to render on screen
        return view;
    }

    public void updateOnLinearView(ViewGroup linearView) {
        for (int i=0; i<getCount(); i++) {
            View nextView = linearView.getChildAt(i);
            if (nextView!=null) {
                // The existing child is updated in place and the returned view is not used.
                getView(i, nextView, linearView);
            } else {
                linearView.addView(getView(i, null, linearView));
            }
        }
        // Children left over beyond the item count are removed from the end until the counts
        // match.
        while (linearView.getChildCount()>getCount()) {
            linearView.removeViewAt(getCount());
        }
    }

}
