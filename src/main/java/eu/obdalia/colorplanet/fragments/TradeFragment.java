/*
 * Shows the list of trade offers, queues a trade load when created and on each reload tap, and
 * binds the list to the trade data whenever onDataChanged sees it. The new-offer button checks the
 * level of facility type 5 and the player's own offer count before it opens the add dialog.
 * Tapping an offer opens a detail dialog through the adapter's selector callback.
 */
package eu.obdalia.colorplanet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.DataListener;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.LoadTradeAction;
import eu.obdalia.colorplanet.data.ColorFacility;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.data.TradeOffer;
import eu.obdalia.colorplanet.dialog.AddTradeOfferDialog;
import eu.obdalia.colorplanet.dialog.DialogStyler;
import eu.obdalia.colorplanet.dialog.TradeOfferDialog;
import eu.obdalia.colorplanet.ui.TradeOfferAdapter;

public class TradeFragment extends CPFragment implements DataListener, TradeOfferAdapter.TradeOfferSelectorListener {

	ListView tradeOffersView;
	TradeOfferAdapter tradeOfferAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final CPApplication app = CPApplication.getInstance();
		// The load is queued before the view exists; its result reaches the list through
		// onDataChanged.
		app.addActionToQueue(new LoadTradeAction());

		selectMe(-1);
		View v = inflater.inflate(R.layout.fragment_trade, container, false);

		tradeOffersView = (ListView) v.findViewById(R.id.tradeOffersView);

		final DialogStyler styler = app.getDialogStyler();
		v.setBackgroundColor(styler.pTextBackgroundColor);
		TextView tv = styler.styleTextView(v, R.id.tradeHeadingSale, app.getLocalizedString(R.string.tradeHeaderSale));
		// Header backgrounds switch with night mode.
		tv.setBackgroundResource(styler.nightMode ? R.drawable.crystal_bkgr_b : R.drawable.crystal_bkgr_w);
		tv = styler.styleTextView(v, R.id.tradeHeadingProvider, app.getLocalizedString(R.string.tradeHeaderProvider));
		tv.setBackgroundResource(styler.nightMode ? R.drawable.crystal_bkgr_b : R.drawable.crystal_bkgr_w);
		tv = styler.styleTextView(v, R.id.tradeHeadingCost, app.getLocalizedString(R.string.tradeHeaderCost));
		tv.setBackgroundResource(styler.nightMode ? R.drawable.crystal_bkgr_b : R.drawable.crystal_bkgr_w);

		Button newOfferButton = (Button) v.findViewById(R.id.newTradeOfferButton);
		newOfferButton.setText(app.getLocalizedString(R.string.tradeAddButton));
		newOfferButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ColorFacility cf = app.getData() != null ? app.getData().getFacilityType(5) : null;
				// A missing type 5 facility, or one below level 2, blocks new offers with a toast.
				if (cf == null || cf.getLevel().intValue() < 2) {
					Toast toast = Toast.makeText(app, app.getLocalizedString(R.string.tradeNeedHomeGate), Toast.LENGTH_LONG);
					toast.show();
					return;
				}
				// How many active trade offers do we have?
				if (app.getData() != null && app.getData().tradeData != null) {
					// Counts the player's own offers, so a facility at level L allows up to L-1 of
					// them. For example, at level 3, two own offers give 2+1 >= 3, which is
					// refused and the toast names level 4. Without trade data this check is
					// skipped.
					int cntMine = 0;
					for (TradeOffer tradeOffer : app.getData().tradeData.offers) {
						if (tradeOffer.isMine())
							++cntMine;
					}
					if ((cntMine + 1) >= cf.getLevelInt()) {
						Toast toast = Toast.makeText(app, app.getLocalizedString(R.string.tradeNeedHomeGateLevel, cf.getLevelInt() + 1), Toast.LENGTH_LONG);
						toast.show();
						return;
					}
				}

				AddTradeOfferDialog d = AddTradeOfferDialog.newInstance();
				d.setTargetFragment(TradeFragment.this, 0);
				d.show(getFragmentManager(), AddTradeOfferDialog.class.getName());
			}
		});

		Button reloadButton = (Button) v.findViewById(R.id.reloadTradeOfferButton);
		reloadButton.setText(app.getLocalizedString(R.string.tradeReloadButton));
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.addActionToQueue(new LoadTradeAction());
			}
		});

		onDataChanged(app.getData());

		return v;
	}


	/** Opens a dialog for the selected trade offer. */
	@Override
	public void tradeOfferSelected(TradeOffer tradeOffer) {
		// Skips the dialog when the fragment has no activity or the activity is finishing.
		if (getActivity() == null || getActivity().isFinishing())
			return;

		final TradeOfferDialog dialog = TradeOfferDialog.newInstance(tradeOffer);
		dialog.show(getFragmentManager(), TradeOfferDialog.class.getName());
	}


	@Override
	public void onDataChanged(Data data) {
		if (data == null)
			return;

		CPApplication app = CPApplication.getInstance();
		if (app.getData() == null || app.getData().tradeData == null)
			return;

		// The adapter is built on the first data that includes trade data, over its offers list;
		// later calls reattach it if needed and notify it of changes.
		if (tradeOfferAdapter == null) {
			tradeOfferAdapter = new TradeOfferAdapter(R.string.app_name, app.getData().tradeData.offers, this);
			tradeOffersView.setAdapter(tradeOfferAdapter);
		} else {
			if (tradeOffersView.getAdapter() != tradeOfferAdapter)
				tradeOffersView.setAdapter(tradeOfferAdapter);
			tradeOfferAdapter.notifyDataSetChanged();
		}
	}


}
