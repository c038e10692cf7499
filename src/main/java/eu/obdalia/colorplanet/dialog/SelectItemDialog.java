/*
 * Shows a grid of the Listable items passed in at creation and reports the tapped item to the
 * target fragment, together with the target request code. The caller must set a target fragment
 * that implements SelectItemDialogListener. If it does not, a tap does nothing and the dialog
 * stays open.
 */
package eu.obdalia.colorplanet.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.Listable;
import eu.obdalia.colorplanet.ui.ListableGridAdapter;

import java.util.ArrayList;

/**
 *	Dialog for selecting between inventory items
 */
public class SelectItemDialog extends CPRGeneralListDialog
{
	// Parameters to create
	public final static String ARG_LIST = "list";
	
	ArrayList<Listable> list;

	/**
	 * Create arguments for the fragment
	 */
	public static SelectItemDialog newInstance(int nightIcon, int icon, String title, CharSequence description, ArrayList<Listable> list) 
	{
		SelectItemDialog instance = new SelectItemDialog();

		// Create arguments
		Bundle args = newInstanceBundle(nightIcon, icon, title, description, 0, 0, R.string.dialogCancel);
		args.putParcelableArrayList(ARG_LIST, list);
		instance.setArguments(args);
		
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		if (getArguments() != null) 
		{
			// Reads back the list stored by newInstance, before newAdapter builds the grid from
			// it.
			list = getArguments().getParcelableArrayList(ARG_LIST);
		}
	}

	@Override
	public ArrayAdapter newAdapter()
	{
		ListableGridAdapter adapter = new ListableGridAdapter(((CPActivity)getActivity()), 
				R.string.app_name, list, false);
		adapter.disableMenuOnLongClick();
		adapter.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Each grid cell carries its ViewHolder as the view tag, which is how the tapped
				// item is found; a holder with no listable is ignored.
				ListableGridAdapter.ViewHolder holder = (ListableGridAdapter.ViewHolder) v.getTag();
				Listable item = holder.listable;

				if( item != null )
				{
					Fragment target = getTargetFragment();
					if( target instanceof SelectItemDialogListener )
					{
						((SelectItemDialogListener)target).itemSelected(item, getTargetRequestCode());
						// The dialog closes only after a listener has received the item.
						dismiss();
					}
				}
			}
		});
		return adapter;
	}
	
	public interface SelectItemDialogListener
	{
		void itemSelected( Listable item, int requestCode );
	}
	
	@Override
	int getLayoutResource()
	{
		return R.layout.dialog_selectitem;
	}
}
