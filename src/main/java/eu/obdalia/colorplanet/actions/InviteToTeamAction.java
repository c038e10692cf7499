/*
 * Invites a player to a team as command 23, storing only the team's id. The invitee is chosen
 * later: requireContact asks for a contact while no user is set, and getAvailableContacts offers
 * the base list minus the current team members. Once a user is set, the title and the success
 * toast name that player.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorTeam;
import eu.obdalia.colorplanet.data.ColorUser;
import eu.obdalia.colorplanet.data.Data;

import java.util.ArrayList;

import org.json.JSONObject;

public class InviteToTeamAction extends Action implements ActionWithPostMessage {
	public InviteToTeamAction(ColorTeam team) {
		super(23);
		this.team = team.id;
		title = R.string.actionTeamInvite;
		description = R.string.actionTeamInviteDesc;
		image = R.drawable.tea_member_join_b;
		nightImage = R.drawable.tea_member_join_w;
		
		confirmed = false;
		calcInactiveMessage();
	}
	
	@Override
	public void calcInactiveMessage() {
		Data data = CPApplication.getInstance().getData();
		ColorTeam t = getTeam();
		// Is the team available?
		if (data == null || t == null) {
			inactiveMessage = CPApplication.getInstance().getLocalizedString(R.string.loading);
		}
		else if (t.members.size() >= t.maxSize) {
			inactiveMessage = CPApplication.getInstance().getLocalizedString(R.string.rs_team_is_full);
		}
		
		super.calcInactiveMessage();
	}

	@Override
	public boolean requireContact() {
		// A user id of 0 means no invitee has been picked yet.
		return user == 0;
	}

	@Override
	public String getTitle() {
		CPApplication app = CPApplication.getInstance();
		Data data = app.getData();
		// The player's name is shown only when data is loaded and an id above 0 is set.
		if (data != null && user > 0) {
			String username = CPApplication.getInstance().getData().getContactUsername(user);
			return app.getLocalizedString(R.string.actionTeamInvitePlayer, username);
		} else {
			return app.getLocalizedString(R.string.actionTeamInvite);
		}
	}

	@Override
	public boolean postToastLong() {
		// Its ok to have a short message
		return false;
	}

	@Override
	public String getPostToastMessage(JSONObject jObj) {
		CPApplication app = CPApplication.getInstance();
		return app.getLocalizedString(R.string.actionTeamInviteSuccess, CPApplication.getInstance().getData().getContactUsername(user));
	}

	@Override
	public ArrayList<ColorUser> getAvailableContacts() {
		ArrayList<ColorUser> contacts = super.getAvailableContacts();

		// Remove all people already in the team
		Data data = CPApplication.getInstance().getData();
		if (data != null) {
			ColorTeam team = data.getTeam(this.team);
			if (team != null) {
				// removeAll drops each contact that equals a team member by ColorUser's equals
				// method. When the team is not loaded, the base list is returned unchanged.
				contacts.removeAll(team.members);
			}
		}

		return contacts;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	protected InviteToTeamAction(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<InviteToTeamAction> CREATOR = new Parcelable.Creator<InviteToTeamAction>() {
		public InviteToTeamAction createFromParcel(Parcel source) {
			return new InviteToTeamAction(source);
		}

		public InviteToTeamAction[] newArray(int size) {
			return new InviteToTeamAction[size];
		}
	};
}
