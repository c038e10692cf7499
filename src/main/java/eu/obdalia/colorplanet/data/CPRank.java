/*
 * Holds a user's ranks for small, middle and big map areas plus a world rank, parsed from JSON.
 * Turns them into a rank line of icons and numbers, or into a rank-based area tint. The three area
 * tables are transient SparseIntArrays, so Java serialization writes and reads them by hand after
 * the default fields.
 */
package eu.obdalia.colorplanet.data;

import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;

import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.Util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CPRank implements Serializable {
	private static final long serialVersionUID = 1L;

    public static final int infColor = 0;

    /**
     * Maps area id to rank; a missing id reads as 0, which the getters treat as unranked.
     */
    transient SparseIntArray smallRank = new SparseIntArray();
	transient SparseIntArray middleRank = new SparseIntArray();
	transient SparseIntArray bigRank = new SparseIntArray();
	int world;

	/**
	 * A null object leaves all three tables empty and world at 0.
	 */
	public CPRank(JSONObject j) throws JSONException {
		if (j == null)
			return;
		this.smallRank = loadRankList(j, "a");
		this.middleRank = loadRankList(j, "b");
		this.bigRank = loadRankList(j, "c");
 		this.world = j.optInt("w", 0);
	}

	/**
	 * Each element carries area id i and rank r; a missing array gives an empty table, and a
	 * repeated id keeps the last rank.
	 */
	SparseIntArray loadRankList(JSONObject j, String key) throws JSONException {
		SparseIntArray list = new SparseIntArray();
		JSONObject o;
		JSONArray a = j.optJSONArray(key);
		if (a!=null) {
			for(int i=0; i<a.length(); i++) {
				o = a.getJSONObject(i);
				list.append(o.getInt("i"), o.getInt("r"));
			}
		}
		return list;
	}

	public SpannableStringBuilder getString(int areaId) {
		SpannableStringBuilder rankString = new SpannableStringBuilder();
		// An absent or zero rank shows as the infinity sign, here and for the other three levels.
		int rank = this.smallRank.get(areaId);
        Util.addImage(rankString, R.drawable.map_area_small_b, null, 16);
		if (rank > 0)
			rankString.append(Integer.toString(rank));
		else
			rankString.append("∞");
		// Middle and big ranks are keyed by the area id with low bits cleared, e.g. 0x12345678
		// looks up 0x12300000 and then 0x10000000.
		rank = this.middleRank.get(areaId & 0xfff00000);
        Util.addImage(rankString, R.drawable.map_area_medium_b, null, 16);
		if (rank > 0)
			rankString.append(Integer.toString(rank));
		else
			rankString.append("∞");
		rank = this.bigRank.get(areaId & 0xfc000000);
        Util.addImage(rankString, R.drawable.map_area_large_b, null, 16);
		if (rank > 0)
			rankString.append(Integer.toString(rank));
		else
			rankString.append("∞");
        Util.addImage(rankString, R.drawable.map_area_world_b, null, 16);
		if (this.world > 0)
			rankString.append(Integer.toString(this.world));
		else
			rankString.append("∞");
		return rankString;
	}

    /**
     * Returns the area color based on the rank in the given area type
     * (2 = middle areas, 3 = big areas, otherwise small areas).
     */
    public int getAreaColor(int areaType, int areaId, int colorIndex) {
        SparseIntArray rank = smallRank;
        if (areaType==2)
            rank = middleRank;
        if (areaType==3)
            rank = bigRank;
        return getAreaColor(rank, areaId, colorIndex);
    }

	/**
	 * Better ranks give stronger alpha. 103 / r + 16 goes into the top byte, so rank 1 gives 119,
	 * rank 10 gives 26, and any rank above 103 gives 16. Unranked areas get infColor.
	 */
	private int getAreaColor(SparseIntArray rank, int areaId, int colorIndex) {
		int r = rank.get(areaId);
		if (r > 0)
			return ((103 / r + 16) << 24) + Constants.COLORS_DARK[colorIndex];
		return CPRank.infColor;
	}

	/**
	 * The three tables must be written in the same order that readObject reads them.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		writeRankList(out, this.smallRank);
		writeRankList(out, this.middleRank);
		writeRankList(out, this.bigRank);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		this.smallRank = readRankList(in);
		this.middleRank = readRankList(in);
		this.bigRank = readRankList(in);
	}

	/**
	 * Writes the size followed by key and value pairs in ascending key order, which lets
	 * readRankList append them directly.
	 */
	private static void writeRankList(ObjectOutputStream out, SparseIntArray list) throws IOException {
		out.writeInt(list.size());
		for (int i = 0; i < list.size(); i++) {
			out.writeInt(list.keyAt(i));
			out.writeInt(list.valueAt(i));
		}
	}

	private static SparseIntArray readRankList(ObjectInputStream in) throws IOException {
		int n = in.readInt();
		SparseIntArray list = new SparseIntArray(n);
		for (int i = 0; i < n; i++) {
			int key = in.readInt();
			list.append(key, in.readInt());
		}
		return list;
	}

}
