/*
 * Starts founding a team by reusing SetTeamDataAction with no team and replacing the command with
 * 84. setTeamFounders supplies the founding users' ids. calcInactiveMessage adds ordered checks on
 * top of the parent's checks: data loaded, a team HQ present, the HQ at the required level, and
 * the user not already in a team. The success toast text is fixed and shown long.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorFacility;
import eu.obdalia.colorplanet.data.ColorTeam;
import eu.obdalia.colorplanet.data.Data;

import org.json.JSONObject;

public class FoundTeamStartAction extends SetTeamDataAction implements ActionWithPostMessage
{
    public FoundTeamStartAction()
    {
        // The cast selects the SetTeamDataAction constructor that takes a ColorTeam.
        super((ColorTeam)null);
        // Replaces the command set by the parent constructor.
        this.command = 84;
        this.title = R.string.actionTeamFound;
        this.description = R.string.actionTeamFoundDesc;
        this.image = R.drawable.tea_establish;
        // The same drawable serves day and night.
        this.nightImage = R.drawable.tea_establish;
        this.confirmed = false;

        // Runs last, so the checks see the final fields.
        calcInactiveMessage();
    }

    /**
     * The array reference is kept, not copied, so later changes by the caller show through.
     */
    public void setTeamFounders(long[] aUsers)
    {
        this.users = aUsers;
    }

    @Override
    public void calcInactiveMessage()
    {
        // The parent's message is computed first. A matching branch below overwrites it; when none
        // matches, the parent's message stays.
        super.calcInactiveMessage();
        Data data = CPApplication.getInstance().getData();
        if (data == null)
            inactiveMessage = CPApplication.getInstance().getLocalizedString(R.string.loading);
        else {
            // Facility type 8 is the team HQ
            ColorFacility hq = data.getFacilityType(8);
            // A missing HQ is reported before a low level. Example: an HQ below
            // TEAM_HQ_LEVEL_INITIATE yields a message that includes that required level.
            if (hq == null)
                inactiveMessage = CPApplication.getInstance().getLocalizedString(R.string.actionTeamFoundHQFirst);
            else if (hq.level < Constants.TEAM_HQ_LEVEL_INITIATE)
                inactiveMessage = CPApplication.getInstance().getLocalizedString(R.string.actionTeamHQLevelFirst, Constants.TEAM_HQ_LEVEL_INITIATE);
            else if (data.getUser().teamId > 0)
                inactiveMessage = CPApplication.getInstance().getLocalizedString(R.string.actionTeamAlreadyMember);
        }
    }

    public String getPostToastMessage(JSONObject after)
    {
        return CPApplication.getInstance().getLocalizedString(R.string.actionTeamFoundSuccess);
    }

    public boolean postToastLong() {
        return true;
    }

    // Parcelable stuff
    public static final Parcelable.Creator<FoundTeamStartAction> CREATOR = new Parcelable.Creator<FoundTeamStartAction>() {
        public FoundTeamStartAction createFromParcel(Parcel in) { return new FoundTeamStartAction(in); }
        public FoundTeamStartAction[] newArray(int size) { return new FoundTeamStartAction[size]; }
    };

    public int describeContents() {
        return 0;
    }
    public void writeToParcel(Parcel out, int flag) {
        super.writeToParcel(out, flag);
    }
    protected FoundTeamStartAction(Parcel in) {
        super(in);
    }
}
