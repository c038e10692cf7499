/*
 * Builds a crash report from a message and an optional exception's stack trace, stores it in the
 * fragment arguments, and shows it with buttons to send it by email or copy it to the clipboard.
 * Create the dialog through newInstance, because onCreateDialog reads the text back from the
 * arguments bundle under ARG_MESSAGE. When the dialog goes away for any reason other than a
 * configuration change, onDestroy resets the application's crash state and finishes the active
 * activity.
 */
package eu.obdalia.colorplanet.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashDialog extends DialogFragment {
    /**
     * Bundle key under which the full report text, including any stack trace, is stored. The value
     * is only used as a key.
     */
    public static final String ARG_MESSAGE = "id";

    /**
     * Filled from the arguments in onCreateDialog. Both click listeners read this field when
     * clicked, so they send or copy the same text that is shown.
     */
    String message;

    /**
     * A null message becomes empty, so a null message with an exception yields a newline followed
     * by the trace. For example, "Load failed" with an exception gives "Load failed\n" plus the
     * printed stack trace.
     */
    public static CrashDialog newInstance(String message, Exception ex) {
        CrashDialog frag = new CrashDialog();
        Bundle args = new Bundle();
        if (message == null)
            message = "";
        if (ex != null) {
            StringWriter writer = new StringWriter();
            // Printing into a StringWriter captures the trace, including any causes, as a string
            // instead of writing it to standard error.
            ex.printStackTrace(new PrintWriter(writer));
            message += "\n" + writer.toString();
        }
        // Keeping the text in the arguments rather than in a field lets it survive fragment
        // recreation, because the system restores the arguments.
        args.putString(ARG_MESSAGE, message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Assumes the fragment was made by newInstance. If the key is missing, the message falls
        // back to an empty string.
        message = getArguments().getString(ARG_MESSAGE, "");
        CPApplication app = CPApplication.getInstance();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_crash, null);
        TextView textTitle = (TextView) view.findViewById(R.id.crashTitle);
        TextView textSubtitle = (TextView) view.findViewById(R.id.crashSubtitle);
        TextView textMessage = (TextView) view.findViewById(R.id.crashMessage);
        Button buttonEmail = (Button) view.findViewById(R.id.crashEmail);
        Button buttonCopy = (Button) view.findViewById(R.id.crashCopy);

        textTitle.setText(app.getLocalizedString(R.string.crashTitle));
        textSubtitle.setText(app.getLocalizedString(R.string.crashSubtitle));
        buttonEmail.setText(app.getLocalizedString(R.string.crashEmail));
        buttonCopy.setText(app.getLocalizedString(R.string.actionCopy));
        textMessage.setText(message);
        buttonEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CPApplication app = CPApplication.getInstance();
                // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps. The
                // report goes in as the body text.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"crash-reports@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "ColorPlanet Resources crash report");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                // Without this check, startActivity would throw ActivityNotFoundException on
                // devices with no email app. With it, the tap simply does nothing.
                if (intent.resolveActivity(app.getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
        buttonCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CPApplication app = CPApplication.getInstance();
                ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the report as plain text with a fixed clip label, then confirms with a
                // short localized toast.
                ClipData clip = ClipData.newPlainText("label", message);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(app, app.getLocalizedString(R.string.actionCopyDone), Toast.LENGTH_SHORT).show();
            }
        });
        builder.setView(view);
        // A null listener means the button only dismisses the dialog, which then leads to
        // onDestroy.
        builder.setNeutralButton(app.getLocalizedString(R.string.dialogClose), null);
        AlertDialog result = builder.create();
        // An outside touch also dismisses the dialog and so also ends in onDestroy.
        result.setCanceledOnTouchOutside(true);
        return result;
    }

    /** On destroy - exit the game */
    @Override
    public void onDestroy () {
        // Runs on every destroy except a configuration change, whether from the close button, an
        // outside touch or back. It clears the crash state on the application and then finishes
        // whatever activity is active.
        super.onDestroy();
        // The fragment is recreated and shown again after a rotation or similar change, so
        // finishing here would close the activity while the report is still meant to be visible.
        if (getActivity() != null && getActivity().isChangingConfigurations())
            return;
        CPApplication.getInstance().resetCrash();
        CPApplication.getActiveActivity().finish();
    }
}
