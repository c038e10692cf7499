/*
 * Shows the user's contacts in a searchable list, with buttons that open the invite and
 * establish-contact dialogs. onCreateDialog takes the contacts and the short user id set from the
 * data store, using empty collections when the store or either value is null, and binds the
 * contacts to a filterable adapter. Selecting a contact opens a user dialog targeted at this
 * fragment. onDataChanged refills the same list in place and notifies the adapter.
 */
package eu.obdalia.colorplanet.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.DataListener;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorUser;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.ui.ColorUserAdapter;

import java.util.ArrayList;
import java.util.HashSet;

public class ContactListDialog extends DialogFragment implements ColorUserAdapter.ColorUserSelectorListener, DataListener
{
	/**
	 * The adapter is built on this list object, so updates must mutate it rather than assign a new
	 * list.
	 */
	ArrayList<ColorUser> list;
	HashSet<Long> shortUserList;
	ColorUserAdapter adapter;
	
	public static ContactListDialog newInstance()
	{
		return new ContactListDialog();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstance)
	{
		CPApplication app = CPApplication.getInstance();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_contact_list, null);
		
		Data data = app.getData();
		if(data != null)
		{
			list = data.getContactWith();
			shortUserList = data.getShortUserList();
			// Null values are replaced by empty collections so that later clear and add calls
			// never hit null.
			if(list == null)
				list = new ArrayList<ColorUser>();
			if(shortUserList == null)
				shortUserList = new HashSet<Long>();
		}
		else
		{
			list = new ArrayList<ColorUser>();
			shortUserList = new HashSet<Long>();
		}
		adapter = new ColorUserAdapter((CPActivity)getActivity(), R.string.select_user, list, this);
			
		DialogStyler styler = app.getDialogStyler();
		// The night and day contact icons and the localized title are applied to the custom view.
		styler.styleDialog(view, R.drawable.men_contacts_w, R.drawable.men_contacts_b, 
				app.getLocalizedString(R.string.contactsTitle), null, false);

		((ListView)view.findViewById(R.id.generalList)).setAdapter(adapter);
		EditText searchBox = (EditText)view.findViewById(R.id.contactSearch);
		searchBox.setHint(app.getLocalizedString(R.string.search));
		searchBox.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Each keystroke refilters the adapter with the full current text.
				adapter.getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{}

			@Override
			public void afterTextChanged(Editable s)								
			{}
		});

		final Button invitePlayersButton = (Button)view.findViewById(R.id.contactListInvitePlayersButton);
		invitePlayersButton.setText(app.getLocalizedString(R.string.contactListInvitePlayers));
		// Each button opens its dialog through the fragment manager, on top of this one.
		invitePlayersButton.setOnClickListener(v->{
			InviteDialog inviteDialog = InviteDialog.newInstance();
			inviteDialog.show(getFragmentManager(), InviteDialog.class.getName());
		});
		final Button establishContactButton = (Button)view.findViewById(R.id.contactsListEstablishButton);
		establishContactButton.setText(app.getLocalizedString(R.string.contactListEstablishContact));
		establishContactButton.setOnClickListener(v->{
			EstablishContactDialog establishContactDialog = EstablishContactDialog.newInstance();
			establishContactDialog.show(getFragmentManager(), EstablishContactDialog.class.getName());
		});
		
		builder.setView(view);
		builder.setNegativeButton(app.getLocalizedString(R.string.dialogClose), null);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		DialogStyler.styleDialog(dialog);
		return dialog;
	}

	@Override
	public void userSelected(ColorUser user)
	{
		// Ids of zero or less are ignored, so no user dialog opens for them.
		if(user.id <= 0)
			return;
		UserDialog userDialog = UserDialog.newInstance(user.id, user.name);
		// Setting this fragment as the target lets the user dialog reach it through
		// getTargetFragment.
		userDialog.setTargetFragment(this, 0);
		userDialog.show(getFragmentManager(), UserDialog.class.getName());
	}

	@Override
	public void onDataChanged(Data data)
	{
		// The list is cleared first, so a null contact list leaves it empty. The contacts are read
		// from getData again rather than from the data parameter.
		list.clear();
		ArrayList<ColorUser> contactList = CPApplication.getInstance().getData().getContactWith();
		if(contactList != null)
			list.addAll(contactList);
		adapter.notifyDataSetChanged();
	}
}
