/*
 * Lets the player choose an amount for an Action using a seek bar, a typed number, and minus and
 * plus buttons that stay in step, then passes the Action with that amount to the active activity
 * on OK. The seek bar progress holds the amount: the buttons and the text field both write to it,
 * and every progress change rewrites the text. The isEditingValue flag stops the loop in which
 * typing sets the progress and the progress then overwrites the text being typed.
 */
package eu.obdalia.colorplanet.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.Action;

public class SelectAmountDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener
{
	// Parameters to create
	public final static String ARG_ACTION = "action";
	
	DialogStyler styler;
	Action action;
	
	EditText amountFromNumber;
	SeekBar amountSelect;
	/**
	 * Upper bound from the action's maxAmountToSet; the seek bar runs from 0 to max.
	 */
	int max;
	/**
	 * True from beforeTextChanged until afterTextChanged, that is, while the text box itself is
	 * changing.
	 */
	boolean isEditingValue = false;

	public static SelectAmountDialog newInstance(Action action)
	{
		SelectAmountDialog instance = new SelectAmountDialog();

		// Create bundle with arguments
		Bundle args = new Bundle();
		args.putParcelable(ARG_ACTION, action);

		instance.setArguments(args);
		return instance;
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
		// The action must come from newInstance; it is read again each time the dialog is created.
		action = getArguments().getParcelable(ARG_ACTION);
        CPApplication ca = CPApplication.getInstance();

		styler = ca.getDialogStyler();

		// Max is determined by the item
		max = action.maxAmountToSet();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_selectamount, null);
		
		styler.styleDialog( view, 
				action.getItemNightImage(), action.getItemImage(), 
				action.getSelectAmountString(), action.getTitle(), false);
		
		// Set up seek bar
		amountSelect = (SeekBar) view.findViewById(R.id.amountSelect);
		amountSelect.setMax(max);
		amountSelect.setOnSeekBarChangeListener(this);
		
		// Starts as "0"; setNumberFromProgress below rewrites it from the initial progress.
		amountFromNumber = (EditText) styler.styleTextView(view, R.id.amountNumber, "0");

		amountFromNumber.addTextChangedListener(
				new TextWatcher()
				{
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
						setNumberFromInput( s.toString() );
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{
						isEditingValue = true;
					}
					
					@Override
					public void afterTextChanged(Editable s)
					{
						isEditingValue = false;
					}
				});
		setNumberFromProgress();

		// Set button events
		view.findViewById(R.id.amountMinus).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onChangeClick(-1);
			}
		});
		view.findViewById(R.id.amountPlus).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onChangeClick(+1);
			}
		});
		
		builder.setView(view);
		
		builder.setPositiveButton(ca.getLocalizedString(R.string.dialogOk), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int id) 
			{
				// Only the seek bar progress is sent, so text that could not be parsed has already
				// become 0 there.
				action.setAmount( amountSelect.getProgress() );
				CPApplication.getActiveActivity().handleAction(action);
			}
		});
		
		builder.setNegativeButton(ca.getLocalizedString(R.string.dialogCancel), null);

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		DialogStyler.styleDialog(dialog);
		
		return dialog;
	}
	
	/**
	 * Change the selected amount of item on the slide bar
	 * @param change
	 */
	protected void onChangeClick(int change)
	{
		// Example: at progress 0, minus gives -1, which is clamped to 0; at progress max, plus is
		// clamped back to max.
		int amount = amountSelect.getProgress() + change;

		if( amount < 0)
			amount = 0;
		if( amount > max )
			amount = max;
		
		amountSelect.setProgress(amount);
	}
	
	/**
	 * Set the text box showing the amount from the seek bar
	 */
	protected void setNumberFromProgress()
	{
		int amount = amountSelect.getProgress();
		// Skipped while the user is typing, so a progress change caused by typing leaves the typed
		// text as it is.
		if( !isEditingValue )
			amountFromNumber.setText(CPApplication.getInstance().getLocalizedString(R.string.integer, amount));
	}
	
	/**
	 * Parse number from input
	 */
	protected void setNumberFromInput(String text)
	{
		int amount = 0;
		try {
			// Empty or non-numeric text leaves amount at 0, so clearing the field moves the seek
			// bar to 0.
			amount = Integer.parseInt(text);
		} 
		catch (NumberFormatException nfe) {}

		// Update string if limited to max
		if( amount > max )
		{
			// Example: with max 10, typing 25 clamps the amount to 10 and rewrites the field to 10
			// so it matches the seek bar.
			amount = max;
			amountFromNumber.setText(CPApplication.getInstance().getLocalizedString(R.string.integer, amount));
		}
		
		// Set progress
		amountSelect.setProgress(amount);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Runs for both user drags and setProgress calls, because fromUser is not checked.
		setNumberFromProgress();
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}

}
