package eu.obdalia.colorplanet.dialog;

import androidx.fragment.app.DialogFragment;

/**
 * Common base of the project's dialogs.
 */
public abstract class CPRBaseDialog extends DialogFragment {
}
