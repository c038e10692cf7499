/*
 * Builds dialogs that show an expandable list under a styled icon, title and text, with a Close
 * button. It offers two build paths: a one-shot onCreateDialog overload that takes the adapter up
 * front, or prepareDialog followed later by finishPrepareDialog. Between those two calls the
 * caller can attach an adapter with setAdapter and replace the loading text with setTextViewText.
 * The build methods store the views and the adapter in fields. onDataChanged later uses the stored
 * adapter to refresh the list when app data changes.
 */
package eu.obdalia.colorplanet.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.DataListener;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.Data;

public class GeneralExpandableListDialog extends DialogFragment implements DataListener {


    AlertDialog alertDialog;
    BaseExpandableListAdapter adapter;
    ExpandableListView listView;
    TextView textView;
    TextView titleView;


    /**
     * An overload with extra parameters, not the framework callback, so it runs only when called
     * explicitly. Any exception is printed and the method then returns null instead of a dialog.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState, int iconResourceLight, int iconResourceDark, String title, CharSequence text, BaseExpandableListAdapter adapter) {
        try {
            this.adapter = adapter;

            // Build the dialog and set up the button click handlers
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();

            View dialogView = inflater.inflate(R.layout.dialog_general_expandable, null);

            CPApplication.getInstance().getDialogStyler().styleDialog(dialogView,
                    iconResourceLight,
                    iconResourceDark,
                    title,
                    text, false);
            listView = (ExpandableListView) dialogView.findViewById(R.id.generalList);
            // With a null adapter the list stays empty until setAdapter supplies one.
            if (adapter != null) {
                listView.setAdapter(adapter);
            }
            // Passing null removes the default expand/collapse arrow from group rows.
            listView.setGroupIndicator(null);
            builder.setView(dialogView)
                    // Add action buttons
                    .setNeutralButton(CPApplication.getInstance().getLocalizedString(R.string.dialogClose), null);

            alertDialog = builder.create();

            // Unlike the EULA dialog, a tap outside dismisses this one.
            alertDialog.setCanceledOnTouchOutside(true);

            DialogStyler.styleDialog(alertDialog);

            return alertDialog;
        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }

    @Override
    public void onDataChanged(Data data) {
        // Before any adapter is attached, a data change is ignored.
        if (this.adapter != null)
            this.adapter.notifyDataSetChanged();
    }
    /**
     * Shows the localized loading string as the body text and keeps the title, text and list views
     * in fields for later updates. The builder is returned so the caller can add more before
     * passing it to finishPrepareDialog.
     */
    public AlertDialog.Builder prepareDialog(int iconResourceLight, int iconResourceDark, String title) {

        CPApplication app = CPApplication.getInstance();

        // Build the dialog and set up the button click handlers
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_general_expandable, null);

        CPApplication.getInstance().getDialogStyler().styleDialog(dialogView,
                iconResourceLight,
                iconResourceDark,
                title,
                app.getLocalizedString(R.string.loading), false);
        titleView =  (TextView) dialogView.findViewById(R.id.elTitle);
        textView = (TextView) dialogView.findViewById(R.id.generalText);
        listView = (ExpandableListView) dialogView.findViewById(R.id.generalList);
        listView.setGroupIndicator(null);
        builder.setView(dialogView)
                        // Add action buttons
                .setNeutralButton(app.getLocalizedString(R.string.dialogClose), null);

        return builder;
    }

    /**
     * Second half of the prepareDialog flow: creates and styles the dialog from the builder the
     * caller has been extending.
     */
    public Dialog finishPrepareDialog(AlertDialog.Builder builder) {
        alertDialog = builder.create();

        alertDialog.setCanceledOnTouchOutside(true);

        DialogStyler.styleDialog(alertDialog);

        return alertDialog;
    }

    /**
     * listView must already be set by one of the build methods before this is called.
     */
    void setAdapter(BaseExpandableListAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    /**
     * textView is only assigned by prepareDialog, so after the one-shot overload this call does
     * nothing.
     */
    void setTextViewText(CharSequence text) {
        if (textView != null)
            textView.setText(text);
    }
}
