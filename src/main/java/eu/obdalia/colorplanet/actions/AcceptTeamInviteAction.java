/*
 * Builds the command-24 action that accepts an invitation to join a team and decides whether it
 * may be sent. The team id is kept in the inherited team field, which toJSON sends as "ivv" and
 * the Parcel constructor restores. calcInactiveMessage looks the team up in the shared Data to
 * pick a blocking message, and a successful response shows a long success toast.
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

public class AcceptTeamInviteAction extends Action implements ActionWithPostMessage {


    public AcceptTeamInviteAction(int team_id) {
        super(24);
        team = team_id;
        title = R.string.actionTeamAccept;
        description = R.string.actionTeamAcceptDesc;
        image = R.drawable.tea_member_join_b;
        nightImage = R.drawable.tea_member_join_w;
        // The base constructor already ran this override while team was still 0, so it is run
        // again now that the id is set.
        calcInactiveMessage();
    }

    @Override
    public String getPostToastMessage(JSONObject responds) {
        return CPApplication.getInstance().getLocalizedString(R.string.actionTeamAcceptSuccess);
    }

    @Override
    public boolean postToastLong() {
        return true;
    }

    @Override
    public void calcInactiveMessage() {
        // Resets inactiveMessage to null; no cost is set here, so the base check adds nothing.
        super.calcInactiveMessage();
        CPApplication ap = CPApplication.getInstance();
        Data data = ap.getData();
        if (data == null) {
            inactiveMessage = ap.getLocalizedString(R.string.loading);
            return;
        }
        ColorTeam t = getTeam();
        if (t == null) {
            inactiveMessage = ap.getLocalizedString(R.string.loading);
            return;
        }
        // Only a team still pending creation is checked further, and the else-if chain keeps only
        // the first failing rule: no HQ, then HQ below the initiate level, then a user already in
        // a team (teamId above 0).
        if (t.isPendingCreate()) {
            // Facility type 8 is the team headquarters
            ColorFacility fac = data.getFacilityType(8);
            if (fac == null) {
                inactiveMessage = ap.getLocalizedString(R.string.actionTeamFoundHQFirst);
            } else if (fac.level < Constants.TEAM_HQ_LEVEL_INITIATE) {
                inactiveMessage = ap.getLocalizedString(R.string.actionTeamHQLevelFirst,
                        Constants.TEAM_HQ_LEVEL_INITIATE);
            } else if (data.getUser().teamId > 0) {
                inactiveMessage = ap.getLocalizedString(R.string.actionTeamAlreadyMember);
            }
        }


    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    /**
     * Every field, inactiveMessage included, is restored by Action; the message is not recomputed.
     */
    protected AcceptTeamInviteAction(Parcel par) {
        super(par);
    }


    public static final Parcelable.Creator<AcceptTeamInviteAction> CREATOR = new Parcelable.Creator<AcceptTeamInviteAction>() {
        public AcceptTeamInviteAction createFromParcel(Parcel in) {
            return new AcceptTeamInviteAction(in);
        }

        public AcceptTeamInviteAction[] newArray(int size) {
            return new AcceptTeamInviteAction[size];
        }
    };

}
