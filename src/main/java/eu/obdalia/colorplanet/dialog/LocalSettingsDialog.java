/*
 * Shows a device-local settings dialog whose initial checkbox and rotation states are copied from
 * the "user" SharedPreferences into the fragment arguments by newInstance. The placement-method
 * and language spinners read those preferences directly when onCreateDialog builds the view.
 * onCreateDialog inflates and styles the layout and wires listeners that enable the cost field
 * only while fast placement is checked. It also maps language spinner positions to language tags.
 * A language pick is written to preferences at once by applyLanguage, but every other setting is
 * stored and pushed to the activity only in the positive-button handler, so cancelling drops them
 * while the language choice stays saved.
 */
package eu.obdalia.colorplanet.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.fragments.CPFragment;
import eu.obdalia.colorplanet.fragments.CPMapFragment;

public class LocalSettingsDialog extends DialogFragment {

    CheckBox showCollectedCrystals;
    CheckBox fastWorkerPlacement;
    CheckBox soundNotification;
    CheckBox keepScreenOn;
    CheckBox pendingCount;
    CheckBox mapNames;
    CheckBox zoomGestures;
    CheckBox userDirection;
    /**
     * Free-text cost input; its content is parsed as an int when OK is pressed, falling back to 0.
     */
    EditText fastWorkerPlacementCost;
    Spinner fastWorkerPlacementMethod;
    /**
     * Spinner position of the placement method. It starts from the "fastworkermethod" preference,
     * is updated by the item listener and is persisted only on OK.
     */
    int fastWorkerPlacementMethodSelected = 0;
    TextView fastWorkerPlacementCostTitle;
    RadioButton rotateAuto;
    RadioButton rotatePortrait;
    RadioButton rotateLandscape;
    Spinner languageSpinner;

    /**
     * Snapshots the stored preferences into the arguments so that a recreated fragment shows the
     * same initial states. The defaults here, such as showcollected true and rotation 4, are what
     * a first run sees, and the OK handler uses the same rotation fallback of 4.
     */
    public static LocalSettingsDialog newInstance(CPActivity activity) {
        final LocalSettingsDialog dialog = new LocalSettingsDialog();
        Bundle args = new Bundle();
        SharedPreferences prefs = activity.getSharedPreferences("user",
                Context.MODE_PRIVATE);
        args.putBoolean("showcollected", prefs.getBoolean("showcollected", true));
        args.putBoolean("fastworker", prefs.getBoolean("fastworker", false));
        args.putInt("fastworkercost", prefs.getInt("fastworkercost", 0));
        args.putBoolean("soundNotification", prefs.getBoolean("soundNotification", true));
        args.putInt("rotation", prefs.getInt("rotation", 4));
        args.putBoolean("keepscreenon", prefs.getBoolean("keepscreenon", false));
        args.putBoolean("pendingcount", prefs.getBoolean("pendingcount", false));
        args.putBoolean("namesOnMap", prefs.getBoolean("namesOnMap", false));
        args.putBoolean("zoomGestures", prefs.getBoolean("zoomGestures", true));
        args.putBoolean("userDirection", prefs.getBoolean("userDirection", false));
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Builds the whole view in one pass: styled headings, then each setting's control seeded from
     * the arguments or preferences, then the OK handler that writes everything back.
     */
    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        CPApplication application = CPApplication.getInstance();
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        SharedPreferences prefs = getActivity().getSharedPreferences("user",
                Context.MODE_PRIVATE);
        // Inflated without a parent because the AlertDialog supplies the container through setView
        // below.
        View ll = getActivity().getLayoutInflater().inflate(R.layout.dialog_local_settings, null);
        DialogStyler styler = application.getDialogStyler();
        styler.styleDialog(ll, R.drawable.men_device_settings_w, R.drawable.men_device_settings_b,
                application.getLocalizedString(R.string.settingsTitle), null, false);
        styler.styleH2(ll, R.id.settingDebug).setText(application.getLocalizedString(R.string.settingsDebug));
        styler.styleH2(ll, R.id.settingSound).setText(application.getLocalizedString(R.string.settingsSound));
        styler.styleH2(ll, R.id.settingUI).setText(application.getLocalizedString(R.string.settingsUserInterface));
        styler.styleH2(ll, R.id.settingLanguage).setText(application.getLocalizedString(R.string.settingLanguage));
        ll.findViewById(R.id.resetButton);
        ll.findViewById(R.id.debugButton);

        Bundle args = getArguments();

        showCollectedCrystals = (CheckBox) styler.styleTextView(ll, R.id.showCollectedCrystals,
                application.getLocalizedString(R.string.settingsShowCollectedCrystals));
        // Every argument read is guarded by args != null, so without arguments each checkbox
        // starts unchecked whatever the newInstance defaults would have been.
        showCollectedCrystals.setChecked((args != null) && args.getBoolean("showcollected"));
        styler.styleTextView(ll, R.id.showCollectedCrystalsSubtitle,
                application.getLocalizedString(R.string.settingsShowCollectedCrystalsSubtitle));
        fastWorkerPlacement = (CheckBox) styler.styleTextView(ll, R.id.fastWorkerPlacement,
                application.getLocalizedString(R.string.settingsFastWorkerPlacement));
        // Given empty text here; the real value is filled in further down, once the checkbox
        // listener is attached.
        fastWorkerPlacementCost = (EditText) styler.styleTextView(ll, R.id.fastWorkerPlacementCost, "");
        styler.styleTextView(ll, R.id.fastWorkerPlacementSubtitle,
                application.getLocalizedString(R.string.settingsFastWorkerPlacementSubtitle));
        fastWorkerPlacementCostTitle = styler.styleTextView(ll, R.id.fastWorkerPlacementCostTitle,
                application.getLocalizedString(R.string.settingsFastWorkerPlacementCost));
        fastWorkerPlacement.setChecked((args != null) && args.getBoolean("fastworker"));
        // Toggling fast placement enables or disables both the cost title and the cost field
        // together.
        fastWorkerPlacement.setOnCheckedChangeListener((buttonView, isChecked) -> {
            fastWorkerPlacementCostTitle.setEnabled(fastWorkerPlacement.isChecked());
            fastWorkerPlacementCost.setEnabled(fastWorkerPlacement.isChecked());
        });
        // Set explicitly because setChecked above ran before the listener was attached, so the
        // listener never saw the initial state.
        fastWorkerPlacementCostTitle.setEnabled(fastWorkerPlacement.isChecked());
        // The method index comes from preferences rather than the arguments, because newInstance
        // does not copy it.
        fastWorkerPlacementMethodSelected = prefs.getInt("fastworkermethod",
                0);
        fastWorkerPlacementMethod = ll.findViewById(R.id.fastWorkerPlacementMethod);
        // Overrides getView only, which recolours the collapsed spinner text with the styler's
        // colour; dropdown rows go through getDropDownView and keep the default look.
        ArrayAdapter<String> orderNames = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                CPApplication.getInstance().getLocalizedStringArray(R.array.settingsFastWorkerPlacementMethods)) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setTextColor(styler.pTextColor);
                return tv;
            }
        };
        fastWorkerPlacementMethod.setAdapter(orderNames);
        fastWorkerPlacementMethod.setSelection(fastWorkerPlacementMethodSelected);
        fastWorkerPlacementMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only remembers the position; the preference is written in the OK handler.
                fastWorkerPlacementMethodSelected = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Shows the stored cost through the localized integer format, or "0" when there are no
        // arguments.
        fastWorkerPlacementCost.setText((args == null) ?
                "0" :
                application.getLocalizedString(R.string.integer,
                        args.getInt("fastworkercost", 0)));
        // Same initial-state sync as for the title, since the listener does not fire for the value
        // set before it existed.
        fastWorkerPlacementCost.setEnabled(fastWorkerPlacement.isChecked());

        String keepScreenOnTitle = application.getLocalizedString(R.string.settingsScreenKeepOn);
        keepScreenOn = (CheckBox) styler.styleTextView(ll, R.id.keepScreenOn,
                keepScreenOnTitle);
        keepScreenOn.setChecked((args != null) && args.getBoolean("keepscreenon"));
        styler.styleTextView(ll, R.id.keepScreenOnSubtitle,
                application.getLocalizedString(R.string.settingsScreenKeepOnDesc));
        styler.styleTextView(ll, R.id.rotateTitle,
                application.getLocalizedString(R.string.settingsScreenRotation));
        rotateAuto = (RadioButton) styler.styleTextView(ll, R.id.rotateAuto,
                application.getLocalizedString(R.string.settingsScreenRotationAuto));
        rotatePortrait = (RadioButton) styler.styleTextView(ll, R.id.rotatePortait,
                application.getLocalizedString(R.string.settingsScreenRotationPortrait));
        rotateLandscape = (RadioButton) styler.styleTextView(ll, R.id.rotateLandscape,
                application.getLocalizedString(R.string.settingsScreenRotationLandscape));
        // 4 means automatic rotation
        int rotation = (args == null) ? 4 : args.getInt("rotation");
        // A stored value other than 4, portrait or landscape leaves all three radio buttons
        // unchecked, and the OK handler then saves 4 because neither portrait nor landscape is
        // checked.
        if (rotation == 4) rotateAuto.setChecked(true);
        else if (rotation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            rotatePortrait.setChecked(true);
        else if (rotation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            rotateLandscape.setChecked(true);

        mapNames = (CheckBox) styler.styleTextView(ll, R.id.settingsMapNames,
                application.getLocalizedString(R.string.settingsMapNames));
        mapNames.setChecked((args != null) && args.getBoolean("namesOnMap"));
        styler.styleTextView(ll, R.id.settingsMapNamesText,
                application.getLocalizedString(R.string.settingsMapNamesDesc));

        zoomGestures = (CheckBox) styler.styleTextView(ll, R.id.settingsZoomGestures,
                application.getLocalizedString(R.string.settingsZoomGestures));
        zoomGestures.setChecked((args != null) && args.getBoolean("zoomGestures"));
        styler.styleTextView(ll, R.id.settingsZoomGesturesText,
                application.getLocalizedString(R.string.settingsZoomGesturesDesc));

        userDirection = (CheckBox) styler.styleTextView(ll, R.id.settingsUserDirection,
                application.getLocalizedString(R.string.settingsUserDirection));
        userDirection.setChecked((args != null) && args.getBoolean("userDirection"));
        styler.styleTextView(ll, R.id.settingsUserDirectionText,
                application.getLocalizedString(R.string.settingsUserDirectionDesc));

        styler.styleTextView(ll, R.id.settingSound,
                application.getLocalizedString(R.string.settingsSound));
        soundNotification = (CheckBox) styler.styleTextView(ll, R.id.soundNotification,
                application.getLocalizedString(R.string.settingsSoundNotification));
        soundNotification.setChecked((args != null) && args.getBoolean("soundNotification"));
        styler.styleTextView(ll, R.id.soundNotificationDesc,
                application.getLocalizedString(R.string.settingsSoundNotificationDefault));
        // Spinner position of the stored language, 0 is the system default
        int langIndex = 0;
        // Read from preferences, not the arguments, because applyLanguage writes this key directly
        // while the dialog is open.
        String language = prefs.getString("language", null);
        if (language != null) {
            // Each line keeps the previous index unless its tag matches, e.g. "de" gives 2 and an
            // unknown tag stays 0. These positions must stay aligned with the order of
            // R.array.settingLanguages and with the switch in the listener below.
            langIndex = language.equals("en") ? 1 : langIndex;
            langIndex = language.equals("de") ? 2 : langIndex;
            langIndex = language.equals("es") ? 3 : langIndex;
            langIndex = language.equals("ru") ? 4 : langIndex;
            langIndex = language.equals("sv") ? 5 : langIndex;
            langIndex = language.equals("pl") ? 6 : langIndex;
            langIndex = language.equals("fi") ? 7 : langIndex;
            langIndex = language.equals("fr") ? 8 : langIndex;
            langIndex = language.equals("tr") ? 9 : langIndex;
            langIndex = language.equals("pt") ? 10 : langIndex;
            langIndex = language.equals("pt-rBR") ? 11 : langIndex;
            langIndex = language.equals("it") ? 12 : langIndex;
            langIndex = language.equals("cs") ? 13 : langIndex;
            langIndex = language.equals("uk") ? 14 : langIndex;
        }
        languageSpinner = ll.findViewById(R.id.settingLanguageSpinner);
        // Entries come from plain resources via getResources, not from the application's localized
        // string lookup used elsewhere in this dialog.
        ArrayAdapter<String> langNames = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.settingLanguages)) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setTextColor(styler.pTextColor);
                return tv;
            }
        };
        languageSpinner.setAdapter(langNames);
        // If this initial selection also fires the listener, the same tag is written back, and an
        // unrecognized stored tag (index 0) would be removed.
        languageSpinner.setSelection(langIndex);
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Inverse of the tag-to-index chain above: positions 1 to 14 map to their tags,
                // and 0 or any other position removes the stored language.
                switch (position) {
                    case 1:
                        applyLanguage("en");
                        break;
                    case 2:
                        applyLanguage("de");
                        break;
                    case 3:
                        applyLanguage("es");
                        break;
                    case 4:
                        applyLanguage("ru");
                        break;
                    case 5:
                        applyLanguage("sv");
                        break;
                    case 6:
                        applyLanguage("pl");
                        break;
                    case 7:
                        applyLanguage("fi");
                        break;
                    case 8:
                        applyLanguage("fr");
                        break;
                    case 9:
                        applyLanguage("tr");
                        break;
                    case 10:
                        applyLanguage("pt");
                        break;
                    case 11:
                        applyLanguage("pt-rBR");
                        break;
                    case 12:
                        applyLanguage("it");
                        break;
                    case 13:
                        applyLanguage("cs");
                        break;
                    case 14:
                        applyLanguage("uk");
                        break;
                    default:
                        applyLanguage(null);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        pendingCount = (CheckBox) styler.styleTextView(ll, R.id.showPendingCount,
                application.getLocalizedString(R.string.settingsPendingActions));
        pendingCount.setChecked((args != null) && args.getBoolean("pendingcount"));
        styler.styleTextView(ll, R.id.showPendingCountDesc,
                application.getLocalizedString(R.string.settingsPendingActionsDesc));
        styler.styleTextView(ll, R.id.changeColorText,
                application.getLocalizedString(R.string.settingsChangeColorText));

        // Set up the dialog layout
        builder.setView(ll)
                .setPositiveButton(application.getLocalizedString(R.string.dialogOk),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Preferences are read again here so the previous rotation can be
                                // compared with the new one after the edit.
                                CPActivity a = (CPActivity) getActivity();
                                SharedPreferences prefs =
                                        a.getSharedPreferences("user",
                                                Context.MODE_PRIVATE);
                                // Captured before the edit so that setRequestedOrientation is only
                                // called when the choice actually changes.
                                int rotation = prefs.getInt("rotation",
                                        4);
                                SharedPreferences.Editor prefsEdit = prefs.edit();
                                prefsEdit.putBoolean("showcollected",
                                        showCollectedCrystals.isChecked());
                                prefsEdit.putBoolean("fastworker",
                                        fastWorkerPlacement.isChecked());
                                // Also reported as an analytics user property, as the string
                                // "true" or "false".
                                a.setUserPropertyAnalytics("fastworker",
                                        Boolean.toString(fastWorkerPlacement.isChecked()));
                                prefsEdit.putBoolean("soundNotification",
                                    soundNotification.isChecked());
                                prefsEdit.putInt("fastworkermethod",
                                        fastWorkerPlacementMethodSelected);
                                int cost = 0;
                                try {
                                    // For example "15" gives 15 and "-3" gives -3, while "" or
                                    // "abc" throws and leaves cost at 0.
                                    cost = Integer.parseInt(fastWorkerPlacementCost.getText().toString());
                                } catch (NumberFormatException e) {
                                    // Empty or invalid input counts as no cost
                                }
                                prefsEdit.putInt("fastworkercost",
                                        cost);
                                prefsEdit.putBoolean("keepscreenon",
                                        keepScreenOn.isChecked());
                                prefsEdit.putBoolean("namesOnMap",
                                        mapNames.isChecked());
                                prefsEdit.putBoolean("zoomGestures",
                                        zoomGestures.isChecked());
                                prefsEdit.putBoolean("userDirection",
                                        userDirection.isChecked());
                                // Portrait wins if checked, then landscape; otherwise 4
                                // (automatic) is stored.
                                int newRotation = rotatePortrait.isChecked() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                                        rotateLandscape.isChecked() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                                        4;
                                prefsEdit.putInt("rotation", newRotation);
                                prefsEdit.putBoolean("pendingcount",
                                        pendingCount.isChecked());
                                // apply updates the in-memory preferences at once and writes to
                                // disk in the background, so the calls below already see the new
                                // values.
                                prefsEdit.apply();
                                // Keep-screen-on is applied to the hosting activity's window right
                                // away instead of waiting for a restart.
                                if (keepScreenOn.isChecked())
                                    a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                else a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                a.setPendingCountVisible(pendingCount.isChecked());
                                a.getMapFragment().setZoomGesturesEnabled(zoomGestures.isChecked());
                                a.setShowDirection(userDirection.isChecked());
                                if (rotation != newRotation)
                                    a.setRequestedOrientation(newRotation);
                                // The map style is refreshed only when the map fragment is the one
                                // currently shown.
                                CPFragment f = a.getCurrentFragment();
                                if (f instanceof CPMapFragment) {
                                    CPMapFragment mf = (CPMapFragment) f;
                                    mf.setMapStyle();
                                }
                                // Apply the stored language setting
                                CPApplication.getInstance().resetLanguageSetting();
                            }
                        })
                .setNegativeButton(application.getLocalizedString(R.string.dialogCancel), null);

        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();
        // Extra styling is applied to the created dialog object, on top of the per-view styling
        // done through the styler instance.
        DialogStyler.styleDialog(dialog);
        return dialog;
    }

    private static void ignoreClick(View view) {
    }

    /**
     * Runs the application's debug account reset and then finishes the hosting activity.
     */
    private void resetAccount(CPApplication application, View v) {
        application.debugResetAccount();
        getActivity().finish();
    }

    /**
     * Only edits the "language" preference. A null tag removes the key, which the spinner reads
     * back as position 0, and a non-null tag stores it. Re-applying the language is left to
     * resetLanguageSetting in the OK handler.
     */
    void applyLanguage(String languageTag) {
        CPApplication application = CPApplication.getInstance();
        SharedPreferences prefs = application.getSharedPreferences("user",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEdit = prefs.edit();
        if (languageTag == null) prefsEdit.remove("language");
        else prefsEdit.putString("language", languageTag);
        prefsEdit.apply();
    }
}
