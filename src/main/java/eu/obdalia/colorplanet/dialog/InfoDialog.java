/*
 * Shows a plain titled message with a single Close button, configured entirely through the
 * inherited argument bundle.
 */
package eu.obdalia.colorplanet.dialog;

import eu.obdalia.colorplanet.R;

public class InfoDialog extends CPRGeneralDialog {


    public static InfoDialog newInstance(String title, String text, int iconResourceLight, int iconResourceDark) {
        InfoDialog infoDialog = new InfoDialog();

        infoDialog.setArguments(newInstanceBundle(iconResourceLight, iconResourceDark, title, text, 0, R.string.dialogClose, 0));

        return infoDialog;
    }

}
