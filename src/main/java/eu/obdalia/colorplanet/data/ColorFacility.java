/*
 * Models one placed facility of the colour game, built from a server JSON node or restored from a
 * Parcel, and turns its integer type code, level and colour into sprites, footprint size,
 * connection ports, localized text, costs and menu actions. Type codes drive almost every method
 * through switch statements, while level changes the footprint and the numbers in texts. Busy and
 * expiry state are absolute millisecond timestamps compared against the current clock on each
 * call. Several static helpers take the type and level as arguments so texts and costs can be
 * shown for facilities that do not exist yet. Upgrade texts and downgrade actions read the
 * globally stored upgrades for the facility type through the application's Data instance.
 */
package eu.obdalia.colorplanet.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.Util;
import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.actions.DowngradeFacilityAction;
import eu.obdalia.colorplanet.actions.RearrangeUpgradesAction;
import eu.obdalia.colorplanet.actions.UpgradeFacilityAction;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorFacility extends Listable {
	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side without the
	 * other shifts every later value.
	 */
	protected ColorFacility(Parcel in) {
		super(in);
		ftype = in.readInt();
		level = in.readInt();
		busyTime = in.readLong();
		busyCount = in.readInt();
		expire = in.readLong();
		posX = in.readInt();
		posY = in.readInt();
	}
	
	public ColorFacility(JSONObject node) throws JSONException {
		super(node);
		ftype = node.getInt("y");
		level = node.getInt("l");
		// Server seconds are turned into an absolute deadline; a missing "b" gives -1, i.e. one
		// second in the past, so the facility starts not busy.
		busyTime = System.currentTimeMillis() + node.optInt("b", -1)*1000L;
		busyCount = node.optInt("bc", 0);
		// A missing "e" likewise yields a past expiry, so isActive() is false until the server
		// sends a lifetime.
		expire = System.currentTimeMillis() + node.optInt("e", -1)*1000L;
		posX = node.optInt("px", 0);
		posY = node.optInt("py", 0);
	}

	/**
	 * Type 6, 7 and 9 have fixed sprites; other types grow with level, and for levels from 1
	 * upward the chosen drawable matches the getXSize()/getYSize() footprint, e.g. level 5 gives 3
	 * by 2 and fac3x2.
	 */
	public int getBackgroundImage() {
		switch(ftype) {
		case 6:
			return R.drawable.fac3x2;
		case 7:
		case 9:
			return R.drawable.fac2x2;
		}

		switch(level) {
		case 1:
			return R.drawable.fac1x1;
		case 2:
			return R.drawable.fac2x1;
		case 3:
		case 4:
			return R.drawable.fac2x2;
		case 5:
		case 6:
			return R.drawable.fac3x2;
		case 7:
		case 8:
		case 9:
			return R.drawable.fac3x3;
		case 10:
		default:
			return R.drawable.fac4x3;
		}
	}
	
	public int getXSize() {
		switch(ftype) {
		case 6:
			return 3;
		case 7:
		case 9:
			return 2;
		}

		// Level bands: 1 or less is one tile wide, 2 to 4 two, 5 to 9 three, 10 and above four.
		if(level <= 1) {
			return 1;
		} else if(level <= 4) {
			return 2;
		} else if(level <= 9) {
			return 3;
		} else {
			return 4;
		}
	}
	
	public int getYSize() {
		switch(ftype) {
		case 6:
		case 7:
		case 9:
			return 2;
		}

		// Height bands: up to 2 is one tile, 3 to 6 two, 7 and above three; with the width this
		// gives level 2 as 2 by 1.
		if(level <= 2) {
			return 1;
		} else if(level <= 6) {
			return 2;
		} else {
			return 3;
		}
	}
	
	/**
	 * Each port's second and third arguments are derived from the current footprint, so port
	 * positions move with the level; types without a case get an empty array.
	 */
	public ColorFacilityPort[] getPorts() {
		switch(ftype) {
		case 3: {
			// Port layout depends on the modulator color, skipping the player's own color
			int relColor = color;
			if(relColor > CPApplication.getInstance().getData().getUser().color) {
				relColor--;
			}
			switch(relColor) {
			case 0:
				return new ColorFacilityPort[] {
						new ColorFacilityPort(0, 0, 0, 3),
						new ColorFacilityPort(0, getXSize()/2, 0, 0),
						new ColorFacilityPort(0, getXSize() - 1, getYSize() - 1, 1),
					};
			case 1:
				return new ColorFacilityPort[] {
						new ColorFacilityPort(0, 0, getYSize() - 1, 3),
						new ColorFacilityPort(0, getXSize()/2, getYSize() - 1, 2),
						new ColorFacilityPort(0, getXSize() - 1, 0, 1),
					};
			case 2:
				return new ColorFacilityPort[] {
						new ColorFacilityPort(0, getXSize() - 1, 0, 0),
						new ColorFacilityPort(0, 0, getYSize()/2, 3),
						new ColorFacilityPort(0, 0, getYSize() - 1, 2),
					};
			case 3:
				return new ColorFacilityPort[] {
						new ColorFacilityPort(0, 0, 0, 0),
						new ColorFacilityPort(0, getXSize() - 1, getYSize()/2, 1),
						new ColorFacilityPort(0, getXSize() - 1, getYSize() - 1, 2),
					};
			}
			// Other colors use the same ports as type 4
		}
		case 4:
			return new ColorFacilityPort[] {
					new ColorFacilityPort(0, getXSize()/2, getYSize() - 1, 2),
					new ColorFacilityPort(0, getXSize() - 1, 0, 0),
					new ColorFacilityPort(0, 0, getYSize() - 1, 3),
				};
		case 5:
			return new ColorFacilityPort[] {
					new ColorFacilityPort(0, getXSize()/2, 0, 0),
					new ColorFacilityPort(0, 0, getYSize() - 1, 3),
					new ColorFacilityPort(0, getXSize() - 1, getYSize()/2, 1),
				};
		case 6:
			return new ColorFacilityPort[] {
					new ColorFacilityPort(0, 0, 0, 0),
					new ColorFacilityPort(0, 0, 0, 3),
					new ColorFacilityPort(1, getXSize() - 1, 0, 0),
					new ColorFacilityPort(1, getXSize() - 1, 0, 1),
				};
		case 7:
			return new ColorFacilityPort[] {
					new ColorFacilityPort(0, getXSize() - 1, 0, 1),
					new ColorFacilityPort(0, 0, 0, 3),
					new ColorFacilityPort(2, getXSize() - 1, getYSize() - 1, 2),
					new ColorFacilityPort(2, getXSize() - 1, 0, 0),
				};
		case 8:
			return new ColorFacilityPort[] {
					new ColorFacilityPort(0, 0, 0, 3),
					new ColorFacilityPort(0, getXSize() - 1, getYSize()/2, 1),
					new ColorFacilityPort(0, 0, 0, 0),
				};
		case 9:
			return new ColorFacilityPort[] {
					new ColorFacilityPort(0, getXSize() - 1, 0, 1),
					new ColorFacilityPort(0, 0, getYSize() - 1, 2),
					new ColorFacilityPort(3, 0, getYSize() - 1, 3),
					new ColorFacilityPort(3, 0, 0, 0),
				};
		case 10:
			return new ColorFacilityPort[] {
					new ColorFacilityPort(0, getXSize() - 1, getYSize()/2, 1),
					new ColorFacilityPort(0, 0, 0, 3),
					new ColorFacilityPort(0, getXSize() - 1, getYSize() - 1, 2),
				};
		// The default label sits before cases 100 to 102, but switch labels are matched by value,
		// so those types still get their own ports.
		default:
			return new ColorFacilityPort[] {};
		case 100:
			return new ColorFacilityPort[] {
					new ColorFacilityPort(0, 0, 0, 0),
					new ColorFacilityPort(0, getXSize() - 1, getYSize() - 1, 2),
				};
		case 101:
			return new ColorFacilityPort[] {
					new ColorFacilityPort(0, 0, 0, 3),
					new ColorFacilityPort(0, getXSize() - 1, getYSize() - 1, 1),
				};
		case 102:
			return new ColorFacilityPort[] {
					new ColorFacilityPort(0, 0, 0, 3),
					new ColorFacilityPort(0, getXSize() - 1, getYSize() - 1, 2),
				};
		}
	}
	
	@Override
	public int getImage() {
		return getImage(ftype, color);
	}

	@Override
	public int getNightImage() {
		return getNightImage(ftype, color);
	}

	/**
	 * Modulator, spawner and portal images are indexed by colour, so color must be a valid index
	 * into those arrays; unknown types get the empty "none" drawable.
	 */
	static public int getImage(int ftype, int color) {
		switch(ftype) {
		case 3:
			return Constants.MODULATOR_IMAGE[color];
		case 4:
			return R.drawable.fac_main_transformer;
		case 5:
			return R.drawable.fac_main_tradepost;
		case 6:
			return Constants.SPAWNER_IMAGE[color];
		case 7:
			return Constants.PORTAL_IMAGE[color];
		case 8:
			return R.drawable.fac_main_teamhq;
		case 9:
			return R.drawable.fac_main_probelauncher;
		case 10:
			return R.drawable.fac_main_treasure_extractor;
		case 100:
			return R.drawable.fac_main_fountains_tracker;
		case 101:
			return R.drawable.fac_main_fountains_scanner;
		case 102:
			return R.drawable.fac_main_contact_center;
		}
		return R.drawable.none;
	}

	/**
	 * Same images as for day mode
	 */
	static public int getNightImage(int ftype, int color) {
		return getImage(ftype, color);
	}

	@Override
	public String getName() {
		return getName(ftype, color);
	}

	static public String getName(int ftype, int color) {
		// A zero resource id means no name is registered; that case, or a lookup that yields null,
		// falls back to a generic text containing the numeric type.
		int n = Constants.FACILITY_NAME.get(ftype);
		String ret = null;
		if(n != 0) {
			ret = CPApplication.getInstance().getLocalizedString(n);
		}
		if(ret == null) {
			ret = CPApplication.getInstance().getLocalizedString(R.string.facilityUnknown, ftype);
		} else {
			// Only modulators carry a colour prefix, e.g. the colour's name followed by the
			// localized facility name.
			if(ftype == 3) {
				ret = Constants.COLOR_NAME[color] + " " + ret;
			}
		}
		return ret;
	}

	public boolean isBusy() {
		// A positive busy count alone keeps the facility busy even after the timer has run out.
		return busyTime > System.currentTimeMillis() || busyCount() > 0;
	}
	
	public String busyTime() {
		// Returns an empty string once the deadline has passed, so callers can append the result
		// unconditionally.
		if(busyTime < System.currentTimeMillis()) {
			return "";
		}
		return Util.timeFromMilliSec(busyTime - System.currentTimeMillis());
	}
	
	public String busyTimeShort() {
		if(busyTime < System.currentTimeMillis()) {
			return "";
		}
		return Util.timeFromMilliSecShort(busyTime - System.currentTimeMillis());
	}
	
	public int busyCount() {
		return busyCount;
	}
	
	public void increaseBusyCount() {
		busyCount += 1;
	}
	
	@Override
	public boolean isActive() {
		return expire - System.currentTimeMillis() > 0;
	}

	public int getActiveSeconds() {
		// Turns negative after expiry and truncates partial seconds.
		return (int) ((expire - System.currentTimeMillis()) / 1000);
	}
	
	/**
	 * Only spawners (type 6) have a worker cost; any other type throws. When idle the cost is all
	 * zeros with one slot per colour, and when busy it is based on the user's colour and how often
	 * the spawner was busied, or null if no user data is loaded.
	 */
	public int[] getBuildWorkerCost() {
		if(ftype != 6) {
			throw new RuntimeException();
		}
		if(!isBusy()) {
			return new int[Constants.COLORS.length];
		} else {
			Data data = CPApplication.getInstance().getData();
			if(data != null && data.getUser() != null) {
				return Util.getColorBasedLowCost(data.getUser().color, busyCount, 4, 2, 1);
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Returns an empty string when the application instance is missing, when not busy, or when the
	 * cost cannot be formatted; otherwise the formatted cost is followed by the wait text. Because
	 * a busy call goes through getBuildWorkerCost, it throws for non-spawner types.
	 */
	public CharSequence getDisplayBusyString() {
		CPApplication instance = CPApplication.getInstance();
		if(instance != null) {
			if(isBusy() || busyCount > 0) {
				SpannableStringBuilder builder = Util.formatCost(getBuildWorkerCost());
				if(builder != null) {
					return builder.append(
							instance.getLocalizedString(
									R.string.facilitySpawnerOrWait, busyTime()));
				}
			}
		}
		return "";
	}
	
	@Override
	public SpannableStringBuilder getText() {
		// The instance version adds the remaining recharge time after the shared static text.
		boolean nightMode = CPApplication.getInstance().getDialogStyler().nightMode;
		SpannableStringBuilder ret = getText(ftype, level, nightMode);
		if(isBusy()) {
			ret.append(CPApplication.getInstance().getLocalizedString(
					R.string.facilityBusyRechargedIn, busyTime())
			);
		}
		return ret;
	}

	/**
	 * Static so it can be used for suggestions that are not actually instantiated
	 * @param ftype The type of the facility
	 * @param level The current level of the facility (0 if suggestion)
	 * @param nightMode Whether night images should be used
	 * @return Displayable facility text
	 */
	static public SpannableStringBuilder getText(int ftype, int level, boolean nightMode) {
		SpannableStringBuilder builder;
		// Trade posts and type 10 show one summarized line, spawners the full upgrade history,
		// types 7 and 9 one line per path, and anything else just the name.
		switch(ftype) {
		case 5:
			builder = getSummarizedUpgradeText(ftype, level);
			break;
		case 6:
			builder = getFullUpgradesText(ftype, nightMode);
			break;
		case 7:
		case 9:
			builder = getSummarizedUpgradesText(ftype, nightMode);
			break;
		case 10:
			builder = getSummarizedUpgradeText(ftype, level);
			break;
		default:
			builder = getText(ftype);
		}
		// Suggestions pass level 0 and so get no "level" header line.
		if(level > 0) {
			builder.insert(0,
					CPApplication.getInstance().getLocalizedString(R.string.facilityLevel, level)
							+ System.getProperty("line.separator")
					);
		}
		return builder;
	}

	static public SpannableStringBuilder getText(int ftype) {
		return new SpannableStringBuilder().append(getName(ftype, 0));
	}
	
	static public SpannableStringBuilder getSummarizedUpgradeText(int ftype, int level) {
		SpannableStringBuilder builder = new SpannableStringBuilder()
			.append(CPApplication.getInstance().getLocalizedString(
					Constants.FACILITY_DESC.get(ftype)));
		builder.append(System.getProperty("line.separator"));
		builder.append(ColorFacilityUpgrade.upgradeTexts.get(ftype)[0]);
		
		// Skipping the value at level 0 also avoids calcDisplayProp dividing 86400 by zero for
		// type 10.
		if(level > 0) {
			builder.append(" ")
				.append(calcDisplayProp(ftype, 0, level));
		}
		return builder;
	}
	
	static public SpannableStringBuilder getSummarizedUpgradesText(int ftype, boolean nightMode) {
		SpannableStringBuilder builder = new SpannableStringBuilder()
			.append(CPApplication.getInstance().getLocalizedString(
					Constants.FACILITY_DESC.get(ftype)));
		
		// Counts upgrades per path, assuming every stored path index is 0, 1 or 2.
		int[] level = new int[3];

		for(ColorFacilityUpgrade path: CPApplication.getInstance().getData().getFacilityUpgrades(ftype)) {
			level[path.path] += 1;
		}
		for(int i = 0; i < 3; i++) {
			builder.append("\n");
			Util.addImage(
					builder,
					nightMode ? ColorFacilityUpgrade.upgradeNightImages.get(ftype)[i] :
						ColorFacilityUpgrade.upgradeImages.get(ftype)[i],
					ColorFacilityUpgrade.upgradeTexts.get(ftype)[i],
					12);
			builder.append(ColorFacilityUpgrade.upgradeTexts.get(ftype)[i]);

			builder.append(" ").append(calcDisplayProp2(ftype, i, level[i]));
		}
		return builder;
	}
	
	static public SpannableStringBuilder getFullUpgradesText(int ftype, boolean nightMode) {
		SpannableStringBuilder builder = new SpannableStringBuilder()
			.append(CPApplication.getInstance().getLocalizedString(
					Constants.FACILITY_DESC.get(ftype)));

		int[] level = new int[3];
		// The first line shows level 1 with all three path counts at zero; each stored upgrade
		// then bumps its path count and adds a line with the running totals, in the order Data
		// returns the upgrades.
		addLevelText(builder, 1, -1, level, ftype, nightMode);
		for(ColorFacilityUpgrade path: CPApplication.getInstance().getData().getFacilityUpgrades(ftype)) {
			level[path.path] += 1;
			addLevelText(builder, path.level, path.path, level, ftype, nightMode);
		}
		return builder;
	}

	protected static void addLevelText(SpannableStringBuilder builder, int newLevel, int path, int[] level, int ftype, boolean nightMode) {
		builder.append("\n");
		// Path -1 marks the base line, which gets a blank image so its columns line up with the
		// path lines.
		if(path != -1) {
			Util.addImage(
					builder,
					nightMode ? ColorFacilityUpgrade.upgradeNightImages.get(ftype)[path] :
						ColorFacilityUpgrade.upgradeImages.get(ftype)[path],
					ColorFacilityUpgrade.upgradeTexts.get(ftype)[path],
					12);
		} else {
			Util.addImage(
					builder,
					R.drawable.none, null,
					12);
		}
		builder.append(" ").append(CPApplication.getInstance().getLocalizedString(R.string.facilityLevelShort)).
				append(Integer.toString(newLevel)).append(" : ");
		addLevelTextProp(builder, level, ftype, nightMode);
	}

	protected static void addLevelTextProp(SpannableStringBuilder builder, int[] level, int ftype, boolean nightMode) {
		for(int i = 0; i < 3; i++) {
			builder.append(" ").append(calcDisplayProp2(ftype, i, level[i]));
			Util.addImage(
					builder,
					nightMode ? ColorFacilityUpgrade.upgradeNightImages.get(ftype)[i] :
						ColorFacilityUpgrade.upgradeImages.get(ftype)[i],
					ColorFacilityUpgrade.upgradeTexts.get(ftype)[i],
					12);
		}
	}

	/**
	 * Example for type 6 path 0, where 6/(level+1) is integer division: level 0 gives 10-6=4,
	 * level 1 gives 1+10-3=8, level 2 gives 10, and from level 6 on it is level+10. Types or paths
	 * with no case fall back to the level in parentheses.
	 */
	public static String calcDisplayProp(int ftype, int path, int level) {
		if(ftype == 6) {
			switch(path) {
			case 0:
				return Integer.toString(Math.round(level + 10 - 6 / (level + 1)));
			case 1:
				return Integer.toString(level*2 + 1);
			case 2:
				return Integer.toString(level);
			}
		}
		if(ftype == 7) {
			switch(path) {
			case 0:
				return Integer.toString(level + 1);
			case 1:
				return Integer.toString((level + 1) * 3) + " " +
				CPApplication.getInstance().getLocalizedString(R.string.facilityPropertyDays);
			// Range rises toward 500 meters: level 0 gives 100, level 4 gives 100+400*(1-4/8)=300.
			case 2:
				return Integer.toString((int) (100 + 400 * (1 - (4 / ((double) (level + 4)))))) +
				CPApplication.getInstance().getLocalizedString(R.string.facilityPropertyMeters);
			}
		}
		if(ftype == 9) {
			switch(path) {
			case 0:
				return (140/Util.pow(2, level))+" " +
				CPApplication.getInstance().getLocalizedString(R.string.facilityPropertyMinutes);
			case 1:
				return (level+1)+" " +
				CPApplication.getInstance().getLocalizedString(R.string.facilityPropertyMinutes);
			case 2:
				// Example: level 0 gives 1500 meters, level 2 gives 2500.
				return (level+3)*500 + CPApplication.getInstance().getLocalizedString(R.string.facilityPropertyMeters);
			}
		}
		// The interval is one day divided by Util.pow(2, level), and the offer count is level
		// minus one, so level 1 shows 0 offers.
		if(ftype == 5) {
			return Util.timeFromSec((86400/Util.pow(2, level)), false) + " / " +
				(level-1) + " " +
				CPApplication.getInstance().getLocalizedString(R.string.facilityPropertyOffers);
		}
		if(ftype == 10) {
			// Level 2 gives 43200 seconds; level 0 would throw ArithmeticException, which the only
			// caller shown avoids.
			return Util.timeFromSec((86400/level), false);
		}
		return "("+level+")";
	}

	/**
	 * Just like {@link #calcDisplayProp(int, int, int)} but prepends a space to strings shorter than two chars
	 */
	protected static String calcDisplayProp2(int ftype, int path, int level) {
		String ret = calcDisplayProp(ftype, path, level);
		// A one-character value such as "8" becomes " 8" so columns of values stay aligned.
		if(ret.length() <= 1) {
			ret = " " + ret;
		}
		return ret;
	}

	public int getFacilityType() {
		return ftype;
	}
	
	/**
	 * This checks if facility may be upgraded by player or not
	 * @return True, if the facility can be manually upgraded
	 */
	public boolean mayBeUpgraded() {
		switch(ftype) {
		case 3 :
		case 4 :
		case 5 :
		case 6 :
		case 7 :
		case 8 :
		case 9 :
		case 10 :
			return true;
		default :
			return false;
		}
	}

	public boolean mayBeDowngraded() {
		// Level 1 or lower can never be downgraded, whatever the type.
		if(this.level < 2) {
			// You cannot downgrade level one buildings
			return false;
		}
		// Same type set as hasUpgradePaths(), so only facilities with upgrade paths offer a
		// downgrade.
		return ftype == 6
			|| ftype == 7
			|| ftype == 9;
	}
	
	@Override
	public ArrayList<Action> actionList() {
		// Actions from the parent come first, then upgrade, spawner rearranging and downgrade in
		// that fixed order.
		ArrayList<Action> ret = super.actionList();
		if(mayBeUpgraded()) {
			ret.add(new UpgradeFacilityAction(this, level));
		}
		if(ftype == 6) {
			ret.add(new RearrangeUpgradesAction(this));
		}
		if(mayBeDowngraded()) {
			ret.add(new DowngradeFacilityAction(this));
		}
		return ret;
	}
	
	/**
	 * A list of facility downgrades to all upgrade paths separately
	 * @return List of facility downgrades
	 */
	public ArrayList<Action> downgradeActionList() {
		ArrayList<Action> ret = new ArrayList<Action>();
		Data data = CPApplication.getInstance().getData();
		if(hasUpgradePaths(ftype)) {
			// Keep the last upgrade of each path, sorted by path index
			SparseArray<ColorFacilityUpgrade> paths = new SparseArray<ColorFacilityUpgrade>();
			for(ColorFacilityUpgrade up: data.getFacilityUpgrades(ftype)) {
				paths.put(up.path, up);
			}
			// Add an action for each upgrade path
			for(int i = 0; i < paths.size(); i++) {
				ColorFacilityUpgrade upgrade = paths.valueAt(i);
				ret.add(new DowngradeFacilityAction(this, upgrade));
			}
		}
		return ret;
	}

	/**
	 * A list of upgrade actions to all upgrade paths separately
	 */
	public ArrayList<Action> upgradeActionList() {
		ArrayList<Action> ret = new ArrayList<Action>();
		// Always offers all three paths, without checking hasUpgradePaths().
		for(int i = 0; i < 3; i++) {
			ret.add(new UpgradeFacilityAction(this, level, i));
		}
		return ret;	
	}

	public int[] getUpgradeCost(int fallbackColor) {
		int color;
		// A facility without a colour is costed with the caller's colour instead.
		if(this.color != null) {
			color = this.color;
		} else {
			color = fallbackColor;
		}
		switch(ftype) {
		case 3:
			return Util.getColorBasedExpCost(color, level, 8, 4, 1, 1);
		case 4:
		case 5:
		case 6:
		case 9:
			return Util.getColorBasedExpCost(color, level, 10, 4, 1, 1);
		case 7:
			// Portals use the same base as type 4 but a 0.6 last factor instead of 1.
			return Util.getColorBasedExpCost(color, level, 10, 4, 1, 0.6);
		case 8:
			return Util.getConstantDoubledCost(level, 20);
		case 10:
			return Util.getConstantDoubledCost(level, 100);
		}
		// Types 100 to 102 and unknown types have no upgrade cost and return null.
		return null;
	}
	

	/**
	 * This returns a suggestion for a new level 1 facility
	 */
	public static SpannableStringBuilder getPreText(int ftype) {
		// Unlisted types yield an empty builder rather than null.
		SpannableStringBuilder message = new SpannableStringBuilder();
		switch(ftype) {
		case 3:
			message.append(CPApplication.getInstance().getLocalizedString(R.string.facilityPreTextWorkerModulator));
			break;

		case 4:
			message.append(CPApplication.getInstance().getLocalizedString(R.string.facilityPreTextWorker2TP));
			break;

		case 5:
			message.append(CPApplication.getInstance().getLocalizedString(R.string.facilityPreTextHomeGate));
			break;

		case 6:
			message.append(CPApplication.getInstance().getLocalizedString(R.string.facilityPreTextSpawner));
			break;

		case 7:
			message.append(CPApplication.getInstance().getLocalizedString(R.string.facilityPreTextPortalGtw));
			break;

		case 8:
			message.append(CPApplication.getInstance().getLocalizedString(R.string.facilityPreTextTeamHq));
			break;

		case 9:
			message.append(CPApplication.getInstance().getLocalizedString(R.string.facilityPreTextProbeLauncher));
			break;

		case 10:
			message.append(CPApplication.getInstance().getLocalizedString(R.string.facilityPreTextTreasureFinder));
			break;

		case 100 :
			message.append(CPApplication.getInstance().getLocalizedString(R.string.facilityPreTextFountainTracker));
			break;
		case 101 :
			message.append(CPApplication.getInstance().getLocalizedString(R.string.facilityPreTextFountainScanner));
			break;
		case 102 :
			message.append(CPApplication.getInstance().getLocalizedString(R.string.facilityPreTextContactCenter));
			break;

		}
		return message;
	}
	
	/**
	 * Costs are arrays with one amount per colour; only type 3 charges the player's own colour, so
	 * own_color must be non-null there, while the others charge the facility colour or a fixed
	 * pattern. Unknown types return null.
	 */
	static public int[] getBuildCost(int ftype, int color, Integer own_color) {
		switch(ftype) {
		case 3:
			int[] ret = new int[Constants.COLORS.length];
			ret[own_color] = 10;
			return ret;
		case 4:
			ret = new int[Constants.COLORS.length];
			for(int i = 0; i < ret.length; i++) {
				ret[i] = 10;
			}
			return ret;
		case 5:
			ret = new int[Constants.COLORS.length];
			ret[color] = 20;
			return ret;
		// Spawners cost nothing to build.
		case 6:
			return new int[Constants.COLORS.length];
		case 7:
			ret = new int[Constants.COLORS.length];
			ret[color] = 2;
			return ret;
		case 9:
			ret = new int[Constants.COLORS.length];
			ret[color] = 10;
			return ret;
		case 8:
			return Util.getConstantDoubledCost(0, 20);
		case 100 :
		case 101 :
		case 102 :
			ret = new int[Constants.COLORS.length];
			for(int i = 0; i < Constants.COLORS.length; i++) {
				ret[i] = 1000;
			}
			return ret;
		case 10:
			return Util.getConstantDoubledCost(0, 100);
		}
		return null;
	}

	@Override
	public Integer getLevel() {
		return level;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(ftype);
		dest.writeInt(level);
		dest.writeLong(busyTime);
		dest.writeInt(busyCount);
		dest.writeLong(expire);
		dest.writeInt(posX);
		dest.writeInt(posY);
	}
	
	static public final Parcelable.Creator<ColorFacility> CREATOR
		= new Creator<ColorFacility>() {
		
		@Override
		public ColorFacility[] newArray(int size) {
			return new ColorFacility[size];
		}
		
		@Override
		public ColorFacility createFromParcel(Parcel source) {
			return new ColorFacility(source);
		}
	};

	public static boolean hasUpgradePaths(int ftype) {
		return ftype == 6
				|| ftype == 7
				|| ftype == 9;
	}

	/**
	 * Grid position read from "px"/"py", defaulting to 0 when absent, and round-tripped through
	 * the Parcel.
	 */
	public int posX;
	public int posY;
	
	/**
	 * Type of the facility
	 */
	int ftype; //y : Type
	
	/**
	 * Level of the facility
	 * (one to x)
	 */
	public int level; // l : Lvl

	/**
	 * Time until which the facility is busy, as milli sec since epoch
	 */
	long busyTime = -1; // b : Busy time (in sec)

	/**
	 * Count how many times this facility has been busied
	 * @see #increaseBusyCount()
	 */
	int busyCount; // bc : Busy count

	/**
	 * Time of expiration of the facility, as milli sec since epoch
	 */
	long expire = -1; // e : Expire time (in sec)
	/**
	 * No file descriptors are written, so the content flags are 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	};
	
	@Override
	public int getType() {
		// Returns 3 for every facility, independent of ftype.
		return 3;
	}
}
