/*
 * Portal item parsed from JSON: it counts as placed when it has a location, and its expiry is
 * turned from remaining seconds into an absolute time. actionList offers actions that depend on
 * who owns it, whether someone holds it and whether it is placed. The Parcel form carries only the
 * Listable part, the location and the expiry. placements and visibleFountains are not written, so
 * a copy rebuilt from a Parcel has 0 and null for them.
 */
package eu.obdalia.colorplanet.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.actions.MovePortalAction;
import eu.obdalia.colorplanet.actions.PlacePortalAction;
import eu.obdalia.colorplanet.actions.ReclaimPortalAction;
import eu.obdalia.colorplanet.actions.RemovePortalAction;
import eu.obdalia.colorplanet.actions.TransmitPortalAction;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColorPortal extends Listable {
	@Override
	public String getText() {
		if (!isPlaced()) {
			return CPApplication.getInstance().getLocalizedString(R.string.idle);
		} else {
			Date exp = new Date(expire);
			// Passes the expiry Date as both format arguments.
			return CPApplication.getInstance().getLocalizedString(R.string.portalText, exp, exp);
		}
	}

	int placements;
	public LatLng location;
	long expire;
	HashSet<Long> visibleFountains;

	public ColorPortal(JSONObject src) throws JSONException {
		super(src);
		placements = src.getInt("c");
		// Uses "g" for longitude, unlike the "n" key that ColorMapObject uses.
		if (src.has( "t" ) && src.has( "g" ) ) {
			location = new LatLng(src.getDouble("t"), src.getDouble("g"));
		}
		if (src.has("e")) {
			// "e" is seconds from now, and 1000L keeps the multiply in long. For example,
			// 3,000,000 s becomes 3,000,000,000 ms, which would overflow an int.
			expire = System.currentTimeMillis() + src.getInt("e") * 1000L;
		}
		if (src.has("v")) {
			// Stays null when "v" is absent, as opposed to an empty set.
			visibleFountains = new HashSet<>();
			JSONArray v = src.getJSONArray("v");
			for (int i=0; i<v.length(); i++) {
				visibleFountains.add(v.getLong(i));
			}
		}
		// Replaces any name set by super(src) with the localized portal label.
		name = CPApplication.getInstance().getLocalizedString(R.string.portal);
	}

	public static int getPortalImage() {
		Data data = CPApplication.getInstance().getData();
		// Returns 0 when there is no data, no user, or a negative user color.
		if (data != null && data.getUser() != null && data.getUser().color >= 0) {
			return Constants.PORTAL_IMAGE[data.getUser().color];
		}
		return 0;
	}

	@Override
	public int getImage() {
		if (!isMine()) {
			return R.drawable.men_portal_b;
		}
		return getPortalImage();
	}

	@Override
	public int getNightImage() {
		if (!isMine()) {
			return R.drawable.men_portal_w;
		}
		// Own portals use the same colored image by day and by night.
		return getImage();
	}

	public boolean isPlaced() {
		return location != null;
	}

	boolean hasHolder() {
		return holder != 0;
	}

	public boolean isMine() {
		// A missing or zero owner means the current user's portal.
		return owner == null || owner == 0;
	}

	public LatLng getLocation() {
		return this.location;
	}

	@Override
	public ArrayList<Action> actionList() {
		// Parent actions come first. The branches are checked in order, so a held portal of your
		// own gets only Reclaim, even if it is placed.
		ArrayList<Action> res = super.actionList();
		if ( !isMine() ) {
			res.add(new PlacePortalAction(this));
		} else if (hasHolder()) {
			res.add(new ReclaimPortalAction(this));
		} else if ( isPlaced() ) {
			res.add(new MovePortalAction(this));
			res.add(new RemovePortalAction(this));
		} else {
			res.add(new PlacePortalAction(this));
			res.add(new TransmitPortalAction(this));
		}
		return res;
	}

	@Override
	public int getType() {
		return 4;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(this.location, flags);
		dest.writeLong(this.expire);
	}

	protected ColorPortal(Parcel in) {
		super(in);
		this.location = in.readParcelable(LatLng.class.getClassLoader());
		this.expire = in.readLong();
	}

	public static final Parcelable.Creator<ColorPortal> CREATOR = new Parcelable.Creator<ColorPortal>() {
		@Override
		public ColorPortal createFromParcel(Parcel source) {
			return new ColorPortal(source);
		}

		@Override
		public ColorPortal[] newArray(int size) {
			return new ColorPortal[size];
		}
	};
}
