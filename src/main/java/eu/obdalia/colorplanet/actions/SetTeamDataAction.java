/*
 * Changes the team's name, abbreviation and description. The constructor records the team id and
 * display fields, and setTeamData supplies the three new values. toJSON sends them as tname, tabbr
 * and tdesc, and applyOnData copies them into the player's own team locally. setTeamData must run
 * before sending or applying, otherwise the values are null.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorTeam;
import eu.obdalia.colorplanet.data.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class SetTeamDataAction extends Action {

    String tname;
    String tabbr;
    String tdesc;

    public SetTeamDataAction(ColorTeam team) {
        super(22);
        // With a null team the inherited team field keeps its default.
        if (team != null)
            this.team = team.id;

        title = R.string.actionTeamSetData;
        description = R.string.actionTeamSetDataDesc;
        image = R.drawable.men_team_actions_b;
        nightImage = R.drawable.men_team_actions_w;
        calcInactiveMessage();
    }

    public void setTeamData(String tname, String tabbr, String tdesc) {
        this.tname = tname;
        this.tabbr = tabbr;
        this.tdesc = tdesc;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject res = super.toJSON();
        // In Android's org.json, putting a null value removes the key rather than storing null, so
        // unset fields are simply absent.
        res.put("tname", tname);
        res.put("tabbr", tabbr);
        res.put("tdesc", tdesc);
        return res;
    }

    @Override
    public void applyOnData(Data data) {
        super.applyOnData(data);
        // Applies to getMyTeam rather than a lookup by the stored team id.
        ColorTeam team = data.getMyTeam();
        if (team == null)
            return;

        team.name = tname;
        team.abbr = tabbr;
        team.description = tdesc;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written in the same order the Parcel constructor reads them.
        dest.writeString(tname);
        dest.writeString(tabbr);
        dest.writeString(tdesc);
    }

    public static final Parcelable.Creator<SetTeamDataAction> CREATOR = new Parcelable.Creator<SetTeamDataAction>() {
        @Override
        public SetTeamDataAction createFromParcel(Parcel in) {
            return new SetTeamDataAction(in);
        }

        @Override
        public SetTeamDataAction[] newArray(int size) {
            return new SetTeamDataAction[size];
        }
    };

    protected SetTeamDataAction(Parcel in) {
        super(in);
        tname = in.readString();
        tabbr = in.readString();
        tdesc = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
