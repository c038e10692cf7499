/*
 * Shows a dialog where the player types a contact code to claim and sees their own codes from the
 * application data as buttons. Typing calls setButtonStatus, which enables the claim button only
 * when the trimmed text is longer than five characters. Claiming hands an
 * EstablishContactWithCodeAction to the hosting CPActivity and clears the field. Each own-code
 * button opens an ActionDialog with actions for that code. The view fields are set in
 * onCreateDialog, and the listeners read them afterwards.
 */
package eu.obdalia.colorplanet.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.DataListener;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.actions.ChatAddAction;
import eu.obdalia.colorplanet.actions.EstablishContactWithCodeAction;
import eu.obdalia.colorplanet.actions.InternalAction;
import eu.obdalia.colorplanet.data.Data;

import java.util.ArrayList;
import java.util.Locale;

public class EstablishContactDialog extends DialogFragment implements DataListener {
    EditText codeField;
    Button claimCodeButton;
    AlertDialog dialog;
    /**
     * Taken from the application in onCreateDialog. getContactCodeView uses it, so that method
     * must only run after this is set.
     */
    DialogStyler styler;

    public static EstablishContactDialog newInstance() {
        EstablishContactDialog frag = new EstablishContactDialog();
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final CPApplication app = CPApplication.getInstance();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_establish_contact, null);
        styler = app.getDialogStyler();
        styler.styleDialog(view, R.drawable.all_player_w, R.drawable.all_player_b, app.getLocalizedString(R.string.establishContactTitle), app.getLocalizedString(R.string.establishContactText), false);

        styler.styleTextView(view, R.id.establishContactEnterCode, app.getLocalizedString(R.string.establishContactEnterCode));

        // Passing "" rather than null keeps the field visible. The cast works because EditText is
        // a TextView.
        codeField = (EditText)styler.styleTextView(view, R.id.establishContactCode, "");
        // Input is capped at six characters and upper-cased as typed. Combined with the "more than
        // five after trimming" rule, only six characters with no surrounding spaces enable the
        // button; for example "AB12 " trims to four and keeps it disabled.
        codeField.setFilters(new InputFilter[] {new InputFilter.LengthFilter(6), new InputFilter.AllCaps() });

        TextWatcher tw = new TextWatcher() {
            public void afterTextChanged(Editable s) {setButtonStatus();}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {setButtonStatus();}
        };
        codeField.addTextChangedListener(tw);

        claimCodeButton = view.findViewById(R.id.establishContactButton);
        claimCodeButton.setText(app.getLocalizedString(R.string.establishContactClaimButton));
        claimCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Upper-casing with Locale.ENGLISH avoids locale-specific case rules such as the
                // Turkish dotted i. Trimming again matches the enabling rule.
                String code = codeField.getText().toString().toUpperCase(Locale.ENGLISH).trim();
                // Assumes the hosting activity is a CPActivity, since the claim is handled there.
                CPActivity activity = (CPActivity)getActivity();
                activity.handleAction(new EstablishContactWithCodeAction(code));
                codeField.getText().clear();
                // Re-evaluates the button after clearing, which disables it again.
                setButtonStatus();
            }
        });

        styler.styleTextView(view, R.id.establishContactYourCodes, app.getLocalizedString(R.string.establishContactYourCodes));

        Data data = app.getData();
        // When there is no data or no code list, the codes area stays empty, but its heading is
        // still shown.
        if (data != null && data.contactCodes != null) {
            LinearLayout codesView = (LinearLayout) view.findViewById(R.id.establishContactCodes);
            for (final String code : data.contactCodes) {
                View v = getContactCodeView(inflater, code);
                codesView.addView(v);
            }

        }


        builder.setView(view);
        builder.setNegativeButton(app.getLocalizedString(R.string.dialogClose), null);

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // Attaches the listener that styles the Close button once the dialog is shown.
        DialogStyler.styleDialog(dialog);

        return dialog;
    }

    /**
     * Get a view to display a contact code.
     * @param inflater The layout inflater.
     * @param code The code.
     */
    protected View getContactCodeView(final LayoutInflater inflater, final String code) {
        View v = inflater.inflate(R.layout.element_button, null);
        // A null description hides the description view, so each entry is just a button labelled
        // with the code.
        styler.styleTextView(v, R.id.elButtonDesc, null);
        Button b = (Button) v.findViewById(R.id.elButtonButton);
        b.setText(code);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds three actions in this order: an internal action carrying the code as its
                // text, a ChatAddAction for the code, and an internal action carrying the
                // localized share text built from the code.
                ArrayList<Action> actions = new ArrayList<Action>();
                actions.add(new InternalAction(1013).setText(code));
                actions.add(new ChatAddAction(code));
                actions.add(new InternalAction(1027).setText(CPApplication.getInstance().getLocalizedString(R.string.establishContactShareCode, code)));

                ActionDialog ad = ActionDialog.newInstance(0, 0,
                        CPApplication.getInstance().getLocalizedString(R.string.establishContactCode, code),
                        CPApplication.getInstance().getLocalizedString(R.string.establishContactCodeDesc),
                        actions);
                ad.show(getFragmentManager(), ActionDialog.class.getName());
            }
        });
        return v;
    }

    public void setButtonStatus() {
        // The text watcher can fire before the claim button has been looked up, so this returns
        // early until onCreateDialog assigns it.
        if (claimCodeButton == null) return;
        claimCodeButton.setEnabled(codeField.getText().toString().trim().length() > 5);
    }

    /**
     * On update of data.
     * @param data The data collection.
     */
    @Override
    public void onDataChanged(Data data) {

    }
}
