/*
 * Offers a spinner of whole amounts up to a maximum and reports the chosen one to the target
 * fragment. newInstance stores the title, text, day and night images and the maximum in the
 * arguments, and onCreateDialog reads them back to style the layout and build the spinner entries.
 * The spinner's selection callbacks keep the selected field and the OK button's enabled state in
 * step. The OK click passes selected and the target request code to an AmountPickerDialogListener.
 * The alertDialog field is set in onCreateDialog, and the selection callbacks and the show
 * listener rely on it to reach the buttons.
 */
package eu.obdalia.colorplanet.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;

import java.util.ArrayList;
import java.util.List;

public class AmountPickerDialog extends DialogFragment
        implements AdapterView.OnItemSelectedListener {


    public static final String ARG_TITLE = "title";
    public static final String ARG_TEXT = "text";
    public static final String ARG_IMAGE_NIGHT = "imagen";
    public static final String ARG_IMAGE_DAY = "imaged";
    public static final String ARG_MAX_VALUE = "maxValue";

    DialogStyler styler;
    AlertDialog alertDialog;

    Spinner spinner;

    /**
     * Chosen amount. 0 means nothing has been picked, and the OK button stays disabled while it is
     * 0.
     */
    int selected = 0;

    /**
     * The values go into the arguments Bundle so the framework can rebuild the fragment with the
     * same values.
     */
    public static AmountPickerDialog newInstance(String title, String text, int imageNight, int imageDay, int maxValue) {
        AmountPickerDialog dialog = new AmountPickerDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_TEXT, text);
        args.putInt(ARG_IMAGE_NIGHT, imageNight);
        args.putInt(ARG_IMAGE_DAY, imageDay);
        args.putInt(ARG_MAX_VALUE, maxValue);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final CPApplication application = CPApplication.getInstance();
        String title = getArguments().getString(ARG_TITLE);
        String text = getArguments().getString(ARG_TEXT);
        int imageNight = getArguments().getInt(ARG_IMAGE_NIGHT);
        int imageDay = getArguments().getInt(ARG_IMAGE_DAY);
        int maxValue = getArguments().getInt(ARG_MAX_VALUE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_amountpicker, null);

        styler = CPApplication.getInstance().getDialogStyler();
        styler.styleDialog(v, imageDay, imageNight, title, text, false);

        spinner = v.findViewById(R.id.amountPickerSpinner);
        List<String> list = new ArrayList<String>();

        // Step size grows by a factor of ten at each power of ten
        int s = 1;
        // Index 0 is a localized placeholder and numbers follow it. The step grows right after
        // each power of ten is added. With maxValue 250 the list is the placeholder, 1 to 10, 20
        // to 100 by ten, then 200, because 300 exceeds the maximum. A maxValue of 0 leaves only
        // the placeholder.
        for (int i = 0; i <= maxValue; i+=s) {
            list.add((i== 0) ? application.getLocalizedString(R.string.amountText) :
                    Integer.toString(i));
            if (i==10) s=10;
            if (i==100) s=100;
            if (i==1000) s=1000;
            if (i==10000) s=10000;
            if (i==100000) s=100000;
            if (i==1000000) s=1000000;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item,
                list)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Only the closed spinner view takes the styler's text color. Drop-down rows use
                // the standard dropdown layout unchanged.
                TextView v = (TextView)super.getView(position, convertView, parent);
                v.setTextColor(styler.pTextColor);
                return v;
            }

        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(this);

        builder.setView(v);


        // Add action buttons
        builder.setPositiveButton(application.getLocalizedString(R.string.dialogOk),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Fragment target = getTargetFragment();
                        // The amount is reported and the dialog dismissed only when a target
                        // fragment exists and implements the listener interface.
                        if (target != null) {
                            if (target instanceof AmountPickerDialogListener) {
                                AmountPickerDialogListener listener = (AmountPickerDialogListener) target;
                                listener.amountPicked(selected, getTargetRequestCode());
                                AmountPickerDialog.this.dismiss();
                            }
                        }
                    }
                });
        builder.setNegativeButton(application.getLocalizedString(R.string.dialogCancel),
                null);

        DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface arg0) {
                // OK starts disabled, so an amount must be picked before confirming.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        };

        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        DialogStyler.styleDialog(alertDialog, onShowListener);

        return alertDialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 holds the placeholder text, so it is not parsed as a number.
        if (position == 0) {
            selected = 0;
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        } else {
            // Every other entry is a decimal string built in onCreateDialog, so parsing gives back
            // the amount shown.
            selected = Integer.parseInt(parent.getItemAtPosition(position).toString());
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        selected = 0;
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * Implemented by the target fragment. The requestCode lets one fragment tell several pickers
     * apart.
     */
    public interface AmountPickerDialogListener {
        void amountPicked(int amount, int requestCode);
    }

}
