/*
 * Binds ScoreEntity rows into a ranked score list showing rank, name, score and an optional bonus,
 * recycling rows through a private ViewHolder kept in the view's tag. Each bind picks one click
 * action: a supplied selector listener comes first. Failing that, an entity with a user id opens a
 * user dialog, then one with a team id opens a team dialog, and otherwise the click is cleared.
 */
package eu.obdalia.colorplanet.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ScoreEntity;
import eu.obdalia.colorplanet.dialog.DialogStyler;
import eu.obdalia.colorplanet.dialog.TeamInfoDialog;
import eu.obdalia.colorplanet.dialog.UserDialog;

import java.util.List;

/**
 * Array adapter for a sorted list of highscore users
 */
public class ScoreAdapter extends ArrayAdapter<ScoreEntity> {
	
	/**
	 * Callback for callers that handle a chosen row themselves instead of opening a dialog.
	 */
	public interface ScoreUserSelectorListener {
		public void actionSelected(ScoreEntity scoreEntity);
	}

	CPActivity act;
	DialogStyler styler;
	ScoreUserSelectorListener listener;

	public ScoreAdapter(CPActivity context, int textViewResourceId,
			 List<ScoreEntity> entities, ScoreUserSelectorListener listener) {
		super(context, textViewResourceId, entities);
		this.act = context;
		this.listener = listener;
		styler = CPApplication.getInstance().getDialogStyler();
	}

	public View getView(int position, View convertView, ViewGroup arg2) {
		final ScoreEntity entity = getItem(position);
		LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ViewHolder holder;
		View view = convertView;
		// The background and text styling are applied only when a row is first inflated, and
		// recycled rows keep them.
		if (view == null) {
			view = inflater.inflate(R.layout.score_user_item, null);

			view.setBackgroundColor(styler.pTextBackgroundColor);
			holder = new ViewHolder();
			holder.txtPlace = styler.styleTextView(view, R.id.place, ""); 
			holder.txtName = styler.styleTextView(view, R.id.name, ""); 
			holder.txtScore = styler.styleTextView(view, R.id.score, ""); 
			holder.txtScoreCount = styler.styleTextView(view, R.id.scoreCount, ""); 
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();						
		}
				
		CPApplication app = CPApplication.getInstance();
		holder.txtPlace.setText(app.getLocalizedString(R.string.integer, entity.rank));
		holder.txtName.setText(entity.getName());
		holder.txtScore.setText(entity.score);
		// A bonus is shown followed by a space. Without one the field is emptied so a recycled row
		// shows no old bonus.
		if (entity.bonus != null)
			holder.txtScoreCount.setText(entity.bonus + " ");
		else
			holder.txtScoreCount.setText("");
		
		if (listener != null) {			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.actionSelected(entity);
				}
			});
		} else if (entity.hasUserId()) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shows the dialog on whichever activity is active at click time, not on the
					// adapter's activity.
					UserDialog.newInstance(entity.userId, entity.userName).show(CPApplication.getActiveActivity().getSupportFragmentManager(), UserDialog.class.getName());
				}
			});
		} else if (entity.hasTeamId()) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TeamInfoDialog.newInstance(entity.teamId).show(CPApplication.getActiveActivity().getSupportFragmentManager(), TeamInfoDialog.class.getName());
				}
			});
		} else {
			// Cleared explicitly so a recycled row does not keep the previous entity's click
			// action.
			view.setOnClickListener(null);
		}
		
		return view;
	}

	private class ViewHolder {
		TextView txtName;
		TextView txtPlace;
		TextView txtScore;
		TextView txtScoreCount;
	}
}
