/*
 * Displays a read-only grid of Listable objects under a styled title and text, with a single Close
 * button. newInstance packs the title, text and list into the fragment arguments, and
 * onCreateDialog reads them back. Because of this, the content is restored when the fragment is
 * recreated. The grid adapter is attached only when a list is present.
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
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.Listable;
import eu.obdalia.colorplanet.ui.ListableGridAdapter;

import java.util.ArrayList;

/**
 * Shows a dialog with objects
 */
public class ObjectListDialog extends DialogFragment {

  /**
   * Bundle keys shared by newInstance and onCreateDialog; renaming one side without the other
   * loses that value.
   */
  public static final String ARG_OBJECTS = "objects";
  public static final String ARG_TITLE = "title";
  public static final String ARG_TEXT = "text";

  public ObjectListDialog() {

    // Required empty public constructor
  }

  public static ObjectListDialog newInstance(String title, String text,
      ArrayList<Listable> objects) {
    ObjectListDialog dialog = new ObjectListDialog();
    Bundle args = new Bundle();
    // putParcelableArrayList accepts this list only because Listable items are Parcelable.
    args.putParcelableArrayList(ARG_OBJECTS, objects);
    args.putString(ARG_TITLE, title);
    args.putString(ARG_TEXT, text);
    dialog.setArguments(args);
    return dialog;
  }


  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    CPApplication app = CPApplication.getInstance();

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    // Read objects and title from bundle
    ArrayList<Listable> objects = getArguments().getParcelableArrayList(ARG_OBJECTS);

    String title = getArguments().getString(ARG_TITLE);

    String text = getArguments().getString(ARG_TEXT);

    DialogStyler dialogStyler = CPApplication.getInstance().getDialogStyler();

    CPActivity activity = (CPActivity) getActivity();

    LayoutInflater inflater = getActivity().getLayoutInflater();

    View layout = inflater.inflate(R.layout.dialog_objectlist, null);
    dialogStyler.styleDialog(layout, 0, 0, title, text, false);

    // A missing list leaves the grid without an adapter, so the dialog shows just the title and
    // text.
    if (objects != null) {
      GridView gridView = layout.findViewById(R.id.objectsGridView);
      gridView.setAdapter(new ListableGridAdapter(activity, R.string.app_name, objects, false));
    }

    builder.setView(layout);

    builder.setPositiveButton(app.getLocalizedString(R.string.dialogClose), null);

    // Create the AlertDialog object and return it
    AlertDialog dialog = builder.create();
    // Tapping outside closes the dialog the same way Close does.
    dialog.setCanceledOnTouchOutside(true);

    // Provide font size
    DialogStyler.styleDialog(dialog);

    return dialog;
  }

}
