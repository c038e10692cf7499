/*
 * On a drop, makes the dragged view, passed as the drag's local state, visible and fully opaque
 * again. All other drag events are accepted without any action.
 */
package eu.obdalia.colorplanet.ui;

import android.view.DragEvent;
import android.view.View;

public class ResetDragListener implements View.OnDragListener {
	@Override
	public boolean onDrag(View v, DragEvent event) {
		final int action = event.getAction();
	
		switch (action) {
		case DragEvent.ACTION_DROP :
			View view = (View) event.getLocalState();
			if (view != null) {
				view.setVisibility(View.VISIBLE);
				view.setAlpha(1f);				
			}
			break;		
		}
		return true;
	}
}
