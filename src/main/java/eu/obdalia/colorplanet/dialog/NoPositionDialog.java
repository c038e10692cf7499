/*
 * Shows a styled dialog saying that location is disabled and offering to open the system
 * location-source settings. "Yes" starts that settings screen, while "No" or a touch outside only
 * closes the dialog. The class also implements the maps location-change listener and closes itself
 * once it is handed a non-null location.
 */
package eu.obdalia.colorplanet.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.LocationSource;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;

public class NoPositionDialog extends DialogFragment implements LocationSource.OnLocationChangedListener {

    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay.
     */
    public NoPositionDialog() {
    }

    public static NoPositionDialog newInstance() {
        return new NoPositionDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final CPApplication app = CPApplication.getInstance();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_nopos, null);
        // The layout is filled with localized title and message text before it becomes the
        // dialog's view.
        app.getDialogStyler().styleDialog(view, R.drawable.tab_globe_b, R.drawable.tab_globe_w, app.getLocalizedString(R.string.locationsDisabledTitle), app.getLocalizedString(R.string.locationsDisabledMessage), false);
        builder.setView(view);

        builder.setPositiveButton(app.getLocalizedString(R.string.dialogYes), new DialogInterface.OnClickListener() {
            public void onClick(@SuppressWarnings("UnusedParameters") DialogInterface dialog, @SuppressWarnings("UnusedParameters") int id) {
                Intent viewIntent =
                        new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                // Starting the activity does not dismiss the dialog by itself.
                startActivity(viewIntent);
            }
        });
        builder.setNegativeButton(app.getLocalizedString(R.string.dialogNo), null);

        final AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(true);

        // Styling is applied to the created dialog object, so it runs after create().
        DialogStyler.styleDialog(dlg);

        // Create the AlertDialog object and return it
        return dlg;
    }


    @Override
    public void onLocationChanged(Location loc) {
        // A null location means there is still no position, so the dialog stays open.
        if (loc!=null) dismiss();
    }
}
