/*
 * Shows one trade offer from the app's trade data and lets the player withdraw their own offer or
 * accept part or all of another player's. newInstance passes only the offer id, and onCreateDialog
 * looks the offer up again, builds the layout and wires a seek bar whose progress counts how many
 * equal slices of the offer to take. onProgressChanged, plus and minus all move through that
 * progress. The positive button stays enabled only while the slice's cost fits in the stock
 * counted when the dialog was built. Accept and remove are handed to the hosting CPActivity as
 * actions.
 */
package eu.obdalia.colorplanet.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.Util;
import eu.obdalia.colorplanet.actions.AcceptTradeAction;
import eu.obdalia.colorplanet.actions.RemoveTradeAction;
import eu.obdalia.colorplanet.data.Listable;
import eu.obdalia.colorplanet.data.TradeOffer;
import eu.obdalia.colorplanet.ui.ListableGridAdapter;

public class TradeOfferDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener {

	// Arguments
	static final String ARG_ID = "id";
	
	// Data
    TradeOffer tradeOffer;
    /**
     * Kept so the seek bar callback and the show listener can reach the positive button.
     */
    AlertDialog alertDialog;
    /**
     * Number of slices the full offer is split into: progress p stands for p/gcd of both the sell
     * and the cost counts. It is set only for offers that are not the player's own.
     */
    int gcd;
    ListableGridAdapter.ViewHolder itemHolder, costHolder;
    /**
     * Stock the player holds of the sold and cost item types; both stay 0 when no item of that
     * type is found.
     */
    int itemInStoreCount = 0, costInStoreCount = 0;
	
    // UI
	DialogStyler styler;
	SeekBar sCountSeekBar;
	View minusButton, plusButton;

	/**
	 * Only the offer id goes into the arguments, so the dialog reads the current offer on
	 * creation, including after being recreated.
	 */
	public static TradeOfferDialog newInstance(TradeOffer tradeOffer) {
		TradeOfferDialog dialogFragment = new TradeOfferDialog();
	    Bundle args = new Bundle();
	    args.putLong(ARG_ID, tradeOffer.getId());
	    dialogFragment.setArguments(args);
	    return dialogFragment;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		CPApplication app = CPApplication.getInstance();
		styler = app.getDialogStyler();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());		
		LayoutInflater inflater = getActivity().getLayoutInflater();
@SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_tradeoffer, null);
		
		styler.styleDialog(dialogView, R.drawable.act_trade_w, R.drawable.act_trade_b, app.getLocalizedString(R.string.tradeOffer), null, false);

        // A missing data set, missing trade data or an unknown id all give a null offer and the
        // close-only fallback dialog below.
        tradeOffer = (app.getData() != null && app.getData().tradeData != null) ? app.getData().tradeData.getTradeOffer(getArguments().getLong(ARG_ID)) : null;

        if (tradeOffer == null) {
            // Offer not found
        	builder.setNegativeButton(app.getLocalizedString(R.string.dialogClose), null);

        	alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(true);
			
			DialogStyler.styleDialog(alertDialog);
			
			return alertDialog;
        }

        sCountSeekBar = (SeekBar)dialogView.findViewById(R.id.scountSeekBar);
        minusButton = dialogView.findViewById(R.id.scountSeekBarMinus);
        plusButton = dialogView.findViewById(R.id.scountSeekBarPlus);
        // Own offers are only removed whole, so the slice controls are hidden and gcd stays 0.
        if (tradeOffer.isMine()) {
            sCountSeekBar.setVisibility(View.GONE);
            minusButton.setVisibility(View.GONE);
            plusButton.setVisibility(View.GONE);
        }
        else {
            // Max count
            gcd = Util.gcd(tradeOffer.getSellObject().getCountInt(), tradeOffer.getCostObject().getCountInt());
            // The bar starts at its maximum, the whole offer. Example: if 6 are sold for 4 and gcd
            // is 2, progress 1 means 3 for 2 and progress 2 means 6 for 4.
            sCountSeekBar.setMax(gcd);
            sCountSeekBar.setProgress(gcd);
            // The listener is attached after setProgress, so no change callback runs before
            // alertDialog exists.
            sCountSeekBar.setOnSeekBarChangeListener(this);
            minusButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    minus();
                }
            });
            plusButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    plus();
                }
            });
        }

        // Details
        styler.styleTextView(dialogView, R.id.tradeOfferSalesman, tradeOffer.isMine() ? null : CPApplication.getInstance().getLocalizedString(R.string.tradeOfferedBy, tradeOffer.getUsername()));
        styler.styleTextView(dialogView, R.id.tradeOfferQuestion, tradeOffer.isMine() ? CPApplication.getInstance().getLocalizedString(R.string.tradeRemoveOffer) : CPApplication.getInstance().getLocalizedString(R.string.tradeAcceptOffer));

        TextView tradeOfferItemText = styler.styleTextView(dialogView, R.id.tradeOfferItemText, "");
        TextView tradeOfferCostText = styler.styleTextView(dialogView, R.id.tradeOfferCostText, "");

        // For own offers the wording flips: the player gives the sold item and receives the cost.
        SpannableStringBuilder s1 = new SpannableStringBuilder(app.getLocalizedString(tradeOffer.isMine() ? R.string.tradeSalePay : R.string.tradeSaleGet));
        SpannableStringBuilder s2 = new SpannableStringBuilder(app.getLocalizedString(tradeOffer.isMine() ? R.string.tradeCostGet : R.string.tradeCostPay));

        // Everything appended after this index, the in-store line, gets the Constants.csGray span.
        int start = s1.length();
        Listable tradeOfferListable = app.getData().findItemOfSameType(tradeOffer.getSellObject());
        if (tradeOfferListable != null)
            itemInStoreCount = tradeOfferListable.getCountInt();
        s1.append("\n").append(app.getLocalizedString(R.string.tradeNInStore, itemInStoreCount));
        s1.setSpan(Constants.csGray, start, s1.length(), 0);
        tradeOfferItemText.setText(s1);

        start = s2.length();
        tradeOfferListable = app.getData().findItemOfSameType(tradeOffer.getCostObject());
        if (tradeOfferListable != null)
            costInStoreCount = tradeOfferListable.getCountInt();
        s2.append("\n").append(app.getLocalizedString(R.string.tradeNInStore, costInStoreCount));
        s2.setSpan(Constants.csGray, start, s2.length(), 0);
        tradeOfferCostText.setText(s2);

        itemHolder = ListableGridAdapter.getViewHolder((RelativeLayout)dialogView.findViewById(R.id.tradeOfferItem));
        ListableGridAdapter.updateView(itemHolder, tradeOffer.getSellObject(), styler);
        
        costHolder = ListableGridAdapter.getViewHolder((RelativeLayout)dialogView.findViewById(R.id.tradeOfferCost));
        ListableGridAdapter.updateView(costHolder, tradeOffer.getCostObject(), styler);
        
        builder.setView(dialogView);
        if (tradeOffer.isMine()) {
            builder.setNegativeButton(app.getLocalizedString(R.string.dialogClose), null);
            builder.setPositiveButton(app.getLocalizedString(R.string.dialogRemove),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ((CPActivity)getActivity()).handleAction(new RemoveTradeAction(tradeOffer));
                        }
                    });
        } else {
        	builder.setNegativeButton(app.getLocalizedString(R.string.dialogCancel), null);
            builder.setPositiveButton(app.getLocalizedString(R.string.dialogAccept),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            CPApplication app = CPApplication.getInstance();
                            // Accepting needs facility type 5 in the player's data; without it
                            // only a toast is shown and no action is sent.
                            if (app.getData().getFacilityType(5) == null) {
                                Toast.makeText(app, app.getLocalizedString(R.string.tradePostNeeded), Toast.LENGTH_LONG).show();
                                return;
                            }
                            ((CPActivity)getActivity()).handleAction(new AcceptTradeAction(tradeOffer, (int)((long)sCountSeekBar.getProgress()*tradeOffer.getSellObject().getCountInt()/gcd)));
                        }
                    });
        }
        
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);

        // Enable buttons only if we have enough resources
        DialogInterface.OnShowListener ds = tradeOffer.isMine() ? null : new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setEnabled(false);
                // When stock cannot pay the full cost, the bar is capped at the largest affordable
                // slice count, rounded down. Example: cost 4, gcd 2 and stock 3 give 3*2/4 = 1
                // slice; stock 1 gives 0 and the button stays off.
                if (costInStoreCount < tradeOffer.getCostObject().getCountInt()) {
                    int maxCount = costInStoreCount*gcd/tradeOffer.getCostObject().getCountInt();
                    if (maxCount > 0) {
                        sCountSeekBar.setMax(maxCount);
                        sCountSeekBar.setProgress(maxCount);
                        button.setEnabled(true);
                    }
                }
                else {
                    button.setEnabled(true);
                }
            }
        };

        DialogStyler.styleDialog(alertDialog, ds);

        return alertDialog;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Enabled only for a non-empty slice whose cost, progress*costCount/gcd, is within stock.
        // With cost 4, gcd 2 and stock 3, progress 1 (cost 2) passes and progress 2 (cost 4)
        // fails.
        button.setEnabled(progress > 0 && (long)sCountSeekBar.getProgress()*tradeOffer.getCostObject().getCountInt()/gcd <= costInStoreCount);

        // Both tiles show the counts for the chosen slice rather than for the whole offer.
        ListableGridAdapter.updateViewCount(itemHolder, (int)((long)sCountSeekBar.getProgress()*tradeOffer.getSellObject().getCountInt()/gcd), styler);
        ListableGridAdapter.updateViewCount(costHolder, (int)((long)sCountSeekBar.getProgress()*tradeOffer.getCostObject().getCountInt()/gcd), styler);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Steps the bar up by one, up to its max; setProgress then fires onProgressChanged as a drag
     * would.
     */
    void plus() {
        final int p = sCountSeekBar.getProgress();
        if (p >= sCountSeekBar.getMax())
            return;
        sCountSeekBar.setProgress(p+1);
    }

    /**
     * Steps the bar down by one, not below 0.
     */
    void minus() {
        final int p = sCountSeekBar.getProgress();
        if (p <= 0)
            return;
        sCountSeekBar.setProgress(p-1);
    }
}
