/*
 * Lists the pending team invitations from the application's Data object, rendering each as a
 * styled action row that opens the team's info dialog. The invite list is fetched lazily: if Data
 * is missing at construction, getCount and getItem try again until it is available.
 * updateOnLinearView applies the same rows to a plain ViewGroup, reusing existing children, adding
 * missing ones and removing extra ones.
 */
package eu.obdalia.colorplanet.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentManager;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.actions.InternalAction;
import eu.obdalia.colorplanet.data.ColorTeam;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.dialog.DialogStyler;
import eu.obdalia.colorplanet.dialog.TeamInfoDialog;

import java.util.ArrayList;

public class TeamInvitesAdapter extends ArrayAdapter<ColorTeam> {

	CPApplication app;
	CPActivity act;
	DialogStyler styler;
	private FragmentManager fragmentManager;
	ArrayList<ColorTeam> invites;
	
	public TeamInvitesAdapter(CPActivity act) {
		// No resource id or item list is passed, because counts and items come from the overridden
		// getCount and getItem.
		super(act, 0);
		app = CPApplication.getInstance();
    	this.act = act;
    	styler = CPApplication.getInstance().getDialogStyler();

    	this.fragmentManager = act.getSupportFragmentManager();

		initialize();
    	
	}
	
	
	void initialize() {
		Data data = app.getData();
		if (data == null) 
			return;
		// Keeps Data's own list by reference, so changes to data.invites show on the next bind.
		invites = data.invites;		
	}

	@Override
	public int getCount() {
		if (invites == null)
			initialize();
		if (invites == null)
			return 0;
		else 
			return invites.size();
	}

	@Override
	public ColorTeam getItem(int position) {
		if (invites == null)
			initialize();
		// A position past the end returns null instead of throwing.
		if (invites != null && position < invites.size())
			return invites.get(position);
		else 
			return null;
	}


	@Override
	public View getView(int position, View v, ViewGroup parent) {
		final ColorTeam invite = getItem(position);
		
		Action action = new InternalAction(1021).setText(invite.name);
		// The styler receives the view, which may be recycled or null, and returns the view to
		// use.
		v = styler.styleAction(v, action, act);

		v.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				CPActivity act = CPApplication.getActiveActivity();
				if (act != null) {
					TeamInfoDialog.newInstance(invite)
						.show(act.getSupportFragmentManager(), TeamInfoDialog.class.getName());				
				}
        	}
		});	
        return v;
	}

	public void updateOnLinearView(ViewGroup inView) {
		View v;
		// Example: with 3 invites and 5 children, children 0 to 2 are bound again, then the child
		// at index 3 is removed twice, leaving 3.
		for (int po = 0; po < getCount(); po++) {
			v = inView.getChildAt(po);
			if (v != null) {
				getView(po, v, inView);				
			} else {
				inView.addView(getView(po, null, inView));
			}
		}
		while(inView.getChildCount() > getCount()) {
			inView.removeViewAt(getCount());
		}

	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public boolean hasStableIds() {
		return false;
	}

}
