/*
 * Presents map display options as rows of two-choice toggles, backed by the "nightmode",
 * "usedFountain" and "placeableonly" booleans in the "user" SharedPreferences. newInstance copies
 * the current values into the arguments. onCreateDialog builds one row per option from those
 * values and marks the current side. Each choice writes its value back to the same preferences,
 * tells the target CPMapFragment to switch mode or refresh, and dismisses the dialog. The
 * usedFountain row appears only when Data holds facility type 100.
 */
package eu.obdalia.colorplanet.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.fragments.CPMapFragment;

public class ToggleVisibleDialog extends DialogFragment {
    /**
     * ARGB colors; the day and night pairs give the background and text color of each toggle half.
     */
    final static int DAY_BACKGROUND = 0xffffffff;
    final static int DAY_TEXT = 0xff000000;
    final static int NIGHT_BACKGROUND = 0xff000000;
    final static int NIGHT_TEXT = 0xffffffff;

    /**
     * Kept in a field so the click listeners built before it exists can dismiss the dialog.
     */
    AlertDialog alertDialog;

    public static ToggleVisibleDialog newInstance() {
        ToggleVisibleDialog d = new ToggleVisibleDialog();
        Bundle b = new Bundle();

        // The values are a snapshot taken at creation; later preference changes do not reach this
        // instance's arguments.
        SharedPreferences settings = CPApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE);
        b.putBoolean("nightmode", settings.getBoolean("nightmode", false));
        b.putBoolean("usedFountain", settings.getBoolean("usedFountain", false));
        b.putBoolean("placeableonly", settings.getBoolean("placeableonly", false));
        d.setArguments(b);
        return d;
    }

    /**
     * Inflates one row with an off half and an on half, each with its own image, text, colors and
     * click listener, and appends it to list. The selected marker shows on the on half when on is
     * true and on the off half otherwise.
     */
    private void addElement(
            LinearLayout list,
            LayoutInflater inflater,
            int imageOff,
            String textOff,
            boolean darkTextOff,
            View.OnClickListener onClickedOff,
            int imageOn,
            String textOn,
            boolean darkTextOn,
            View.OnClickListener onClickedOn,
            boolean on) {
        View view = inflater.inflate(R.layout.element_togglevisible, null);

        View toggleOff = view.findViewById(R.id.toggleOff);
        TextView toggleOffText = toggleOff.findViewById(R.id.toggleOffText);
        ImageView toggleOffImage = toggleOff.findViewById(R.id.toggleOffImage);
        View toggleOffSelected = toggleOff.findViewById(R.id.toggleOffSelected);

        View toggleOn = view.findViewById(R.id.toggleOn);
        TextView toggleOnText = toggleOn.findViewById(R.id.toggleOnText);
        ImageView toggleOnImage = toggleOn.findViewById(R.id.toggleOnImage);
        View toggleOnSelected = toggleOn.findViewById(R.id.toggleOnSelected);

        // A true flag selects the night pair, a black background with white text; false gives
        // white with black.
        toggleOff.setBackgroundColor(darkTextOff ? NIGHT_BACKGROUND : DAY_BACKGROUND);
        toggleOffText.setTextColor(darkTextOff ? NIGHT_TEXT: DAY_TEXT);
        toggleOffText.setText(textOff);
        toggleOffImage.setImageResource(imageOff);
        toggleOff.setOnClickListener(onClickedOff);
        // INVISIBLE rather than GONE keeps the marker's space, so both halves keep the same layout
        // whichever one is selected.
        toggleOffSelected.setVisibility(on ? View.INVISIBLE : View.VISIBLE);

        toggleOn.setBackgroundColor(darkTextOn ? NIGHT_BACKGROUND : DAY_BACKGROUND);
        toggleOnText.setTextColor(darkTextOn ? NIGHT_TEXT: DAY_TEXT);
        toggleOnText.setText(textOn);
        toggleOnImage.setImageResource(imageOn);
        toggleOnSelected.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
        toggleOn.setOnClickListener(onClickedOn);

        list.addView(view);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CPApplication app = CPApplication.getInstance();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_togglevisible, null);
        LinearLayout list = (LinearLayout) layout.findViewById(R.id.toggleVisibleList);

        // Get current settings;
        final CPMapFragment mapFragment = (CPMapFragment) getTargetFragment();
        // Missing arguments read as all false.
        Bundle b = getArguments();
        boolean nightmode = b != null && b.getBoolean("nightmode");
        boolean usedFountain = b != null && b.getBoolean("usedFountain");
        boolean placeableOnly = b != null && b.getBoolean("placeableonly");
        // The dialog background follows the stored nightmode.
        layout.setBackgroundColor(nightmode ? NIGHT_BACKGROUND : DAY_BACKGROUND);

        String text1 = app.getLocalizedString(R.string.settingsDayMode);
        // The day choice stores false, switches the map, recolors the activity's views, reports
        // the analytics property and then closes.
        View.OnClickListener onClick1 = new View.OnClickListener() {
            public void onClick(View v) {
                setSetting("nightmode", false);
                mapFragment.setNightMode(false);
                ((CPActivity)getActivity()).updateColorViews();
                ((CPActivity)getActivity()).setUserPropertyAnalytics("nightmode", Boolean.toString(false));
                alertDialog.dismiss();
            }
        };
        String text2 = app.getLocalizedString(R.string.settingsNightMode);
        View.OnClickListener onClick2 = new View.OnClickListener() {
            public void onClick(View v) {
                setSetting("nightmode", true);
                mapFragment.setNightMode(true);
                ((CPActivity)getActivity()).updateColorViews();
                ((CPActivity)getActivity()).setUserPropertyAnalytics("nightmode", Boolean.toString(true));
                alertDialog.dismiss();
            }
        };
        // The theme row fixes its colors: the day half always uses day colors and the night half
        // always uses night colors, whatever the current mode.
        addElement(
                list,
                inflater,
                R.drawable.map_theme_sun_b,
                text1,
                false,
                onClick1,
                R.drawable.map_theme_moon_w,
                text2,
                true,
                onClick2,
                nightmode);

        Data data = app.getData();
        // Added only when Data is loaded and holds facility type 100.
        if (data != null && data.getFacilityType(100) != null) {
            String text3 = app.getLocalizedString(R.string.settingsFountainUsedOpaque);
            View.OnClickListener onClick3 = new View.OnClickListener() {
                public void onClick(View v) {
                    setSetting("usedFountain", false);
                    mapFragment.refreshMap();
                    alertDialog.dismiss();
                }
            };

            String text4 = app.getLocalizedString(R.string.settingsFountainUsedTransparent);
            View.OnClickListener onClick4 = new View.OnClickListener() {
                public void onClick(View v) {
                    setSetting("usedFountain", true);
                    mapFragment.refreshMap();
                    alertDialog.dismiss();
                }
            };

            // This row and the next pass nightmode for both halves, so they match the dialog
            // background.
            addElement(
                    list,
                    inflater,
                    R.drawable.map_option_tracker_off,
                    text3,
                    nightmode,
                    onClick3,
                    R.drawable.map_option_tracker_on,
                    text4,
                    nightmode,
                    onClick4,
                    usedFountain);
        }

        String text5 = app.getLocalizedString(R.string.settingsFountainPlaceAbleAll);
        // The placeableonly choices report an analytics property, which the usedFountain choices
        // do not, and then refresh the map.
        View.OnClickListener onClick5 = new View.OnClickListener() {
            public void onClick(View v) {
                setSetting("placeableonly", false);
                ((CPActivity)getActivity()).setUserPropertyAnalytics("placeableonly", Boolean.toString(false));
                mapFragment.refreshMap();
                alertDialog.dismiss();
            }
        };

        String text6 = app.getLocalizedString(R.string.settingsFountainPlaceAbleOnly);
        View.OnClickListener onClick6 = new View.OnClickListener() {
            public void onClick(View v) {
                setSetting("placeableonly", true);
                ((CPActivity)getActivity()).setUserPropertyAnalytics("placeableonly", Boolean.toString(true));
                mapFragment.refreshMap();
                alertDialog.dismiss();
            }
        };

        addElement(
                list,
                inflater,
                R.drawable.map_option_placeable_off,
                text5,
                nightmode,
                onClick5,
                R.drawable.map_option_placeable_on,
                text6,
                nightmode,
                onClick6,
                placeableOnly);

        // Create the AlertDialog object and return it
        builder.setView(layout)
                .setNegativeButton(app.getLocalizedString(R.string.dialogCancel), null);

        // The dialog is stored before it is shown, so the listeners can reach it when clicked.
        alertDialog = builder.create();
        // A touch outside the dialog cancels it just like the Cancel button, whose null listener
        // only closes the dialog.
        alertDialog.setCanceledOnTouchOutside(true);

        DialogStyler.styleDialog(alertDialog);

        return alertDialog;
    }

    /**
     * commit writes the value synchronously on the calling thread, so it is stored before the
     * listener goes on to update the map.
     */
    public void setSetting(String name, boolean value) {
        SharedPreferences.Editor prefEditor = CPApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        prefEditor.putBoolean(name, value);
        prefEditor.commit();
    }
}
