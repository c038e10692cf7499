/*
 * Shared lookup tables for the game: per-colour shades, names and drawables, facility and building
 * string ids, failure reason texts, team headquarters levels and country names. Most tables are
 * plain arrays read by index; the facility maps are sparse because their type numbers have gaps.
 * Several tables are filled in static blocks that ask CPApplication for localized strings, so the
 * application instance has to be reachable when this class is first loaded. Names and country
 * names are worked out once then and do not follow a later language change.
 */
package eu.obdalia.colorplanet;

import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;

import java.util.Locale;

/**
 * Game-wide tables. Per-colour tables are indexed 0 red, 1 yellow, 2 green, 3 blue, 4 purple.
 */
public final class Constants {

	/**
	 * Light shades. The alpha byte is 0xFE because spans use COLORS[i]-0xFF000000, which turns
	 * it into an opaque 0xFF.
	 */
	public static final int[] COLORS = new int[] {0xFEFF5A5A, 0xFEFFD740, 0xFE66D966, 0xFE5AA0FF, 0xFEC27AFF};
	/**
	 * Dark shades, same alpha byte as COLORS.
	 */
	public static final int[] COLORS_DARK = new int[] {0xFEC62828, 0xFEA67C00, 0xFE2E7D32, 0xFE1565C0, 0xFE7B1FA2};

	/**
	 * Resolved once, when the class loads, through the application instance; the array keeps those
	 * strings for the life of the process.
	 */
	public static final String[] COLOR_NAME = new String[] {
			CPApplication.getInstance().getLocalizedString(R.string.colorNameRed),
			CPApplication.getInstance().getLocalizedString(R.string.colorNameYellow),
			CPApplication.getInstance().getLocalizedString(R.string.colorNameGreen),
			CPApplication.getInstance().getLocalizedString(R.string.colorNameBlue),
			CPApplication.getInstance().getLocalizedString(R.string.colorNamePurple)
	};

	public static final int[] COLOR_IMAGE = new int[] {R.drawable.crystal_red, R.drawable.crystal_yellow, R.drawable.crystal_green, R.drawable.crystal_blue, R.drawable.crystal_purple};
	public static final int[] WORKER_IMAGE = new int[] {R.drawable.worker_red, R.drawable.worker_yellow, R.drawable.worker_green, R.drawable.worker_blue, R.drawable.worker_purple};
	public static final int[] WORKER_IDLE_IMAGE = new int[] {R.drawable.worker_idle_red, R.drawable.worker_idle_yellow, R.drawable.worker_idle_green, R.drawable.worker_idle_blue, R.drawable.worker_idle_purple};
	public static final int[] WORKER_MAP_IMAGE = new int[] {R.drawable.map_worker_red, R.drawable.map_worker_yellow, R.drawable.map_worker_green, R.drawable.map_worker_blue, R.drawable.map_worker_purple};
	public static final int[] TREASURE_IMAGE = new int[] {R.drawable.treasure_red, R.drawable.treasure_yellow, R.drawable.treasure_green, R.drawable.treasure_blue, R.drawable.treasure_purple};
	public static final int[] PORTAL_IMAGE = new int[] {R.drawable.portal_red, R.drawable.portal_yellow, R.drawable.portal_green, R.drawable.portal_blue, R.drawable.portal_purple};
	public static final int[] SPAWNER_IMAGE = new int[] {R.drawable.fac_main_spawner_red, R.drawable.fac_main_spawner_yellow, R.drawable.fac_main_spawner_green, R.drawable.fac_main_spawner_blue, R.drawable.fac_main_spawner_purple};
	public static final int[] MODULATOR_IMAGE = new int[] {R.drawable.fac_main_modulator_red, R.drawable.fac_main_modulator_yellow, R.drawable.fac_main_modulator_green, R.drawable.fac_main_modulator_blue, R.drawable.fac_main_modulator_purple};
	public static final int[] BUILDING_IMAGE_SINGLE_COLLECTOR = new int[] {R.drawable.bui_collector_single_red, R.drawable.bui_collector_single_yellow, R.drawable.bui_collector_single_green, R.drawable.bui_collector_single_blue, R.drawable.bui_collector_single_purple};
	// One fountain image per colour; ColorFountain picks by type modulo the inner length.
	public static final int[][] FOUNTAIN_IMAGES = new int[][] {{R.drawable.fountain_red}, {R.drawable.fountain_yellow}, {R.drawable.fountain_green}, {R.drawable.fountain_blue}, {R.drawable.fountain_purple}};
	// Indexed by prism type, not by colour.
	public static final int[] PRISM_IMAGE = new int[] {R.drawable.prism_0, R.drawable.prism_1, R.drawable.prism_2, R.drawable.prism_3, R.drawable.prism_4};

	// Facility type -> string id; absent types give 0.
	public static final SparseIntArray FACILITY_NAME = new SparseIntArray();
	/**
	 * Only some facility types have a description, so a type can have a name but no description:
	 * FACILITY_DESC.get(3) gives 0 while FACILITY_NAME.get(3) gives a string id.
	 */
	public static final SparseIntArray FACILITY_DESC = new SparseIntArray();
	static {
		// Both maps are filled once, at class load; the types jump from 10 to 100, which is why
		// sparse maps are used rather than arrays.
		FACILITY_NAME.put(3, R.string.facilityNameWorkerModulator);
		FACILITY_NAME.put(4, R.string.facilityNameWorker2TP);
		FACILITY_NAME.put(5, R.string.facilityNameHomeGate);
		FACILITY_NAME.put(6, R.string.facilityNameSpawner);
		FACILITY_NAME.put(7, R.string.facilityNamePortalGtw);
		FACILITY_NAME.put(8, R.string.facilityNameTeamHq);
		FACILITY_NAME.put(9, R.string.facilityNameProbeLauncher);
		FACILITY_NAME.put(10, R.string.facilityNameTreasureFinder);
		FACILITY_NAME.put(100, R.string.facilityNameFountainTracker);
		FACILITY_NAME.put(101, R.string.facilityNameFountainScanner);
		FACILITY_NAME.put(102, R.string.facilityNameContactCenter);
		FACILITY_DESC.put(5, R.string.facilityDescHomeGate);
		FACILITY_DESC.put(6, R.string.facilityDescSpawner);
		FACILITY_DESC.put(7, R.string.facilityDescPortalGtw);
		FACILITY_DESC.put(9, R.string.facilityDescProbeLauncher);
		FACILITY_DESC.put(10, R.string.facilityDescTreasureFinder);
	}

	// Building type -> string id. Type 0 does not exist.
	public static final int[] BUILDING_NAME = new int[] {R.string.unknown, R.string.buildingNameCollectorSingle, R.string.buildingNameCollectorShared};
	/**
	 * Read by building type like BUILDING_NAME, so index 1 is the single collector and 2 the
	 * shared one.
	 */
	public static final int[] BUILDING_DESCRIPTION = new int[] {R.string.unknown, R.string.buildingDescCollectorSingle, R.string.buildingDescCollectorShared};

	// Reason texts for failed commands, indexed by the server's "rs"; 0 means no reason.
	public static final int[] CR_MESSAGES = new int[] {
			0,
			R.string.rs_not_enough_resources,
			R.string.rs_full,
			R.string.rs_out_of_range,
			R.string.rs_busy,
			R.string.rs_not_found,
			R.string.rs_not_allowed,
			R.string.rs_team_is_full,
			R.string.rs_not_part_of_team,
			R.string.rs_name_taken,
			R.string.rs_expired
	};

	// Team headquarters levels needed for team actions.
	public static final int TEAM_HQ_LEVEL_INITIATE = 1;
	public static final int TEAM_HQ_LEVEL_INVITE = 2;
	public static final int TEAM_HQ_LEVEL_INVITE_REMOVE = 3;
	public static final int TEAM_HQ_LEVEL_KICK = 4;
	public static final int TEAM_HQ_LEVEL_MAKE_ADMIN = 5;

	public static final int[] availMonuments = new int[] {0, 1, 2, 3, 4, 5, 6, 7};

	// ISO 3166 alpha-2 codes; entry 0 is "no country".
	public static final String[] countryCodes = new String[] {"", "AT", "BE", "CH", "CZ", "DE", "DK", "ES", "FI", "FR", "GB", "HU", "IE", "IT", "NL", "NO", "PL", "PT", "SE", "SK", "US"};
	/**
	 * Same length as countryCodes, so an index found in one table is valid in the other.
	 */
	public static final String[] countryNames = new String[countryCodes.length];
	static {
		// Entry 0 takes a localized text because an empty code has no display name of its own.
		countryNames[0] = CPApplication.getInstance().getLocalizedString(R.string.countryNone);
		for (int i = 1; i < countryCodes.length; i++) {
			// getDisplayCountry uses the default locale at class load, so "DE" gets a different
			// name under a German or an English locale.
			countryNames[i] = new Locale("", countryCodes[i]).getDisplayCountry();
		}
	}

	/**
	 * Null for a null, empty or unknown code.
	 */
	public static String getCountryName(String code) {
		// An empty code returns null rather than the "no country" text held in countryNames[0].
		if (code == null || code.equals(""))
			return null;
		// A linear search from index 1, so the empty entry 0 can never match; "DE" is found at
		// index 5 and returns countryNames[5].
		for (int i = 1; i < countryCodes.length; i++) {
			if (countryCodes[i].equals(code))
				return countryNames[i];
		}
		return null;
	}

	public static final CharacterStyle csGray = new ForegroundColorSpan(0xFF808080);
	public static final CharacterStyle csBlack = new ForegroundColorSpan(0xFF000000);
	/**
	 * One span per dark shade, indexed by colour like the other tables.
	 */
	public static final CharacterStyle[] csColor = new CharacterStyle[COLORS_DARK.length];
	static {
		for (int i = 0; i < COLORS_DARK.length; i++) {
			// OR-ing with 0xFF000000 sets the alpha byte to 0xFF, so each span draws the dark
			// shade fully opaque.
			csColor[i] = new ForegroundColorSpan(COLORS_DARK[i] | 0xFF000000);
		}
	}
}
