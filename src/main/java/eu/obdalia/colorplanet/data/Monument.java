/*
 * Holds a monument's type, id and level, and turns the type code (0 to 7) into localized names,
 * descriptions, day and night drawables and an upgrade cost. Instances come from a bare type code
 * (starting at level 1), from a server JSON object or from a Parcel. The parcel write and the
 * parcel read use the same field order. The static lookups switch on the type code, so names and
 * images can be got without an instance. Unknown codes fall back to a generic text or
 * R.drawable.none.
 */
package eu.obdalia.colorplanet.data;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class Monument implements Parcelable {
	/**
	 * Base cost that getUpgradeCost scales by level; it is a non-final static, so changing it
	 * changes the cost of every monument.
	 */
	public static int COST=10000;
	int type;
	long id;
	int level;
	
	// Create a monument object for a given type
	public Monument(int t) {
		this.type=t;
		this.level=1;
	}
	
	/**
	 * Reads the id from key "i", the type from "y" and the level from "l"; a missing key throws
	 * JSONException.
	 */
	public Monument(JSONObject jsonFac) throws JSONException {
		id=jsonFac.getLong("i");
		type=jsonFac.getInt("y");
		level=jsonFac.getInt("l");
	}
	

	public long getId() {
		return id;
	}
	
	public String getName() {
		return getName(type,level);
	}

	public int getType() {
		return type;
	}

	/**
	 * Each known type fills its string resource with the level, except type 0, which passes a
	 * percentage, and type 6, which passes three times the level, e.g. level 2 shows 6.
	 */
	public static String getName(int type, int level) {
		CPApplication cpa=CPApplication.getInstance();
		switch(type) {
		// showed as %scale. Decreases on 0.9^level 
		case 0: 
			// The number shown is 100 minus the rounded value of 100*Util.pow(.9,level).
			return cpa.getLocalizedString(R.string.monumentNameSpawner, 100-(int)Math.round(100*Util.pow(.9,level)));
		case 1:  return cpa.getLocalizedString(R.string.monumentNameWorkerCapacity,level);
		case 2:  return cpa.getLocalizedString(R.string.monumentNameWorkerCooperation,level);
		case 3:  return cpa.getLocalizedString(R.string.monumentNameWorkerCompetition,level);
		case 4:  return cpa.getLocalizedString(R.string.monumentNamePortalCount,level);
		case 5:  return cpa.getLocalizedString(R.string.monumentNamePortalRange,level);
		case 6:  return cpa.getLocalizedString(R.string.monumentNamePortalLifeLength,level*3);
		case 7: return cpa.getLocalizedString(R.string.monumentNameExtraWorker,level);
		default:
			// Unknown types are not localized and show the raw type and level.
			return "[Monument Type:"+type+"] Level:"+level;
		}
	}

	public int getImage() {
		return getImage(type);
	}
	
	public int getNightImage() {
		return getNightImage(type);
	}

	public int getLevel() {
		return level;
	}

	
	public String getDescription() {
		return getDescription(type,level);
	}
	
	public static String getDescription(int type, int level) {
		CPApplication cpa=CPApplication.getInstance();
		switch(type) {
		case 0:  return cpa.getLocalizedString(R.string.monumentDescSpawner); 
		case 1:  return cpa.getLocalizedString(R.string.monumentDescWorkerCapacity);
		case 2:  return cpa.getLocalizedString(R.string.monumentDescWorkerCooperation);
		case 3:  return cpa.getLocalizedString(R.string.monumentDescWorkerCompetition);
		case 4:  return cpa.getLocalizedString(R.string.monumentDescPortalCount);
		case 5:  return cpa.getLocalizedString(R.string.monumentDescPortalRange);
		case 6:  return cpa.getLocalizedString(R.string.monumentDescPortalLifeLength);
		case 7: return cpa.getLocalizedString(R.string.monumentDescExtraWorker);
		default:
			return cpa.getLocalizedString(R.string.unknown);
		}
	}
	
	/**
	 * Cost grows with level as COST times Util.pow(2,level), and the int product is returned as it
	 * is.
	 */
	public int getUpgradeCost() {
		return COST*Util.pow(2,level);
	}


	
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order id, type, level must match the Parcel constructor below.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeInt(type);
		dest.writeInt(level);
	}

	public static final Parcelable.Creator<Monument> CREATOR = new Parcelable.Creator<Monument>() {
		public Monument createFromParcel(Parcel in) {
			return new Monument(in);
		}

		public Monument[] newArray(int size) {
			return new Monument[size];
		}
	};

	/**
	 * Reads in the same order that writeToParcel wrote.
	 */
	protected Monument(Parcel in) {
		id=in.readLong();
		type=in.readInt();
		level=in.readInt();
	}

	
	public static int getImage(int type) {
		switch(type) {
		case 0: return R.drawable.fac_upg_reload_time_b; 
		case 1:  return R.drawable.fac_upg_worker_capacity_b;
		case 2: return R.drawable.fac_upg_worker_coop_b;
		case 3: return R.drawable.fac_upg_worker_competetion_b;
		case 4: return R.drawable.fac_upg_portal_count_b;
		case 5: return R.drawable.fac_upg_portal_range_b;
		case 6: return R.drawable.fac_upg_duration_b;
		case 7: return R.drawable.tea_worker_extra_b;
		default:
			return R.drawable.none;
		}
	}
	
	/**
	 * Night variants of getImage, keyed by the same type codes.
	 */
	public static int getNightImage(int type) {
		switch(type) {
		case 0: return R.drawable.fac_upg_reload_time_w; 
		case 1:  return R.drawable.fac_upg_worker_capacity_w;
		case 2: return R.drawable.fac_upg_worker_coop_w;
		case 3: return R.drawable.fac_upg_worker_competetion_w;
		case 4: return R.drawable.fac_upg_portal_count_w;
		case 5: return R.drawable.fac_upg_probe_range_w;
		case 6: return R.drawable.fac_upg_duration_w;
		case 7: return R.drawable.tea_worker_extra_w;
		default:
			return R.drawable.none;
		}
	}
}
