/*
 * Models a leaderboard area identified by a size kind and an int id, and maps coordinates to and
 * from those ids. An id packs a big area index (one of 28 bands in bigAreas) into the top six
 * bits, a cell of an 8x8 grid inside that band into the next six bits, and a position on a
 * 4096x4096 grid of the band, limited to the middle cell, into the low 20 bits. getScoreArea
 * builds ids, and getBounds turns them back into bounds. Instances parsed from JSON also carry
 * ranked users, optional 30-day score histories and an expiry time that isValid checks.
 */
package eu.obdalia.colorplanet.data;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreArea implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Size kinds, which equals, toString and getBounds test; only BIG, MIDDLE and SMALL get names
	 * or bounds from the packed id.
	 */
	public static final int SMALL=1, MIDDLE=2, BIG=3, WORLD=4, LEVEL=5, HOF=6, TEAM=7;
	// Area addressing:
	// 32 bits, where leading 6 bits represent big area (2^6=64)
	// following 6 bits represent medium area (2^6=64)
	// last 20 bits represent the small area, with 10 bits each for x and y (2^10x1024)
	public int id;
	public int size;
	public List<ScoreEntity> users;
	public int[] scoreHistory;
	public int[] otherScoreHistory;
	
	long validTo;
	
	// A list of the bounds in each big score area.
	static final double plat=70, clat=37;
	/**
	 * By latitude, the bands are: 0 above 70°, 1-5 from 37° to 70° in 72° sectors, 6-13 from 0 to
	 * 37° in 45° sectors, 14-21 mirroring 6-13 south of the equator, 22-26 from -70° to -37°, and
	 * 27 below -70°. Each upper longitude sits just under the start of the next sector, so bands
	 * do not overlap.
	 */
	static LatLngBounds bigAreas[] = new LatLngBounds[28];
	static {
		bigAreas[0] = new LatLngBounds(new LatLng(plat,-180), new LatLng(90,180-0.000001)); // north pole
		for(int i=0; i<5; i++) {
			int ni=i+1;
			// north [1-5]
			bigAreas[1+i] = new LatLngBounds(new LatLng(clat,i*360/5-180), new LatLng(plat,ni*360/5-180.0000001));
			// south [22-26]
			bigAreas[22+i] = new LatLngBounds(new LatLng(-plat,i*360/5-180), new LatLng(-clat,ni*360/5-180.0000001));
		}
		for(int i=0; i<8; i++) {
			int ni=i+1;
			// north center [6-13]
			bigAreas[6+i] = new LatLngBounds(new LatLng(0,i*360/8-180), new LatLng(clat,ni*360/8-180.0000001));
			// south center [14-21]
			bigAreas[14+i] = new LatLngBounds(new LatLng(-clat,i*360/8-180), new LatLng(0,ni*360/8-180.0000001));
		}
		bigAreas[27] = new LatLngBounds(new LatLng(-90,-180), new LatLng(-plat,180-0.000001)); // south pole
	}
	
	@Override
	public String toString() {
		if(size==TEAM) {
			return CPApplication.getInstance().getLocalizedString(R.string.scoreTeams);
		}
		if(size==HOF) {
			return CPApplication.getInstance().getLocalizedString(R.string.scoreHallOfFame);
		}
		if(size==LEVEL) {
			return CPApplication.getInstance().getLocalizedString(R.string.scoreLevel);
		}
		if(size==WORLD) {
			return CPApplication.getInstance().getLocalizedString(R.string.scoreWorld);
		}
		if(size==BIG) {
			return CPApplication.getInstance().getLocalizedString(R.string.scoreBig,getBig());
		}
		if(size==MIDDLE) {
			return CPApplication.getInstance().getLocalizedString(R.string.scoreMiddle,getBig(),getMiddleString());
		}
		if(size==SMALL) {
			return CPApplication.getInstance().getLocalizedString(R.string.scoreSmall,getBig(),getMiddleString(),getSmallString());
		}
		return "unknown "+id;
	}
	
	public String toChatString() {
		if(size==SMALL) {
			return getBig()+" "+getMiddleString()+" "+getSmallString();
		} else {
			return toString();
		}
	}

	public boolean isPole() {
		// Poles are recognized only at BIG size, for indices 0 and 27.
		return size==BIG && (getBig()==0 || getBig()==27);
	}
	
	/**
	 * Obtain a score entity for this area and userId
	 */
	public ScoreEntity getScoreEntityForUser(long userId) {
		if(users!=null) {
			for(ScoreEntity e: users) {
				if(e.userId==userId) {
					return e;
				}
			}
		}
		return null;
	}

	
	/**
	 * Two areas are equal when size and id match, whatever their users or history;
	 * ScoreData.mergeData relies on this through indexOf.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof ScoreArea) {
			ScoreArea a=(ScoreArea)o;
			if(a.id==this.id && a.size==this.size) {
				return true;
			}
		}
		return false;
	}

	public ScoreArea(int size, int id) {
		this.size=size;
		this.id=id;
	}

	public ScoreArea(JSONObject jsonArea) throws JSONException {
		// An unrecognized "s" code leaves size at 0, which toString reports as unknown.
		String s=jsonArea.getString("s");
		if(s.equals("s")) {
			size=SMALL;
		} else if(s.equals("m")) {
			size=MIDDLE;
		} else if(s.equals("b")) {
			size=BIG;
		} else if(s.equals("w")) {
			size=WORLD;
		} else if(s.equals("l")) {
			size=LEVEL;
		} else if(s.equals("h")) {
			size=HOF;
		} else if(s.equals("t")) {
			size=TEAM;
		}
		id=jsonArea.optInt("i", 0);
		users=new ArrayList<ScoreEntity>();
		JSONArray jsonData=jsonArea.getJSONArray("r");
		for(int i=0; i<jsonData.length();i++) {
			users.add(new ScoreEntity(jsonData.getJSONObject(i)));
		}
		JSONArray jsonHist=jsonArea.optJSONArray("h");
		if(jsonHist!=null) {
			// Each "h" entry is a [day, score] pair stored at index day; days that are not listed
			// stay 0, and a day outside 0..29 throws.
			scoreHistory=new int[30];
			for(int i=0; i<jsonHist.length(); i++) {
				JSONArray dayHist=jsonHist.getJSONArray(i);
				scoreHistory[dayHist.getInt(0)]=dayHist.getInt(1);
			}
		}
		jsonHist=jsonArea.optJSONArray("o");
		if(jsonHist!=null) {
			otherScoreHistory=new int[30];
			for(int i=0; i<jsonHist.length(); i++) {
				JSONArray dayHist=jsonHist.getJSONArray(i);
				otherScoreHistory[dayHist.getInt(0)]=dayHist.getInt(1);
			}
		}

		// cachetime is in seconds, e.g. 60 keeps the area valid for 60000 ms after parsing.
		validTo = System.currentTimeMillis() + 1000*jsonArea.getInt("cachetime");
	}

	public boolean isValid() {
		return validTo > System.currentTimeMillis();
	}

	/**
	 * Find the bounds of this score area
	 */
	public LatLngBounds getBounds() {
		if(size==TEAM || size == WORLD) {
			// world
			return new LatLngBounds(new LatLng(-90,-180), new LatLng(90,180-0.000001));
		}
		LatLngBounds bBox = bigAreas[getBig()];

		if(size==ScoreArea.BIG) {
			// Easy!
			return bBox;
		}
		int mBigId = getMiddle();
		// The middle index is row*8+column, so its upper three bits give the latitude row and its
		// lower three the longitude column.
		int bp = mBigId >> 3;
		int bt = mBigId & 7;
		
		if(size==ScoreArea.MIDDLE) {
			// 8x8
			double bh = (bBox.northeast.latitude - bBox.southwest.latitude)/8;
			double lh = (bBox.northeast.longitude - bBox.southwest.longitude)/8;
			return new LatLngBounds(new LatLng(bBox.southwest.latitude + bp*bh, bBox.southwest.longitude + bt*lh), 
					new LatLng(bBox.southwest.latitude + (bp+1)*bh, bBox.southwest.longitude + (bt+1)*lh)); 
		}
		if(size==ScoreArea.SMALL) {
			// On the fine grid, a row or column is the middle row or column times 512 plus the
			// small part; e.g. middle row 2 with small row 204 gives row 1228 of 4096.
			int sId = getSmall();
			// 64x64
			bp = (bp << 9) + (sId >> 9);
			bt = (bt << 9) + (sId & 511);
			// 4096x4096
			double bh = (bBox.northeast.latitude - bBox.southwest.latitude)/4096;
			double lh = (bBox.northeast.longitude - bBox.southwest.longitude)/4096;
			return new LatLngBounds(new LatLng(bBox.southwest.latitude + bp*bh, bBox.southwest.longitude + bt*lh), 
					new LatLng(bBox.southwest.latitude + (bp+1)*bh, bBox.southwest.longitude + (bt+1)*lh)); 
		}
		// LEVEL, HOF and unknown sizes have no geographic bounds.
		return null;
	}

	
	private int getBig() {
		return id >> 26;
	}

	private int getMiddle() {
		// 67108863 is 2^26-1; it drops the big bits before the shift, leaving the six middle bits,
		// 0..63.
		return (id & 67108863) >> 20; // 63<<20 (6)
	}

	private String getMiddleString() {
		int a=getMiddle();
		int aBig=a >> 3; // 7<<3 (3+3), 7 (3)
		int aMed=a & 7; // 7 (3)
		return aBig+":"+aMed;
	}

	private int getSmall() {
		int a=id;
		return a & 1048575;
	}

	private String getSmallString() {
		int a=getSmall();
		int bigX=a >> 9; // upper 9 bits
		int bigY=a & 511; // lower 9 bits
		return bigX+":"+bigY;
	}

	public static int getScoreArea(LatLng point) {
		return getScoreArea(point.latitude,point.longitude);
	}

	/**
	 * Tries each band in index order, with lower bounds inclusive and upper bounds exclusive; a
	 * point that falls in no band throws RuntimeException.
	 */
	public static int getScoreArea(double lat, double lng) {
		for(int i=0; i<bigAreas.length;i++) {
			// Find the big bucket
			LatLngBounds bBox = bigAreas[i]; 
			if(lat >= bBox.southwest.latitude && lat < bBox.northeast.latitude && lng >= bBox.southwest.longitude &&  lng < bBox.northeast.longitude) {
				return getScoreAreaInt(i, bBox, lat, lng);
			}
		}
		throw new RuntimeException("Did not find any area in getScoreArea for "+lat+", "+lng);
	}

	/**
	 * Find small, medium, big in the specified bounds
	 */
	private static int getScoreAreaInt(int big, LatLngBounds bBox, double lat, double lng) {
		// Calculate latitude and longitude coordinates used for bucketing
		double bh = (bBox.northeast.latitude - bBox.southwest.latitude);
		double lh = (bBox.northeast.longitude - bBox.southwest.longitude);
		// bp and lp are the fractions 0..1 of the way across the band; e.g. bp 0.3 and lp 0.7 give
		// middle row 2 and column 5, so mp = 21.
		double bp = (lat - bBox.southwest.latitude)/bh;
		double lp = (lng - bBox.southwest.longitude)/lh;
		// The "largest" position is MIDDLE position, determined by a 8x8 grid
		int mp = (int) (bp*8)*8 + (int) (lp*8);
		// The smallest position is within MIDDLE position, determined by a 4096x4096 grid
		// which is the hierarchy 64x64
		int sp = ((int) (bp*4096) & 511) << 9;
		// Masking the 0..4095 index with 511 keeps the position within the middle cell: 1228 & 511
		// = 204 and 2867 & 511 = 307, so sp = 204*512 + 307 = 104755.
		sp = sp + ((int) (lp*4096) & 511);

		return buildId(big,mp,sp);
	}

	
	public static boolean matchBig(int scoreArea1, int scoreArea2) {
		int a=getBigId(scoreArea1);
		int b=getBigId(scoreArea2);
		return a == b;
	}

	public static boolean matchMedium(int scoreArea1, int scoreArea2) {
		int a=getMiddleId(scoreArea1);
		int b=getMiddleId(scoreArea2);
		return a == b;
	}

	private static int buildId(int bIdInt, int mIdInt, int sIdInt) {
		// Shifts big into bits 26-31 and middle into bits 20-25; the additions act as a bitwise OR
		// because getScoreAreaInt keeps middle below 64 and small below 2^20.
		int bId = bIdInt << 26;
		bId = bId+(mIdInt << 20);
		bId = bId+sIdInt;
		return bId;
	}

	// Keeps only the big area bits of an id
	public static int getBigId(int id) {
		// BIG_BITS keeps the top six bits, so two ids match when they share a big area.
		return id & BIG_BITS;
	}

	private static final int BIG_BITS = 0xfc000000;

	public static int getMiddleId(int id) {
		// MIDDLE_BITS keeps the top twelve bits, so a medium match also requires the same big
		// area.
		return id & MIDDLE_BITS;
	}
	
	private static final int MIDDLE_BITS = 0xfff00000;

}
