/*
 * Contract for actions that build a toast message from a JSON object and say whether the toast
 * shows long.
 */
package eu.obdalia.colorplanet.actions;

import org.json.JSONObject;

public interface ActionWithPostMessage extends ActionWithPost {
    /**
     * The JSON object is passed in; an implementation may ignore it.
     */
    public String getPostToastMessage(JSONObject jo);
    boolean postToastLong();
}
