/*
 * Base dialog fragment that renders an image, a title, a text and up to three buttons from values
 * packed into the arguments by newInstanceBundle. onCreate copies the arguments into fields.
 * onCreateView inflates the subclass layout, binds the views through findViews, wires each button
 * to its hook followed by dismiss, then marks the dialog initialized and calls update. update
 * reads the current fields and the styler's night mode every time, so a subclass changes the
 * fields and calls update to redraw. Subclasses supply their own layout, extra views and button
 * behaviour.
 */
package eu.obdalia.colorplanet.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;

/**
 * General CP Dialog with image, title, text and one to three buttons.
 * 
 * For easy showing of simple error and information dialogs.
 *
 */

public abstract class CPRGeneralDialog extends CPRBaseDialog 
{
	static final String ARG_IMAGE_NIGHT = "imageNight";
	static final String ARG_IMAGE_DAY = "imageDay";
	static final String ARG_TITLE = "title";
	static final String ARG_TEXT = "text";
	static final String ARG_BUTTON_POSITIVE = "buttonPos";
	static final String ARG_BUTTON_NEUTRAL = "buttonNeu";
	static final String ARG_BUTTON_NEGATIVE = "buttonNeg";
	
	/**
	 * Dialog is initialized and ready for updates.
	 */
	boolean initialized = false;

	View rootView;
	TextView titleView;
	TextView textView;
	ImageView titleImageView;
	Button positiveButton;
	Button neutralButton;
	Button negativeButton;
	
	/**
	 * Drawable resource ids for each mode; 0 hides the title image.
	 */
	int nightImage;
	int dayImage;
	/**
	 * When set, this takes priority over both resource ids. No argument carries it, so only code
	 * that sets the field directly uses it.
	 */
	Drawable drawableImage;
	String title; 
	CharSequence text;
	/**
	 * String resource ids for the button labels; a value of 0 or less hides that button.
	 */
	int posButtonRes;
	int neuButtonRes;
	int negButtonRes;
	
	/**
	 * The night image comes before the day image; callers passing the same id for both get one
	 * image in either mode.
	 */
	static Bundle newInstanceBundle(int nightImage, int dayImage, String title, CharSequence text, int posButton, int neuButton, int negButton)
	{
		Bundle args = new Bundle();
		args.putInt(ARG_IMAGE_NIGHT, nightImage);
		args.putInt(ARG_IMAGE_DAY, dayImage);
		args.putString(ARG_TITLE, title);
		args.putCharSequence(ARG_TEXT, text);
		args.putInt(ARG_BUTTON_POSITIVE, posButton);
		args.putInt(ARG_BUTTON_NEUTRAL, neuButton);
		args.putInt(ARG_BUTTON_NEGATIVE, negButton);
		return args;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	
		// The subclass layout must contain every id findViews looks up, because the button
		// listeners below are attached without null checks.
		rootView = inflater.inflate(getLayoutResource(), container, false);
		findViews(rootView);
		getDialog().setCanceledOnTouchOutside(true);
		neutralButton.setOnClickListener(new View.OnClickListener()
		{				
			@Override
			public void onClick(View v)
			{
				onNeutralButton();
				// Each hook runs before dismiss, while the fragment is still attached and
				// getActivity is usable.
				dismiss();
			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener()
		{				
			@Override
			public void onClick(View v)
			{
				onNegativeButton();
				dismiss();
			}
		});
		positiveButton.setOnClickListener(new View.OnClickListener()
		{				
			@Override
			public void onClick(View v)
			{
				onPositiveButton();
				dismiss();
			}
		});
		// The flag is set only after the views are bound, so any earlier update call returns
		// immediately.
		initialized = true;
		update();
		return rootView;
	}
	
	void findViews(View rootView)
	{
		titleView = (TextView)rootView.findViewById(R.id.elTitle);
		titleImageView = (ImageView)rootView.findViewById(R.id.elTitleImage);
		textView =  (TextView)rootView.findViewById(R.id.generalText);
		positiveButton = (Button)rootView.findViewById(R.id.dialogPositiveButton);
		neutralButton = (Button)rootView.findViewById(R.id.dialogNeutralButton);
		negativeButton = (Button)rootView.findViewById(R.id.dialogNegativeButton);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			// Text missing from the arguments stays null, which hides the text view.
			text = getArguments().getCharSequence(ARG_TEXT, null);
			nightImage = getArguments().getInt(ARG_IMAGE_NIGHT);
			dayImage = getArguments().getInt(ARG_IMAGE_DAY);
			title = getArguments().getString(ARG_TITLE);
			posButtonRes = getArguments().getInt(ARG_BUTTON_POSITIVE);
			neuButtonRes = getArguments().getInt(ARG_BUTTON_NEUTRAL);
			negButtonRes = getArguments().getInt(ARG_BUTTON_NEGATIVE);
		}
	}
	
	public void update()
	{
		if(!initialized)
			return;
		CPApplication app = CPApplication.getInstance();
		DialogStyler styler = app.getDialogStyler();
		// The background is chosen on each update, so a night mode change takes effect on the next
		// redraw.
		rootView.setBackgroundResource(styler.nightMode ? R.drawable.dialog_bkgr_dark : R.drawable.dialog_bkgr);
		// A null title hides the title view; this branch never sets it visible again.
		if(title == null)
			titleView.setVisibility(View.GONE);
		else
		{
			titleView.setText(title);
			titleView.setTextColor(styler.pTextColor);
		}
		if(drawableImage != null)
			titleImageView.setImageDrawable(drawableImage);
		else
		{
			// The image is picked by the current mode, and id 0 hides the image view.
			int image = styler.nightMode ? nightImage : dayImage;
			if(image == 0)
				titleImageView.setVisibility(View.GONE);
			else
			{
				titleImageView.setVisibility(View.VISIBLE);
				titleImageView.setImageResource(image);
			}
		}
		// The layout may leave out the text view, in which case text is not shown.
		if(textView != null)
		{
			if(text == null)
				textView.setVisibility(View.GONE);
			else
			{
				textView.setVisibility(View.VISIBLE);
				textView.setText(text);
				textView.setTextColor(styler.pTextColor);
			}
		}
		CPApplication application = CPApplication.getInstance();
		// A positive id shows the button with its localized label; 0 hides it.
		if(posButtonRes > 0)
		{
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setText(application.getLocalizedString(posButtonRes));
		}
		else
			positiveButton.setVisibility(View.GONE);
		if(neuButtonRes > 0)
		{
			neutralButton.setVisibility(View.VISIBLE);
			neutralButton.setText(application.getLocalizedString(neuButtonRes));
		}
		else
			neutralButton.setVisibility(View.GONE);
		if(negButtonRes > 0)
		{
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setText(application.getLocalizedString(negButtonRes));
		}
		else
			negativeButton.setVisibility(View.GONE);	
	}
	
	/**
	 * Subclasses return their own layout, which must include the same view ids.
	 */
	int getLayoutResource()
	{
		return R.layout.dialog_general_custom;
	}
	
	/**
	 * Empty hooks; the button listeners call them just before dismissing.
	 */
	public void onPositiveButton()
	{}
	
	public void onNegativeButton()
	{}
	
	public void onNeutralButton()
	{}
}
