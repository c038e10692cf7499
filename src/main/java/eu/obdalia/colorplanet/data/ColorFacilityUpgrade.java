/*
 * Builds a draggable facility upgrade from JSON and fills in its day image, night image and
 * display name from static tables. The tables are keyed by facility type ("y") and indexed by
 * upgrade path ("p"). getName adds the level to that name, and getPorts hands out three connection
 * ports whose directions are rotated by the item's id. The object can also be sent through a
 * Parcel, which reads fields back in the same order they were written after the Listable part.
 */
package eu.obdalia.colorplanet.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorFacilityUpgrade extends Listable implements Parcelable {
	public static SparseArray<int[]> upgradeImages;
	public static SparseArray<int[]> upgradeNightImages;
	public static SparseArray<String[]> upgradeTexts;
	static {
		upgradeImages = new SparseArray<int[]>();
		// 6 = Spawner
		upgradeImages.put(6, new int[] {
				R.drawable.fac_upg_worker_capacity_b, R.drawable.fac_upg_worker_competetion_b,
				R.drawable.fac_upg_worker_coop_b });
		// 7 = Portal Gateway
		upgradeImages.put(7, new int[] {
				R.drawable.fac_upg_portal_count_b, R.drawable.fac_upg_duration_b,
				R.drawable.fac_upg_portal_range_b });
		// 9 = Probe Launcher
		upgradeImages.put(9, new int[] {
				R.drawable.fac_upg_reload_time_b, R.drawable.fac_upg_duration_b,
				R.drawable.fac_upg_probe_range_b });
		upgradeNightImages = new SparseArray<int[]>();
		// 6 = Spawner
		upgradeNightImages.put(6, new int[] {
				R.drawable.fac_upg_worker_capacity_w, R.drawable.fac_upg_worker_competetion_w,
				R.drawable.fac_upg_worker_coop_w });
		// 7 = Portal Gateway
		upgradeNightImages.put(7, new int[] {
				R.drawable.fac_upg_portal_count_w, R.drawable.fac_upg_duration_w,
				R.drawable.fac_upg_portal_range_w });
		// 9 = Probe Launcher
		upgradeNightImages.put(9, new int[] {
				R.drawable.fac_upg_reload_time_w, R.drawable.fac_upg_duration_w,
				R.drawable.fac_upg_probe_range_w });
		// Types 5 and 10 have a single text and no images, so only path 0 works for them.
		upgradeTexts  = new SparseArray<String[]>();
		// 5 Home Game
		upgradeTexts.put(5, new String[] {
				CPApplication.getInstance().getLocalizedString(R.string.facilityUpgradeTextHomeGame)
		});
		// 10 = Treasure Finder
		upgradeTexts.put(10, new String[] {
				CPApplication.getInstance().getLocalizedString(R.string.facilityUpgradeTextTreasureFinder)
		});
		// 6 Spawner
		upgradeTexts.put(6, new String[] {
				CPApplication.getInstance().getLocalizedString(R.string.facilityUpgradeTextSpawnerCapacity),
				CPApplication.getInstance().getLocalizedString(R.string.facilityUpgradeTextSpawnerMineCount),
				CPApplication.getInstance().getLocalizedString(R.string.facilityUpgradeTextSpawnerOtherCount)
		});
		// 7 = Portal Gateway
		upgradeTexts.put(7, new String[] {
				CPApplication.getInstance().getLocalizedString(R.string.facilityUpgradeTextPortalGtwNumber),
				CPApplication.getInstance().getLocalizedString(R.string.facilityUpgradeTextPortalGtwTTL),
				CPApplication.getInstance().getLocalizedString(R.string.facilityUpgradeTextPortalGtwRange)
		});
		// 9 = Probe Launcher
		upgradeTexts.put(9, new String[] {
				CPApplication.getInstance().getLocalizedString(R.string.facilityUpgradeTextProbeLauncherReloadTime),
				CPApplication.getInstance().getLocalizedString(R.string.facilityUpgradeTextProbeLauncherDuration),
				CPApplication.getInstance().getLocalizedString(R.string.facilityUpgradeTextProbeLauncherProbeTime)
		});
	}
	public int facilityType;
	public int path;
	/**
	 * Not public; it is only read by getName and the Parcel code.
	 */
	int level;
	public int posX;
	public int posY;

	@Override
	public boolean isDraggable() {
		return true;
	}

	@Override
	public String getName() {
		try {
			// Gives the short level label, then the level, ": " and the looked-up name; if
			// building that string throws, it falls back to a plain error text.
			return CPApplication.getInstance().getLocalizedString(R.string.facilityLevelShort) + level + ": " + name;
		} catch (Exception e) {
			return "ERROR: Level " + level + " Path:" + path;
		}
	}

	/**
	 * Returns the name without the level prefix that getName adds.
	 */
	public String getNameOnly() {
		return super.getName();
	}

	public ColorFacilityUpgrade(JSONObject src) throws JSONException {
		super(src);
		this.facilityType = src.getInt("y");
		this.level = src.getInt("l");
		this.path = src.getInt("p");
		// The path is used directly as an array index. For types 6, 7 and 9 it must be 0, 1 or 2,
		// or the lookup throws. Facility types with no table entry keep whatever image and name
		// super(src) set.
		int[] images = upgradeImages.get(facilityType);
		if (images != null)
			this.image = images[path];
		images = upgradeNightImages.get(facilityType);
		if (images != null)
			this.nightImage = images[path];
		String[] texts = upgradeTexts.get(facilityType);
		if (texts != null)
			this.name = texts[path];
		posX = src.optInt("px", 0);
		posY = src.optInt("py", 0);
	}

	public ColorFacilityPort[] getPorts() {
		// Facility types other than 6, 7 and 9 get TYPE_DEFAULT ports.
		int type = ColorFacilityPort.TYPE_DEFAULT;
		switch (facilityType) {
		case 6: { // Spawner
			type = ColorFacilityPort.TYPE_SPAWNER_UPGRADE;
			break;
		}
		case 7: { // Portal Gateway
			type = ColorFacilityPort.TYPE_PORTAL_GATEWAY_UPGRADE;
			break;
		}
		case 9: { // Probe Launcher
			type = ColorFacilityPort.TYPE_PROBE_UPGRADE;
			break;
		}
		}
		// Directions are three consecutive values mod 4, starting at id mod 4. For example, id 5
		// gives 1, 2, 3 and id 7 gives 3, 0, 1. A negative id gives negative remainders.
		return new ColorFacilityPort[] {
				new ColorFacilityPort(type, 0, 0, (int)(id % 4)),
				new ColorFacilityPort(type, 0, 0, (int)((id+1) % 4)),
				new ColorFacilityPort(type, 0, 0, (int)((id+2) % 4)),
		};
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.facilityType);
		dest.writeInt(this.path);
		dest.writeInt(this.level);
		dest.writeInt(this.posX);
		dest.writeInt(this.posY);
	}

	/**
	 * Must read fields in exactly the order writeToParcel writes them, after the Listable part.
	 */
	protected ColorFacilityUpgrade(Parcel in) {
		super(in);
		this.facilityType = in.readInt();
		this.path = in.readInt();
		this.level = in.readInt();
		this.posX = in.readInt();
		this.posY = in.readInt();
	}

	public static final Parcelable.Creator<ColorFacilityUpgrade> CREATOR = new Parcelable.Creator<ColorFacilityUpgrade>() {
		@Override
		public ColorFacilityUpgrade createFromParcel(Parcel source) {
			return new ColorFacilityUpgrade(source);
		}

		@Override
		public ColorFacilityUpgrade[] newArray(int size) {
			return new ColorFacilityUpgrade[size];
		}
	};

}
