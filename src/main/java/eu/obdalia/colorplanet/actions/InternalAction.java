/*
 * Describes client-side menu and chat actions, each identified by a numeric command from 1000
 * upward. The constructor picks the title, description and day and night icons for each command.
 * getTitle and getDescription build text at display time for commands that depend on the current
 * team or on the action's text. calcInactiveMessage disables the trade and module commands until
 * their preconditions hold, and parceling adds nothing beyond the base action state.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorTeam;
import eu.obdalia.colorplanet.data.ColorUser;
import eu.obdalia.colorplanet.data.Data;

public class InternalAction extends Action implements Parcelable {

	public InternalAction(int command) {
		super(command);
		
		// Defaults, overridden per command below
		title = 0;
		// Commands with no case, such as 1019 or 1032 to 1037, keep these defaults; their title
		// stays 0, so getTitle shows the raw command number.
		description = R.string.unknown;
		image = R.mipmap.ic_launcher;
		nightImage = R.mipmap.ic_launcher;
		
		switch (command) {
		case 1000:
			title = R.string.actionShowTeam;
			description = R.string.actionShowTeamDesc;
			image = R.drawable.men_team_actions_b;
			nightImage = R.drawable.men_team_actions_w;
			break;
		case 1001:
			title = R.string.actionShowTrade;
			description = R.string.actionShowTradeDesc;
			image = R.drawable.act_trade_b;
			nightImage = R.drawable.act_trade_w;
			break;
		case 1002:
			title = R.string.actionShowContacts;
			description = R.string.actionShowContactsDesc;
			image = R.drawable.men_contacts_b;
			nightImage = R.drawable.men_contacts_w;
			break;
		case 1003:
			title = R.string.actionShowLocalSettings;
			description = R.string.actionShowLocalSettingsDesc;
			image = R.drawable.men_device_settings_b;
			nightImage = R.drawable.men_device_settings_w;
			break;
		case 1004:
			title = R.string.actionShowNotificationSettings;
			description = R.string.actionShowNotificationSettingsDesc;
			image = R.drawable.men_notification_settings_b;
			nightImage = R.drawable.men_notification_settings_w;
			break;
		case 1005:
			title = R.string.actionSynchronize;
			description = R.string.actionSynchronizeDesc;
			image = R.drawable.men_reload_b;
			nightImage = R.drawable.men_reload_w;
			break;
		// About, Facebook, Twitter and prisms set only their text, so they keep the launcher icon
		// from the defaults.
		case 1006:
			title = R.string.actionShowAbout;
			description = R.string.actionShowAboutDesc;
			break;
		case 1007:
			title = R.string.actionShowStatistics;
			description = R.string.actionShowStatisticsDesc;
			image = R.drawable.men_statistics_b;
			nightImage = R.drawable.men_statistics_w;
			break;
		case 1008:
			title = R.string.actionShowScore;
			description = R.string.actionShowScoreDesc;
			image = R.drawable.men_score_b;
			nightImage = R.drawable.men_score_w;
			break;
		case 1009:
			title = R.string.actionShowEula;
			description = R.string.actionShowEulaDesc;
			image = R.drawable.men_user_agreement_b;
			nightImage = R.drawable.men_user_agreement_w;
			break;
		// Adding to and removing from the shortlist share the menu icon and differ only in text.
		case 1010:
			title = R.string.actionShortlistAdd;
			description = R.string.actionShortlistAddDesc;
			image = R.drawable.tab_menu_b;
			nightImage = R.drawable.tab_menu_w;
			break;
		case 1011:
			title = R.string.actionShortlistRemove;
			description = R.string.actionShortlistRemoveDesc;
			image = R.drawable.tab_menu_b;
			nightImage = R.drawable.tab_menu_w;
			break;

		case 1012:
			title = R.string.actionGotoArea;
			description = R.string.actionGotoAreaDesc;
			image = R.drawable.tab_globe_b;
			nightImage = R.drawable.tab_globe_w;
			break;

		case 1013:
			title = R.string.actionCopy;
			description = R.string.actionCopyDesc;
			image = R.drawable.cha_copy_to_clipboard_b;
			nightImage = R.drawable.cha_copy_to_clipboard_w;
			break;

		case 1014:
			title = R.string.actionUserProfile;
			description = R.string.actionUserProfileDesc;
			image = R.drawable.act_check_user_profile_b;
			nightImage = R.drawable.act_check_user_profile_w;
			break;

		case 1015:
			title = R.string.actionTag;
			description = R.string.actionChatAddToMessageDesc;
			image = R.drawable.cha_taguser_b;
			nightImage = R.drawable.cha_taguser_w;
			break;

		case 1016:
			title = R.string.actionPrivateChat;
			description = R.string.actionPrivateChatDesc;
			image = R.drawable.tab_chat_b;
			nightImage = R.drawable.cha_system_w;
			break;

		case 1017:
			title = R.string.actionShowUserSettings;
			description = R.string.actionShowUserSettingsDesc;
			image = R.drawable.men_usersettings_b;
			nightImage = R.drawable.men_usersettings_w;
			break;
			
		case 1018:
			title = R.string.actionFacebook;
			description = R.string.actionFacebookDesc;
			break;
			
		case 1020:
			title = R.string.actionTwitter;
			description = R.string.actionTwitterDesc;
			break;
			
		case 1021:
			title = R.string.actionTeamReply;
			description = R.string.actionTeamReplyDesc;
			image = R.drawable.tea_member_join_b;
			nightImage = R.drawable.tea_member_join_w;
			break;

		// The four chat filter commands differ only in label and icon; this class does no
		// filtering itself.
		case 1022:
			title = R.string.actionChatFilterAll;
			description = R.string.actionChatFilterAllDesc;
			image = R.drawable.cha_filter_area_world_b;
			nightImage = R.drawable.cha_filter_area_world_w;
			break;

		case 1023:
			title = R.string.actionChatFilterMe;
			description = R.string.actionChatFilterMeDesc;
			image = R.drawable.all_player_b;
			nightImage = R.drawable.all_player_w;
			break;

		case 1024:
			title = R.string.actionChatFilterBig;
			description = R.string.actionChatFilterBigDesc;
			image = R.drawable.cha_filter_area_big_b;
			nightImage = R.drawable.cha_filter_area_big_w;
			break;

		case 1025:
			title = R.string.actionChatFilterMedium;
			description = R.string.actionChatFilterMediumDesc;
			image = R.drawable.cha_filter_area_mid_b;
			nightImage = R.drawable.cha_filter_area_mid_w;
			break;

		case 1026:
			title = R.string.actionChatAddToMessage;
			description = R.string.actionChatAddToMessageDesc;
			image = R.drawable.tab_chat_b;
			nightImage = R.drawable.tab_chat_w;
			break;

		// Share uses the same icon for day and night.
		case 1027:
			title = R.string.actionShare;
			description = R.string.actionShareDesc;
			image = R.drawable.share;
			nightImage = R.drawable.share;
			break;
		case 1028:
			title = R.string.actionPrisms;
			description = R.string.actionPrismsDesc;
			break;
		case 1029:
			title = R.string.actionTargetTreasure;
			description = R.string.actionTargetTreasureDesc;
			image = R.drawable.tre_target_b;
			nightImage = R.drawable.tre_target_w;
			break;

		case 1030:
			title = R.string.actionShowWiki;
			description = R.string.actionShowWikiDesc;
			image = R.drawable.men_wiki_b;
			nightImage = R.drawable.men_wiki_w;
			break;
			
		case 1031:
			title = R.string.actionShowShop;
			description = R.string.actionShowShopDesc;
			image = R.drawable.men_shop_b;
			nightImage = R.drawable.men_shop_w;
			break;
			
		// The title set here is a placeholder; getTitle replaces it with the player's team name
		// when the action is shown.
		case 1038:
			title = R.string.unknown;
			description = R.string.actionShowMyTeamDesc;
			image = R.drawable.tea_actions_b;
			nightImage = R.drawable.tea_actions_w;
			break;			
			
		case 1039:
			title = R.string.actionNavigateTo;
			description = R.string.actionNavigateToDesc;
			image = R.drawable.tab_globe_b;
			nightImage = R.drawable.tab_globe_w;
			break;
			
		case 1040:
			title = R.string.actionShowScoreArea;
			description = R.string.actionShowScoreDesc;
			image = R.drawable.men_score_b;
			nightImage = R.drawable.men_score_w;
			break;
			
		case 1041:
			title = R.string.actionModules;
			description = R.string.actionModulesDesc;
			image = R.drawable.men_module_b;
			nightImage = R.drawable.men_module_w;
			break;

		case 1042:
			title = R.string.buildingDonations;
			description = R.string.buildingDonationsDesc;
			image = R.drawable.fac_levelup_b;
			nightImage = R.drawable.fac_levelup_w;
			break;
			
		// Commands 1041 and 1043 share the modules title and icon. Only 1041 is gated by player
		// level in calcInactiveMessage, and only 1043 has this.text appended in getTitle.
		case 1043:
			title = R.string.actionModules;
			description = R.string.buildingModulesDesc;
			image = R.drawable.men_module_b;
			nightImage = R.drawable.men_module_w;
			break;

		case 1044:
			title = R.string.actionShowPortals;
			description = R.string.actionShowPortalsDesc;
			image = R.drawable.men_portal_b;
			nightImage = R.drawable.men_portal_w;
			break;

		default:
			break;
		}

		// The inactive message reflects the data present at construction until calcInactiveMessage
		// is called again.
		calcInactiveMessage();

	}
	
	@Override
    public String getTitle() {
		CPApplication app = CPApplication.getInstance();
		switch (command) {
		// Command 1021 formats the reply title with this.text as its argument.
		case 1021: return app.getLocalizedString(R.string.actionTeamReply, this.text);
		// Command 1038 shows the player's own team name, prefixed with the pending-create label
		// while creation is pending. It shows the unknown string when either the data or the team
		// is missing.
		case 1038:
			Data data = CPApplication.getInstance().getData();
			ColorTeam t = data != null ? data.getMyTeam() : null;
			if (t==null)
				return app.getLocalizedString(R.string.unknown);
			else if (t.isPendingCreate())
				return app.getLocalizedString(R.string.teamPendingCreate) + ": " + t.name;
			else
				return t.name;
		case 1042:
			// For 1042 and 1043 a non-null text is appended after a comma: with text X, the title
			// becomes the donations string, then ", ", then X.
			if (this.text != null)
				return app.getLocalizedString(R.string.buildingDonations) + ", " + this.text;
			else 
				return app.getLocalizedString(R.string.buildingDonations);
		case 1043:
			if (this.text != null)
				return app.getLocalizedString(R.string.actionModules) + ", " + this.text;
			else 
				return app.getLocalizedString(R.string.actionModules);
		default:
			// Reached for commands with no chosen title resource; for example, command 1019 yields
			// "(Action 1019)".
			if (title == 0)
		    	return "(Action " + command + ")";
			else
				return super.getTitle();
		}
    }

	@Override
	public CharSequence getDescription() {
		switch (command) {
		// Both chat commands fill this.text into the add-to-message description, which the plain
		// resource set in the constructor cannot do.
		case 1015:
		case 1026:
			CPApplication app = CPApplication.getInstance();
			return app.getLocalizedString(R.string.actionChatAddToMessageDesc, this.text);
			

		default:
			return super.getDescription();
		}
	}

	@Override
	public void calcInactiveMessage() {
		super.calcInactiveMessage();
		
		CPApplication app = CPApplication.getInstance();
		Data data = app.getData();
		// The user is looked up once for all commands, but only the module gate reads it; when
		// data is null, the user stays null.
		ColorUser user = data != null ? data.getUser() : null;

		// These actions are only active if an own Transmit gate exist
		if (command == 1001) {
			// Without loaded data, the trade command shows the loading text. With data but no
			// facility of type 5, it shows the no-home-gate text.
			if (data == null) {
				inactiveMessage = app.getLocalizedString(R.string.loading);
			} else if (data.getFacilityType(5) == null) {
				inactiveMessage = app.getLocalizedString(R.string.actionTransmitNoHomeGate);
			}
		}

		// Module actions are only active when the user is level 5 or above
		if (command == 1041) {
			// For example, a level 4 user sees the player-level-needed message with 5 as its
			// argument. At level 5 or higher, nothing is added here, and whatever the base check
			// set is left as it is.
			if (data == null || user == null) {
				inactiveMessage = app.getLocalizedString(R.string.loading);
			} else if (user.getLevel() < 5) {
				inactiveMessage = app.getLocalizedString(R.string.actionPlayerLevelNeeded, 5);
			}
		}

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel constructor calls only the base constructor. It skips the command switch and
		// calcInactiveMessage, so the restored labels and inactive message are whatever the base
		// parcel state holds.
		super.writeToParcel(dest, flags);
	}

	protected InternalAction(Parcel in) {
		super(in);
	}

	/**
	 * Android uses this creator to rebuild actions from a parcel; newArray sizes arrays for typed
	 * parcel reads.
	 */
	public static final Parcelable.Creator<InternalAction> CREATOR = new Parcelable.Creator<InternalAction>() {
		public InternalAction createFromParcel(Parcel source) {
			return new InternalAction(source);
		}

		public InternalAction[] newArray(int size) {
			return new InternalAction[size];
		}
	};

}
