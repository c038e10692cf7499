/*
 * Team data parsed from JSON: identity, credit, members, invitations, the claiming member,
 * per-color size upgrade counts and monuments. The lookup methods scan these lists one by one and
 * return false, 0 or null when a list is absent. merge copies fresh server data into an existing
 * instance and keeps its list objects. The Parcel form writes and reads all fields in one fixed
 * order.
 */
package eu.obdalia.colorplanet.data;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColorTeam implements Parcelable {

	public String name;
	public String abbr;
	public String description;
	public int id;
	public long founder;
	public int credit;
	// Members
	public Long inviter;
	public Date invitetime;
	public ArrayList<ColorUser> members;
	public ArrayList<ColorUser> invited;
	public ColorUser claimedBy;
	// Monuments
	public ArrayList<Monument> monuments;
	public int maxSize;
	public int[] sizeUpgradeCount;
	public int[] sizeUpgradeCountNeeded;
	boolean pendingCreate = false;
	/**
	 * Set when the object is built and restored from the Parcel, so it keeps the original creation
	 * time.
	 */
	long created = System.currentTimeMillis();

	public boolean isMember(long id) {
		if (members == null ) {
			return false;
		}
		for (ColorUser m : members) {
			if (m.id == id ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first monument of that type, or null.
	 */
	public Monument getMonumentOfType(int monumentType) {
		if (monuments == null) {
			return null;
		}
		for (Monument m: monuments) {
			if (m.type == monumentType) {
				return m;
			}
		}
		return null;
	}

	/**
	 * An absent monument counts as level 0.
	 */
	public int getMonumentLevel( int monumentType ) {
		Monument m = getMonumentOfType(monumentType);
		if (m == null) {
			return 0;
		}
		return m.getLevel();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ColorTeam) {
			// Teams are equal when their ids match; any other object falls back to identity.
			return ((ColorTeam)o).id == id;
		}
		return super.equals(o);
	}

	public boolean isAdmin(long id) {
		if (members != null) {
			for (ColorUser m : members) {
				// Returns the admin flag of the first member with that id; a non-member is never
				// an admin.
				if (m.id == id) {
					return m.admin;
				}
			}
		}
		return false;
	}

	public boolean isPending(long id) {
		if (invited != null ) {
			for (ColorUser i : invited ) {
				if (i.id == id) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isMyAdminRemovalPending() {
		// Checks the signed-in user from the application data, and returns false when there is
		// none.
		Data data = CPApplication.getInstance().getData();
		if (data == null || data.getUser() == null ) {
			return false;
		}
		long userId = data.getUser().id;
		if (members != null) {
			for (ColorUser m : members ) {
				if (userId == m.id) {
					return m.isPendingAdminRemoval();
				}
			}
		}
		return false;
	}

	public boolean hasActiveAdmin() {
		if (members != null ) {
			for (ColorUser m : members ) {
				if (m.admin && m.isActive() ) {
					return true;
				}
			}
		}
		return false;
	}

	public ColorUser claimedBy() {
		return claimedBy;
	}

	public boolean isPendingCreate() {
		return pendingCreate;
	}

	public ColorTeam(JSONObject src) throws JSONException {
		id = src.getInt("i");
		name = src.getString("n");
		abbr = src.getString("a");
		description = src.getString("sd");
		founder = src.getLong("f");
		// Only the presence of the key matters, not its value.
		pendingCreate = src.has("pendingcreate");
		// Credit
		credit = src.optInt("x", 0);
		// Members
		JSONArray m = src.optJSONArray("m");
		if (m != null) {
			members = new ArrayList<>();
			for (int i=0; i<m.length(); i++) {
				members.add(new ColorUser(m.getJSONObject(i)));
			}
		}
		// Invited members
		m = src.optJSONArray("mi");
		if (m != null) {
			invited = new ArrayList<>();
			for (int i=0; i<m.length(); i++) {
				invited.add(new ColorUser(m.getJSONObject(i)));
			}
		}
		// Claims
		long claimedByUserId = src.optLong("claim", 0 );
		// The loop does not stop at a match, so if the claim id appears twice, the last member
		// found wins. A claim id that is not a member, or no members list, leaves claimedBy null.
		if (claimedByUserId > 0  && members != null) {
			for (ColorUser user : members) {
				if (user.id == claimedByUserId) {
					claimedBy = user;
				}
			}
		}
		this.maxSize = src.optInt("mm", 0);
		// One key per entry of Constants.COLORS, for example "m0", "m1" and so on, with 0 for
		// missing keys. Key "m" itself is the members array.
		sizeUpgradeCount = new int[Constants.COLORS.length];
		for (int i=0; i<Constants.COLORS.length; i++) {
			sizeUpgradeCount[i] = src.optInt("m"+i,0);
		}
		sizeUpgradeCountNeeded = new int[Constants.COLORS.length];
		for (int i=0; i<Constants.COLORS.length; i++) {
			sizeUpgradeCountNeeded[i] = src.optInt("mn"+i,0);
		}
		// Monuments
		m = src.optJSONArray("o");
		if (m != null) {
			monuments = new ArrayList<>();
			for (int i=0; i<m.length(); i++) {
				monuments.add(new Monument(m.getJSONObject(i)));
			}
		}
	}

	/**
	 * Existing lists are cleared and refilled, so anyone holding a reference to them sees the new
	 * contents. If this list is null, newTeam's list is adopted as is and both teams then share
	 * it. id, founder, claimedBy, pendingCreate and created are not copied, and the upgrade arrays
	 * are shared by reference.
	 */
	public void merge(ColorTeam newTeam) {
		this.name = newTeam.name;
		this.description = newTeam.description;
		this.abbr = newTeam.abbr;
		if (this.members == null) {
			this.members = newTeam.members;
		} else {
			this.members.clear();
			if (newTeam.members != null) {
				this.members.addAll(newTeam.members);
			}
		}
		if (this.invited == null ) {
			this.invited = newTeam.invited;
		} else {
			this.invited.clear();
			if (newTeam.invited != null ) {
				this.invited.addAll(newTeam.invited);
			}
		}
		this.maxSize = newTeam.maxSize;
		this.credit = newTeam.credit;
		if (this.monuments == null ) {
			this.monuments = newTeam.monuments;
		} else {
			this.monuments.clear();
			if (newTeam.monuments != null) {
				this.monuments.addAll(newTeam.monuments);
			}
		}
		this.sizeUpgradeCount = newTeam.sizeUpgradeCount;
		this.sizeUpgradeCountNeeded = newTeam.sizeUpgradeCountNeeded;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.abbr);
		dest.writeString(this.description);
		dest.writeInt(this.id);
		dest.writeLong(this.founder);
		// writeValue lets a null inviter be written and read back as null.
		dest.writeValue(this.inviter);
		// -1 marks a null invite time, and the Parcel constructor turns it back into null.
		dest.writeLong(this.invitetime != null ? this.invitetime.getTime() : -1);
		dest.writeTypedList(this.members);
		dest.writeTypedList(this.invited);
		dest.writeParcelable(this.claimedBy, flags);
		dest.writeInt(this.maxSize);
		dest.writeIntArray(this.sizeUpgradeCount);
		dest.writeIntArray(this.sizeUpgradeCountNeeded);
		dest.writeTypedList(this.monuments);
		dest.writeInt(this.credit);
		dest.writeByte(this.pendingCreate ? (byte) 1 : (byte) 0);
		dest.writeLong(this.created);
	}

	/**
	 * Reads must follow writeToParcel's order exactly; any mismatch shifts every later field.
	 */
	protected ColorTeam(Parcel in) {
		this.name = in.readString();
		this.abbr = in.readString();
		this.description = in.readString();
		this.id = in.readInt();
		this.founder = in.readLong();
		this.inviter = (Long) in.readValue(Long.class.getClassLoader());
		long tmpInvitetime = in.readLong();
		this.invitetime = tmpInvitetime == -1 ? null : new Date(tmpInvitetime);
		this.members = in.createTypedArrayList(ColorUser.CREATOR);
		this.invited = in.createTypedArrayList(ColorUser.CREATOR);
		this.claimedBy = in.readParcelable(ColorUser.class.getClassLoader());
		this.maxSize = in.readInt();
		this.sizeUpgradeCount = in.createIntArray();
		this.sizeUpgradeCountNeeded = in.createIntArray();
		this.monuments = in.createTypedArrayList(Monument.CREATOR);
		this.credit = in.readInt();
		this.pendingCreate = in.readByte() != 0;
		this.created = in.readLong();
	}

	public static final Creator<ColorTeam> CREATOR = new Creator<ColorTeam>() {
		@Override
		public ColorTeam createFromParcel(Parcel source) {
			return new ColorTeam(source);
		}

		@Override
		public ColorTeam[] newArray(int size) {
			return new ColorTeam[size];
		}
	};
}
