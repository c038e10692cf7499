/*
 * Adds a list and an optional search box to the general dialog. findViews binds the list, and when
 * showSearch is true it shows the search box and sends typed text to the adapter's filter. update
 * runs the base rendering, then builds the adapter from newAdapter on the first call and
 * afterwards only notifies it of changes.
 */
package eu.obdalia.colorplanet.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;

/**
 * A CP Dialog with a list and an optional search box. 
 * 
 * For easy showing of simple list dialogs.
 *
 */

public abstract class CPRGeneralListDialog extends CPRGeneralDialog
{
	ArrayAdapter adapter;
	AdapterView<ListAdapter> listView;
	EditText searchBox;
	
	/**
	 * Read only in findViews, so it must be set before onCreateView runs.
	 */
	boolean showSearch = false;
	
	@Override
	void findViews(View rootView)
	{
		CPApplication app = (CPApplication)getActivity().getApplication();
		super.findViews(rootView);
		listView = (AdapterView)rootView.findViewById(R.id.generalList);
		searchBox = (EditText)rootView.findViewById(R.id.generalListSearch);
		if(showSearch)
		{
			searchBox.setHint(app.getLocalizedString(R.string.search));
			searchBox.addTextChangedListener(new TextWatcher() 
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// The adapter is created in the update call that onCreateView makes right
					// after findViews, so it exists by the time the user types.
					CPRGeneralListDialog.this.adapter.getFilter().filter(s);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{}

				@Override
				public void afterTextChanged(Editable s)								
				{}
			});
			searchBox.setVisibility(View.VISIBLE);
		}
	}
	
	public void update()
	{
		super.update();
		// super.update has already returned for an uninitialized dialog, but this method must also
		// stop before touching listView.
		if(!initialized)
			return;
		// The adapter is created once; later updates assume its backing data was changed in place
		// and only notify it.
		if(adapter == null)
		{
			adapter = newAdapter(); 
			listView.setAdapter(adapter);
		}
		else
			adapter.notifyDataSetChanged();
	}

	public abstract ArrayAdapter newAdapter();
	
	@Override
	int getLayoutResource()
	{
		return R.layout.dialog_general_custom_list;
	}	
}
