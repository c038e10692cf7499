/*
 * Binds ColorUser items to rows built by the shared DialogStyler, optionally showing unread
 * counts. A click reports the row's user to the listener. updateOnLinearView syncs the rows into a
 * plain ViewGroup by index, reusing, appending and trimming children so the child count matches
 * the item count.
 */
package eu.obdalia.colorplanet.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.data.ColorUser;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.dialog.DialogStyler;

import java.util.HashSet;
import java.util.List;

public class ColorUserAdapter extends ArrayAdapter<ColorUser> {

    public interface ColorUserSelectorListener {
        void userSelected(ColorUser user);
    }

    ColorUserSelectorListener listener;
    HashSet<Long> shortList;
    CPActivity act;
    DialogStyler styler;
    boolean showUnreadCount = false;

    public ColorUserAdapter(CPActivity act, int layoutResource, List<ColorUser> list, ColorUserSelectorListener listener) {
        super(act, layoutResource, list);
        this.act = act;
        Data data = CPApplication.getInstance().getData();
        // Without loaded data the short list falls back to an empty set instead of null.
        if (data!=null) shortList = data.getShortUserList();
        else shortList = new HashSet<>();
        this.listener = listener;
        styler = CPApplication.getInstance().getDialogStyler();
    }

    /**
     * A one-way switch with no way to turn it off. It must be set before rows are bound to take
     * effect, since getView reads it on each bind.
     */
    public void setShowUnreadCount() {
        showUnreadCount = true;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        ColorUser user = getItem(position);

        // styleUser either builds a new row or restyles convertView and returns it.
        View view = styler.styleUser(convertView, user, showUnreadCount, act, null);

        // The listener is fixed per adapter, so either every row gets a handler or none does.
        if (listener!=null) view.setOnClickListener(v -> {
            listener.userSelected(user);
        });

        // Return the completed view to render on screen
        return view;
    }

    public void updateOnLinearView(ViewGroup linearView) {
        for (int i=0; i<getCount(); i++) {
            View nextView = linearView.getChildAt(i);
            if (nextView!=null) {
                // The returned view is ignored because the existing child is restyled in place.
                getView(i, nextView, linearView);
            } else {
                linearView.addView(getView(i, null, linearView));
            }
        }
        // For example, four children and two users remove index 2 twice.
        while (linearView.getChildCount()>getCount()) {
            linearView.removeViewAt(getCount());
        }
    }

}
