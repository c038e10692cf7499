package eu.obdalia.colorplanet.dialog;

import android.os.Bundle;
import android.view.View;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;

/**
 * A dialog that appears in case the device could not be validated.
 */
public class DeviceNotValidDialog extends CPRGeneralDialog {

    /**
     *  Static factory method to create new dialog from static functions.
     */
    public static DeviceNotValidDialog newInstance() {
        // The same launcher image is passed for both the night and the day slot, so the image
        // looks the same in either mode.
        DeviceNotValidDialog frag = new DeviceNotValidDialog();
        Bundle args = newInstanceBundle(R.mipmap.ic_launcher, R.mipmap.ic_launcher,
                "Error validating device", "This device could not be validated. Try again if it should be valid.", 0, R.string.dialogClose, 0);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Find all views in view hierarchy.
     * @param view View to search.
     */
    @Override
    void findViews(View view) {
        // Adds no views of its own. Everything comes from the general dialog.
        super.findViews(view);
    }

    @Override
    int getLayoutResource() {
        return R.layout.dialog_device_not_valid;
    }

    /** On destroy - exit the game */
    @Override
    public void onDestroy() {
        // Leaving this dialog in any way clears the application data and finishes the host
        // activity, so the game does not go on after a failed validation.
        super.onDestroy();
        CPApplication.getInstance().clearData();
        requireActivity().finish();
    }

}
