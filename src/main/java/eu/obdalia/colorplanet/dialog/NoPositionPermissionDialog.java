/*
 * Asks the user whether to grant fine location permission, in a styled alert dialog. onAttach
 * prepares a permission launcher only when the location singleton reports that permission is
 * missing. The Yes button fires that launcher if it exists and closes the dialog, while No closes
 * it without asking. The fragment also acts as a location listener and dismisses itself as soon as
 * a real location arrives.
 */
package eu.obdalia.colorplanet.dialog;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.LocationSource;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.util.CPLocationSingleton;

public class NoPositionPermissionDialog extends DialogFragment
    implements LocationSource.OnLocationChangedListener {

  /**
   * Set only by onAttach when permission is missing, so it stays null if permission was already
   * held when the fragment attached.
   */
  ActivityResultLauncher<String> requestPermissionLauncher;

  public NoPositionPermissionDialog() {
  }

  public static NoPositionPermissionDialog newInstance() {
    return new NoPositionPermissionDialog();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    CPApplication app = CPApplication.getInstance();
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    LayoutInflater inflater = getActivity().getLayoutInflater();
    View dview = inflater.inflate(R.layout.dialog_nopos, null);
    DialogStyler styler = app.getDialogStyler();
    styler.styleDialog(dview, R.drawable.tab_globe_b, R.drawable.tab_globe_w,
        app.getLocalizedString(R.string.locationsDisabledTitle),
        app.getLocalizedString(R.string.locationsDisabledMessage), false);
    builder.setView(dview);
    builder.setPositiveButton(app.getLocalizedString(R.string.dialogYes),
        (dialog, which) -> {

          // Without a registered launcher there is nothing to ask for, so Yes then only closes the
          // dialog.
          if (requestPermissionLauncher != null) {
            requestPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
          }
          dismiss();
        }
    );

    builder.setNegativeButton(app.getLocalizedString(R.string.dialogNo), null);
    AlertDialog dialog = builder.create();
    // Tapping outside the dialog closes it the same way No does, with no permission request.
    dialog.setCanceledOnTouchOutside(true);

    // Provide font size
    DialogStyler.styleDialog(dialog);

    return dialog;
  }

  // Location source
  @Override
  public void onLocationChanged(Location location) {
    // Null locations are ignored, so the dialog stays open until an actual position is delivered.
    if (location != null) {
      dismiss();
    }
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // Registration has to happen here, before the fragment is started, because the Activity Result
    // API throws if a launcher is registered later, for example from the button click.
    if (!CPLocationSingleton.getInstance().hasLocationPermissions(getContext())) {
      // Register the permissions callback, which handles the user's response to the
      // system permissions dialog.
      requestPermissionLauncher =
          registerForActivityResult(new ActivityResultContracts.RequestPermission(),
              isGranted -> {
              });
    }
  }
}
