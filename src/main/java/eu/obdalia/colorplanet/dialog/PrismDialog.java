/*
 * Shows the player's prisms in a grid and refreshes the grid when data changes, through the
 * DataListener callback. onCreateDialog builds the styled view, reattaches an adapter left from an
 * earlier creation, and fills the grid from current data. onDataChanged refills one shared list in
 * place, then either creates the adapter over it or notifies the existing one. Null data or a null
 * prism list leaves the grid as it was.
 */
package eu.obdalia.colorplanet.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.DataListener;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.data.Listable;
import eu.obdalia.colorplanet.ui.ListableGridAdapter;

import java.util.ArrayList;

public class PrismDialog extends DialogFragment
    implements DataListener {

  DialogStyler styler;
  AlertDialog alertDialog;
  GridView gridView;
  ListableGridAdapter adapter;
  /**
   * The adapter is bound to this exact list, so it is cleared and refilled rather than replaced; a
   * new list would leave the adapter showing old items.
   */
  ArrayList<Listable> prisms;
  View rootView;

  public PrismDialog() {
  }

  public static PrismDialog newInstance() {
    PrismDialog dialog = new PrismDialog();
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    CPApplication app = CPApplication.getInstance();
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    LayoutInflater inflater = getActivity().getLayoutInflater();
    rootView = inflater.inflate(R.layout.dialog_prism, null);

    styler = app.getDialogStyler();
    styler.styleDialog(rootView, R.drawable.none, R.drawable.none,
        CPApplication.getInstance().getLocalizedString(R.string.prisms),
        app.getLocalizedString(R.string.prismDesc), false);

    gridView = rootView.findViewById(R.id.prismGridView);
    // An adapter kept from an earlier creation of this dialog is attached to the freshly inflated
    // grid.
    if (adapter != null) {
      gridView.setAdapter(adapter);
    }

    builder.setView(rootView);
    builder.setNeutralButton(app.getLocalizedString(R.string.dialogClose), null);

    alertDialog = builder.create();
    alertDialog.setCanceledOnTouchOutside(true);

    // Provide font size
    DialogStyler.styleDialog(alertDialog);

    // Fill with the current data
    onDataChanged(CPApplication.getInstance().getData());

    return alertDialog;
  }

  @Override
  public void onDataChanged(Data data) {
    // Returning early keeps whatever the grid already shows.
    if (data == null) {
      return;
    }

    if (data.prisms == null) {
      return;
    }

    // Reuse the list the adapter is bound to
    if (prisms == null) {
      prisms = new ArrayList<Listable>();
    } else {
      prisms.clear();
    }

    // Data prisms are listables so we can just add them
    prisms.addAll(CPApplication.getInstance().getData().prisms);

    // The adapter is built only once, and later calls just notify it about the refilled list.
    if (adapter == null) {
      // Create adapter
      adapter = new ListableGridAdapter(
          (CPActivity) getActivity(),
          R.string.app_name,
          prisms,
          false);

      // gridView is still null if data arrives before onCreateDialog; in that case onCreateDialog
      // attaches the adapter later.
      if (gridView != null) {
        gridView.setAdapter(adapter);
      }
    } else {
      // Just update existing
      adapter.notifyDataSetChanged();
    }
  }
}
