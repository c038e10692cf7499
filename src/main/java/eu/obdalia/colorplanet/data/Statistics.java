/*
 * Holds a player's cumulative statistics read from one JSON object: per-color counters as int
 * arrays indexed by color, scalar counters and ranks, the time of the last every-day transmitter,
 * and a set of used fountain ids. All parsing happens in the constructor, which reads each short
 * key with opt* calls so absent keys give zeros or null instead of errors. Callers then read the
 * public fields directly.
 */
package eu.obdalia.colorplanet.data;

import eu.obdalia.colorplanet.Constants;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Statistics {
    /**
     * Time this object was constructed; the constructor never overwrites it from the JSON.
     */
    public Date loaded = new Date();
    /**
     * These five-zero defaults never survive construction: the constructor replaces each per-color
     * array with one of Constants.COLORS.length entries.
     */
    public int[] workersCreated = {0, 0, 0, 0, 0};
    public int[] workersMerged = {0, 0, 0, 0, 0};
    public int[] workersPlaced = {0, 0, 0, 0, 0};
    public int[] crystalsCollected = {0, 0, 0, 0, 0};
    public int[] crystalsSent = {0, 0, 0, 0, 0};
    public int[] crystalsReceived = {0, 0, 0, 0, 0};
    public int[] coloredPartsSent = {0, 0, 0, 0, 0};
    public int[] coloredPartsReceived = {0, 0, 0, 0, 0};
    public int simWorkers;
    public int fountainUnique;
    public int fountainMax;
    public int topWorldScore;
    public int topSmallRank;
    public int topMiddleRank;
    public int topBigRank;
    public int topWorldRank;
    public int topTeamRank;
    public int transmittersEveryDay;
    public int transmittersEveryDayCurrent;
    public Date transmittersEveryDayLastTime;
    public int dominateSmallCount;
    public int dominateMiddleCount;
    public int dominateBigCount;
    public int treasuresClaimed;
    public int transmittersCreated;
    public int transmittersSentByOthers;
    public int transmittersSentOthers;
    public int transmittersPlaced;
    public int transmittersMax;
    public int transmittersTotal;
    public int partsSent;
    public int partsReceived;
    public int playersInvited;
    public int playersContact;
    public int playersContactL2;

    /**
     * Stays null when the JSON has no "fused" array, so callers of getUsedFountainList must handle
     * null.
     */
    public MyLongHashSet usedFountains;


    /**
     * The only JSONException source is the fountain loop, where a non-numeric element fails
     * getLong; every other key goes through opt* and falls back to 0 or an all-zero array.
     */
    public Statistics(JSONObject data) throws JSONException {
        workersCreated = getIntArray(data, "wcreated");
        workersMerged = getIntArray(data, "wmerged");
        workersPlaced = getIntArray(data, "wplaced");

        crystalsCollected = getIntArray(data, "ccollected");
        // optInt returns 0 for a missing or non-numeric key, so every scalar counter below
        // defaults to 0.
        simWorkers = data.optInt("simw");
        fountainUnique = data.optInt("funique");
        fountainMax = data.optInt("fmax");

        topWorldScore = data.optInt("topsc");
        topSmallRank = data.optInt("ranks");
        topMiddleRank = data.optInt("rankm");
        topBigRank = data.optInt("rankb");
        topWorldRank = data.optInt("rankw");
        topTeamRank = data.optInt("rankt");

        transmittersEveryDay = data.optInt("transed");
        transmittersEveryDayCurrent = data.optInt("transedc");
        transmittersEveryDayLastTime = null;
        // The key holds seconds since the epoch and Date wants milliseconds, hence the factor
        // 1000: 1500 becomes 1,500,000 ms. A missing key or 0 leaves the field null rather than
        // the 1970 epoch.
        long timestamp = data.optLong("transedl", 0);
        if (timestamp > 0) {
            transmittersEveryDayLastTime  = new Date(timestamp * 1000);
        }

        dominateSmallCount = data.optInt("doms");
        dominateMiddleCount = data.optInt("domm");
        dominateBigCount = data.optInt("domb");

        treasuresClaimed = data.optInt("treac");
        transmittersCreated = data.optInt("transc");
        transmittersSentByOthers = data.optInt("transsbo");
        transmittersSentOthers = data.optInt("transso");
        transmittersPlaced = data.optInt("transplaced");
        transmittersMax = data.optInt("transmax");
        transmittersTotal = data.optInt("transtot");

        crystalsSent = getIntArray(data, "sentc");
        crystalsReceived = getIntArray(data, "recc");
        coloredPartsSent = getIntArray(data, "sentcp");
        coloredPartsReceived = getIntArray(data, "reccp");
        partsSent = data.optInt("sentp");
        partsReceived = data.optInt("recp");

        playersInvited = data.optInt("playerinv");
        playersContact = data.optInt("playerc");
        playersContactL2 = data.optInt("playercl2");

        // Used fountains
        JSONArray fused = data.optJSONArray("fused");
        if (fused != null) {
            // Built only when the array exists, constructed with the array length as its argument.
            usedFountains = new MyLongHashSet(fused.length());
            for (int i=0; i<fused.length(); i++) {
                usedFountains.add(fused.getLong(i));
            }
        }
    }

    /**
     * Always returns Constants.COLORS.length entries: a missing field gives all zeros, a shorter
     * JSON array leaves the tail at 0, a non-numeric entry reads as 0, and entries past the color
     * count are ignored.
     */
    int[] getIntArray(JSONObject data, String field) {
        int array[] = new int[Constants.COLORS.length];
        JSONArray json = data.optJSONArray(field);
        if (json != null) {
            for (int i = 0; i< Constants.COLORS.length; i++) {
                array[i] = json.optInt(i);
            }
        }
        return array;
    }

    public MyLongHashSet getUsedFountainList() {
        return usedFountains;
    }
}
