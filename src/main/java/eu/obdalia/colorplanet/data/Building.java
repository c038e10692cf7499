/*
 * Holds one map building, parsed from a server JSON object or restored from a Parcel, with its
 * type, owner, level, inserted modules and colored donations. Types 1 and 2 drive most behavior.
 * actionList picks the actions the map offers from the current user and Data, and the getType
 * helpers and getMapBitmapDescriptor pick names, texts and images. The donation methods total and
 * rank Donation entries. Harvest and donate cooldowns are millisecond timestamps compared against
 * the system clock. writeToParcel and the Parcel constructor must handle fields in the same order.
 */
package eu.obdalia.colorplanet.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.LongSparseArray;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.Util;
import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.actions.EstablishContactUsingWorkerAction;
import eu.obdalia.colorplanet.actions.HarvestBuildingAction;
import eu.obdalia.colorplanet.actions.InsertModuleAction;
import eu.obdalia.colorplanet.actions.InternalAction;
import eu.obdalia.colorplanet.actions.RemoveBuildingAction;
import eu.obdalia.colorplanet.actions.RemoveModuleAction;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Building extends ColorMapObjectListable {

	/**
	 * Lazily filled static descriptor caches shared by every Building: one entry per
	 * single-collector color, one for type 2, and one fallback for any other type.
	 */
	static BitmapDescriptor singleBitmapDescriptor[];
	static BitmapDescriptor coopBitmapDescriptor;
	static BitmapDescriptor voidBitmapDescriptor;
	int type;
	long owner;
	String ownerName;
	ArrayList<Module> modules;
	long nextHarvestTime = 0;
	long nextDonateTime = 0;
	int level;
	ArrayList<Donation> donations;
    /**
     * Donation target per color index; the JSON constructor replaces this array and the Parcel
     * constructor reads it back.
     */
    public int[] donationsNeeded = new int[Constants.COLORS.length];

	/**
	 * Reads fields in exactly the order writeToParcel writes them after the superclass part; a
	 * donation count of -1 marks a null list, so donations stays null in that case.
	 */
	protected Building(Parcel in) {
        super(in);
		type = in.readInt();
		nextHarvestTime = in.readLong();
		nextDonateTime = in.readLong();
		owner = in.readLong();
		ownerName = in.readString();
		level = in.readInt();
		modules = in.createTypedArrayList(Module.CREATOR);
		donationsNeeded = in.createIntArray();
		int donationCount = in.readInt();
		if (donationCount >= 0) {
			donations = new ArrayList<>();
			for (int i=0; i<donationCount; i++)
				donations.add(new Donation(in));
		}
	}

    /**
     * Timestamps arrive in seconds and are stored in milliseconds, e.g. ht 1700 becomes 1700000.
     * Missing keys give owner -1, ownerName null and level -1, and modules or donations stay null
     * when their arrays are absent.
     */
    public Building(JSONObject j) throws JSONException {
        super(j);
        type = j.getInt("y");
        owner = j.optLong("o", -1);
        ownerName = j.optString("on", null);
		nextHarvestTime = j.optLong("ht", 0) * 1000;
		nextDonateTime = j.optLong("dt", 0) * 1000;
        level = j.optInt("l", -1);
        JSONArray m = j.optJSONArray("mo");
        if (m!=null) {
            modules = new ArrayList<>();
            for (int i=0; i<m.length(); i++) {
                Module mo = new Module(m.getJSONObject(i));
                modules.add(mo);
            }
        }
        JSONArray d = j.optJSONArray("do");
        if (d!=null) {
            donations = new ArrayList<>();
            for (int i=0; i<d.length(); i++) {
                donations.add(new Donation(d.getJSONObject(i)));
            }
        }
        // Per-color targets come from separate keys do0, do1 and so on, one per entry in
        // Constants.COLORS, apart from the do array above; a missing key counts as 0.
        donationsNeeded = new int[Constants.COLORS.length];
        for (int i=0; i<Constants.COLORS.length; i++) {
            donationsNeeded[i] = j.optInt("do"+i, 0);
        }
    }

	@Override
	public String getName() {
        CPApplication app = CPApplication.getInstance();
		String name = app.getLocalizedString(getTypeName(type));
		return name;
	}

	public int getBuildingType() {
		return type;
	}

	@Override
	public CharSequence getText() {
        CPApplication app = CPApplication.getInstance();
        String s = app.getLocalizedString(R.string.buildingFounder, ownerName)+"\n";
		return s+app.getLocalizedString(getTypeDescription(type));
	}

	@Override
	public int getType() {
		return 12;
	}

	@Override
	public int getImage() {
		return getTypeImage(type, color);
	}

    @Override
    public Integer getLevel() {
        return level;
    }

	@Override
	public int getNightImage() {
		return getImage();
	}

	public ArrayList<Module> getModules() {
		return modules;
	}
	
	public void setModules(ArrayList<Module> modules) {
		this.modules = modules;
	}
	
	@Override
	public ArrayList<Action> actionList() {
		ArrayList<Action> list = new ArrayList<>();
        Data data = CPApplication.getInstance().getData();
        if (data != null) {
            ColorUser user = data.getUser();
            // Type 2 is the shared collector, type 1 a single-owner collector
            if (getBuildingType() == 2 || (getBuildingType() == 1 && user != null && owner == user.id))
                list.add(new HarvestBuildingAction(getId()));
            if (getBuildingType() == 1 && user != null && owner != user.id && !data.hasContact(owner))
                list.add(new EstablishContactUsingWorkerAction(owner));

            if (getBuildingType() == 2) {
                // The shared collector shows its donation progress and its module count.
                list.add(new InternalAction(1042).setText(getDonationsProgress()));
                list.add(new InternalAction(1043).setText(""+getModules().size()));
            }
            // A single collector offers to remove the module Data reports in it, or else to insert
            // the first available module.
            if (getBuildingType() == 1) {
                Module m = data.getModuleInBuilding(getId());
                if (m == null)
                    list.add(new InsertModuleAction(getId(), data.getFirstAvailableModule()));
                else
                    list.add(new RemoveModuleAction(getId(), m));
            }
            // Only the owner may remove a building, and only once it holds no modules.
            if (user != null && owner == user.id && modules.size() == 0)
                list.add(new RemoveBuildingAction(getId()));
        }

        list.add(new InternalAction(1012).setPosition(getLatLng()));
		return list;
	}

    /**
     * Makes the same insert-or-remove choice that actionList makes for type 1, but offers it for
     * any building type.
     */
    public ArrayList<Action> moduleActionList() {
        ArrayList<Action> list = new ArrayList<>();
        Data data = CPApplication.getInstance().getData();
        if (data != null) {
            data.getUser();
            Module m = data.getModuleInBuilding(getId());
            if (m == null)
                list.add(new InsertModuleAction(getId(), data.getFirstAvailableModule()));
            else
                list.add(new RemoveModuleAction(getId(), m));
        }
        return list;
    }

    /**
     * Maps a type to its string resource; types at or past the end of Constants.BUILDING_NAME give
     * the unknown string, and getTypeDescription does the same for descriptions.
     */
    public static int getTypeName(int type) {
		if (type >= Constants.BUILDING_NAME.length)
			return R.string.unknown;
		return Constants.BUILDING_NAME[type];
	}

    public static int getTypeDescription(int type) {
        if (type >= Constants.BUILDING_DESCRIPTION.length)
            return R.string.unknown;
        return Constants.BUILDING_DESCRIPTION[type];
    }

    /**
     * Type 1 picks its image by color index, type 2 has one fixed image, and any other type
     * returns 0.
     */
    public static int getTypeImage(int type, Integer color)  {
		switch (type) {
		case 1:
			return Constants.BUILDING_IMAGE_SINGLE_COLLECTOR[color];
		case 2:
			return R.drawable.bui_collector_full;
		}
		return 0;
	}

	public int getMapImageSize()  {
        if (type == 2)
            return 200;
		return 150;
	}

	/**
	 * Sums donation values that match both color and level, e.g. donations of 5 and 7 in color 2
	 * at level 1 give 12 for (2, 1).
	 */
	public int getContributionsColor(int color, int level) {
        int c = 0;
        for (Donation d : donations) {
            if (d.level == level && d.color == color)
                c += d.value;
        }
        return c;
    }

    /**
     * Merges donations at or above minLevel per user. The first Donation seen for a user becomes
     * that user's entry and accumulates userSum, so each call overwrites userSum on those objects.
     */
    public Donation[] getDonors(int minLevel) {
		Donation d;
		LongSparseArray<Donation> sumList = new LongSparseArray<>();
		for (Donation donation : donations) {
			if (donation.level < minLevel)
				continue;
			d = sumList.get(donation.userId);
			if (d == null) {
				donation.userSum = donation.value;
				sumList.append(donation.userId, donation);
			} else
				d.userSum += donation.value;
		}

		// Sort donors by their summed donations, highest first
		Donation[] donorList = new Donation[sumList.size()];
		int i=0;
		int highest;
		// Selection sort: each pass finds the entry with the largest userSum, keeping the earliest
		// index on ties, then removes it, so the array fills in descending order. Example: A gives
		// 5, B gives 3, A gives 4, which yields A with 9 and then B with 3.
		while (sumList.size()>0) {
			highest = 0;
			if (sumList.size()>1) {
				for (int j = 1; j < sumList.size(); j++) {
					if (sumList.valueAt(j).userSum > sumList.valueAt(highest).userSum)
						highest = j;
				}
			}
			donorList[i++] = sumList.valueAt(highest);
			sumList.removeAt(highest);
		}
		return donorList;
	}

    /**
     * Compares the current level's donations with the sum of all per-color targets, truncated to a
     * whole percentage; e.g. 30 donated of 120 needed gives 25%. Returns null when no target is
     * set.
     */
    String getDonationsProgress() {
        int donated = 0;
        for (Donation donation : donations) {
            if (donation.level == level) {
                donated += donation.value;
            }
        }
        int needed = 0;
        for (int v : donationsNeeded)
            needed += v;
        if (needed > 0) {
            int percent = (int) donated * 100 / needed;
            return percent + "%";
        }
        return null;
    }


	public boolean hasModules() {
		return modules.size() > 0;
	}

	/**
	 * Capacity is five modules per level, so level 2 allows 10; the default level of -1 allows
	 * none.
	 */
	public boolean hasSpaceForModule() {
		return modules.size() < level*5;
	}

    /**
     * A zero timestamp, the default when the server sends none, allows harvesting at once;
     * mayDonate works the same way.
     */
    public boolean mayHarvest() {
        return nextHarvestTime < System.currentTimeMillis();
    }

    /**
     * Remaining cooldown in milliseconds, negative once the time has passed, formatted by
     * Util.timeFromMilliSec.
     */
    public String nextHarvestTime() {
        long time = nextHarvestTime - System.currentTimeMillis();
        return Util.timeFromMilliSec(time);
    }

    public boolean mayDonate() {
        return nextDonateTime < System.currentTimeMillis();
    }

    public String nextDonateTime() {
        long time = nextDonateTime - System.currentTimeMillis();
        return Util.timeFromMilliSec(time);
    }

   /**
    * Descriptors are created on first request and reused afterwards; type 1 indexes its cache by
    * the building's color.
    */
   public BitmapDescriptor getMapBitmapDescriptor() {
            if (this.type == 2) {
                if (coopBitmapDescriptor == null)
                    coopBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.bui_collector_full);
                return coopBitmapDescriptor;
            }
            if (this.type == 1) {
                if (singleBitmapDescriptor == null) {
                    singleBitmapDescriptor = new BitmapDescriptor[Constants.BUILDING_IMAGE_SINGLE_COLLECTOR.length];
                    for (int i=0; i<Constants.BUILDING_IMAGE_SINGLE_COLLECTOR.length; i++)
                        singleBitmapDescriptor[i] = BitmapDescriptorFactory.fromResource(Constants.BUILDING_IMAGE_SINGLE_COLLECTOR[i]);
                }
                return singleBitmapDescriptor[color];
            }
            if (voidBitmapDescriptor == null)
                voidBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.none);
            return voidBitmapDescriptor;
	}

    /**
     * A non-static inner class, so each Donation is tied to its Building; userSum is neither
     * parsed nor parceled, and only getDonors fills it.
     */
    public class Donation {
        public long userId;
        public String userName;
		int level;
        int color;
        int value;
        public int userSum;

        public Donation(JSONObject j) throws JSONException {
			this.userId = j.getInt("o");
            this.userName = j.getString("on");
            this.level = j.getInt("l");
            this.color = j.getInt("f");
            this.value = j.getInt("v");
        }

        /**
         * Field order matches the private writeToParcel below; both are used only by Building's
         * own parcel code.
         */
        private Donation(Parcel in) {
            this.userId = in.readLong();
            this.userName = in.readString();
            this.level = in.readInt();
            this.color = in.readInt();
            this.value = in.readInt();
        }

        private void writeToParcel(Parcel dest) {
            dest.writeLong(userId);
            dest.writeString(userName);
            dest.writeInt(level);
            dest.writeInt(color);
            dest.writeInt(value);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here defines the Parcel format read by the Parcel constructor, so a change on one
     * side needs the same change on the other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
		dest.writeInt(type);
		dest.writeLong(nextHarvestTime);
		dest.writeLong(nextDonateTime);
		dest.writeLong(owner);
		dest.writeString(ownerName);
		dest.writeInt(level);
		dest.writeTypedList(modules);
		dest.writeIntArray(donationsNeeded);
		// Writing -1 lets the reader tell a null list apart from an empty one.
		if (donations == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(donations.size());
			for (Donation d : donations)
				d.writeToParcel(dest);
		}
	}
	
	public static final Parcelable.Creator<Building> CREATOR = new Parcelable.Creator<Building>() {
		@Override
		public Building createFromParcel(Parcel in) {
			return new Building(in);
		}

		@Override
		public Building[] newArray(int size) {
			return new Building[size];
		}
	};

}
