/*
 * Holds the purchase tokens the server lists under "c" for consumption. Without that key the list
 * stays null, which hasTokensToBeConsumed treats like an empty list.
 */
package eu.obdalia.colorplanet.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
	ArrayList<String> tokensToBeConsumed;

	public PurchaseData(JSONObject jsonObj) throws JSONException {
		if(jsonObj.has("c")) {
			JSONArray jsonC=jsonObj.getJSONArray("c");
			tokensToBeConsumed=new ArrayList<String>(jsonC.length());
			for(int i=0;i<jsonC.length();i++) {
				tokensToBeConsumed.add(jsonC.getString(i));
			}
		}
	}

	public boolean hasTokensToBeConsumed() {
		if(tokensToBeConsumed!=null && tokensToBeConsumed.size()>0) {
			return true;
		}
		return false;
	}

	public ArrayList<String> getTokensToBeConsumed() {
		return tokensToBeConsumed;
	}

	public void merge(PurchaseData other) {
		// Replaces this list with the other's reference, including null, rather than appending to
		// it.
		this.tokensToBeConsumed=other.tokensToBeConsumed;
	}

}
