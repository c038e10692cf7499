/*
 * Asks the user to confirm an action before it is handled. newInstance builds the body from the
 * action's description, adds a cost line when the action has a cost and an are-you-sure line when
 * the positive label is OK, and stores the action and a double-confirm flag in the arguments.
 * onCreate reads them back and rejects a missing action. Confirming marks the action as confirmed
 * or double-confirmed and passes it to the activity.
 */
package eu.obdalia.colorplanet.dialog;

import android.os.Bundle;
import android.text.SpannableStringBuilder;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.Action;

import java.security.InvalidParameterException;

/**
 * A dialog for requesting user confirmation for actions.
 *
 */
public class ConfirmDialog extends CPRGeneralDialog
{
	public static final String ARG_ACTION = "action";
	public static final String ARG_DOUBLE = "double";

	Action action;
	boolean doubleConfirmed;	
	
	public static ConfirmDialog newInstance(Action action)
	{
		return newInstance(action, false);
	}
	
	public static ConfirmDialog newInstance(Action action, boolean doubleConfirmed)
	{
		CPApplication app = CPApplication.getInstance();
		ConfirmDialog dialog = new ConfirmDialog();
		// SpannableStringBuilder keeps any styling in the description; the added parts are
		// separated by blank lines.
		SpannableStringBuilder text = new SpannableStringBuilder(action.getDescription());
		if(action.hasCost())
			text.append("\n\n").append(app.getLocalizedString(R.string.cost)).append(" ").append(action.getFormattedCost());
		if(action.confirmPositiveButton() == R.string.dialogOk)
			text.append("\n\n").append(app.getLocalizedString(R.string.confirmAreYouSure));
		// The night image is passed first, the neutral button is hidden with 0, and the action
		// supplies both remaining labels.
		Bundle args = newInstanceBundle(action.getNightImage(), action.getImage(), action.getTitle(), text,
				action.confirmPositiveButton(), 0, action.confirmNegativeButton());
		args.putParcelable(ARG_ACTION, action);
		args.putBoolean(ARG_DOUBLE, doubleConfirmed);
		dialog.setArguments(args);
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// The arguments are read without a null check; newInstance always sets them.
		action = (Action)args.getParcelable(ARG_ACTION);
		doubleConfirmed=args.getBoolean(ARG_DOUBLE);
		// A missing action fails at creation rather than later, when the positive button is
		// pressed.
		if(action == null)
			throw new InvalidParameterException("Null action in ConfirmDialog");
	}
	
	@Override
	public void onPositiveButton()
	{
		// Only one flag is set, chosen by the mode the dialog was created with.
		if(doubleConfirmed)
			action.setDoubleConfirmed(true);
		else
			action.setConfirmed(true);
		CPActivity activity = (CPActivity)getActivity();
		activity.handleAction(action);
	}
}
