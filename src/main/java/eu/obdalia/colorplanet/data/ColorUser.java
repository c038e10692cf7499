/*
 * Holds one player's profile as decoded from a compact JSON object with short keys, and renders it
 * as a multi-line styled summary for display. The JSON constructor turns server seconds into
 * milliseconds and splits one counter into level and missions. The display method then reads these
 * fields together with the shared application Data for contact status and score. Instances can
 * also cross process or storage boundaries through Parcel or Java serialization, and the parcel
 * write and read methods must keep exactly the same field order.
 */
package eu.obdalia.colorplanet.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.Util;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ColorUser implements Serializable, Parcelable {

    private static final long serialVersionUID = 5L;

    /**
     * Rebuilds a user through the protected Parcel constructor, which reads fields in the order
     * writeToParcel wrote them.
     */
    public static final Creator<ColorUser> CREATOR = new Creator<ColorUser>() {
        @Override
        public ColorUser createFromParcel(Parcel source) {
            return new ColorUser(source);
        }

        @Override
        public ColorUser[] newArray(int size) {
            return new ColorUser[size];
        }
    };

    public String name;
    public String country;
    public String description;
    public String facebook;
    public String twitter;
    /** The account name of this user. */
    public String account;
    public long id;


    /**
     * A value of -1 marks level and mission count as not yet known; isValid and getDisplayUserInfo
     * both test for a negative value before using them.
     */
    int level = -1;
    int missions = -1;
    /** Current attunement, -1 if unknown. */
    public int color = -1;

    /**
     * Null means no count is known, which getUnreadString turns into an empty string rather than
     * "null".
     */
    Integer unreadCount = null;

    /** This is the id of the user who invited this user. */
    long invitedBy = 0;
    /** This is the name of the user who invited this user. */
    public String invitedByName = null;

    /**
     * The number of days since this user was active.
     * -1 = Not set.
     */
    public int lastActive = -1;

    /** This is when this user started the game. */
    public long started;

    /** This user is a supporter until this time. */
    long supporterUntil = 0;

    /** Set when this user has a pending invite. */
    long pendingInvite = 0;
    /** Is this user in an admin role? */
    boolean admin = false;
    /** Non-zero when removal of this user as admin is pending. */
    long pendingAdminRemoval = 0;

    /**
     * Keys read with getX are required and raise JSONException when absent, so a partial object
     * fails here; keys read with optX fall back to defaults instead.
     */
    public ColorUser(JSONObject object) throws JSONException {
        id = object.getLong("i");
        name = object.getString("n");
        // Account is taken from the same "n" key as name.
        account = object.optString("n");
        color = object.getInt("f");
        // One value "l" feeds two fields: missions keeps it whole and level is its tenth by
        // integer division, so l = 57 gives missions 57 and level 5.
        level = object.getInt("l") / 10;
        missions = object.getInt("l");
        // The server sends seconds; multiplying by 1000 gives milliseconds so the value works with
        // Date and System.currentTimeMillis, and a missing key gives 0.
        started = object.optLong("ts", 0) * 1000;
        country = object.optString("sc");
        description = object.optString("sd");
        facebook = object.optString("sf");
        twitter = object.optString("st");
        supporterUntil = object.optLong("ps", 0) * 1000;
        invitedBy = object.optLong("b");
        // A null default, rather than optString's empty string, keeps the "invited by" line out of
        // getDisplayUserInfo when no inviter is sent.
        invitedByName = object.optString("bn", null);
        lastActive = object.optInt("la", -1);
        pendingInvite = object.optLong("pend", 0);
        // Admin status comes from the key's presence alone, not its value, and the pending-removal
        // time is only read for admins.
        admin = object.has("admin");
        if (admin) {
            pendingAdminRemoval = object.optLong("adminrm", 0);
        }

        // The team object is optional; field initializers run before the constructor body even
        // though they are declared below it, so these assignments survive, and without "t" teamId
        // stays 0 and the team line is skipped.
        JSONObject ot = object.optJSONObject("t");
        if (ot != null) {
            teamId = ot.getInt("i");
            teamName = ot.getString("n");
            teamAbbr = ot.getString("a");
        }
    }

    public int teamId = 0;
    String teamName = null;
    String teamAbbr = null;

    /**
     * Equality depends on id alone, so two snapshots of the same player taken at different times
     * compare equal.
     */
    public boolean equals(Object o) {
        return (o instanceof ColorUser && ((ColorUser)o).id == id);
    }

    public void setUnreadCount(Integer count) {
        unreadCount = count;
    }

    public String getUnreadString() {
        return unreadCount == null ? "" : (unreadCount.toString());
    }

    /**
     * True only once both the attunement color and the level are known, that is neither is still
     * -1.
     */
    public boolean isValid() {
        return color >= 0 && level >= 0;
    }

    /**
     * Records construction time; it is written to and read from the parcel so isOld measures the
     * age of the data, not of the copy.
     */
    long created = System.currentTimeMillis();

    // If this ColorUser object is more than 5 minutes old, this returns true.
    public boolean isOld() {
        // 5 * 60 * 1000 is 300000 ms, so an object built at time T turns old just after T +
        // 300000.
        return created < System.currentTimeMillis() - 5 * 60 * 1000;
    }

    public CharSequence getChatName() {
        return "@" + name;
    }

    public static CharSequence getChatName(String name) {
        return "@" + name;
    }

    public int getImage() {
        // Color indexes the image table directly; -1 yields resource id 0 instead of an array
        // lookup.
        return color >= 0 ? Constants.COLOR_IMAGE[color] : 0;
    }

    /**
     * Static so callers can style a color value without a user object; negative colors fall back
     * to black.
     */
    public static CharacterStyle getCharacterStyle(int color) {
        return color >= 0 ? Constants.csColor[color] : Constants.csBlack;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Lines are appended in a fixed order, each optional one guarded by its own check, and fields
     * still at -1 show the localized loading text instead of a number.
     */
    public CharSequence getDisplayUserInfo() {
        final CPApplication app = CPApplication.getInstance();
        Data data = app.getData();

        SpannableStringBuilder info = new SpannableStringBuilder();

        // Supporter?
        if (isSupporter()) {
            Util.addImage(info, R.drawable.all_supporter_mark, null, 12);
            info.append(app.getLocalizedString(R.string.supporterUserInfo)).append("\n");
        }
        // Color
        info.append(app.getLocalizedString(R.string.userInfoAttunedTo))
                .append(" ").append(color >= 0 ?
                        Util.formatColor(color, app.getDialogStyler().nightMode) :
                        app.getLocalizedString(R.string.loading)).append("\n");

        // Level
        info.append(app.getLocalizedString(R.string.userInfoLevel)).append(" ")
                .append(level >= 0 ?
                        (level + " ("+missions+" "+app.getLocalizedString(R.string.userInfoMissions)+")") :
                        app.getLocalizedString(R.string.loading))
                .append("\n");
        // Start date
        if (started >= 0) {
            info.append(app.getLocalizedString(R.string.userInfoStarted, new Date(started))).append("\n");
        }
        // Last activity
        if (lastActive >= 0) {
            info.append(formatLastActive(lastActive)).append("\n");
        }
        // Contact status
        if (data != null && data.getUser() != null && data.getUser().id != id) {
            info.append(app.getLocalizedString(data.hasContact(id) ?
                    R.string.userInfoContact : R.string.userInfoNoContact))
                    .append("\n");
        }
        // Team membership.
        if (teamId > 0) {
            info.append(app.getLocalizedString(R.string.team)).append(": ").append(teamName).append("\n");
        }
        // Invited by
        if (invitedByName != null) {
            info.append(app.getLocalizedString(R.string.userInfoInvitedBy))
                    .append(" ").append(invitedByName).append("\n");
        }

        // Country
        String fullCountry = Constants.getCountryName(country);
        // An unknown or empty country code gives null from getCountryName, and the country line is
        // then skipped.
        if (fullCountry != null) {
            info.append(app.getLocalizedString(R.string.userInfoCountry))
                    .append(" ").append(fullCountry).append("\n");
        }
        // Score
        String score = app.getLocalizedString(R.string.loading);
        // Score falls back in two steps: loading text while no score area is available, then the
        // no-top text when the area exists but this user is absent from it.
        ScoreArea scores = data == null ? null : data.getScoreArea(
                4, 0);
        if (scores != null) {
            ScoreEntity se = scores.getScoreEntityForUser(id);
            score = se != null ? se.score :
                    app.getLocalizedString(R.string.userInfoScoreNoTop);
        }

        info.append(app.getLocalizedString(R.string.userInfoScore))
                .append(" ").append(score).append("\n");

        // Description
        if (description != null && !description.equals("")) {
            info.append("\n").append(
                    app.getLocalizedString(R.string.userInfoDescription)).append("\n")
                    .append(description).append("\n");
        }
        return info;
    }

    /**
     * Maps days to a coarse bucket: 0 or 1 is recent, 2 to 13 days, 14 to 60 weeks, 61 and more
     * months; 30 for example falls in the weeks bucket, and a negative value gives an empty
     * string.
     */
    public static String formatLastActive(int lastActiveDays) {
        if (lastActiveDays < 0) return "";
        CPApplication app = CPApplication.getInstance();

        if (lastActiveDays < 2)
            return app.getLocalizedString(R.string.lastActiveRecent);

        if (lastActiveDays < 14)
            return app.getLocalizedString(R.string.lastActiveDays);

        if (lastActiveDays < 61)
            return app.getLocalizedString(R.string.lastActiveWeeks);

        return app.getLocalizedString(R.string.lastActiveMonths);
    }

    /** Is this user reasonably active. */
    public boolean isActive() {
        // The unknown marker -1 is also below 61, so a user with no activity data counts as
        // active.
        return lastActive < 61;
    }

    public boolean hasPendingInvite() {
        return pendingInvite > 0;
    }

    public boolean isPendingAdminRemoval() {
        return pendingAdminRemoval != 0;
    }

    public boolean isSupporter() {
        // With the default of 0, or any time already past, this is false.
        return this.supporterUntil > System.currentTimeMillis();
    }

    public Date getSupporterUntil() {
        return new Date(supporterUntil);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is a contract with the Parcel constructor; adding or moving a field
        // must be mirrored there or every later field is read wrongly.
        dest.writeString(this.name);
        dest.writeString(this.country);
        dest.writeString(this.description);
        dest.writeString(this.facebook);
        dest.writeString(this.twitter);
        dest.writeString(this.account);
        dest.writeLong(this.id);
        dest.writeInt(this.level);
        dest.writeInt(this.missions);
        dest.writeInt(this.color);
        // writeValue carries the type with the value, so a null Integer survives the round trip,
        // unlike writeInt.
        dest.writeValue(this.unreadCount);
        dest.writeLong(this.invitedBy);
        dest.writeString(this.invitedByName);
        dest.writeInt(this.lastActive);
        dest.writeLong(this.supporterUntil);
        dest.writeLong(this.pendingInvite);
        dest.writeLong(this.pendingAdminRemoval);
        // Parcel here has no boolean writer in use, so admin travels as one byte, 1 for true and 0
        // for false.
        dest.writeByte(this.admin ? (byte) 1 : (byte) 0);
        dest.writeInt(this.teamId);
        dest.writeString(this.teamName);
        dest.writeString(this.teamAbbr);
        dest.writeLong(this.created);
    }

    protected ColorUser(Parcel in) {
        this.name = in.readString();
        this.country = in.readString();
        this.description = in.readString();
        this.facebook = in.readString();
        this.twitter = in.readString();
        this.account = in.readString();
        this.id = in.readLong();
        this.level = in.readInt();
        this.missions = in.readInt();
        this.color = in.readInt();
        // readValue needs a class loader to restore the boxed Integer written by writeValue, and
        // yields null when null was written.
        this.unreadCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.invitedBy = in.readLong();
        this.invitedByName = in.readString();
        this.lastActive = in.readInt();
        this.supporterUntil = in.readLong();
        this.pendingInvite = in.readLong();
        this.pendingAdminRemoval = in.readLong();
        // Any non-zero byte reads back as true.
        this.admin = in.readByte() != 0;
        this.teamId = in.readInt();
        this.teamName = in.readString();
        this.teamAbbr = in.readString();
        this.created = in.readLong();
    }

    @Override
    public String toString() {
        return name;
    }
}
