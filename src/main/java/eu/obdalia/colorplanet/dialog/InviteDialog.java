/*
 * Offers to share an invitation text with another app. The Invite button builds a plain-text
 * ACTION_SEND intent and opens the system chooser, while Cancel only dismisses. The message
 * includes the current user's name when the app data and user are both available, and otherwise
 * falls back to a generic invitation text.
 */
package eu.obdalia.colorplanet.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.Data;

public class InviteDialog extends DialogFragment {

    AlertDialog dialog;
    DialogStyler styler;

    public static InviteDialog newInstance() {
        return new InviteDialog();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build the dialog and set up the button click handlers
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_invite, null);

        final CPApplication app = CPApplication.getInstance();

        styler = app.getDialogStyler();

        styler.styleDialog(dialogView,
                R.drawable.all_player_w,
                R.drawable.all_player_b,
                app.getLocalizedString(R.string.inviteTitle),
                app.getLocalizedString(R.string.inviteText), false);

        // The user name is looked up when the button is pressed, not when the dialog is built, so
        // it reflects the data at click time.
        builder.setPositiveButton(app.getLocalizedString(R.string.dialogInvite), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Data data = app.getData();

                String userName = null;
                // Either the data or its user may be missing; in both cases userName stays null
                // and the generic text is used.
                if (data != null && data.getUser() != null)
                    userName = data.getUser().name;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                if (userName != null)
                    sendIntent.putExtra(Intent.EXTRA_TEXT, app.getLocalizedString(R.string.inviteFullTextUsername, userName));
                else
                    sendIntent.putExtra(Intent.EXTRA_TEXT, app.getLocalizedString(R.string.inviteFullText));

                sendIntent.setType("text/plain");
                // createChooser shows the app picker with the localized title instead of going
                // straight to a default sharing app.
                getActivity().startActivity(Intent.createChooser(sendIntent, app.getLocalizedString(R.string.inviteUsing)));


            }
        });

        // A null listener means Cancel only dismisses.
        builder.setNegativeButton(app.getLocalizedString(R.string.dialogCancel), null);

        builder.setView(dialogView);

        dialog = builder.create();

        dialog.setCanceledOnTouchOutside(true);

        // No show listener is needed because no button starts disabled.
        DialogStyler.styleDialog(dialog, null);

        return dialog;
    }

}
