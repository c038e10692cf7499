/*
 * An adapter that rebuilds a linear view from a team's monument list. Each row is styled by the
 * dialog styler; when the team matches the player's own team, a tap opens an action dialog holding
 * one upgrade action. updateOnLinearView has to be called to pick up changes, because it reloads
 * the list from the team and reuses, adds or removes child views to match.
 */
package eu.obdalia.colorplanet.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.actions.UpgradeMonumentAction;
import eu.obdalia.colorplanet.data.ColorTeam;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.data.Monument;
import eu.obdalia.colorplanet.dialog.ActionDialog;
import eu.obdalia.colorplanet.dialog.DialogStyler;

import java.util.ArrayList;

/**
 * Lists the monuments of a team. On the player's own team a row offers the monument's upgrade.
 */
public class TeamMonumentsAdapter extends ArrayAdapter<Monument> {

    CPActivity act;
    ColorTeam team;
    DialogStyler styler;

    public TeamMonumentsAdapter(CPActivity act, ColorTeam team) {
        super(act, 0, new ArrayList<>());
        this.act = act;
        this.team = team;
        styler = CPApplication.getInstance().getDialogStyler();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final Monument monument = getItem(position);
        // convertView may be null for a new child; the styler returns the view to use.
        View view = styler.styleMonument(convertView, monument, act);
        Data data = CPApplication.getInstance().getData();
        // Matched by team id; while game data or the player's team is not loaded, rows are not
        // clickable.
        if (data != null && data.getMyTeam() != null && data.getMyTeam().id == team.id) {
            // Offered in an action list, which shows the cost and the inactive reason and ignores
            // taps while the team lacks the credits.
            view.setOnClickListener(v -> {
                ArrayList<Action> list = new ArrayList<>();
                list.add(new UpgradeMonumentAction(team, monument));
                ActionDialog.newInstance(monument.getNightImage(), monument.getImage(), monument.getName(),
                        monument.getDescription(), list).show(act.getSupportFragmentManager(), ActionDialog.class.getName());
            });
        } else {
            // Needed because rows are reused: without this, a child that last showed the own team
            // would keep its upgrade handler.
            view.setOnClickListener(null);
            view.setClickable(false);
        }
        return view;
    }

    /**
     * Reads the team's monuments afresh, then rebinds existing children, appends missing ones and
     * trims extras from the end.
     */
    public void updateOnLinearView(ViewGroup linearView) {
        // Disabled so that clear and addAll do not notify for each change; this method rebinds the
        // children itself.
        setNotifyOnChange(false);
        clear();
        if (team.monuments != null) addAll(team.monuments);
        // With 3 children and 5 monuments, children 0 to 2 are rebound and two new ones are
        // appended; with 5 children and 2 monuments, the loop rebinds 2 and the while loop then
        // removes the rest.
        for (int i=0; i<getCount(); i++) {
            View nextView = linearView.getChildAt(i);
            if (nextView!=null) {
                // The returned view is discarded here, so only changes made to the existing child
                // take effect.
                getView(i, nextView, linearView);
            } else {
                linearView.addView(getView(i, null, linearView));
            }
        }
        while (linearView.getChildCount()>getCount()) {
            // Always removes at index getCount(), so each pass drops the first surplus child until
            // the counts match.
            linearView.removeViewAt(getCount());
        }
    }
}
