/*
 * Holds one leaderboard row parsed from server JSON and renders it as styled text for display.
 * Optional keys default to null, -1 or false. getName checks teamName for null and tests level,
 * userColor and userLastActive against -1 to skip parts, while hasUserId and hasTeamId report
 * false for the -1 default.
 */
package eu.obdalia.colorplanet.data;

import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.Util;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public int rank;
	public String userName;
	public String teamName;
	public String score;
	public String bonus;
	public int userColor, level, userLastActive;
	public long userId;
	public int teamId;
	public boolean isSupporter;
	
	public boolean hasUserId() {
		return userId > 0;
	}
	
	public boolean hasTeamId() {
		return teamId>0;
	}
	
	public ScoreEntity(JSONObject jsonUser) throws JSONException {
		rank=jsonUser.getInt("r");
		userName=jsonUser.getString("n");
		teamName=jsonUser.optString("a",null);
		userColor=jsonUser.optInt("f",-1);
		userLastActive=jsonUser.optInt("la",-1);
		score=jsonUser.getString("s");
		try {
			// An integer score is reformatted with the grouping separators of the default locale,
			// e.g. 1234567 becomes 1,234,567 in English; any other text is kept as sent.
			int s=Integer.parseInt(score);
			score=String.format("%,d", s);
		} catch(Exception e) {}
		bonus=jsonUser.optString("b",null);
		level=jsonUser.optInt("l",-1);
		userId=jsonUser.optLong("i",-1);
		teamId=jsonUser.optInt("ti",-1);
		isSupporter=jsonUser.optInt("su",0) > 0;
	}

	public CharSequence getName() {
		// Builds the supporter mark, the name in the user's color and a gray team tag, then a
		// half-size second line with the level and last activity.
		SpannableStringBuilder ssb=new SpannableStringBuilder();
		if(isSupporter) {
			Util.addImage(ssb, R.drawable.all_supporter_mark, null, 18);
		}
		int start=ssb.length();
		ssb.append(userName);
		if(userColor>=0) {
			ssb.setSpan(Constants.csColor[userColor],start,ssb.length(),0);
		}
		start=ssb.length();
		if(teamName!=null) {
			ssb.append(" [").append(teamName).append("]");
			ssb.setSpan(Constants.csGray,start,ssb.length(),0);
		}
		if(level > -1) {
			int startLevel = ssb.length();
			// The level shown is level/10 in integer division, e.g. 57 shows as 5.
			ssb.append("\n").append(CPApplication.getInstance().getLocalizedString(R.string.userInfoLevel)).append(" ").append(Integer.toString(level/10));
			if(userLastActive >= 0) {
				ssb.append(", ").append(ColorUser.formatLastActive(userLastActive));
			}
			ssb.setSpan(new RelativeSizeSpan(0.5f),startLevel,ssb.length(),0);
		} 
		return ssb;
	}
	
}
