/*
 * Shows the license text in a styled alert dialog, in one of two modes chosen by a boolean kept in
 * the fragment arguments. In reply mode the user must tick a checkbox before Accept is enabled,
 * and pressing Accept queues an AcceptEulaAction carrying the version constant. In the other mode
 * the dialog is read-only, with a ticked, disabled checkbox and only a Close button.
 * onCreateDialog reads the flag from the arguments, so instances should come from newInstance.
 */
package eu.obdalia.colorplanet.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.AcceptEulaAction;

public class EulaDialog extends CPRBaseDialog
{
    /**
     * Passed into the AcceptEulaAction when the user accepts, so the queued action records which
     * license version was agreed to.
     */
    public static final int version = 1;

    public static final String ARG_REPLY = "reply";

    /**
     * reply true builds the accept flow with a checkbox gate, and false builds the read-only view.
     */
    public static EulaDialog newInstance(boolean reply)
    {
        EulaDialog eulaDialog = new EulaDialog();

        // Supply the reply flag as an argument.
        Bundle args = new Bundle();
        args.putBoolean(ARG_REPLY, reply);
        eulaDialog.setArguments(args);


        return eulaDialog;
    }


    DialogStyler styler;
    /**
     * Kept as a field because the checkbox listener and the show listener run after creation and
     * need to reach its positive button.
     */
    AlertDialog alertDialog;
    boolean reply;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CPApplication app = CPApplication.getInstance();

        // getArguments() is only filled when the fragment was built through newInstance.
        reply = getArguments().getBoolean(ARG_REPLY);

        // The localized string is parsed as HTML, so markup in it renders as formatting in the
        // dialog body.
        Spanned eulaText = Html.fromHtml(app.getLocalizedString(R.string.eulaText));

        // Build the dialog and set up the button click handlers
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_eula, null);

        styler = app.getDialogStyler();

        styler.styleDialog(dialogView,
                R.mipmap.ic_launcher,
                R.mipmap.ic_launcher,
                app.getLocalizedString(R.string.eulaTitle),
                eulaText, false);


        builder.setView(dialogView);

        // The cast relies on R.id.readEula being a CheckBox in dialog_eula, with styleTextView
        // returning that same view.
        CheckBox cbEula = (CheckBox) styler.styleTextView(dialogView, R.id.readEula, app.getLocalizedString(R.string.eulaConfirm));

        if (reply) {
            // Accept is only enabled while the checkbox is checked
            cbEula.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // Toggling the checkbox directly enables or disables Accept, so Accept stays
                    // usable only while the box is ticked.
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(isChecked);
                }
            });

            builder.setPositiveButton(app.getLocalizedString(R.string.dialogAccept), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    AcceptEulaAction acceptEulaAction = new AcceptEulaAction(version);
                    CPApplication.getInstance().addActionToQueue(acceptEulaAction);

                }
            });
        }
        else {
            // A null listener means Close only dismisses the dialog.
            builder.setNeutralButton(CPApplication.getInstance().getLocalizedString(R.string.dialogClose), null);
            // Ticked and then disabled, so the read-only view shows the box as agreed and the user
            // cannot change it.
            cbEula.setChecked(true);
            cbEula.setEnabled(false);
        }

        alertDialog = builder.create();


        if (reply) {
            // A tap outside does not dismiss the dialog, so the accept decision has to go through
            // the dialog itself.
            alertDialog.setCanceledOnTouchOutside(false);

            // The listener runs once the dialog is shown, when the buttons exist, and disables
            // Accept so that it starts in step with the unticked checkbox.
            DialogStyler.styleDialog(alertDialog, new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            });

        }

        return alertDialog;
    }
}
