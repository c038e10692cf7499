/*
 * Base for dialogs assembled from stacked rows. onCreateDialog inflates a styled shell and stores
 * the styler, inflater and inner LinearLayout in fields. It then calls the subclass's
 * setVisibleContents to fill the shell, and adds buttons through configureDialogButtons. Each add
 * helper inflates one row layout, styles its text with the shared styler and appends it to
 * partsView. Some helpers return the input widget so the subclass can read it later. Because the
 * helpers rely on those fields, they must run from setVisibleContents or later.
 */
package eu.obdalia.colorplanet.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;

public abstract class PartBuiltDialog extends DialogFragment {

  DialogStyler styler;
  /**
   * Container that every add helper appends to, so rows appear in the order they are added.
   */
  LinearLayout partsView;
  LayoutInflater inflater;
  /**
   * Holds the dialog that onCreateDialog built and returned.
   */
  AlertDialog alertDialog;

  public PartBuiltDialog() {

    // Required empty public constructor
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    styler = CPApplication.getInstance().getDialogStyler();

    inflater = getActivity().getLayoutInflater();
    // Inflated with a null parent because the AlertDialog supplies its own container through
    // setView.
    View dview = inflater.inflate(R.layout.dialog_partbuild, null);

    styler.styleDialog(dview, 0, 0, null, null, false);

    partsView = dview.findViewById(R.id.partBuiltLayout);

    // Runs after styler, inflater and partsView are assigned, which the add helpers need, and
    // before setView and create.
    setVisibleContents();

    builder.setView(dview);

    // Called after the contents are built, so a subclass can choose buttons based on data it
    // checked while filling the page.
    configureDialogButtons(builder);

    alertDialog = builder.create();
    alertDialog.setCanceledOnTouchOutside(true);

    DialogStyler.styleDialog(alertDialog);
    return alertDialog;
  }

  /**
   * Add all the components here
   */
  protected abstract void setVisibleContents();

  /**
   * By default there is only a Close button, which dismisses the dialog without a listener.
   */
  protected void configureDialogButtons(AlertDialog.Builder builder) {
    CPApplication app = CPApplication.getInstance();
    builder.setNegativeButton(app.getLocalizedString(R.string.dialogClose), null);
  }

  protected void addTitle(int imageResourceNight, int imageResource, String title) {
    View elv = inflater.inflate(R.layout.element_title_new, null);
    ImageView image = elv.findViewById(R.id.elTitleImage);
    // The first parameter is the night-mode image; the styler's nightMode flag picks between the
    // two.
    image.setImageResource(styler.nightMode ? imageResourceNight : imageResource);
    styler.styleTextView(elv, R.id.elTitle, title);
    partsView.addView(elv);
  }

  protected void addHeading(String heading) {
    View elv = inflater.inflate(R.layout.element_heading, null);
    TextView elh = elv.findViewById(R.id.elHeading);
    styler.styleH2(elh);
    elh.setText(heading);
    partsView.addView(elv);
  }

  protected void addHeading(int headingRes) {
    View elv = inflater.inflate(R.layout.element_heading, null);
    TextView elh = elv.findViewById(R.id.elHeading);
    styler.styleH2(elh);
    elh.setText(CPApplication.getInstance().getLocalizedString(headingRes));
    partsView.addView(elv);
  }

  protected void addText(int textRes) {
    addText(CPApplication.getInstance().getLocalizedString(textRes));
  }

  protected void addText(String text) {
    View elv = inflater.inflate(R.layout.element_text, null);
    styler.styleTextView(elv, R.id.elText, text);
    partsView.addView(elv);
  }

  protected void addImage(int imageRes, String text) {
    View elv = inflater.inflate(R.layout.element_imageandtext, null);
    ImageView image = elv.findViewById(R.id.elImage);
    image.setImageResource(imageRes);
    styler.styleTextView(elv, R.id.elImageText, text);
    partsView.addView(elv);
  }

  /**
   * The listener receives each click after the box has already toggled; the initial val is not
   * reported to it.
   */
  protected void addBoolean(int textRes, int infoRes, boolean val, View.OnClickListener listener) {
    CPApplication app = CPApplication.getInstance();
    View elv = inflater.inflate(R.layout.element_boolean, null);
    CheckBox check = elv.findViewById(R.id.elBoolCheckBox);
    check.setText(app.getLocalizedString(textRes));
    check.setTextColor(styler.pTextColor);
    check.setChecked(val);
    check.setOnClickListener(listener);

    styler.styleTextView(elv, R.id.elBoolDesc, app.getLocalizedString(infoRes));

    partsView.addView(elv);
  }

  protected EditText addTextInput(String title, String hint, String val) {
    View elv = inflater.inflate(R.layout.element_edit, null);
    styler.styleTextView(elv, R.id.elEditText, title);
    EditText input = elv.findViewById(R.id.elEditInput);
    input.setHint(hint);
    input.setText(val == null ? "" : val);
    input.setTextColor(styler.pTextColor);
    partsView.addView(elv);
    return input;
  }

  /**
   * Same as the string variant, but resolves the title and hint through the app's localized
   * strings.
   */
  protected EditText addTextInput(int titleRes, int hintRes, String val) {
    View elv = inflater.inflate(R.layout.element_edit, null);
    CPApplication app = CPApplication.getInstance();
    styler.styleTextView(elv, R.id.elEditText, app.getLocalizedString(titleRes));
    EditText input = elv.findViewById(R.id.elEditInput);
    input.setHint(app.getLocalizedString(hintRes));
    input.setText(val == null ? "" : val);
    input.setTextColor(styler.pTextColor);
    partsView.addView(elv);
    return input;
  }

  /**
   * Returns the button without a click handler; the caller attaches one, as
   * NotificationSettingsDialog does for its permission request.
   */
  protected Button addButton(String buttonText, String text) {
    View elv = inflater.inflate(R.layout.element_button, null);
    styler.styleTextView(elv, R.id.elButtonDesc, text);

    Button button = elv.findViewById(R.id.elButtonButton);
    button.setText(buttonText);
    partsView.addView(elv);

    return button;
  }

  /**
   * startVal is passed straight to setSelection, so it is a position in values.
   */
  protected Spinner addSpinner(String text, String[] values, int startVal) {

    View elv = inflater.inflate(R.layout.element_spinner, null);

    styler.styleTextView(elv, R.id.elSpinnerText, text);

    Spinner spinner = elv.findViewById(R.id.elSpinnerSpinner);

    // Overrides getView so the closed spinner's text follows the styler's text color; dropdown
    // rows keep the default look.
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
        android.R.layout.simple_spinner_dropdown_item, values) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) super.getView(position, convertView, parent);

        // Set text color
        textView.setTextColor(styler.pTextColor);

        return textView;
      }
    };

    spinner.setAdapter(adapter);
    spinner.setSelection(startVal);

    partsView.addView(elv);
    return spinner;
  }
}
