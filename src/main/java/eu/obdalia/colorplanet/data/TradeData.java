/*
 * Keeps the current list of trade offers, built from a JSON array of offer objects, with lookup
 * and removal by offer id.
 */
package eu.obdalia.colorplanet.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class TradeData {

    public ArrayList<TradeOffer> offers = new ArrayList<>();

    public TradeData(JSONArray data) throws JSONException {
        for (int i=0; i<data.length(); i++) {
            offers.add(new TradeOffer(data.getJSONObject(i)));
        }
    }

    /**
     * Replaces rather than combines: the old offers are dropped and the new object's offers are
     * added in their order.
     */
    public void merge(TradeData newData) {
        offers.clear();
        offers.addAll(newData.offers);
    }

    /**
     * Linear scan returning the first offer with that id, or null when none matches.
     */
    public TradeOffer getTradeOffer(long id) {
        for (TradeOffer offer : offers) {
            if (offer.id == id) {
                return offer;
            }
        }
        return null;
    }

    public void removeTradeOfferIfExists(long id) {
        TradeOffer offer = getTradeOffer(id);
        if (offer != null) {
            offers.remove(offer);
        }
    }
}
