/*
 * Hands a team over to another member. The team id is fixed at construction, and the member is
 * picked later. requireContact reports that a member is needed while user is 0, and
 * getAvailableContacts offers that team's members. The action is inactive unless the user's own
 * team has more than one member. Title and toast include the picked member's name once one is set.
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

public class HandOverTeamAction extends Action implements ActionWithPostMessage
{
    public HandOverTeamAction(ColorTeam aTeam)
    {
        super(44);
        this.team = aTeam.id;
        this.title = R.string.actionTeamHandover;
        this.description = R.string.actionTeamHandoverDesc;
        this.image = R.drawable.all_player_b;
        this.nightImage = R.drawable.all_player_w;

        this.confirmed = false;

        calcInactiveMessage();
    }

    @Override
    public void calcInactiveMessage()
    {
        super.calcInactiveMessage();
        Data data = CPApplication.getInstance().getData();
        // The conditions are checked left to right, so each dereference is guarded by the ones
        // before it. A team with one member gives the no-other-member message. The check uses
        // getMyTeam, while getAvailableContacts looks the team up by the stored id.
        if (data == null || data.getMyTeam() == null || data.getMyTeam().members == null || data.getMyTeam().members.size() <= 1) {
            inactiveMessage = CPApplication.getInstance().getLocalizedString(R.string.actionTeamHandoverNoOtherMember);
        }
    }

    @Override
    public String getTitle() {
        CPApplication app = CPApplication.getInstance();
        Data data = app.getData();
        // A user above 0 means a member has been picked, so the title names them.
        if (data != null && user > 0)
            return app.getLocalizedString(R.string.actionTeamHandoverPlayer, data.getContactUsername(user));
        else
            return app.getLocalizedString(R.string.actionTeamHandover);
    }

    @Override
    public boolean requireContact() {
        // 0 means no member has been chosen yet.
        return user == 0;
    }

    @Override
    public ArrayList<ColorUser> getAvailableContacts() {
        Data data = CPApplication.getInstance().getData();
        if (data != null) {
            // Returns the team's own members list. When data or the team is missing, a new empty
            // list is returned.
            ColorTeam team = data.getTeam(this.team);
            if (team != null)
                return team.members;
        }
        return new ArrayList<ColorUser>();
    }

    public String getPostToastMessage(JSONObject after)
    {
        CPApplication app = CPApplication.getInstance();
        Data data = app.getData();
        // Without a picked member or loaded data, the same string is formatted with an empty name.
        if (data != null && user > 0)
            return app.getLocalizedString(R.string.actionTeamHandoverDone, data.getContactUsername(user));
        else
            return app.getLocalizedString(R.string.actionTeamHandoverDone, "");
    }

    /**
     * True, so the success message is shown as a long toast.
     */
    public boolean postToastLong() {
        return true;
    }

    // Parcelable stuff
    public static final Parcelable.Creator<HandOverTeamAction> CREATOR = new Parcelable.Creator<HandOverTeamAction>() {
        public HandOverTeamAction createFromParcel(Parcel in) { return new HandOverTeamAction(in); }
        public HandOverTeamAction[] newArray(int size) { return new HandOverTeamAction[size]; }
    };

    public int describeContents() {
        return 0;
    }
    public void writeToParcel(Parcel out, int flag) {
        super.writeToParcel(out, flag);
    }
    protected HandOverTeamAction(Parcel in) {
        super(in);
    }
}
