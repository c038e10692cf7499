/*
 * Shows an editable user-settings form in a part-built dialog and sends the edited values when OK
 * is pressed. setVisibleContents shows a loading text until the signed-in user is valid, then
 * builds the form once, guarded by initialized, and onDataChanged retries it while the alert
 * dialog exists. The country spinner writes its code into a field, and the OK handler reads that
 * field and the text inputs to issue SetUserDataAction and, when allowed, a queued
 * SetInvitedByAction. Cancel only closes.
 */
package eu.obdalia.colorplanet.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.DataListener;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.ChangeUserColorAction;
import eu.obdalia.colorplanet.actions.SetInvitedByAction;
import eu.obdalia.colorplanet.actions.SetUserDataAction;
import eu.obdalia.colorplanet.data.ColorUser;
import eu.obdalia.colorplanet.data.Data;

public class UserSettingsDialog extends PartBuiltDialog implements DataListener {
    EditText description;
    EditText invitedBy;
    /**
     * Country code last reported by the spinner listener, or an empty string when nothing is
     * selected; it is null before any report.
     */
    String country;
    EditText facebook;
    EditText twitter;
    /**
     * Becomes true only once the full form exists; it stops setVisibleContents from rebuilding the
     * inputs and tells the OK handler that they are there.
     */
    boolean initialized = false;
    public static UserSettingsDialog newInstance() {
        // Create an instance of the dialog fragment
        UserSettingsDialog dlg = new UserSettingsDialog();
        return dlg;
    }

    //------------------------------------------------------
    // Implement DataListener
    //------------------------------------------------------
    public void onDataChanged(Data data) {
        // Changes that arrive before the alert dialog exists are ignored; later ones replace the
        // loading text once a valid user is present.
        if (alertDialog != null) {
            setVisibleContents();
        }
    }

    protected void setVisibleContents() {
        if (initialized)
            return;
        CPApplication app = CPApplication.getInstance();
        Data data = app.getData();
        // Clearing first keeps repeated loading passes from stacking titles and loading texts.
        partsView.removeAllViews();
        addTitle(R.drawable.men_usersettings_w, R.drawable.men_usersettings_b, app.getLocalizedString(R.string.userSettings));

        if (data == null || data.getUser() == null) {
            addText(app.getLocalizedString(R.string.loading));
            return;
        }

        // User
        ColorUser user = data.getUser();

        // If user isn't valid, let's display loading
        if (!user.isValid()) {
            addText(app.getLocalizedString(R.string.loading));
            return;
        }

        // Set before the inputs are created; the rest of the method fills description, facebook,
        // twitter and invitedBy, all of which the OK handler reads.
        initialized = true;

        addText(R.string.userSettingsText1);
        addText(R.string.userSettingsText2);

        addHeading(R.string.userSettingsAbout);
        addText(user.name);
        description = addTextInput(R.string.userSettingsDescription, R.string.userSettingsDescriptionDesc, user.description);

        // Country
        int defaultCountryIndex = 0;
        // Falls back to index 0 when the country is empty or not in countryCodes; if it equals
        // countryCodes[3], index 3 is preselected. countryNames must follow the order of
        // countryCodes, because the spinner position indexes the codes.
        if (user.country != null && !user.country.equals("")) {
            for (int i = 0; i < Constants.countryCodes.length; i++) {
                if (user.country.equals(Constants.countryCodes[i])) {
                    defaultCountryIndex = i;
                    break;
                }
            }
        }
        Spinner spinner = addSpinner(app.getLocalizedString(R.string.userSettingsCountry), Constants.countryNames, defaultCountryIndex);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                country = Constants.countryCodes[position];
            }

            public void onNothingSelected(AdapterView<?> parentView) {
                country = "";
            }

        });
        // Touching the spinner hides the soft keyboard opened for the description field; returning
        // false leaves the touch to the spinner.
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) CPApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(description.getWindowToken(), 0);
                return false;
            }
        });

        addHeading(R.string.userSettingsSocial);
        facebook = addTextInput(R.string.userSettingsFacebook, R.string.userSettingsFacebookDesc, user.facebook);
        twitter = addTextInput(R.string.userSettingsTwitter, R.string.userSettingsTwitterDesc, user.twitter);

        addHeading(R.string.userSettingsInvitedBy);
        invitedBy = addTextInput(R.string.userSettingsInvitedByWho, R.string.userSettingsInvitedByWhoDesc, user.invitedByName);
        addText(R.string.userSettingsInvitedByWhoNote);
        // Once an inviter is recorded the field is locked, which also stops the OK handler from
        // sending another inviter.
        if (user.invitedByName != null)
            invitedBy.setEnabled(false);

        addHeading(R.string.userSettingsUncommon);
        View.OnClickListener onChangeColor = new View.OnClickListener() {
            public void onClick(View v) {
                ((CPActivity) getActivity()).handleAction(new ChangeUserColorAction());
            }
        };
        addButton(app.getLocalizedString(R.string.userSettingsChangeColor), app.getLocalizedString(R.string.userSettingsChangeColorDesc))
                .setOnClickListener(onChangeColor);

    }

    protected void configureDialogButtons(AlertDialog.Builder builder) {
        CPApplication app = CPApplication.getInstance();
        // A null listener means Cancel only closes the dialog.
        builder.setNegativeButton(app.getLocalizedString(R.string.dialogCancel), null);

        // Without a valid user the form is not built yet, so OK only closes the dialog. The OK
        // handler reads the form fields created in setVisibleContents.
        builder.setPositiveButton(app.getLocalizedString(R.string.dialogOk), new DialogInterface.OnClickListener() {
            // The inviter is sent only when its field is editable and not blank after trimming,
            // and it goes to the action queue instead of to the activity.
            public void onClick(DialogInterface dlg, int which) {
                if (!initialized)
                    return;
                // Send user data to activity
                ((CPActivity) getActivity()).handleAction(new SetUserDataAction(description.getText().toString(), country, twitter.getText().toString(), facebook.getText().toString()));
                // Invited by event
                if (invitedBy.isEnabled() && invitedBy.getText().toString().trim().length() > 0)
                    CPApplication.getInstance().addActionToQueue(new SetInvitedByAction(invitedBy.getText().toString().trim()));
            }
        });
    };

}
