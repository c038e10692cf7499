/*
 * Shows a searchable list of users and acts on the one picked, in one of two modes set by the
 * factory that built it. Built with an Action, it writes the user's id into that Action, passes it
 * to the hosting CPActivity and closes. Built with a title and images, it has no Action and
 * reports the user to a target fragment that implements SelectUserDialogListener. onDataChanged
 * trims the list in place for a SendContactAction and runs once from onCreate after the arguments
 * are read.
 */
package eu.obdalia.colorplanet.dialog;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.DataListener;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.actions.SendContactAction;
import eu.obdalia.colorplanet.data.ColorUser;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.ui.ColorUserAdapter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Dialog for selecting users
 */
public class SelectUserDialog extends CPRGeneralListDialog implements ColorUserAdapter.ColorUserSelectorListener, DataListener
{
	public final static String ARG_ACTION = "action";
	public final static String ARG_LIST = "list";
	public final static String ARG_UNREAD_COUNT = "unread";
	
	Action action;
	ArrayList<ColorUser> list;
	/**
	 * Whether the adapter shows unread counts; the Action factory always stores false.
	 */
	boolean unreadCount;

	/**
	 * Create arguments for the fragment
	 */
	public static SelectUserDialog newInstance(Action action, ArrayList<ColorUser> users) 
	{
		SelectUserDialog instance = new SelectUserDialog();

		// Create arguments
        Bundle args = newInstanceBundle(
                action.nightImage, action.image,
                action.getTitle(), null,
                0, R.string.dialogClose, 0);
		args.putParcelableArrayList(ARG_LIST, users);
		args.putParcelable(ARG_ACTION, action);
		args.putBoolean(ARG_UNREAD_COUNT, false);

		instance.setArguments(args);
		return instance;
	}

	/**
	 * Create arguments for the fragment
	 */
	public static SelectUserDialog newInstance(String title, ArrayList<ColorUser> users, int nightImage, int dayImage, boolean unreadCount) 
	{
		SelectUserDialog instance = new SelectUserDialog();

		// Create arguments
        Bundle args = newInstanceBundle(
                nightImage, dayImage,
                title, null,
                0, R.string.dialogClose, 0);
		args.putParcelableArrayList(ARG_LIST, users);
		args.putBoolean(ARG_UNREAD_COUNT, unreadCount);

		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Searchable
		showSearch=true;
		// showSearch is set before super.onCreate, so it already holds while the superclass's
		// onCreate runs.
		super.onCreate(savedInstanceState);
		
		if (getArguments() != null) 
		{
			action = getArguments().getParcelable(ARG_ACTION);
			list = getArguments().getParcelableArrayList(ARG_LIST);
			unreadCount = getArguments().getBoolean(ARG_UNREAD_COUNT);
		}
		
		// Must come after the arguments are read, because the filter needs both action and list.
		onDataChanged( CPApplication.getInstance().getData() );
	}

	@Override
	public ArrayAdapter newAdapter()
	{
		ColorUserAdapter adapter = new ColorUserAdapter((CPActivity) getActivity(), R.string.select_user, list, this);
		if( unreadCount )
			adapter.setShowUnreadCount();
		return adapter;
	}

	@Override
	public void userSelected(ColorUser user)
	{
		// Stand alone mode or using target fragment
		if( action != null )
		{
			action.setUser(user.id);
			((CPActivity)getActivity()).handleAction(action);
			dismiss();
		}
		else if( getTargetFragment() != null )
		{
			// Without a matching listener the tap is ignored and the dialog stays open.
			if( getTargetFragment() instanceof SelectUserDialogListener )
			{
				((SelectUserDialogListener)getTargetFragment()).userSelected(user, getTargetRequestCode());
				dismiss();
			}
		}
	}
	
	public interface SelectUserDialogListener
	{
		void userSelected(ColorUser user, int requestCode);
	}
	
	@Override
	public void onDataChanged(Data data) 
	{
		if( action instanceof SendContactAction )
		{
			// The data argument is replaced by the application's current data, so the call from
			// onCreate and later listener calls read the same source.
			data = CPApplication.getInstance().getData();
			
			if( data.contactsICanSend != null )
			{
				// The map is keyed by the contact's user id and gives the user ids that contact
				// may be sent to; if there is no entry, the list is left unfiltered.
				ArrayList<Long> linkableUsers = data.contactsICanSend.get(((SendContactAction)action).contactUserId);
	
				if( linkableUsers != null )
				{
					Iterator<ColorUser> iter = list.iterator();
					
					while( iter.hasNext() )
					{
						ColorUser user = iter.next();
						
						// Remove user if not linkable
						if( !linkableUsers.contains(user.id) )
						{
							// Removing through the iterator lets the loop keep going, and it trims
							// the same list object that newAdapter gives to the adapter.
							iter.remove();
						}
					}
				}
				// The rows are refreshed only if an adapter already exists.
				if( adapter != null )
					adapter.notifyDataSetChanged();
			}
		}
	}
}
