/*
 * Shows facility upgrades as rows built by the shared DialogStyler and lets the user reorder
 * draggable rows by drag and drop. A long press starts a drag with the row view as local state and
 * hides that row. The drag listener on each draggable row shows a top or bottom separator while
 * the drag hovers, and on drop moves the dragged upgrade before or after the target. Both the
 * dragged and target upgrades are read from the views' tags, so each row's tag must hold its
 * ColorFacilityUpgrade.
 */
package eu.obdalia.colorplanet.ui;

import android.content.ClipData;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorFacilityUpgrade;
import eu.obdalia.colorplanet.data.Listable;
import eu.obdalia.colorplanet.dialog.DialogStyler;

import java.util.List;

public class FacilityUpgradesDraggableAdapter extends ArrayAdapter<ColorFacilityUpgrade> {

    CPActivity act;
    protected DialogStyler styler;

    public FacilityUpgradesDraggableAdapter(int resource, List<ColorFacilityUpgrade> list, CPActivity act) {
        super(CPApplication.getInstance(), resource, list);
        this.act = act;
        styler = CPApplication.getInstance().getDialogStyler();
    }

    /**
     * beforePos is an index into the list as it stands before removal. For example, with
     * [A,B,C,D], moving A before index 3 gives 0 < 3, so 2; removing A leaves [B,C,D], and
     * inserting at 2 gives [B,C,A,D]. Dropping just after itself also turns into a no-op reinsert
     * at the same index.
     */
    public void moveListable(ColorFacilityUpgrade upgrade, int beforePos) {

        int posBefore = getPosition(upgrade);
        if (posBefore == beforePos) return;
        if (beforePos > posBefore) beforePos--;

        remove(upgrade);
        insert(upgrade, beforePos);
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Listable upgrade = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        View view = styler.styleListableAction(convertView, upgrade, act);

        // Only draggable upgrades get the drag and long-click handlers.
        if (upgrade.isDraggable()) {
            // Set up the click listeners to support re-ordering.
            MyLongClickDragListener longclicklistener = new MyLongClickDragListener();
            // The empty click handler still makes the row clickable.
            view.setOnClickListener(longclicklistener);
            view.setOnLongClickListener(longclicklistener);
            view.setOnDragListener(new MyDragEventListener());
        }

        // Return the completed view to render on screen
        return view;
    }

    private final class MyLongClickDragListener
            implements View.OnLongClickListener, View.OnClickListener {
        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onLongClick(View v) {
            // The row view itself is passed as local state; the drop and drag-ended cases read it
            // back to find the dragged upgrade and to unhide it.
            v.startDrag(
                    ClipData.newPlainText("", ""), 	/* Data being dragged. */
                    new View.DragShadowBuilder(v), 	/* Drags a shadowed image of the whole View */
                    v,							 	/* This parameter becomes available in getLocalState */
                    0);								/* No flags needed. */
            // Hidden so only the shadow appears to move; ACTION_DRAG_ENDED makes it visible again.
            v.setVisibility(View.INVISIBLE);
            return true;
        }
    }

    /**************************************************************************
     * Enable drag and drop of the entries.
     *
     *************************************************************************/

    protected class MyDragEventListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View dropView, DragEvent event) {

            // Handles each of the expected events
            switch (event.getAction()) {

                case DragEvent.ACTION_DROP:
                    // A drop in the upper half of the target inserts before it, a drop in the
                    // lower half after it. For example, a target at index 2 dropped on its lower
                    // half gives pos 3.
                    boolean insertBefore = (event.getY() <= dropView.getHeight() / 2);
                    ColorFacilityUpgrade targetUpgrade = (ColorFacilityUpgrade) dropView.getTag();
                    int pos = getPosition(targetUpgrade);
                    pos = (insertBefore ? pos : pos + 1);
                    moveListable((ColorFacilityUpgrade) ((View) event.getLocalState()).getTag(), pos);
                    // Makes the list redraw the new order.
                    notifyDataSetChanged();

                    return true;

                case DragEvent.ACTION_DRAG_ENTERED:
                    return true;

                // Returning true here is what keeps this row receiving the later events of the
                // same drag.
                case DragEvent.ACTION_DRAG_STARTED:
                    return true;

                // Leaving a row hides both separators, so only the row under the finger shows one.
                case DragEvent.ACTION_DRAG_EXITED:
                    View separatorTop = dropView.findViewById(R.id.separatorTop);
                    View separatorBottom = dropView.findViewById(R.id.separatorBottom);
                    if (separatorTop != null && separatorBottom != null) {
                        separatorTop.setVisibility(View.GONE);
                        separatorBottom.setVisibility(View.GONE);
                    }
                    return true;

                case DragEvent.ACTION_DRAG_ENDED:
                    // Drag-ended reaches every listening row, so each one posts the dragged view's
                    // unhide and clears its own separators.
                    final View v = (View) event.getLocalState();
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            v.setVisibility(View.VISIBLE);
                        }
                    });
                    separatorTop = dropView.findViewById(R.id.separatorTop);
                    separatorBottom = dropView.findViewById(R.id.separatorBottom);
                    if (separatorTop != null && separatorBottom != null) {
                        separatorTop.setVisibility(View.GONE);
                        separatorBottom.setVisibility(View.GONE);
                    }

                    return true;
                case DragEvent.ACTION_DRAG_LOCATION:
                    // Uses the same half-height rule as the drop, so the visible separator matches
                    // where the upgrade will land.
                    boolean showAbove = (event.getY() <= dropView.getHeight() / 2);
                    separatorTop = dropView.findViewById(R.id.separatorTop);
                    separatorBottom = dropView.findViewById(R.id.separatorBottom);
                    if (separatorTop != null && separatorBottom != null) {
                        separatorTop.setVisibility(showAbove ? View.VISIBLE : View.GONE);
                        separatorBottom.setVisibility(showAbove ? View.GONE : View.VISIBLE);
                    }
                    return true;
                default:
                    // Unhandled actions are logged and answered with false.
                    System.out.println("Other:" + event.getAction());
                    break;
            }

            // An unknown action type was received.
            return false;
        }
    }

}
