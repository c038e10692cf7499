/*
 * Holds a map treasure parsed from JSON: which colors can still be taken, its owner, an event time
 * and a magnitude. Description and name use the "your" wording when there is no owner or the owner
 * is the current user. Magnitude also scales the map icon.
 */
package eu.obdalia.colorplanet.data;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorTreasure extends ColorMapObject {

    // Which colors are available, indexed by color
    boolean[] available = new boolean[Constants.COLORS.length];
    long owner;
    String ownerName;
    int eventTime;
    int magnitude;

    public ColorTreasure(JSONObject json) throws JSONException {
        super(json);
        // "f" is a comma-separated list of color indices, so "0,3" marks colors 0 and 3 available;
        // an index outside Constants.COLORS throws.
        String[] colors = json.getString("f").split(",");
        for (String s : colors) {
            int index = Integer.parseInt(s);
            available[index] = true;
        }
        owner = json.getLong("o");
        ownerName = json.optString("on", null);
        eventTime = json.getInt("e");
        // A missing "v" means magnitude 1.
        magnitude = json.optInt("v", 1);
    }

    public void removeColorIfExists(int color) {
        // Clearing does nothing harmful when the color was already unavailable.
        available[color] = false;
    }

    public boolean isAvailable(int color) {
        return available[color];
    }

    public String getDescription() {
        CPApplication app = CPApplication.getInstance();
        // An owner id of 0 or below is treated as the player's own treasure.
        if (owner <= 0) {
            return app.getLocalizedString(R.string.treasureDescriptionYour, magnitude, Util.timeFromSec(eventTime, false));
        } else {
            Data data = app.getData();
            if (data != null && data.getUser() != null) {
                if (owner == app.getData().getUser().id) {
                    return app.getLocalizedString(R.string.treasureDescriptionYour, magnitude, Util.timeFromSec(eventTime, false));
                }
            }
        }
        // Reached for other owners and when no user data is loaded; ownerName is null when "on"
        // was absent.
        return app.getLocalizedString(R.string.treasureDescription, ownerName, magnitude, Util.timeFromSec(eventTime, false));
    }

    public String getNameWithUser() {
        CPApplication app = CPApplication.getInstance();
        if (owner <= 0) {
            return app.getLocalizedString(R.string.treasureName, magnitude);
        } else {
            Data data = app.getData();
            if (data != null && data.getUser() != null) {
                if (owner == app.getData().getUser().id) {
                    return app.getLocalizedString(R.string.treasureNameYour, magnitude);
                }
            }
        }
        return app.getLocalizedString(R.string.treasureNameOwner, ownerName, magnitude);
    }

    public int getMapImageSize() {
        // Grows by 10 per magnitude: magnitude 1 gives 40 and magnitude 3 gives 60.
        return magnitude * 10 + 30;
    }

    public long getOwnerId() {
        return owner;
    }
}
