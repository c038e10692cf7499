/*
 * Lets the user pick one of the team colors and submits the choice through a parcelable action.
 * onCreateDialog binds one image per color and restores the selection from saved state or
 * arguments by calling onClick. It then builds an alert dialog whose Set button writes the chosen
 * index into the action and hands it to the activity. onClick widens the chosen image and enables
 * Set only for a valid color that differs from the user's current one, while the show listener
 * disables Set whenever the dialog appears.
 */
package eu.obdalia.colorplanet.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.ChangeUserColorAction;
import eu.obdalia.colorplanet.data.Data;

/**
 * Dialog for easy change of team color
 *
 */

public class ChangeColorDialog extends DialogFragment implements View.OnClickListener 
{	
	static public final String ARG_COLOR = "color";
	static public final String ARG_ACTION = "action";

	/**
	 * Index into Constants.COLORS; -1 means nothing is selected yet.
	 */
	int color = -1;
	ChangeUserColorAction action;
	AlertDialog alertDialog;
	ImageView[] colorImages;
	
	public static ChangeColorDialog newInstance(int color, ChangeUserColorAction action)
	{
		ChangeColorDialog dialog = new ChangeColorDialog();
		Bundle args = new Bundle();
		args.putInt(ARG_COLOR, color);
		args.putParcelable(ARG_ACTION, action);
		dialog.setArguments(args);
		return dialog;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		// The current selection is saved, not the original argument, so a recreated dialog keeps
		// what the user picked.
		outState.putInt(ARG_COLOR, color);
		outState.putParcelable(ARG_ACTION, action);
		super.onSaveInstanceState(outState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstance)
	{
		CPApplication app = CPApplication.getInstance();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_changecolor, null);
		
		// The loop below indexes this array by color position, so Constants.COLORS can have at
		// most five entries.
		int[] colorViewsRes =  new int[]{R.id.colorImage0, R.id.colorImage1, R.id.colorImage2, R.id.colorImage3, R.id.colorImage4};
		colorImages = new ImageView[Constants.COLORS.length];
		for(int i=0; i<Constants.COLORS.length; i++)
		{
			colorImages[i] = (ImageView)view.findViewById(colorViewsRes[i]);
			colorImages[i].setOnClickListener(this);
		}		
		// Saved state takes precedence over the creation arguments.
		if(savedInstance != null && savedInstance.containsKey(ARG_COLOR))
		{
			// alertDialog is still null here, so onClick only marks the image and skips the button
			// step.
			onClick(colorImages[savedInstance.getInt(ARG_COLOR)]);
			action = (ChangeUserColorAction)savedInstance.getParcelable(ARG_ACTION);
		}
		else
		{
			Bundle args = getArguments();
			if(args != null)
			{
				if(args.containsKey(ARG_COLOR))
					onClick(colorImages[args.getInt(ARG_COLOR)]);
				action = (ChangeUserColorAction)args.getParcelable(ARG_ACTION);
			}
		}
		
		builder.setView(view);
		builder.setNegativeButton(app.getLocalizedString(R.string.dialogCancel), null);
		builder.setPositiveButton(app.getLocalizedString(R.string.dialogSet), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				// The selected index is written into the action before the activity handles it.
				action.setColor(color);
				CPActivity activity = (CPActivity)getActivity();
				activity.handleAction(action);
			}
		});
		alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				// Set starts disabled on each show and becomes enabled only through a later tap on
				// a color.
				alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			}
		};
		DialogStyler.styleDialog(alertDialog, onShowListener);
		return alertDialog;
	}

	@Override
	public void onClick(View v)
	{
		for(int i=0; i<Constants.COLORS.length; i++)
		{
			// The tapped image gets weight 2 and the others weight 1; with five colors, the
			// selected one takes 2/6 of the row width.
			if(v.getId() == colorImages[i].getId())
			{
				color = i;
				colorImages[i].setLayoutParams(new LinearLayout.LayoutParams(0, 
						LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f));
			}
			else
				colorImages[i].setLayoutParams(new LinearLayout.LayoutParams(0, 
						LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		}
		// This is skipped while onCreateDialog restores the selection, before the alert dialog
		// exists.
		if(alertDialog != null)
		{
			Data data = CPApplication.getInstance().getData();
			// Set is enabled only when a color is selected and it differs from the user's current
			// color; getData is assumed non-null here.
			alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(
				color >= 0 && color != data.getUser().color);
		}
	}
}
