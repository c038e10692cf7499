/*
 * Holds one chat or event message parsed from a server JSON object and classifies it by its
 * numeric type. Type 103 is private and 102 is team chat, and the user-filtered check also counts
 * 7 as private. Types 17 to 20 are events whose text is replaced by a localized string.
 */
package eu.obdalia.colorplanet.data;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage {

	public long id;
	public Date createdDate;
	public long user;
	public String userName;
	public int userColor;
	public int type;
	public long toUser;
	public int areaId;
	public int writtenInAreaId;
	public boolean userIsSupporter;
	public int team;
	private String text;
	boolean isRead;
	boolean isCode;

	/**
	 * Two messages are equal when their ids match, whatever their other fields hold.
	 */
	@Override
	public boolean equals(Object eo) {
		if (!(eo instanceof ChatMessage))
			return false;
		ChatMessage m = (ChatMessage) eo;
		return m.id == id;
	}

	/**
	 * The creation time arrives in seconds and is converted to milliseconds. userIsSupporter
	 * depends only on whether key us is present, and toUser, areaId, writtenInAreaId and team
	 * default to -1 when absent.
	 */
	public ChatMessage(JSONObject json) throws JSONException {
		this.id = json.getLong("i");
        this.createdDate = new Date(json.getLong("e")*1000);
        this.user = json.getInt("u");
        this.userName = json.optString("un", null);
        this.userColor = json.optInt("uf", -1);
		this.userIsSupporter = json.has("us");
        this.type = json.getInt("t");
        this.text = json.optString("m");
        this.toUser = json.optLong("o", -1);
        this.isRead = json.optInt("r", 0) == 1;
        this.areaId = json.optInt("a", -1);
        this.writtenInAreaId = json.optInt("n", -1);
        this.team = json.optInt("w", -1);
        this.isCode = json.optInt("code", 0)==1;
	}

	public boolean isRead() {
		if (isRead)
			return true;  // Already read.
		Data data = CPApplication.getInstance().getData();
		if (data!=null && data.getUser()!=null && data.getUser().id==user)
			isRead = true;  // Own messages count as read. Cache the result.
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

	public boolean isCode() {
		return isCode;
	}

	public boolean isPrivateMessage() {
		return type == 103;
	}

	/**
	 * Whether this is a private or friend message sent by or to the given user.
     */
	public boolean isPrivateMessage(long userId) {
		return (type == 103 || type == 7)
				&& (userId == user || userId == toUser);
	}

	/**
	 * True for type 102, or for any message carrying a positive team number.
	 */
	public boolean isTeamChat() {
		return type == 102 || team>0;
	}

	/**
	 * Every type except private (103) and team (102) counts as a system message, including type 7.
	 */
	public boolean isSystemMessage() {
		return type != 103 && type != 102;
	}

	public boolean hasArea() {
		return areaId != -1;
	}

	/**
	 * Event types 17 to 20 ignore the stored text and show a fixed localized string; every other
	 * type returns the text from key m, which is an empty string when that key is absent.
	 */
	public String getText() {
		switch (type) {
			default:
				return text;
			case 17:
				return  CPApplication.getInstance().getLocalizedString(R.string.eventTeamFoundStarted);
			case 18:
				return  CPApplication.getInstance().getLocalizedString(R.string.eventTreasurePickedUp);
			case 19:
				return  CPApplication.getInstance().getLocalizedString(R.string.eventPortalSent);
			case 20:
				return  CPApplication.getInstance().getLocalizedString(R.string.eventPortalPlaced);
		}
	}

}
