/*
 * Lets the player compose a trade offer in two slots, one for the item to sell and one for the
 * price. Tapping a slot opens SelectItemDialog; its choice comes back through itemSelected, which
 * opens AmountPickerDialog, and amountPicked then shows the chosen item with the picked count in
 * that slot's view holder. The OK button starts disabled and is enabled once both holders carry an
 * item; pressing it reads both holders and passes an AddTradeAction to the hosting CPActivity.
 * ITEM and COST tag each child dialog so its result reaches the right slot, and the pending sell
 * and cost choices wait in fields between the two callbacks.
 */
package eu.obdalia.colorplanet.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.AddTradeAction;
import eu.obdalia.colorplanet.data.ColorTransmitterPart;
import eu.obdalia.colorplanet.data.Crystal;
import eu.obdalia.colorplanet.data.Listable;
import eu.obdalia.colorplanet.ui.ListableGridAdapter;

import java.util.ArrayList;

public class AddTradeOfferDialog extends DialogFragment implements SelectItemDialog.SelectItemDialogListener, AmountPickerDialog.AmountPickerDialogListener {

    /**
     * Tag for the sell slot, set as the target request code and compared in itemSelected and
     * amountPicked.
     */
    static final int ITEM = 1;

    /**
     * Tag for the price slot, used the same way as ITEM.
     */
    static final int COST = 2;

    /**
     * View holders of the two slots; their listable field is what the OK handler reads, so it
     * doubles as the offer's state.
     */
    ListableGridAdapter.ViewHolder itemHolder, costHolder;

    DialogStyler styler;

    AlertDialog alertDialog;


    /**
     * Item chosen in SelectItemDialog, held until its amount comes back in amountPicked, which
     * copies it with the picked count.
     */
    Listable selectSellItem = null, selectCostItem = null;


    public static AddTradeOfferDialog newInstance() {
        AddTradeOfferDialog dialog = new AddTradeOfferDialog();
        return dialog;
    }


    public AddTradeOfferDialog() {
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Any failure while building the view is printed and replaced by an empty AlertDialog, so
        // the fragment still returns a dialog.
        try {
            final CPApplication app = CPApplication.getInstance();
            styler = CPApplication.getInstance().getDialogStyler();

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();

            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            View dialogParentView = inflater.inflate(R.layout.dialog_addtradeoffer, null);

            styler.styleDialog(dialogParentView, R.drawable.act_trade_w, R.drawable.act_trade_b, CPApplication.getInstance().getLocalizedString(R.string.addTradeTitle), null, false);

            styler.styleTextView(dialogParentView, R.id.makeTradeOfferSellText, CPApplication.getInstance().getLocalizedString(R.string.addTradeForSale));
            styler.styleTextView(dialogParentView, R.id.makeTradeOfferCostText, CPApplication.getInstance().getLocalizedString(R.string.addTradeCost));

            final RelativeLayout makeTradeOfferSell = (RelativeLayout) dialogParentView.findViewById(R.id.makeTradeOfferSell);
            makeTradeOfferSell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SelectItemDialog dialog = SelectItemDialog.newInstance(R.drawable.act_trade_w, R.drawable.act_trade_b,
                            CPApplication.getInstance().getLocalizedString(R.string.addTradeSellType), null,
                            CPApplication.getInstance().getData().getSellableParts());
                    // The target fragment and ITEM code route the choice back to itemSelected for
                    // the sell slot.
                    dialog.setTargetFragment(AddTradeOfferDialog.this, ITEM);
                    dialog.show(getFragmentManager(), SelectItemDialog.class.getName());
                }
            });
            itemHolder = ListableGridAdapter.getViewHolder(makeTradeOfferSell);


            final RelativeLayout makeTradeOfferCost = (RelativeLayout) dialogParentView.findViewById(R.id.makeTradeOfferCost);
            makeTradeOfferCost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Price choices are a fixed catalog: one crystal of count 1 per color,
                    // colorless (-1) parts of subtypes 3 and 6, subtype 2 at levels 10 to 100 in
                    // steps of 10, then per color subtype 1 at levels 1 to 15 plus subtype 4 at
                    // levels 2 and 3. With n colors that is 18n + 12 entries, e.g. 102 for 5
                    // colors.
                    ArrayList<Listable> list = new ArrayList<>();
                    for (int c=0; c<Constants.COLORS.length; c++) {
                        list.add(new Crystal(0, c, 1));
                    }

                    list.add(new ColorTransmitterPart(3, -1, 1, 1));
                    list.add(new ColorTransmitterPart(6, -1, 1, 1));
                    list.add(new ColorTransmitterPart(2, -1, 10, 1));
                    list.add(new ColorTransmitterPart(2, -1, 20, 1));
                    list.add(new ColorTransmitterPart(2, -1, 30, 1));
                    list.add(new ColorTransmitterPart(2, -1, 40, 1));
                    list.add(new ColorTransmitterPart(2, -1, 50, 1));
                    list.add(new ColorTransmitterPart(2, -1, 60, 1));
                    list.add(new ColorTransmitterPart(2, -1, 70, 1));
                    list.add(new ColorTransmitterPart(2, -1, 80, 1));
                    list.add(new ColorTransmitterPart(2, -1, 90, 1));
                    list.add(new ColorTransmitterPart(2, -1, 100, 1));

                    for (int c=0; c<Constants.COLORS.length; c++) {
                        for (int l=1; l<=15; l++) {
                            list.add(new ColorTransmitterPart(1, c, l, 1));
                        }
                        list.add(new ColorTransmitterPart(4, c, 2, 1));
                        list.add(new ColorTransmitterPart(4, c, 3, 1));
                    }
                    SelectItemDialog dialog = SelectItemDialog.newInstance(R.drawable.act_trade_w, R.drawable.act_trade_b,
                            CPApplication.getInstance().getLocalizedString(R.string.addTradeSelectPrice), null, list);
                    dialog.setTargetFragment(AddTradeOfferDialog.this, COST);
                    dialog.show(getFragmentManager(), SelectItemDialog.class.getName());
                }
            });
            costHolder = ListableGridAdapter.getViewHolder(makeTradeOfferCost);

            // Both slots start empty, showing a placeholder chosen by night mode with count, level
            // and value hidden; the null listable fields keep the OK handler's inputs unset until
            // both slots are filled.
            itemHolder.listable = null;
            costHolder.listable = null;

            itemHolder.imageView.setImageResource(styler.nightMode ? R.drawable.all_placeholder : R.drawable.all_placeholder_dark);
            costHolder.imageView.setImageResource(styler.nightMode ? R.drawable.all_placeholder : R.drawable.all_placeholder_dark);

            itemHolder.txtCount.setVisibility(View.INVISIBLE);
            costHolder.txtCount.setVisibility(View.INVISIBLE);

            itemHolder.txtLevel.setVisibility(View.INVISIBLE);
            costHolder.txtLevel.setVisibility(View.INVISIBLE);

            itemHolder.txtValue.setVisibility(View.INVISIBLE);
            costHolder.txtValue.setVisibility(View.INVISIBLE);

            // Inflate and set the layout for the dialog
            builder.setView(dialogParentView);
            builder.setNegativeButton(app.getLocalizedString(R.string.dialogCancel), null);
            builder.setPositiveButton(app.getLocalizedString(R.string.dialogOk), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    final CPActivity cpactivity = (CPActivity) getActivity();

                    // Precondition: both holders hold a listable, which the OK button's enabling
                    // in amountPicked ensures before this can run.
                    cpactivity.handleAction(new AddTradeAction(itemHolder.listable.getType(), itemHolder.listable.getSubType(), itemHolder.listable.getLevelInt(), itemHolder.listable.getColorInt(), itemHolder.listable.getCountInt(),
                            costHolder.listable.getType(), costHolder.listable.getSubType(), costHolder.listable.getLevelInt(), costHolder.listable.getColorInt(), costHolder.listable.getCountInt()));
                }
            });

            // Create the AlertDialog object and return it
            alertDialog = builder.create();

            // Tapping outside cancels without creating any offer.
            alertDialog.setCanceledOnTouchOutside(true);

            // The positive button exists only once the dialog is shown, so it is disabled in the
            // show listener rather than right after create().
            final DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }
            };

            DialogStyler.styleDialog(alertDialog, showListener);

            return alertDialog;

        } catch (Exception ex) {
            ex.printStackTrace();
            return new AlertDialog.Builder(getActivity()).create();
        }
    }




    @Override
    public void itemSelected(Listable item, int id) {

        if (id==ITEM) {
            // The picker's upper limit is the chosen item's own count, so no more than that amount
            // can be offered for sale.
            selectSellItem = item;
            // Ask for the amount
            AmountPickerDialog dialog = AmountPickerDialog.newInstance(CPApplication.getInstance().getLocalizedString(R.string.addTradeSellItems),
                    CPApplication.getInstance().getLocalizedString(R.string.addTradeHowMany),
                    item.getNightImage(), item.getImage(), item.getCountInt());
            dialog.setTargetFragment(this, ITEM);
            dialog.show(getFragmentManager(), AmountPickerDialog.class.getName());
        }
        else if (id==COST) {
            selectCostItem = item;
            // Ask for the amount
            int max = item instanceof ColorTransmitterPart ? 1000 : 1000000;

            AmountPickerDialog dialog = AmountPickerDialog.newInstance(CPApplication.getInstance().getLocalizedString(R.string.addTradePriceSelect),
                    CPApplication.getInstance().getLocalizedString(R.string.addTradeHowMany),
                    item.getNightImage(), item.getImage(), max);
            dialog.setTargetFragment(this, COST);
            dialog.show(getFragmentManager(), AmountPickerDialog.class.getName());
        }
    }


    /**
     * Builds a new Crystal, or copies the chosen part and sets the picked count on the copy, so
     * the selected list entry itself keeps its count; the result is then drawn into the matching
     * slot.
     */
    @Override
    public void amountPicked(int value, int id) {
        if (id==ITEM) {
            // Create the selected item
            if (selectSellItem instanceof Crystal) {
                Crystal crystal = new Crystal(0, selectSellItem.getColor(), value);
                ListableGridAdapter.updateView(itemHolder, crystal, styler);
            }
            if (selectSellItem instanceof ColorTransmitterPart) {
                ColorTransmitterPart part = new ColorTransmitterPart((ColorTransmitterPart) selectSellItem);
                part.count = value;
                ListableGridAdapter.updateView(itemHolder, part, styler);
            }
        }
        else if (id==COST) {
            // Create the selected item
            if (selectCostItem instanceof Crystal) {
                Crystal crystal = new Crystal(0, selectCostItem.getColor(), value);
                ListableGridAdapter.updateView(costHolder, crystal, styler);
            }
            if (selectCostItem instanceof ColorTransmitterPart) {
                ColorTransmitterPart part = new ColorTransmitterPart((ColorTransmitterPart) selectCostItem);
                part.count = value;
                ListableGridAdapter.updateView(costHolder, part, styler);
            }
        }

        // Enables OK once both slots hold an item; nothing here disables it again, so picking a
        // slot a second time leaves it enabled.
        if (itemHolder.listable != null && costHolder.listable != null) {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }
    }
}
