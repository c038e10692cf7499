/*
 * Builds the shop dialog: a styled header, a supporter status text, and a list of PurchaseActions
 * whose selection goes straight to the hosting CPActivity. Three purchase entries are always
 * listed, and three more with an extra 0L argument are added when the data reports contacts.
 * update sets the status text from the current user's supporter state; it runs once at the end of
 * creation and again from onDataChanged. Any exception during building gives an empty AlertDialog
 * instead of a crash.
 */
package eu.obdalia.colorplanet.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.DataListener;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.actions.PurchaseAction;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.ui.ActionAdapter;

import java.util.ArrayList;

public class ShopDialog extends DialogFragment implements ActionAdapter.ActionSelectorListener, DataListener
{
	AlertDialog alertDialog;
	/**
	 * Kept for update; it is null until onCreateDialog sets it, which update checks.
	 */
	TextView supportText;
	
	public static ShopDialog newInstance()
	{
		return new ShopDialog();
	}
	
    @Override
   	public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
		try
		{
	        CPApplication ca = CPApplication.getInstance();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View view = inflater.inflate(R.layout.dialog_shop, null);
			
			DialogStyler styler = ca.getDialogStyler();
			
			styler.styleDialog( view, R.drawable.men_shop_w, R.drawable.men_shop_b, 
					ca.getLocalizedString(R.string.shopTitle), ca.getLocalizedString(R.string.shopText), false);
	
			Data data = ca.getData();
	
			supportText = styler.styleTextView(view, R.id.shopSupportText, 
					ca.getLocalizedString(R.string.shopSupport));
			styler.styleTextView(view, R.id.shopSupportMission, 
					ca.getLocalizedString(R.string.shopSupportMission));
			
	        ListView listView = (ListView) view.findViewById(R.id.shopList);
	
			ArrayList<Action> products = new ArrayList<>();
			products.add(new PurchaseAction(1032, "supportw"));
			products.add(new PurchaseAction(1033, "supportm"));
			products.add(new PurchaseAction(1034, "supporty"));
	
			// When data is null, only the first three entries are listed.
			if( data != null && data.hasContacts() )
			{
				products.add(new PurchaseAction(1032, "supportw", 0L));
				products.add(new PurchaseAction(1033, "supportm", 0L));
				products.add(new PurchaseAction(1034, "supporty", 0L));
			}
			ActionAdapter adapter = new ActionAdapter(products, this, ((CPActivity) getActivity()));
			listView.setAdapter(adapter);
			
			builder.setView(view);
			builder.setNegativeButton(ca.getLocalizedString(R.string.dialogClose), null);
	
			alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(true);
			
			DialogStyler.styleDialog(alertDialog);
			
			// Runs after supportText is set, so the first display already shows the supporter
			// status.
			update();
			
			return alertDialog;
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
			// Falls back to a plain empty dialog so the fragment still has a Dialog to show.
			return new AlertDialog.Builder(getActivity()).create();
		}
	}

    @Override
    public void actionSelected(Action action)
    {
		((CPActivity)getActivity()).handleAction(action);
    }
    
	@Override
	public void onDataChanged(Data data)
	{
		update();
	}
    
    protected void update(){
        CPApplication ca = CPApplication.getInstance();
		Data data = ca.getData();

    	// If there is no data, no user or no text view, the text is left unchanged.
    	if( data != null && data.getUser() != null && supportText != null){
			if( data.getUser().isSupporter() ){
				// Supporters see their support end value inside the string; everyone else sees the
				// plain support text.
				supportText.setText(ca.getLocalizedString(R.string.shopSupportUntil, data.getUser().getSupporterUntil()));
			}
			else{
				supportText.setText(ca.getLocalizedString(R.string.shopSupport));
			}
    	}
    }
}
