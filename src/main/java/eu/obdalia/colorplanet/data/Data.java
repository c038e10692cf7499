/*
 * Holds the player's game state as parsed from one server JSON response, and lets a long-lived
 * instance absorb later, partial responses through merge. The constructor fills only the sections
 * whose short keys are present and leaves the rest null, which is how merge tells "not sent" from
 * "sent empty". From the raw lists it derives which fountains are visible (from placed portals,
 * placed workers and the player's position), the portal and radar ranges, and the cost of placing
 * a worker. Query methods search the lists, mutators update them locally after actions, and the
 * notification methods turn whichever sections are present into a title and text.
 */
package eu.obdalia.colorplanet.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;

import androidx.collection.LongSparseArray;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Data {

    public String errorMessage;
    public int status;
    /**
     * Teams this player has been invited to; merge replaces the whole contents rather than
     * combining by id.
     */
    public ArrayList<ColorTeam> invites;
    public ArrayList<Crystal> crystals;
    public ArrayList<ChatMessage> chatMessages;
    public ArrayList<ChatMessage> msgMessages;
    /**
     * Workers split on whether they are attached to a fountain: an entry with a null aid lands
     * here, a non-null aid goes to placedWorkers. The split is made when parsing and kept by the
     * send-home methods.
     */
    public CopyOnWriteArrayList<ColorWorker> idleWorkers;
    public CopyOnWriteArrayList<ColorWorker> placedWorkers;
    /**
     * Idle worker totals indexed by color, sized to Constants.COLORS.length. Its presence alone
     * makes notificationId pick 1 and notificationTitle pick the idle-workers title.
     */
    public int[] idleWorkerCount;
    public ArrayList<ColorTransmitterPart> transmitterparts;
    public ArrayList<ColorTransmitter> transmitters;
    public ArrayList<Prism> prisms;
    public ArrayList<Module> modules;
    public ArrayList<Integer> missions;
    public ArrayList<Integer> clearedMissions;
    public ArrayList<Integer> displayMissions;
    public SparseIntArray missionDoneCount; // key: mission, value: count
    public TradeData tradeData;
    public PurchaseData purchaseData;
    /**
     * Maps a user id to the list of user ids that came with it under "oc"; merge overwrites whole
     * lists per key.
     */
    public LongSparseArray<ArrayList<Long>> contactsICanSend;
    public ArrayList<ColorFacility> facilities;
    public ArrayList<ColorPortal> portals;
    public ArrayList<ColorTreasure> treasures;
    public ArrayList<Building> mapBuildings;
    /**
     * Keyed by building id so getBuildingFull can look one up directly; mapBuildings is a plain
     * list for the map.
     */
    public LongSparseArray<Building> fullBuildings; // full building data
    public ArrayList<String> contactCodes;
    /**
     * Filled lazily by getRadarRange and only recomputed when updateRadarRange is called, so it
     * goes stale if facility upgrades change in between.
     */
    public Integer radarRange;

    /**
     * Base reach of the player; the constructor scales it by level, for example level 10 gives (1
     * + 10*0.03) * 500 = 650 m.
     */
    public double userRange = 500; // meter
    /**
     * Default matches calcPortalRange's formula with zero upgrades: 100 + (1 - 4/4) * 400 = 100 m.
     */
    public double portalRange = 100; // meter
    /**
     * Upgrade count behind the current portalRange; calcPortalRange recomputes the range only when
     * the count it derives differs from this.
     */
    int portalRangeUpgrades = 0;

    // Facility types whose busy/idle status is shown in notifications
    final int[] facilitiesWithStatus = {6, 10, 5, 9};

    public LongSparseArray<ColorTeam> teamData = new LongSparseArray<>();
    private LongSparseArray<ColorUser> contactWith;
    public LongSparseArray<ColorUser> userData;

    ColorUser user;
    CPRank rank;
    public Statistics statistics;

    public LongSparseArray<ColorFountain> fountainData;
    /**
     * Fountain id to fountain for everything currently visible, rebuilt by calcVisible. A value
     * can be null when an id is visible but absent from fountainData, which is why readers skip
     * null entries.
     */
    LongSparseArray<ColorFountain> visibleFountainsNow;

    /**
     * Fountain ids within reach of the player's own position; set to an empty list when there is
     * no position so calcVisible can always add it.
     */
    private ArrayList<Long> visibleFromUserLocation;
    /**
     * Ids of fountains where a placed worker sits; null until calcVisibleFromWorkers runs.
     */
    private HashSet<Long> visibleFromWorker;

    /**
     * Position the map data was fetched for; merge only takes a new value from a response that
     * also carries fountains, placed workers, treasures and map buildings.
     */
    public LatLng dataLoadedForPos;

    ScoreData scores;

    public ArrayList<Integer> blockedNotifications;
    ArrayList<ColorFacilityUpgrade> facilityUpgrades;

    public ColorUser getUser() {
        return user;
    }

    /**
     * Reads label as an array of ints, keeping order and duplicates. An empty array gives an empty
     * list.
     */
    ArrayList<Integer> getIntArray(JSONObject json, String label) throws JSONException {
        JSONArray array = json.getJSONArray(label);
        if (array == null)  return null;
        ArrayList<Integer> dataList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            dataList.add(array.getInt(i));
        }
        return dataList;
    }


    /**
     * Empty state for callers that build up data through merge rather than from a response.
     */
    public Data(){
    }

    /**
     * Each section is optional and keyed by a short name. Sections wrapped in try/catch report
     * their failure with a toast and leave that field null so the rest still loads; the others let
     * a JSONException escape and abort the whole parse. Status "r" is the only required key.
     */
    public Data(JSONObject json) throws JSONException {
        errorMessage = json.optString("e",null);
        status = json.getInt("r");
        if (json.has("u")) {
            user = new ColorUser(json.getJSONObject("u"));
            // The range scales with level only when a user object comes with the response;
            // otherwise the 500 m default stays.
            userRange = (1 + user.level*0.03) * 500;
        }

        JSONArray tradeArray = json.optJSONArray("t");
        if (tradeArray != null) {
            tradeData = new TradeData(tradeArray);
        }

        JSONObject purchaseObj = json.optJSONObject("pu");
        if (purchaseObj != null) {
            purchaseData = new PurchaseData(purchaseObj);
        }

        JSONArray usersArray = json.optJSONArray("uu");
        if (usersArray != null) {
            // Pre-sized to the array length; a later entry with the same id replaces an earlier
            // one.
            userData = new LongSparseArray<>(usersArray.length());
            for (int i = 0; i < usersArray.length(); i++) {
                ColorUser contactUser = new ColorUser(usersArray.getJSONObject(i));
                userData.put(contactUser.id, contactUser);
            }
        }

        JSONArray teamsArray = json.optJSONArray("vv");
        if (teamsArray != null) {
            // Replaces the initial empty map only when teams are sent, so teamData stays non-null
            // either way.
            teamData = new LongSparseArray<>(teamsArray.length());
            for (int i = 0; i < teamsArray.length(); i++) {
                ColorTeam team = new ColorTeam(teamsArray.getJSONObject(i));
                teamData.put(team.id, team);
            }
        }

        JSONArray invitesArray = json.optJSONArray("vi");
        if (invitesArray != null) {
            invites = new ArrayList<>();
            for (int i = 0; i < invitesArray.length(); i++) {
                invites.add(new ColorTeam(invitesArray.getJSONObject(i)));
            }
        }

        try {
            JSONArray fountainsArray = json.optJSONArray("e");
            if (fountainsArray != null) {
                fountainData = new LongSparseArray<>();
                for (int i = 0; i < fountainsArray.length(); i++) {
                    ColorFountain fountain = new ColorFountain(fountainsArray.getJSONObject(i));
                    // append assumes ids come in ascending order for fast insertion;
                    // LongSparseArray falls back to a sorted insert otherwise, so lookups still
                    // work.
                    fountainData.append(fountain.getId(), fountain);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            CPApplication.getInstance().toastEverywhere("ERROR Loading fountains: " + e.getMessage());
        }

        try {
            JSONArray chatArray = json.optJSONArray("g");
            if (chatArray != null) {
                // An empty array leaves the list null rather than empty, so notificationId's
                // non-null check on chatMessages means at least one message was received.
                if (chatArray.length() > 0) {
                    chatMessages = new ArrayList<>(chatArray.length());
                    for (int i = 0; i < chatArray.length(); i++) {
                        chatMessages.add(new ChatMessage(chatArray.getJSONObject(i)));
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            CPApplication.getInstance().toastEverywhere("ERROR Loading public chat: "+e.getMessage());
        }

        try {
            JSONArray chatArray = json.optJSONArray("q");
            if (chatArray != null) {
                if (chatArray.length() > 0) {
                    msgMessages = new ArrayList<>(chatArray.length());
                    for (int i = 0; i < chatArray.length(); i++) {
                        msgMessages.add(new ChatMessage(chatArray.getJSONObject(i)));
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            CPApplication.getInstance().toastEverywhere("ERROR Loading messages: "+e.getMessage());
        }

        JSONArray massArray = json.optJSONArray("m");
        if (massArray != null) {
            crystals = new ArrayList<>(massArray.length());
            for (int i = 0; i < massArray.length(); i++) {
                crystals.add(new Crystal(massArray.getJSONObject(i)));
            }
        }

        JSONArray workerArray = json.optJSONArray("w");
        if (workerArray != null) {
            // Fresh lists on every parse; merge swaps them in whole, replacing any local moves
            // made through the send-home methods.
            idleWorkers = new CopyOnWriteArrayList<>();
            placedWorkers = new CopyOnWriteArrayList<>();
            for (int i = 0; i < workerArray.length(); i++) {
                ColorWorker worker = new ColorWorker(workerArray.getJSONObject(i));
                // The fountain id aid decides the split, for example a worker with aid 17 goes to
                // placedWorkers and one with no aid to idleWorkers.
                if (worker.aid == null) {
                    idleWorkers.add(worker);
                }else{
                    placedWorkers.add(worker);
                }
            }
            // Done right away so visibleFromWorker matches the workers just parsed; calcVisible
            // relies on it, and merge copies it across.
            calcVisibleFromWorkers();
        }

        JSONArray idleWrkCntArray = json.optJSONArray("wc");
        if (idleWrkCntArray != null) {
            // The array always has Constants.COLORS.length slots; colors the server leaves out
            // stay 0.
            idleWorkerCount = new int[Constants.COLORS.length];
            for (int i = 0; i < idleWrkCntArray.length(); i++) {
                idleWorkerCount[i] = idleWrkCntArray.getInt(i);
            }
        }

        JSONArray facArray = json.optJSONArray("f");
        if (facArray != null) {
            facilities = new ArrayList<>(facArray.length());
            for (int i = 0; i < facArray.length(); i++) {
                facilities.add(new ColorFacility(facArray.getJSONObject(i)));
            }
        }

        JSONArray fupArray = json.optJSONArray("fl");
        if (fupArray != null) {
            facilityUpgrades = new ArrayList<>(fupArray.length());
            for (int i = 0; i < fupArray.length(); i++) {
                facilityUpgrades.add(new ColorFacilityUpgrade(fupArray.getJSONObject(i)));
            }
        }

        JSONArray partsArray = json.optJSONArray("i");
        if (partsArray != null) {
            transmitterparts = new ArrayList<>(partsArray.length());
            for (int i = 0; i < partsArray.length(); i++) {
                transmitterparts.add(new ColorTransmitterPart(partsArray.getJSONObject(i)));
            }
        }

        try {
            JSONArray prismArray = json.optJSONArray("z");
            if (prismArray != null) {
                // Pre-fill the list so we always have all prisms
                // in correct order, even if they are not in the data
                prisms = new ArrayList<>(Constants.PRISM_IMAGE.length);
                for (int i = 0; i < Constants.PRISM_IMAGE.length; i++) {
                    prisms.add(new Prism(i, 0));
                }

                for (int i = 0; i < prismArray.length(); i++) {
                    Prism prism = new Prism(prismArray.getJSONObject(i));
                    // Position in the list equals the prism type, so getPType must be below
                    // Constants.PRISM_IMAGE.length or set throws and the catch below reports it.
                    prisms.set(prism.getPType(), prism);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            CPApplication.getInstance().toastEverywhere("ERROR Loading prisms: "+e.getMessage());
        }

        try {
            JSONArray modArray = json.optJSONArray("am");
            if (modArray != null) {
                modules = new ArrayList<>();
                for (int i = 0; i < modArray.length(); i++) {
                    modules.add(new Module(modArray.getJSONObject(i)));
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            CPApplication.getInstance().toastEverywhere("ERROR Loading modules: "+e.getMessage());
        }

        JSONArray comArray = json.optJSONArray("j");
        if (comArray != null) {
            transmitters = new ArrayList<>(comArray.length());
            for (int i = 0; i < comArray.length(); i++) {
                transmitters.add(new ColorTransmitter(comArray.getJSONObject(i)));
            }
        }

        JSONObject missionObj = json.optJSONObject("b");
        if (missionObj != null) {
            // Active, cleared and displayed mission ids; getNextMissions subtracts the cleared
            // ones from the active ones.
            missions = getIntArray(missionObj, "a");
            clearedMissions = getIntArray(missionObj, "c");
            displayMissions = getIntArray(missionObj, "d");

            // Each entry pairs a mission id "i" with its done count "d"; a repeated mission id
            // keeps the last count.
            JSONArray msDoneArray = missionObj.getJSONArray("s");
            if (msDoneArray != null) {
                missionDoneCount = new SparseIntArray();
                for (int i=0; i < msDoneArray.length(); i++) {
                    JSONObject obj = msDoneArray.getJSONObject(i);
                    int type = obj.getInt("i");
                    int count = obj.getInt("d");
                    missionDoneCount.put(type, count);
                }
            }
        }

        // Only json.has is checked, so a non-object value here reaches CPRank as null.
        if (json.has("l"))
            rank = new CPRank(json.optJSONObject("l"));

        if (json.has("k"))
            scores = new ScoreData(json.getJSONObject("k"));

        JSONArray contactArray = json.optJSONArray("o");
        if (contactArray != null) {
            contactWith = new LongSparseArray<>(contactArray.length());
            for (int i = 0; i < contactArray.length(); i++) {
                ColorUser contactUser = new ColorUser(contactArray.getJSONObject(i));
                contactWith.put(contactUser.id, contactUser);
            }
        }

        JSONArray ouerArray = json.optJSONArray("oc");
        if (ouerArray != null) {
            contactsICanSend = new LongSparseArray<>();
            for (int i = 0; i < ouerArray.length(); i++) {
                JSONObject obj = ouerArray.getJSONObject(i);
                long userId = obj.getLong("i");

                // The id list keeps server order and may hold duplicates.
                JSONArray userIdArray = obj.getJSONArray("c");
                ArrayList<Long> userIdList = new ArrayList<>();
                for (int j = 0; j < userIdArray.length(); j++)
                    userIdList.add(userIdArray.getLong(j));
                contactsICanSend.put(userId, userIdList);
            }
        }

        JSONObject statObj = json.optJSONObject("h");
        if (statObj != null)
            statistics = new Statistics(statObj);


        JSONArray portalArray = json.optJSONArray("p");
        if (portalArray != null) {
            portals = new ArrayList<>(portalArray.length());
            for (int i = 0; i < portalArray.length(); i++) {
                portals.add(new ColorPortal(portalArray.getJSONObject(i)));
            }
        }

        try {
            // Also read by getNearestMapObject, where treasures compete with fountains and
            // buildings.
            JSONArray treasureArray = json.optJSONArray("a");
            if (treasureArray != null) {
                treasures = new ArrayList<>(treasureArray.length());
                for (int i = 0; i < treasureArray.length(); i++) {
                    treasures.add(new ColorTreasure(treasureArray.getJSONObject(i)));
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            CPApplication.getInstance().toastEverywhere("ERROR Loading treasures: "+e.getMessage());
        }

        try {
            JSONArray buildingArray = json.optJSONArray("ab");
            if (buildingArray != null) {
                mapBuildings = new ArrayList<>(buildingArray.length());
                for (int i = 0; i < buildingArray.length(); i++) {
                    mapBuildings.add(new Building(buildingArray.getJSONObject(i)));
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            CPApplication.getInstance().toastEverywhere("ERROR Loading map buildings: "+e.getMessage());
        }

        try {
            JSONArray fullBuildingArray = json.optJSONArray("abb");
            if (fullBuildingArray != null) {
                fullBuildings = new LongSparseArray<>(fullBuildingArray.length());
                for (int i = 0; i < fullBuildingArray.length(); i++) {
                    Building building = new Building(fullBuildingArray.getJSONObject(i));
                    fullBuildings.append(building.getId(), building);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            CPApplication.getInstance().toastEverywhere("ERROR Loading full buildings: "+e.getMessage());
        }

        try {
            JSONObject userSettingsObj = json.optJSONObject("n");
            if (userSettingsObj != null) {
                // Notification setting ids the player has switched off; merge replaces the list
                // whole.
                JSONArray notifyArray = userSettingsObj.optJSONArray("n");
                if (notifyArray != null) {
                    blockedNotifications = new ArrayList<>();
                    for (int i = 0; i < notifyArray.length(); i++) {
                        blockedNotifications.add(notifyArray.getInt(i));
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            CPApplication.getInstance().toastEverywhere("ERROR Loading settings: "+e.getMessage());
        }

        JSONArray codeArray = json.optJSONArray("x");
        if (codeArray != null) {
            contactCodes = new ArrayList<>();
            for (int i = 0; i < codeArray.length(); i++) {
                contactCodes.add(codeArray.getString(i));
            }
        }

        // Both coordinates must be present; one alone leaves dataLoadedForPos null.
        if (json.has("lat") && json.has("lng")) {
            dataLoadedForPos = new LatLng(json.getDouble("lat"), json.getDouble("lng"));
        }

        android.util.Log.d("DEBUG","Data: pos:" + (dataLoadedForPos != null ? "true" : "false"));
    }

    /**
     * Fills derived state that the constructor does not compute: visible fountains, portal range,
     * and a zero-count prism per type when the response had no prism section, so index-by-type
     * lookups on prisms work.
     */
    public void prepareInitial() {
        android.util.Log.d("DEBUG","Data: prepareInitial");
        calcVisible();
        calcPortalRange();
        if (prisms == null) {
            prisms = new ArrayList<>();
            for (int i = 0; i < Constants.PRISM_IMAGE.length; i++) {
                prisms.add(new Prism(i, 0));
            }
        }
    }

    /**
     * Folds a newer, usually partial, response into this instance. Sections absent from other
     * (null) are kept; most present lists are replaced whole, while teams, users, contacts,
     * sendable contacts and full buildings are combined by id, and trade, purchase and score data
     * use their own merge. Chats keep only new messages. Derived visibility and portal range are
     * recomputed at the end from the merged state.
     */
    public void merge(Data other) {
        if (other.user != null) {
            user = other.user;
            // userRange moves with the user because the constructor derived it from that user's
            // level.
            userRange = other.userRange;
        }
        if (other.teamData != null) {
            if (teamData != null) {
                for (int i = 0; i < other.teamData.size(); i++) {
                    ColorTeam team = other.teamData.valueAt(i);
                    ColorTeam myTeam = teamData.get(team.id);
                    // Existing team objects are updated in place so references held to them stay
                    // valid; unknown ids are added.
                    if (myTeam != null)
                        myTeam.merge(team);
                    else
                        teamData.put(team.id, team);
                }
            }else
                teamData = other.teamData;
        }
        if (other.invites != null) {
            if (invites == null)
                invites = other.invites;
            else {
                // Keeps the same list object, so any holder of this list sees the new contents
                // instead of a detached copy.
                invites.clear();
                invites.addAll(other.invites);
            }
        }
        if (other.tradeData != null) {
            if (tradeData == null)
                tradeData = other.tradeData;
            else
                tradeData.merge(other.tradeData);
        }
        if (other.purchaseData != null) {
            if (purchaseData == null)
                purchaseData = other.purchaseData;
            else
                purchaseData.merge(other.purchaseData);
        }
        if (other.crystals != null)
            crystals = other.crystals;
        if (other.transmitterparts != null)
            transmitterparts = other.transmitterparts;
        if (other.transmitters != null)
            transmitters = other.transmitters;
        if (other.userData != null) {
            if (userData == null)
                userData = other.userData;
            else {
                for (int i = 0; i < other.userData.size(); i++) {
                    ColorUser contactUser = other.userData.valueAt(i);
                    userData.put(contactUser.id, contactUser);
                }
            }
        }
        if (other.contactWith != null) {
            if (contactWith == null)
                contactWith = other.contactWith;
            else {
                for (int i = 0; i < other.contactWith.size(); i++) {
                    ColorUser contactUser = other.contactWith.valueAt(i);
                    contactWith.put(contactUser.id, contactUser);
                }
            }
        }
        if (other.contactsICanSend != null) {
            if (contactsICanSend == null)
                contactsICanSend = other.contactsICanSend;
            else {
                for (int i = 0; i < other.contactsICanSend.size(); i++) {
                    long key = other.contactsICanSend.keyAt(i);
                    // A sender's whole id list is replaced, not combined with the old one.
                    contactsICanSend.put(key, other.contactsICanSend.valueAt(i));
                }
            }
        }
        if (other.prisms != null)
            prisms = other.prisms;
        // Both chats keep their existing messages and add only newer ones from other; see
        // chatMerge.
        chatMessages = chatMerge(chatMessages, other.chatMessages);
        msgMessages = chatMerge(msgMessages, other.msgMessages);
        if (other.crystals != null)
            crystals = other.crystals;
        if (other.modules != null)
            modules = other.modules;
        if (other.idleWorkers != null)
            idleWorkers = other.idleWorkers;
        if (other.placedWorkers != null)
            placedWorkers = other.placedWorkers;
        if (other.facilities != null)
            facilities = other.facilities;
        if (other.facilityUpgrades != null)
            facilityUpgrades = other.facilityUpgrades;
        if (other.portals != null)
            portals = other.portals;
        if (other.fountainData != null)
            fountainData = other.fountainData;
        if (other.visibleFromUserLocation != null)
            visibleFromUserLocation = other.visibleFromUserLocation;
        if (other.visibleFromWorker != null)
            visibleFromWorker = other.visibleFromWorker;
        if (other.treasures != null)
            treasures = other.treasures;
        if (other.mapBuildings != null)
            mapBuildings = other.mapBuildings;
        if (other.fullBuildings != null) {
            // An empty map is replaced outright; otherwise buildings are upserted by id so earlier
            // loaded buildings survive.
            if (fullBuildings == null || fullBuildings.size() == 0)
                fullBuildings = other.fullBuildings;
            else {
                for (int i = 0; i < other.fullBuildings.size(); i++) {
                    Building building = other.fullBuildings.valueAt(i);
                    fullBuildings.put(building.getId(), building);
                }
            }
        }
        if (other.statistics != null)
            statistics = other.statistics;
        if (other.missions != null)
            missions = other.missions;
        if (other.clearedMissions != null)
            clearedMissions = other.clearedMissions;
        if (other.displayMissions != null)
            displayMissions = other.displayMissions;
        if (other.missionDoneCount != null)
            missionDoneCount = other.missionDoneCount;
        if (other.scores != null) {
            // Existing score data absorbs the new areas through its own mergeData instead of being
            // swapped.
            if (scores != null)
                scores.mergeData(other.scores);
            else
                scores = other.scores;
        }
        if (other.blockedNotifications != null)
            blockedNotifications = other.blockedNotifications;
        if (other.rank != null)
            rank = other.rank;
        // The position only moves when other holds a full map load, so a partial update cannot
        // mark data as loaded for a place whose map objects were not refreshed.
        if (other.dataLoadedForPos != null &&
                other.fountainData != null &&
                other.placedWorkers != null && other.treasures != null &&
                other.mapBuildings != null)
            this.dataLoadedForPos = other.dataLoadedForPos;

        // Visibility is rebuilt only when one of its inputs changed; calcVisible also refreshes
        // the user-position part from the current position.
        if (other.fountainData != null ||
                other.visibleFromUserLocation != null ||
                other.visibleFromWorker != null)
            calcVisible();
        if (other.contactCodes != null)
            contactCodes = other.contactCodes;
        // Always run, since a new user, team or facility upgrade list can change the portal range.
        calcPortalRange();
    }

    /**
     * With no user the lookup uses team id 0; a null result means no team data or no matching
     * team.
     */
    public ColorTeam getMyTeam() {
        ColorUser user = getUser();
        int teamId = (user == null ? 0 : user.teamId);
        if (teamData != null) {
            return teamData.get(teamId);
        }
        return null;
    }

    /**
     * Upgrades come from monument level 5 of the player's team plus facility type 7 upgrades on
     * path 2. The range grows with diminishing returns towards 500 m: 1 upgrade gives 100 + (1 -
     * 4/5) * 400 = 180 m, 4 give 100 + 0.5 * 400 = 300 m.
     */
    void calcPortalRange() {
        ColorTeam myTeam = getMyTeam();

        int extraRange = (myTeam == null ? 0 : myTeam.getMonumentLevel(5));
        extraRange += this.getFacilityUpgradeCount(7, 2);
        if (portalRangeUpgrades != extraRange) {
            portalRange = 100 + (1 - 4.0 / (extraRange + 4.0)) * 400;
            portalRangeUpgrades = extraRange;
        }
    }

    /**
     * Returns listA with every message of listB whose id exceeds listA's last id appended, so
     * listA is expected to end with its highest id. For example last id 40 and incoming 38, 41, 42
     * gives 41 and 42 appended. If either list is null, the other is returned as is.
     */
    private ArrayList<ChatMessage> chatMerge(ArrayList<ChatMessage> listA, ArrayList<ChatMessage> listB) {
        if (listB == null)
            return listA;
        if (listA == null)
            return listB;
        long lastId = listA.get(listA.size()-1).id;
        for (ChatMessage msg:listB) {
            if (msg.id > lastId)
                listA.add(msg);
        }
        return listA;
    }

    public long getLastChatMessageId() {
        return getLastChatMessageId(chatMessages);
    }
    public long getLastMsgMessageId() {
        return getLastChatMessageId(msgMessages);
    }
    /**
     * Last element's id, or 0 when the list is null or empty, so a caller passing it on asks for
     * everything.
     */
    private long getLastChatMessageId(ArrayList<ChatMessage> listA) {
        if (listA != null && listA.size() > 0) {
            long lastId = listA.get(listA.size()-1).id;
            return lastId;
        }
        return 0;
    }

    /**
     * Type 14 marks a purchase message; only the private message list is searched.
     */
    public boolean hasPurchaseMsg() {
        if (msgMessages != null) {
            for (ChatMessage msg:msgMessages)
                if (msg.type == 14)
                    return true;
        }
        return false;
    }

    public boolean isStatusOk() {
        // Status "r" equal to 1 is success; every other value counts as failure.
        return status == 1;
    }

    public ColorFountain getFountain(long id) {
        if (fountainData == null)
            return null;
        return fountainData.get(id);
    }

    /**
     * Crystals (type 1) match by color alone; transmitter parts (type 6) need the same sub type,
     * level and color. Any other type, or no match, gives null.
     */
    public Listable findItemOfSameType(Listable source) {
        if (source.getType() == 1) {
            return getMassOfColor(source.getColor());
        }
        if (source.getType() == 6) {
            if (transmitterparts != null) {
                for (ColorTransmitterPart part:transmitterparts) {
                    if (part.getSubType() == source.getSubType() &&
                            part.getLevelInt() == source.getLevelInt() &&
                            part.getColorInt() == source.getColorInt())
                        return part;
                }
            }
        }
        return null;
    }

    /**
     * Collects the transmitters whose holder is this user, in list order; the result is empty when
     * there is no user or no transmitter list.
     */
    public ArrayList<ColorTransmitter> getIdleTransmittersInMyCommand() {
        ArrayList<ColorTransmitter> output = new ArrayList<>();
        if (transmitters != null && user != null)
            for (ColorTransmitter transmitter: transmitters)
                if (transmitter.isMeHolder(user.id))
                    output.add(transmitter);
        return output;
    }

    /**
     * Computes the range on first use and caches it in radarRange.
     */
    int getRadarRange() {
        if (radarRange == null)
            updateRadarRange();
        return radarRange;
    }

    public void updateRadarRange() {
        // Three base steps plus one per type 9 path 2 facility upgrade, 500 m each: two upgrades
        // give (3 + 2) * 500 = 2500 m.
        radarRange = (1 + 2 + getFacilityUpgradeCount(9, 2))*500;
    }

    public ColorTreasure getTreasure(long treasureId) {
        if (treasures == null)
            return null;
        for (ColorTreasure treasure:treasures) {
            if (treasure.getId() == treasureId)
                return treasure;
        }
        return null;
    }

    public boolean hasTreasures() {
        return treasures != null;
    }

    public CPRank getRank() {
        return rank;
    }

    /**
     * Checks every color slot, so cost needs at least Constants.COLORS.length entries. Slots of
     * zero or less never block; a positive slot fails when that color's crystal is missing or its
     * count is lower, for example cost 5 with 3 crystals.
     */
    public boolean hasCost(int[] cost) {
        for (int i=0; i<Constants.COLORS.length; i++) {
            Crystal availableCrystal = getMassOfColor(i);
            if (cost[i] > 0 && (availableCrystal == null || availableCrystal.getCount() < cost[i]))
                return false;
        }
        return true;
    }

    /**
     * Only the player's own placed workers (owner null) count, summed by worker value for the
     * given color.
     */
    public double getMassInWorkers(int color) {
        double sum = 0;
        for (ColorWorker worker:getMyPlacedWorkers() )
            if (worker.getColorInt() == color)
                sum += worker.getValue();
        return sum;
    }

    /**
     * First crystal of the color, or null; the code expects at most one crystal per color.
     */
    public Crystal getMassOfColor(int color) {
        if (crystals == null)
            return null;
        for (Crystal crystal:crystals) {
            if (crystal.color == color)
                return crystal;
        }
        return null;
    }

    public Crystal getMassOfId(long id) {
        if (crystals == null)
            return null;
        for (Crystal crystal:crystals) {
            if (crystal.id == id)
                return crystal;
        }
        return null;
    }

    public ColorTransmitterPart getTransmitterPartOfId(long id) {
        if (transmitterparts == null)
            return null;
        for (ColorTransmitterPart part:transmitterparts) {
            if (part.id == id)
                return part;
        }
        return null;
    }

    public ColorTransmitter getTransmitter(long id) {
        if (transmitters == null)
            return null;
        for (ColorTransmitter transmitter:transmitters) {
            if (transmitter.id == id)
                return transmitter;
        }
        return null;
    }

    /**
     * Crystals first, then transmitter parts; the list is new but the items are the same objects.
     */
    public ArrayList<Listable> getSellableParts() {
        ArrayList<Listable> bufferList = new ArrayList<>();

        if (crystals != null)
            bufferList.addAll(crystals);

        if (transmitterparts != null)
            bufferList.addAll(transmitterparts);

        return bufferList;
    }

    /**
     * Searches idle workers before placed ones; null when the id is in neither.
     */
    public ColorWorker getWorker(long id) {
        if (idleWorkers != null)
            for (ColorWorker worker:idleWorkers)
                if (worker.id == id)
                    return worker;

        if (placedWorkers != null)
            for (ColorWorker worker:placedWorkers)
                if (worker.id == id)
                    return worker;

        return null;
    }

    /**
     * Never returns null: with no idle list a new empty one comes back, and adding to it does not
     * reach this instance.
     */
    public CopyOnWriteArrayList<ColorWorker> getIdleWorkers() {
        if (idleWorkers != null)
            return idleWorkers;

        return new CopyOnWriteArrayList<ColorWorker>();
    }

    /**
     * Matches on color and level among idle workers; the result is a new list so the caller may
     * change it.
     */
    public ArrayList<ColorWorker> getSimilarIdleWorkers(int color, int level) {
        ArrayList<ColorWorker> list = new ArrayList<>();
        CopyOnWriteArrayList<ColorWorker> idleWorkers = getIdleWorkers();
        for (ColorWorker worker:idleWorkers) {
            if (worker.getColor() == color && worker.getLevelInt() == level)
                list.add(worker);
        }
        return list;
    }

    /**
     * A worker counts as the player's own when owner is null, and as placed when aid is set.
     */
    public ArrayList<ColorWorker> getMyPlacedWorkers() {
        ArrayList<ColorWorker> myPlacedWorkers = new ArrayList<>();

        if (placedWorkers != null)
            for (ColorWorker worker:placedWorkers)
                if (worker.aid != null && worker.owner == null)
                    myPlacedWorkers.add(worker);
        return myPlacedWorkers;
    }

    /**
     * Own placed workers plus idle workers of that color, both counted by owner being null.
     */
    public int getWorkerColorCount(int color){
        return getMyPlacedWorkersCount(color) + getMyIdleWorkersCount(color);
    }

    public int getMyPlacedWorkersCount(int color){
        int sum = 0;
        if (placedWorkers != null)
            for (ColorWorker worker:placedWorkers)
                if (worker.owner == null && worker.color == color)
                    sum++;
        return sum;
    }

    public int getMyIdleWorkersCount(int color){
        int sum = 0;
        CopyOnWriteArrayList<ColorWorker> idleWorkers = getIdleWorkers();
        if (idleWorkers != null)
            for (ColorWorker worker:idleWorkers)
                if (worker.owner == null && worker.color == color)
                    sum++;
        return sum;
    }

    /**
     * Highest level over idle workers and own placed workers; 0 when there are none.
     */
    public int getMaxMyWorkerLevel() {
        int maxLevel = 0;

        CopyOnWriteArrayList<ColorWorker> idleWorkers = getIdleWorkers();
        if (idleWorkers != null)
            for (ColorWorker worker:idleWorkers)
                if (worker.level > maxLevel)
                    maxLevel = worker.level;

        ArrayList<ColorWorker> myWorkers = getMyPlacedWorkers();
        if (myWorkers != null)
            for (ColorWorker worker:myWorkers)
                if (worker.level > maxLevel)
                    maxLevel = worker.level;

        return maxLevel;
    }

    public ColorTeam getTeam(int id) {
        if (teamData == null)
            return null;
        ColorTeam team = teamData.get(id);
        return team;
    }

    public boolean hasTeamData() {
        return teamData != null;
    }

    /**
     * Looks only in userData (the "uu" section); contacts in contactWith are not searched.
     */
    public ColorUser getUserFull(long userId){
        if (userData != null)
            return userData.get(userId);

        return null;
    }

    public ColorUser getContactUser(long id){
        if (contactWith == null)
            return null;
        return contactWith.get(id);
    }
    /**
     * Falls back to the localized "unknown" text when the id is not a contact.
     */
    public String getContactUsername(long id){
        ColorUser contactUser = getContactUser(id);
        if (contactUser == null)
            return CPApplication.getInstance().getLocalizedString(R.string.unknown);
        return contactUser.name;
    }

    public boolean hasContact(Long charId) {
        if (contactWith == null)
            return false;
        return contactWith.get(charId) != null;
    }

    /**
     * Counts upgrades matching both facility type and path; each matching entry adds one,
     * duplicates included.
     */
    public int getFacilityUpgradeCount(int facilityType, int path){
        int count = 0;
        if (facilityUpgrades != null)
            for (ColorFacilityUpgrade upgrade: facilityUpgrades)
                if (upgrade.facilityType == facilityType &&
                        upgrade.path == path)
                    count++;
        return count;
    }

    /**
     * Compares against the unboxed id, so a null facilityId throws once the list exists.
     */
    public ColorFacility getFacilityOfId(Long facilityId) {
        if (facilities == null)
            return null;
        for (ColorFacility facility:facilities) {
            if (facility.getId() == facilityId.longValue())
                return facility;
        }
        return null;
    }

    public ColorFacilityUpgrade getFacilityUpgradeOfId(long facilityUpgradeId) {
        if (facilityUpgrades == null)
            return null;
        for (ColorFacilityUpgrade facility:facilityUpgrades) {
            if (facility.id == facilityUpgradeId)
                return facility;
        }
        return null;
    }

    public ArrayList<ColorFacilityUpgrade> getFacilityUpgrades(int facilityType) {
        ArrayList<ColorFacilityUpgrade> list = new ArrayList<ColorFacilityUpgrade>();
        if (facilityUpgrades != null)
            for (ColorFacilityUpgrade upgrade:facilityUpgrades)
                if (upgrade.facilityType == facilityType)
                    list.add(upgrade);
        return list;
    }

    /**
     * The cost grows exponentially with how far the fountain lies beyond reach: (int)
     * exp((distance - range) / 100). Inside reach it truncates to 0, at the edge it is 1, and 200
     * m past it is (int) e^2 = 7. The cheapest of the player's position (with userRange) and each
     * placed portal (with portalRange) wins, and only the fountain's color slot is set.
     */
    public int[] placeWorkerCost(ColorFountain fountain) {
        LatLng myPos = CPApplication.getInstance().getPlayerPos();
        int[] cost = new int[Constants.COLORS.length];

        // Null means there is no point to measure from at all.
        if (myPos == null && (portals == null || portals.size() == 0))
            return null;

        float[] distance = new float[1];

        // Starting at the maximum lets any portal undercut it when the position is unknown; with
        // no placed portal it stays at Integer.MAX_VALUE.
        int userCost = Integer.MAX_VALUE;
        if (myPos != null) {
            Location.distanceBetween(myPos.latitude, myPos.longitude,
                    fountain.getLatLng().latitude, fountain.getLatLng().longitude, distance);
            userCost = (int)Math.exp((distance[0]-userRange)/100);
        }

        if (portals != null) {
            for (ColorPortal portal:portals) {
                if (portal.isPlaced()) {
                    Location.distanceBetween(
                            portal.getLocation().latitude, portal.getLocation().longitude,
                            fountain.getLatLng().latitude, fountain.getLatLng().longitude, distance);
                    int portalCost = (int) Math.exp((distance[0] - portalRange) / 100);

                    if (portalCost < userCost)
                        userCost = portalCost;
                }
            }
        }

        cost[fountain.getColor()] = userCost;
        return cost;
    }

    /**
     * Picks idle workers of the given color that can satisfy costWorkers. The cost is split into
     * the player's own workers (owner null) and others'; a candidate needs otherCount at least the
     * others' number and myCount at least the reduced own number computed below.
     */
    public ArrayList<ColorWorker> getSuitablePlaceWorkers(int color, ArrayList<ColorWorker> costWorkers) {
        ArrayList<ColorWorker> suitablePlaceWorkers = new ArrayList<>();

        CopyOnWriteArrayList<ColorWorker> idleWorkers = getIdleWorkers();
        if (idleWorkers == null || idleWorkers.isEmpty())
            return suitablePlaceWorkers;

        ArrayList<ColorWorker> mineSimple = new ArrayList<>();
        int myCountRequired = 0;
        int otherCountRequired = 0;

        // Split costWorkers into own workers and workers of others
        for (ColorWorker worker:costWorkers) {
            if (worker.owner == null) {
                myCountRequired++;
                mineSimple.add(worker);
            }else
                otherCountRequired++;
        }

        // Ascending by myCount so the loop below looks at the most demanding own workers first,
        // from the end.
        if (mineSimple.size() > 1) {
            Collections.sort(mineSimple, new Comparator<ColorWorker>() {
                @Override
                public int compare(ColorWorker lhs, ColorWorker rhs) {
                    return Integer.valueOf(lhs.myCount).compareTo(
                            Integer.valueOf(rhs.myCount));
                }
            });
        }

        // Remove complexities (constant complexity)
        // 1 complex is ok for 1 simple, when 1 simple is offered
        int n = myCountRequired;
        // Each own worker whose myCount exceeds its index lowers the requirement by one. For
        // myCounts sorted to 0, 0, 3: index 2 has 3 > 2 so the count drops to 2; index 1 has 0,
        // not above 1, so it stops at 2.
        while (n>0) {
            int complexity = mineSimple.get(n-1).myCount;
            if (complexity > n-1) {
                myCountRequired--;
                n--;
            }else
                break;
        }

        for (ColorWorker worker:idleWorkers) {
            if (worker.getColor() != color)
                continue;
            if (worker.otherCount < otherCountRequired || worker.myCount < myCountRequired)
                continue;

            // Only the most recently added worker is compared, so of a run of adjacent same-level
            // workers just the first is offered.
            if (suitablePlaceWorkers.size() > 0) {
                ColorWorker lastWorker = suitablePlaceWorkers.get(suitablePlaceWorkers.size() - 1);
                if (lastWorker.getLevelInt() == worker.getLevelInt() && lastWorker.getColor() == worker.getColor())
                    continue; // only allow 1 of each level
            }

            suitablePlaceWorkers.add(worker);
        }

        return suitablePlaceWorkers;
    }

    /**
     * Subtracts each crystal's cost slot from it locally, for example after a placement; cost is
     * indexed by crystal color and must cover every color present.
     */
    public void removeCostIfExist(int[] cost) {
        if (crystals == null)
            return;
        if (cost == null)
            return;
        for (Crystal crystal:crystals)
            crystal.decrease(cost[crystal.color]);
    }

    /**
     * Counterpart of removeCostIfExist; adds each slot back to the crystal of that color.
     */
    public void addCost(int[] cost) {
        if (crystals == null)
            return;
        if (cost == null)
            return;
        for (Crystal crystal:crystals)
            crystal.increase(cost[crystal.color]);
    }

    /**
     * Matches are gathered first and removed in one removeAll, so duplicate ids in the argument
     * still remove each worker once.
     */
    public void removeIdleWorkersIfExist(long[] addedWorkerIds) {
        if (idleWorkers == null)
            return;
        ArrayList<ColorWorker> deleteList = new ArrayList<ColorWorker>();
        for (ColorWorker worker:idleWorkers) {
            for (long addedWorkerId: addedWorkerIds) {
                if (addedWorkerId == worker.id)
                    deleteList.add(worker);
            }
        }
        idleWorkers.removeAll(deleteList);
    }

    public void removeTransmitterPartsIfExists(long[] partIds) {
        if (transmitterparts == null)
            return;
        for (long partId:partIds)
            removeTransmitterPartIfExists(partId, 1);
    }

    /**
     * A stack with at most count items is dropped from the list; a larger one just shrinks, for
     * example 5 minus 2 leaves 3.
     */
    public void removeTransmitterPartIfExists(long partId, int count) {
        if (transmitterparts == null)
            return;
        ColorTransmitterPart part = getTransmitterPartOfId(partId);
        if (part == null)
            return;
        if (part.count <= count)
            transmitterparts.remove(part);
        else
            part.count -= count;
    }

    public void removeTransmitterIfExist(long transmitterId) {
        if (transmitters == null)
            return;

        // Only the first transmitter with the id is removed.
        ColorTransmitter foundTransmitter = null;
        for (ColorTransmitter transmitter:transmitters) {
            if (transmitter.id == transmitterId) {
                foundTransmitter = transmitter;
                break;
            }
        }

        if (foundTransmitter != null)
            transmitters.remove(foundTransmitter);
    }

    /**
     * Detaches every placed worker of the color, owned by anyone, clearing its fountain and value,
     * and moves it to the idle list.
     */
    public void sendColoredWorkersHomeIfExist(int color) {
        if (placedWorkers == null)
            return;

        ArrayList<ColorWorker> list = new ArrayList<>();
        for (ColorWorker worker:placedWorkers)
            if (worker.color == color) {
                list.add(worker);
                // Clearing aid keeps the rule that idle workers have no fountain id.
                worker.aid = null;
                worker.value = 0;
            }
        // Removed from placed before being added to idle, so a worker is never in both lists at
        // once.
        placedWorkers.removeAll(list);
        idleWorkers.addAll(list);
    }

    public void sendWorkersHomeIfExist(long[] workerIds) {
        if (placedWorkers == null)
            return;

        ArrayList<ColorWorker> list = new ArrayList<>();
        for (ColorWorker worker:placedWorkers) {
            for (long workerId:workerIds)
                if (workerId == worker.id) {
                    list.add(worker);
                    worker.aid = null;
                    worker.value = 0;
                }
        }
        placedWorkers.removeAll(list);
        idleWorkers.addAll(list);
    }

    public void sendAllWorkersHomeIfExist() {
        if (placedWorkers == null)
            return;

        for (ColorWorker worker:placedWorkers) {
            worker.aid = null;
            worker.value = 0;
        }
        // Added to idle before clear, since clear would empty the very list being copied.
        idleWorkers.addAll(placedWorkers);
        placedWorkers.clear();
    }

    /**
     * Returns visible fountains inside the bounds. With the "placeableonly" preference on,
     * fountains of colors without any idle worker are left out.
     */
    public LongSparseArray<ColorFountain> getVisibleIn(LatLngBounds vr) {
        SharedPreferences prefs = CPApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE);
        boolean hideFull = prefs.getBoolean("placeableonly", false);
        boolean[] hasColor = null;
        if (hideFull) {
            // Five slots, indexed by worker color.
            hasColor = new boolean[5];
            if (idleWorkers != null)
                for (ColorWorker worker:idleWorkers)
                    hasColor[worker.getColorInt()] = true;
        }
        LongSparseArray<ColorFountain> list = new LongSparseArray<ColorFountain>();
        if (visibleFountainsNow == null)
            return list;

        for (int i=0; i<visibleFountainsNow.size(); i++) {
            ColorFountain fountain = visibleFountainsNow.valueAt(i);

            if (fountain == null)
                continue;

            if (vr.contains(fountain.getLatLng())) {
                if (hideFull && ! hasColor[fountain.getColor()])
                    continue; // skip colors without an idle worker
                list.append(fountain.getId(), fountain);
            }
        }
        return list;
    }

    /**
     * Rebuilds visibleFountainsNow as the union of fountains seen by placed portals, by placed
     * workers and from the player's position. Nothing happens until fountain data exists.
     * Duplicates fall away through the set.
     */
    public void calcVisible() {
        android.util.Log.d("DEBUG","Data: calcVisible");

        if (fountainData == null)
            return;

        HashSet<Long> fountainIds = new HashSet<>();

        if (portals != null) {
            for (ColorPortal portal:portals) {
                if (!portal.isPlaced())
                    continue;
                if (portal.visibleFountains != null)
                    fountainIds.addAll(portal.visibleFountains);
            }
        }

        // Worker visibility is computed once and reused until something sets it again, for example
        // parsing or merge.
        if (visibleFromWorker == null)
            calcVisibleFromWorkers();
        fountainIds.addAll(visibleFromWorker);

        // Always refreshed here because the player's position changes independently of the data.
        calcVisibleFromUser();
        fountainIds.addAll(visibleFromUserLocation);

        // Now convert to LongSparseArray
        LongSparseArray<ColorFountain> fountainIdList =
                new LongSparseArray<ColorFountain>();
        // Ids with no fountain in fountainData are stored with a null value, which readers skip.
        for (Long id:fountainIds)
            fountainIdList.append(id, fountainData.get(id));
        visibleFountainsNow = fountainIdList;
    }

    /**
     * One fountain id per placed worker, any owner; several workers on one fountain give one
     * entry.
     */
    public void calcVisibleFromWorkers() {
        HashSet<Long> fountainIds = new HashSet<>();

        if (placedWorkers != null)
            for (ColorWorker worker:placedWorkers)
                fountainIds.add(worker.aid);

        visibleFromWorker = fountainIds;
    }

    /**
     * Uses the radar range only when an active type 9 facility exists; otherwise 1000 m.
     */
    void calcVisibleFromUser() {
        android.util.Log.d("DEBUG","Data: calcVisibleFromUser");
        LatLng myPos = CPApplication.getInstance().getPlayerPos();
        if (myPos == null) {
            visibleFromUserLocation = new ArrayList<>();
            return;
        }

        ColorFacility facility = getFacilityType(9);
        int range = (facility != null && facility.isActive() ? getRadarRange() : 1000);

        visibleFromUserLocation = visibleFountainsInCircle(myPos, range);
    }

    /**
     * Finds the closest visible fountain, treasure or map building within rangeMeters, or null.
     * Fountains use a bounding box prefilter and a strict less-than test; treasures and buildings
     * use less-than-or-equal, so on a tie a later treasure or building wins over what came before.
     */
    public ColorMapObjectInterface getNearestMapObject(LatLng pos, int rangeMeters) {
        // Starting at the range itself means anything farther is never chosen.
        float nearestDistance = rangeMeters;
        ColorMapObjectInterface nearestObject = null;

        double range = rangeMeters;
        double latRange = Util.latDiff(range);
        double lngRange = Util.lngDiff(pos.latitude, range);
        LatLngBounds bounds = new LatLngBounds(new LatLng(pos.latitude - latRange, pos.longitude - lngRange),
                new LatLng(pos.latitude + latRange, pos.longitude + lngRange));

        if (visibleFountainsNow != null)
        for (int i=0; i<visibleFountainsNow.size(); i++) {
            ColorFountain fountain = visibleFountainsNow.valueAt(i);

            if (fountain == null)
                continue;

            if (bounds.contains(fountain.getLatLng())) {
                float newDistance = Util.distance(pos, fountain.getLatLng());
                if (newDistance < nearestDistance) {
                    nearestDistance = newDistance;
                    nearestObject = fountain;
                }
            }
        }
        if (treasures != null) {
            for (ColorTreasure treasure : treasures) {
                float newDistance = Util.distance(pos, treasure.getLatLng());
                if (newDistance <= nearestDistance) {
                    nearestDistance = newDistance;
                    nearestObject = treasure;
                }
            }
        }
        if (mapBuildings != null) {
            for (Building building : mapBuildings) {
                float newDistance = Util.distance(pos, building.getLatLng());
                if (newDistance <= nearestDistance) {
                    nearestDistance = newDistance;
                    nearestObject = building;
                }
            }
        }
        return nearestObject;
    }

    /**
     * A cheap bounding box check around pos comes first, then the exact distance; a fountain
     * exactly at rangeMeters is excluded.
     */
    ArrayList<Long> visibleFountainsInCircle(LatLng pos, double rangeMeters) {
        double latRange = Util.latDiff(rangeMeters);
        double lngRange = Util.lngDiff(pos.latitude, rangeMeters);
        ArrayList<Long> fountainIds = new ArrayList<>();

        LatLngBounds vr = new LatLngBounds(new LatLng(pos.latitude - latRange, pos.longitude - lngRange),
                new LatLng(pos.latitude + latRange, pos.longitude + lngRange));
        for (int i=0; i<fountainData.size(); i++) {
            ColorFountain fountain = fountainData.valueAt(i);

            if (vr.contains(fountain.getLatLng())) {
                if (Util.distance(pos, fountain.getLatLng()) < rangeMeters)
                    fountainIds.add(fountain.getId());
            }
        }

        return fountainIds;
    }

    public int getPlacedPortalCount() {
        if (portals == null)
            return 0;
        int count = 0;
        for (ColorPortal portal:portals)
            if (portal.isPlaced())
                count++;
        return count;
    }

    /**
     * Index of the next placed portal after currIdx, or -1. Passing -1 searches from index 0, so
     * iterating callers start there.
     */
    public int getNextPlacedPortal(int currIdx) {
        if (portals == null)
            return -1;

        for (int i=currIdx+1; i<portals.size(); i++) {
            if (portals.get(i).isPlaced())
                return i;
        }
        return -1;
    }

    /**
     * Idle means neither placed nor held by anyone.
     */
    public int getIdlePortalCount() {
        if (portals == null)
            return 0;
        int count = 0;
        for (ColorPortal portal:portals)
            if (!portal.isPlaced() && !portal.hasHolder())
                count++;
        return count;
    }

    public ColorPortal getFirstIdlePortal() {
        if (portals == null)
            return null;
        for (ColorPortal portal:portals)
            if (!portal.isPlaced() && !portal.hasHolder())
                return portal;
        return null;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public boolean hasContacts() {
        return contactWith != null && contactWith.size() > 0;
    }

    /**
     * Copies the contacts into a new list. Ids in the short user list sort first, and within each
     * group names sort case-insensitively.
     */
    public ArrayList<ColorUser> getContactWith() {
        if (contactWith == null)
            return null;
        ArrayList<ColorUser> users = new ArrayList<>(contactWith.size());
        if (contactWith != null)
            for (int i=0; i<contactWith.size(); i++)
                users.add(contactWith.valueAt(i));

        final HashSet<Long> dontNotify = getShortUserList();
        Collections.sort(users, new Comparator<ColorUser>() {
            @Override
            public int compare(ColorUser lhs, ColorUser rhs) {
                if (dontNotify.contains(lhs.id) && ! dontNotify.contains(rhs.id))
                    return -1;
                if (! dontNotify.contains(lhs.id) && dontNotify.contains(rhs.id))
                    return 1;
                return lhs.name.compareToIgnoreCase(rhs.name);
            }

        });
        return users;
    }

    private HashSet<Long> shortUserList = null;

    /**
     * Read from preferences once and cached; later calls return the same set object.
     */
    public HashSet<Long> getShortUserList() {
        if (shortUserList != null)
            return shortUserList;

        HashSet<Long> list = new HashSet<>();
        final SharedPreferences prefs = CPApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE);
        Set<String> idSet = prefs.getStringSet("shortUserList", null);
        if (idSet != null && idSet.size() > 0)
            for (String id:idSet)
                list.add(Long.parseLong(id));
        shortUserList = list;
        return list;
    }

    /**
     * Ids are stored as strings because preference string sets hold only strings; getShortUserList
     * parses them back. commit writes synchronously.
     */
    public void saveShortUserList(Set<Long> longList) {
        final SharedPreferences prefs = CPApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        HashSet<String> stringList = new HashSet<>();
        for (Long id:longList)
            stringList.add(id.toString());
        editor.putStringSet("shortUserList", stringList);
        editor.commit();
    }

    /**
     * First facility of the type, or null; facilities with other colors of the same type are not
     * distinguished here.
     */
    public ColorFacility getFacilityType(int type) {
        if (facilities != null) {
            for (ColorFacility facility:facilities)
                if (facility.getFacilityType() == type)
                    return facility;
        }
        return null;
    }

    /**
     * Same as the one-argument form but the color must match too.
     */
    public ColorFacility getFacilityType(int type, int color) {
        if (facilities != null) {
            for (ColorFacility facility:facilities)
                if (facility.getFacilityType() == type &&
                        facility.color == color)
                    return facility;
        }
        return null;
    }

    public ColorPortal getPortal(long portalId) {
        if (portals != null) {
            for (ColorPortal portal:portals)
                if (portal.id == portalId)
                    return portal;
        }
        return null;
    }

    public ColorFacility getTreasureFinder() {
        return getFacilityType(10);
    }

    public ColorFacility getWorkerSpawner() {
        return getFacilityType(6);
    }

    public ColorFacility getWorkerModulator(int color) {
        return getFacilityType(3, color);
    }

    public ColorFacility getWorkerScoreTransformer() {
        return getFacilityType(4);
    }

    /**
     * Compares each worker's fountain id with fountainId; only placed workers are searched.
     */
    public ArrayList<ColorWorker> getPlacedWorkersAt(long fountainId) {
        ArrayList<ColorWorker> placed = new ArrayList<ColorWorker>();
        if (placedWorkers == null)
            return placed;
        for (ColorWorker worker:placedWorkers) {
            if (worker.aid == fountainId)
                placed.add(worker);
        }

        return placed;
    }

    public boolean hasScore() {
        return scores != null;
    }

    /**
     * Null unless score data exists and the area for that period and category reports itself
     * valid.
     */
    public ScoreArea getScoreArea(int period, int category) {
        ScoreArea info = null;
        if (scores != null) {
            info = scores.getScoreArea(period, category);
        }

        if (info != null && info.isValid())
            return info;
        return null;
    }

    /**
     * Without fountains there is nothing to recompute.
     */
    public void onLocationChanged() {
        if (fountainData == null)
            return;

        calcVisibleFromUser();
        calcVisible();
    }

    /**
     * Picks an id by the first section present, in the fixed order portals, idle worker counts,
     * facilities, public chat, private messages (by the first message's type), else 0.
     * notificationTitle follows the same order.
     */
    public int notificationId() {
        int id = 0;
        if (portals != null)
            return 2;
        if (idleWorkerCount != null)
            return 1;
        if (facilities != null)
            return 8;
        if (chatMessages != null)
            return 104;
        if (msgMessages != null && msgMessages.size() > 0) {
            return msgMessages.get(0).type;
        }
        return id;
    }

    public String notificationTitle() {
        if (portals != null)
            return CPApplication.getInstance().getLocalizedString(R.string.notifyIdlePortalsTitle);
        if (idleWorkerCount != null)
            return CPApplication.getInstance().getLocalizedString(R.string.notifyIdleWorkersTitle);
        if (facilities != null)
            return CPApplication.getInstance().getLocalizedString(R.string.notifyIdleFacilityTitle);

        // Various types of messages
        if (chatMessages != null && chatMessages.size() > 0)
            return CPApplication.getInstance().getLocalizedString(R.string.notifyTaggedInPublicChat);
        // Title chosen by the first private message's type; type 7 and 19 share one text, and
        // unlisted types fall through to the app name.
        if (msgMessages != null && msgMessages.size() > 0) {
            int msgId = msgMessages.get(0).type;
            switch (msgId) {
                case 0:  return CPApplication.getInstance().getLocalizedString(R.string.notifySystem);
                case 4:  return CPApplication.getInstance().getLocalizedString(R.string.notifyConnectionEstablished);
                case 6:  return CPApplication.getInstance().getLocalizedString(R.string.notifyTeamEvent);
                case 7:
                case 19:
                    return CPApplication.getInstance().getLocalizedString(R.string.notifyTransmit);
                case 9:  return CPApplication.getInstance().getLocalizedString(R.string.notifyRankChange);
                case 10: return CPApplication.getInstance().getLocalizedString(R.string.notifyTransmitterInMyArea);
                case 11: return CPApplication.getInstance().getLocalizedString(R.string.notifyTrade);
                case 12: return CPApplication.getInstance().getLocalizedString(R.string.notifyTransmitterPlaceByOther);
                case 102:
                    return CPApplication.getInstance().getLocalizedString(R.string.notifyTeamMessage);
                case 103:
                    return CPApplication.getInstance().getLocalizedString(R.string.notifyPersonalMessage);
            }
        }
        return CPApplication.getInstance().getLocalizedString(R.string.app_name);
    }

    /**
     * Builds multi-line text with one line per section present: idle portals, idle workers per
     * color, crystals per color, a line for each status facility, then the first public and
     * private message; "unknown" when nothing was added.
     */
    public CharSequence notificationBigText() {
        CPApplication app = CPApplication.getInstance();
        SpannableStringBuilder str = new SpannableStringBuilder();
        if (portals != null) {
            if (str.length() > 0)  str.append("\n");
            int count = 0;
            // Idle here counts every portal not placed, held ones included, unlike
            // getIdlePortalCount.
            for (ColorPortal portal : portals)
                if (!portal.isPlaced())
                    count++;
            str.append(app.getLocalizedString(R.string.notifyIdlePortalsCount, count));
        }
        if (idleWorkerCount != null) {
            if (str.length() > 0)  str.append("\n");
            str.append(app.getLocalizedString(R.string.notifyIdleWorkersCount)).append(" ");
            str.append(Util.formatColorNoImage(idleWorkerCount));
        }
        if (crystals != null) {
            if (str.length() > 0)  str.append("\n");
            // Five slots indexed by crystal color; colors without a crystal show 0.
            int[] countArray = new int[5];
            for (Crystal crystal:crystals)
                countArray[crystal.color] = crystal.getCountInt();
            str.append(app.getLocalizedString(R.string.notifyCrystalsCount)).append(" ");
            str.append(Util.formatColorNoImage(countArray));
        }
        if (facilities != null) {
            // Types come in the order of facilitiesWithStatus, each facility on its own line as
            // busy or idle.
            for(int type:facilitiesWithStatus) {
                ColorFacility facility = getFacilityType(type);
                if (facility != null) {
                    if (str.length() > 0)  str.append("\n");
                    str.append(facility.getName()).append(": ");
                    str.append(app.getLocalizedString(facility.isBusy() ? R.string.notifyFacBusy : R.string.notifyFacIdle));
                }
            }
        }
        if (chatMessages != null && chatMessages.size() > 0) {
            if (str.length() > 0)  str.append("\n");
            ChatMessage message = chatMessages.get(0);
            str.append(message.getText());
        }
        if (msgMessages != null && msgMessages.size() > 0) {
            if (str.length() > 0)  str.append("\n");
            ChatMessage message = msgMessages.get(0);
            str.append(message.getText());
        }
        if (str.length() == 0)
            str.append(app.getLocalizedString(R.string.unknown));
        return str;
    }

    /**
     * Same sections as notificationBigText but more compact: facilities share one line joined by
     * commas, and a private message gets its sender's name in front when its user id is positive.
     */
    public CharSequence notificationText() {
        CPApplication app = CPApplication.getInstance();
        SpannableStringBuilder str = new SpannableStringBuilder();
        if (portals != null) {
            if (str.length() > 0)  str.append("\n");
            int count = 0;
            for (ColorPortal portal : portals)
                if (!portal.isPlaced())
                    count++;
            str.append(app.getLocalizedString(R.string.notifyIdlePortalsCount, count));
        }
        if (idleWorkerCount != null) {
            if (str.length() > 0)  str.append("\n");
            str.append(app.getLocalizedString(R.string.notifyIdleWorkersCount)).append(" ");
            str.append(Util.formatColorNoImage(idleWorkerCount));
        }
        if (crystals != null) {
            if (str.length() > 0)  str.append("\n");
            int[] countArray = new int[5];
            for (Crystal crystal:crystals)
                countArray[crystal.color] = crystal.getCountInt();
            str.append(app.getLocalizedString(R.string.notifyCrystalsCount)).append(" ");
            str.append(Util.formatColorNoImage(countArray));
        }
        if (facilities != null) {
            if (str.length() > 0)  str.append("\n");
            boolean comma = false;
            for(int type:facilitiesWithStatus) {
                ColorFacility facility = getFacilityType(type);
                if (facility != null) {
                    if (comma)  str.append(", ");
                    comma = true;
                    str.append(facility.getName()).append(": ");
                    str.append(app.getLocalizedString(facility.isBusy() ? R.string.notifyFacBusy : R.string.notifyFacIdle));
                }
            }
        }
        if (chatMessages != null && chatMessages.size() > 0) {
            if (str.length() > 0)  str.append("\n");
            ChatMessage message = chatMessages.get(0);
            str.append(message.getText());
        }
        if (msgMessages != null && msgMessages.size() > 0) {
            if (str.length() > 0)  str.append("\n");
            ChatMessage message = msgMessages.get(0);
            if (message.user > 0) {
                str.append(message.userName).append(": ");
            }
            str.append(message.getText());
        }
        if (str.length() == 0)
            str.append(app.getLocalizedString(R.string.unknown));
        return str;
    }

    /**
     * Works on a copy so removeAll leaves missions unchanged; missions 1, 2, 3 with 2 cleared give
     * 1 and 3. Null when there are no missions.
     */
    public ArrayList<Integer> getNextMissions() {
        if(missions == null)
            return null;
        if(clearedMissions == null)
            return (ArrayList<Integer>)missions.clone();

        ArrayList<Integer> list = (ArrayList<Integer>)missions.clone();
        list.removeAll(clearedMissions);
        return list;
    }

    /**
     * First module in list order that reports itself available, or null.
     */
    public Module getFirstAvailableModule() {
        if (modules == null)
            return null;
        for (Module module:modules) {
            if (module.isAvailable())
                return module;
        }
        return null;
    }

    /**
     * Modules without a building are skipped; the first one in the matching building wins.
     */
    public Module getModuleInBuilding(long buildingId) {
        if (modules == null)
            return null;
        for (Module module:modules) {
            if (module.building != null &&
                    module.building.getId() == buildingId)
                return module;
        }
        return null;
    }

    public Building getBuildingFull(long buildingId) {
        if (fullBuildings == null)
            return null;
        return fullBuildings.get(buildingId);
    }
}
