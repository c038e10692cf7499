/*
 * Parses one trade offer from short JSON keys into what is sold and what it costs, each side as
 * type, subtype, level, color and count, and turns either side into a Listable for display.
 */
package eu.obdalia.colorplanet.data;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeOffer {

    long id;

    long owner;

    // Sell
    int stype, ssubtype, slevel, scolor, scount;

    // Cost
    int ctype, csubtype, clevel, ccolor, ccount;

    // Owners username
    String username;


    /**
     * The id and all ten sell and cost fields are required and throw JSONException when missing;
     * owner and username are optional.
     */
    public TradeOffer(JSONObject data) throws JSONException {

        id = data.getLong("i");
        // A missing owner becomes -1, which isMine reads as the player's own offer.
        owner = data.optLong("o", -1);

        // Sell
        stype = data.getInt("st");
        ssubtype = data.getInt("sy");
        slevel = data.getInt("sl");
        scolor = data.getInt("sf");
        scount = data.getInt("sc");

        // Cost
        ctype = data.getInt("ct");
        csubtype = data.getInt("cy");
        clevel = data.getInt("cl");
        ccolor = data.getInt("cf");
        ccount = data.getInt("cc");

        username = data.optString("un", null);
    }


    /**
     * Type 1 maps to a Crystal of the sell color and count, type 6 to a ColorTransmitterPart with
     * subtype, color, level and count; any other type gives null, which callers must handle.
     */
    public Listable getSellObject() {
        if (stype == 1) {
            return new Crystal(0, scolor, scount);
        }
        else if (stype == 6) {
            return new ColorTransmitterPart(ssubtype, scolor, slevel, scount);
        }

        return null;
    }

    /**
     * Same mapping as getSellObject, applied to the cost fields.
     */
    public Listable getCostObject() {
        if (ctype == 1) {
            return new Crystal(0, ccolor, ccount);
        }
        else if (ctype == 6) {
            return new ColorTransmitterPart(csubtype, ccolor, clevel, ccount);
        }

        return null;
    }


    public long getId() {
        return id;
    }


    public boolean isMine() {
        return owner == -1;
    }


    public String getUsername() {
        return username;
    }
}
