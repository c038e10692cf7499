/*
 * Collects the score areas parsed from the "lists" array of a server response and merges later
 * responses into the list it holds, looking areas up by size and id.
 */
package eu.obdalia.colorplanet.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public List<ScoreArea> areas;
	
	public ScoreData() {
		areas = new ArrayList<ScoreArea>();
	}
	
	public ScoreData(JSONObject jsonRes) throws JSONException {
		JSONArray jsonA=jsonRes.getJSONArray("lists");
		areas = new ArrayList<ScoreArea>();
		for(int i=0; i<jsonA.length(); i++) {
			areas.add(new ScoreArea(jsonA.getJSONObject(i)));
		}
	}

	public ScoreArea getScoreArea(int areaSize, int areaId) {
		if(areas!=null) {
			for(ScoreArea a: areas) {
				if(a.size==areaSize && a.id==areaId) {
					return a;
				}
			}
		}
		return null;
	}

	/**
	 * An area equal to an existing one (same size and id) replaces it in place, and any other area
	 * is appended; if there is no list yet, the other's list is adopted.
	 */
	public void mergeData(ScoreData other) {
		if(other.areas==null) {
			return;
		}
		if(areas==null) {
			areas=other.areas;
		} else {
			for(ScoreArea a : other.areas) {
				int index=areas.indexOf(a);
				if(index>=0) {
					areas.set(index, a);
				} else {
					areas.add(a);
				}
			}
		}
	}
	

}
