/*
 * Shows the registration form, where the player types a name and taps one of the color images,
 * then queues a RegisterAction. Every name edit and every color tap ends in setRegisterStatus,
 * which keeps submit enabled only while a trimmed name and a color index are both set. Submitting
 * disables the button until userNameOccupied or userNameInvalid shows the result and enables it
 * again. The chosen color and name are kept across recreation in the saved state, and fragment
 * arguments can preset them together with an error text.
 */
package eu.obdalia.colorplanet.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.RegisterAction;

public class RegisterDialog extends DialogFragment implements View.OnClickListener
{
	public final static String ARG_ERROR_MESSAGE = "error";
	public final static String ARG_NAME = "name";
	public final static String ARG_COLOR = "color";
	
	/**
	 * Kept so userNameOccupied and userNameInvalid can reach the error text view; it stays null
	 * until onCreateDialog has run, which both methods check.
	 */
	AlertDialog alertDialog;
	/**
	 * Index into Constants.COLORS of the chosen color, or -1 while none is chosen; it is saved
	 * with the state and sent in the RegisterAction.
	 */
	int color = -1;
	
	ImageView colorImages[];
	EditText nameField;
	Button submit;
	
	public static RegisterDialog newInstance() 
	{
		return new RegisterDialog();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) 
	{
		// Cancelling the form without registering finishes the whole hosting activity.
		getActivity().finish();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		outState.putInt(ARG_COLOR, color);
		outState.putString(ARG_NAME, nameField.getText().toString().trim());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_register, null);
		
		nameField = (EditText) v.findViewById(R.id.regName);
		// submit must be found before the watcher is attached, because setting restored text below
		// fires the watcher, which calls setRegisterStatus and uses submit.
		submit = (Button) v.findViewById(R.id.regSubmit);
		final TextView errorMessage = (TextView) v.findViewById(R.id.regErrorMessage);

		TextWatcher nameChangeListener = new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				setRegisterStatus();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				setRegisterStatus();
			}
		};
		nameField.addTextChangedListener(nameChangeListener);
		
		int[] resIds = new int[] {
				R.id.regColorImage0,
				R.id.regColorImage1,
				R.id.regColorImage2,
				R.id.regColorImage3,
				R.id.regColorImage4
		};
		
		colorImages = new ImageView[Constants.COLORS.length];
		for( int i=0; i<Constants.COLORS.length; i++ )
		{
			// Image i stands for Constants.COLORS[i], so a tapped position is also the color
			// index; resIds holds five view ids.
			colorImages[i]=(ImageView)v.findViewById(resIds[i]);
			colorImages[i].setOnClickListener(this);
		}

		// Saved state takes priority over arguments, and the ARG_COLOR key check tells a real
		// restore from an empty bundle. The color is selected again through onClick, so the image
		// widths and the button state match a real tap; colorImages must already be built at this
		// point.
		if( savedInstanceState != null && savedInstanceState.containsKey(ARG_COLOR))
		{
			nameField.setText(savedInstanceState.getString(ARG_NAME));
			int color = savedInstanceState.getInt(ARG_COLOR);
			if( color >= 0 ){
				onClick(colorImages[color]);
			}
		}
		else if (getArguments() != null)
		{
			Bundle args = getArguments();
			if( args.containsKey(ARG_ERROR_MESSAGE) )
			{
				errorMessage.setText(args.getString(ARG_ERROR_MESSAGE));
			}
			if( args.containsKey(ARG_NAME))
			{
				nameField.setText(args.getString(ARG_NAME));
			}
			// A negative color argument means no color is preselected.
			if( args.containsKey(ARG_COLOR) && (args.getInt(ARG_COLOR) >= 0))
			{
				onClick( colorImages[args.getInt(ARG_COLOR)]  );
			}
		}

		submit.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				String name = nameField.getText().toString().trim();
				
				CPApplication app = CPApplication.getInstance();
				app.setUserNameForRequest(name);
				// The name goes to the application object, while the color travels inside the
				// queued action.
				app.addActionToQueue(new RegisterAction(color));

				// Blocks a second submission; userNameOccupied and userNameInvalid enable it
				// again.
				submit.setEnabled(false);
			}
		});
		
		setRegisterStatus();

		builder.setView(v);
		alertDialog = builder.create();
		
		DialogInterface.OnShowListener onShow = new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog) 
			{
				alertDialog.getButton( AlertDialog.BUTTON_POSITIVE ).setEnabled( false );
			}
		};
		
		DialogStyler.styleDialog(alertDialog, onShow);
		return alertDialog;
	}
	
	/**
	 * Update error message
	 */
	public void userNameOccupied()
	{
		// Does nothing if called before onCreateDialog has built the dialog.
		if( alertDialog == null ){
			return;
		}
		TextView errorMessage = (TextView) alertDialog.findViewById(R.id.regErrorMessage);
		errorMessage.setText( CPApplication.getInstance().getLocalizedString(R.string.registerUsernameOccupied) );
		
		submit.setEnabled(true);
	}
	
	/**
	 * Update error message
	 */
	public void userNameInvalid()
	{
		if( alertDialog == null ){
			return;
		}
		TextView errorMessage = (TextView) alertDialog.findViewById(R.id.regErrorMessage);
		errorMessage.setText( CPApplication.getInstance().getLocalizedString(R.string.registerInvalidName) );
		
		submit.setEnabled(true);
	}
	
	@Override
	public void onClick(View v)
	{
		for( int i=0; i<Constants.COLORS.length; i++ )
		{
			// Views are matched by id. The chosen image gets weight 2 and the others weight 1, all
			// at zero width, so with five images the chosen one takes 2/6 of the row and each of
			// the others takes 1/6.
			if( v.getId()==colorImages[i].getId() )
			{
				color = i;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			            0,
			            LinearLayout.LayoutParams.WRAP_CONTENT,
			            2.0f);
				colorImages[i].setLayoutParams(params);
			}
			else
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			            0,
			            LinearLayout.LayoutParams.WRAP_CONTENT,
			            1.0f);
				colorImages[i].setLayoutParams(params);
			}
		}
		setRegisterStatus();
	}

	/**
	 * Enable submit only when a color is chosen and a name is entered
	 */
	public void setRegisterStatus() {
		// A name made only of spaces counts as empty, which matches the trimmed name that submit
		// sends.
		boolean hasUsername = nameField.getText().toString().trim().length() > 0;
		boolean hasColor = color >= 0;
		submit.setEnabled( hasColor && hasUsername );
	}
}
