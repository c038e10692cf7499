/*
 * An adapter for a list of trade offers. Each row is built in code as a horizontal layout: a grid
 * tile for the sold object, a centred provider name and a grid tile for the cost. The row keeps a
 * holder in its tag so that reused rows are only rebound. Tiles are drawn through
 * ListableGridAdapter's static helpers, and a tap hands the offer to the listener given at
 * construction.
 */
package eu.obdalia.colorplanet.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.data.Listable;
import eu.obdalia.colorplanet.data.TradeOffer;
import eu.obdalia.colorplanet.dialog.DialogStyler;

import java.util.List;

/**
 * Lists trade offers in three columns: what is sold, who offers it and what it costs.
 */
public class TradeOfferAdapter extends ArrayAdapter<TradeOffer> {

    /**
     * Implemented by the screen that shows the list; receives the offer of the tapped row.
     */
    public interface TradeOfferSelectorListener {
        void tradeOfferSelected(TradeOffer tradeOffer);
    }

    TradeOfferSelectorListener listener;
    DialogStyler styler;

    /**
     * Stored as the row's tag so that a reused row finds its tiles and text without searching the
     * layout.
     */
    static class RowHolder {
        View sellView, costView;
        ListableGridAdapter.ViewHolder sell;
        ListableGridAdapter.ViewHolder cost;
        TextView provider;
    }

    public TradeOfferAdapter(int resource, List<TradeOffer> offers, TradeOfferSelectorListener listener) {
        // The application is used as context, so the adapter does not tie itself to an activity.
        super(CPApplication.getInstance(), resource, offers);
        this.listener = listener;
        styler = CPApplication.getInstance().getDialogStyler();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final TradeOffer offer = getItem(position);
        CPApplication app = CPApplication.getInstance();

        RowHolder holder;
        View view = convertView;
        if (view == null) {
            // The row is built in code from two grid tiles with the provider name between them.
            LayoutInflater inflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout row = new LinearLayout(app);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            holder = new RowHolder();
            // Inflated with the row as parent but not attached, so the layout resolves its
            // parameters; the views are added below with explicit weights.
            holder.sellView = inflater.inflate(R.layout.list_grid_item, row, false);
            holder.sell = ListableGridAdapter.getViewHolder(holder.sellView);
            holder.provider = new TextView(app);
            holder.provider.setGravity(Gravity.CENTER);
            holder.costView = inflater.inflate(R.layout.list_grid_item, row, false);
            holder.cost = ListableGridAdapter.getViewHolder(holder.costView);
            // Width 0 with weight 1 on all three children gives each column a third of the row's
            // width.
            row.addView(holder.sellView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(holder.provider, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(holder.costView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.setTag(holder);
            view = row;
        } else {
            holder = (RowHolder) view.getTag();
        }

        // Both tiles are updated on every bind, because a reused row still shows the previous
        // offer.
        updateTile(holder.sellView, holder.sell, offer.getSellObject());
        updateTile(holder.costView, holder.cost, offer.getCostObject());

        // Own offers come without a user name, so the player's own name is shown.
        String provider = offer.getUsername();
        Data data = app.getData();
        // Also needs loaded data and a user; without them the offer's own name, which may be null,
        // is shown.
        if (offer.isMine() && data != null && data.getUser() != null)
            provider = data.getUser().name;
        holder.provider.setText(provider);
        styler.styleP(holder.provider);
        // Set on every bind so the row matches the styler's paragraph background.
        view.setBackgroundColor(styler.pTextBackgroundColor);

        // The listener is fixed for the adapter's life, so rows either always or never get a
        // handler, and each bind replaces it with one for the current offer.
        if (listener != null) view.setOnClickListener(v -> listener.tradeOfferSelected(offer));
        return view;
    }

    /**
     * Unknown objects come as null and leave their column empty.
     */
    void updateTile(View tileView, ListableGridAdapter.ViewHolder tile, Listable listable) {
        if (listable == null) {
            // INVISIBLE rather than GONE keeps the empty column's width, so the provider name
            // stays in the middle third.
            tileView.setVisibility(View.INVISIBLE);
        } else {
            tileView.setVisibility(View.VISIBLE);
            ListableGridAdapter.updateView(tile, listable, styler);
        }
    }
}
