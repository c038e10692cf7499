package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.Constants;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.Util;
import eu.obdalia.colorplanet.data.Building;
import eu.obdalia.colorplanet.data.ColorFacility;
import eu.obdalia.colorplanet.data.ColorFacilityUpgrade;
import eu.obdalia.colorplanet.data.ColorPortal;
import eu.obdalia.colorplanet.data.ColorTeam;
import eu.obdalia.colorplanet.data.ColorTransmitter;
import eu.obdalia.colorplanet.data.ColorTransmitterPart;
import eu.obdalia.colorplanet.data.ColorUser;
import eu.obdalia.colorplanet.data.ColorWorker;
import eu.obdalia.colorplanet.data.Crystal;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.data.Monument;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for every request queued for the server. toJSON sends only the fields that differ from
 * their unused value. The Parcelable form restores every field, so a queued action survives being
 * parcelled.
 */
abstract public class Action implements Parcelable {

    public int image;
    public int nightImage;
    /**
     * -1 means unset, and toJSON sends "y" only when type is 0 or more.
     */
    public int type = -1;
    // How many times have we send the same action id to the server
    int sendCounter = 0;
    int title;
    int description;
    /**
     * Both default to true.
     */
    boolean confirmed = true;
    boolean doubleConfirmed = true;
    String inactiveMessage;
    LatLng pos;
    float zoom;
    long created;
    int command;
    long serial;
    int[] cost;
    /**
     * -1 means no color, and toJSON sends "f" only when color is 0 or more.
     */
    int color = -1;
    int limit;
    int amount;
    String text;


    //Some action specific ids, zero when not used

    // Long.MIN_VALUE when not used
    long scoreAreaId = Long.MIN_VALUE;
    int scoreAreaSize;
    long user;
    long worker;
    long[] workers;
    long fountain;
    long facility;
    int team = 0;
    long facilityUpgrade;
    long[] facilityUpgrades;
    long crystal;
    long tradeOffer;
    long transmitterPart;
    long[] transmitterParts;
    long transmitter;
    long portal;
    long treasure;
    long[] users;
    int mission;
    long building;
    long module;
    long[] messages;

    /**
     * comm is the command code sent as "c". calcInactiveMessage runs here, before any subclass
     * constructor sets its fields, so subclasses whose checks use those fields call it again.
     */
    public Action(int comm) {
        command = comm;
        // Each new action takes the next serial, counting from 0 in each process. Actions restored
        // from a parcel keep their stored serial and take none from here.
        serial = serialGenerator++;
        image = R.drawable.none;
        title = R.string.unknown;
        description = R.string.unknown;
        calcInactiveMessage();
        created = System.currentTimeMillis();

    }

    /**
     * Source of the serial numbers given to new actions.
     */
    static long serialGenerator = 0;

    /**
     * Creates the md5 hash to send to server
     * @return
     */
    public String hash() {
        try {
            String md5;
            // Hash input is the decimal command, then the decimal serial, then the installation
            // key, with no separator. Example: command 13 and serial 7 give "137" followed by the
            // key.
            md5 = this.md5(""+ command+""+ serial+ CPApplication.getInstance().getInstallationKey());
            return md5;
        } catch (java.security.NoSuchAlgorithmException e) {
            // The action still serializes, with an empty "h" value.
            CPApplication.getInstance().toastEverywhere("No ability to generate checksums, can not do anything.");
            return "";
        }

    }


    /**
    * Takes a string argument and returns and md5 hashed version of that
    * argument
    * @param in String to be hashed
    *
    * @return String containing Hex version of md5 hashed argument, null if in is null
    *
    */
    static public String md5(String in)  throws java.security.NoSuchAlgorithmException{
        if (in == null) return null;
        MessageDigest digest;
        // Throws NoSuchAlgorithmException to the caller if no MD5 provider is available.
        digest = MessageDigest.getInstance("MD5");
        digest.update(in.getBytes());
        byte[] bytes = digest.digest();
        // Signum 1 makes the 16 digest bytes read as a non-negative number, so the hex text never
        // starts with a minus sign.
        BigInteger b = new BigInteger(1,bytes);
        // toString drops leading zeros. A digest whose first byte is 0x0f gives 31 characters, so
        // the loop below pads it back to 32.
        String out = b.toString(16);
        while(out.length()<32)out="0"+out; //Pad to 32 characters
        return out;
    }


    /**
     * Sets the user id to communicate on this action
     *
     * @param userId
     * @return for convenience
     */
    public Action setUser(long userId) {
        user = userId;
        return this;
    }

    public Action setText(String t) {
        text = t;
        return this;
    }

    public void setWorker(long w) {
        worker = w;
    }

    public void setWorkers(long[] work) {
        workers = work;
    }

    public Action setFountain(long f) {
        fountain = f;
        return this;
    }

    public Action setFacility(ColorFacility fac) {
        facility = fac.getId();
        return this;
    }

    public void setFacilityUpgrades(long[] facilityUpgrades) {
        this.facilityUpgrades = facilityUpgrades;
    }

    public void setLimit(int l) {
        limit = l;
    }


    public void setColor(int colorint) {
        color = colorint;
    }

    /**
     * Sets the treasure
     *
     * @param treasureId
     * @return for convenience
     */
    public Action setTreasure(long treasureId) {
        treasure = treasureId;
        return this;
    }


    /**
     * Keys are short codes. Each optional field is written only when it differs from its unused
     * value (0, -1, null or Long.MIN_VALUE), so a limit or amount of 0 never reaches the server.
     * "h" is always written.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("c", command);
        o.put("s", serial);
        if (limit != 0) o.put("l", limit);
        if (color >= 0) o.put("f", color);
        if (type >= 0) o.put("y", type);
        if (worker != 0) o.put("iw", worker);
        if (workers != null)
            o.put("iws", makeLongJsonArray(workers));
        if (fountain != 0) o.put("ie", fountain);
        if (facility != 0) o.put("if", facility);
        // Sent only when positive, while the other ids are sent whenever they are not 0.
        if (facilityUpgrade > 0) o.put("ifl", facilityUpgrade);
        if (facilityUpgrades != null)
            o.put("ifls", makeLongJsonArray(facilityUpgrades));
        if (crystal != 0) o.put("im", crystal);
        if (tradeOffer != 0) o.put("it", tradeOffer);
        if (transmitterPart != 0) o.put("ii", transmitterPart);
        if (transmitterParts != null)
            o.put("iis", makeLongJsonArray(transmitterParts));
        if (transmitter != 0) o.put("ij", transmitter);
        // Long.MIN_VALUE marks this as unused, so 0 can be sent as a real id.
        if (scoreAreaId != Long.MIN_VALUE) o.put("ik", scoreAreaId);
        if (scoreAreaSize != 0) o.put("ikas", scoreAreaSize);
        if (portal != 0) o.put("ip", portal);
        if (treasure != 0) o.put("ia", treasure);
        if (user != 0) o.put("iuu", user);
        if (users != null)
            o.put("iuus", makeLongJsonArray(users));
        if (team != 0) o.put("ivv", team);
        if (messages != null)
            o.put("iqs", makeLongJsonArray(messages));
        if (mission != 0) o.put("ib", mission);
        if (building != 0) o.put("iab", building);
        if (module != 0) o.put("iam", module);
        // lat and lng are always sent together or not at all.
        if (pos != null) {
            o.put("lat", pos.latitude);
            o.put("lng", pos.longitude);
        }
        if (cost != null)
            o.put("co", makeIntJsonArray(cost));
        if (text != null) o.put("t", text);
        if (amount != 0) o.put("a", amount);
        o.put("h", hash());
        return o;
    }

    JSONArray makeIntJsonArray(int[] in) {
        JSONArray arr = new JSONArray();
        for (int x : in) arr.put(x);
        return arr;
    }

    JSONArray makeLongJsonArray(long[] in) {
        JSONArray arr = new JSONArray();
        for (long x : in) arr.put(x);
        return arr;
    }

    public int getCommand() {
        return command;
    }

    public long getSerial() {
        return serial;
    }

    /**
     * Call to increase the number of sendings to server of this action
     */
    public void addToSendCounter() {
        sendCounter++;
    }

    public void resetSendCounter() {
        sendCounter = 0;
    }

    /**
     * We should limit how many times we send same action
     *
     * @return
     */
    public boolean canBeSent() {
        // Allows three sends: counter values 0, 1 and 2 pass. resetSendCounter makes the action
        // sendable again.
        return sendCounter < 3;
    }

    public boolean isActive() {
        // A null inactiveMessage is what makes an action active.
        return inactiveMessage == null;
    }

    /**
     * Clears any earlier message first, so rerunning after the data changes can make the action
     * active again.
     */
    public void calcInactiveMessage() {
        //Note: remember each if must make sure previous ifs not triggered
        inactiveMessage = null;
        // Without a cost this base check never blocks.
        if (cost != null) {
            CPApplication ap = CPApplication.getInstance();
            Data data = ap.getData();
            if (data == null) {
                inactiveMessage = ap.getLocalizedString(R.string.loading);
            } else if (!data.hasCost(cost))
                inactiveMessage = ap.getLocalizedString(R.string.actionNotEnoughCrystals);
        }
    }

    /**
     * Will return false and put together inactive message if
     * required facility is not present or busy
     *
     * @param facId
     * @return
     */
    public boolean checkFacAvailable(int facId) {
        // Sets inactiveMessage only on failure. A true result leaves any earlier message in place,
        // so it does not by itself mean the action is active.
        CPApplication ap = CPApplication.getInstance();
        Data data = ap.getData();
        if (data == null) {
            inactiveMessage = ap.getLocalizedString(R.string.loading);
            return false;
        }
        ColorFacility fac = data.getFacilityType(facId);
        if (fac == null) {
            inactiveMessage = ap.getLocalizedString(R.string.actionFacNeeded,
                    ap.getLocalizedString(Constants.FACILITY_NAME.get(facId)));
            return false;
        }
        if (fac.isBusy()) {
            inactiveMessage = ap.getLocalizedString(R.string.facilityBusyRechargedIn,
                    fac.busyTime());
            return false;
        }
        return true;
    }

    public CharSequence getInactiveMessage() {
        return inactiveMessage;
    }


    /**
     * Puts to inactive message if user is not
     * within a radius of given point
     *
     * @param loc
     * @param rad
     */
    void requireMaxUserRadius(LatLng loc, float rad) {
        // Distance from loc to the player position, compared with rad in the same unit.
        double dis = Util.distance(loc, CPApplication.getInstance().getPlayerPos());
        if (dis > rad) {
            CPApplication ap = CPApplication.getInstance();
            // Distance is rounded up and radius down, so the two never show as equal. Example:
            // 100.2 against 100.0 shows 101 and 100.
            inactiveMessage = ap.getLocalizedString(R.string.actionMaxUseRadius,
                    Math.ceil(dis), Math.floor(rad));
        }
    }


    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public boolean isDoubleConfirmed() {
        return doubleConfirmed;
    }

    public void setDoubleConfirmed(boolean doubleConfirmed) {
        this.doubleConfirmed = doubleConfirmed;
    }

    public String getTitle() {
        // Actions that never set a title show a text with their command number instead.
        if (title == R.string.unknown) {
            return CPApplication.getInstance().getLocalizedString(R.string.unknownInteger,
                    command);
        }
        return CPApplication.getInstance().getLocalizedString(title);
    }

    public CharSequence getDescription() {
        return CPApplication.getInstance().getLocalizedString(description);
    }

    public int getImage() {
        return image;
    }

    public int getNightImage() {
        return nightImage;
    }

    /**
     * Pass in an array where index is the crystal type and values the amount
     * needed
     *
     * @param costNeededArr
     */
    public Action setCost(int[] costNeededArr) {
        // The array is stored as given, so later changes to it change this action's cost.
        cost = costNeededArr;
        return this;
    }

    public int[] getCost() {
        return cost;
    }

    public CharSequence getFormattedCost() {
        return Util.formatCost(cost);
    }

    public boolean hasCost() {
        return cost != null;
    }

    public boolean hasPosition() {
        return pos != null;
    }

    public LatLng getPosition() {
        return pos;
    }

    public Action setPosition(LatLng loc) {
        pos = loc;
        return this;
    }

    public Action setZoom(float zoom) {
        this.zoom = zoom;
        return this;
    }

    public float getZoom() {
        return zoom;
    }

    public boolean hasFacilityUpgrades() {
        return facilityUpgrades != null;
    }

    public boolean hasPortal() {
        return portal != 0;
    }

    /**
     * @return the id of the portal or 0
     */
    public long getPortalId() {
        return portal;
    }

    /**
     * Returns the contacts of the user.
     *
     * @return
     */
    public ArrayList<ColorUser> getAvailableContacts() {
        return CPApplication.getInstance().getData().getContactWith();
    }

    /**
     * Sets the team object
     *
     * @param team
     * @return for convenience
     */
    public Action setTeam(ColorTeam team) {
        // team must not be null, and only its id is stored.
        this.team = team.id;
        return this;
    }

    /**
     * Returns the team object or null if none or not loaded
     *
     * @return
     */
    public ColorTeam getTeam() {
        Data data = CPApplication.getInstance().getData();
        if (data == null)
            return null;
        // team is 0 when unset.
        return data.getTeam(team);
    }

    /**
     * Sets the amount variable
     *
     * @param amount
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Get the first part of the string for select amount.
     *
     * @return
     */
    public String getSelectAmountString() {
        return CPApplication.getInstance().getLocalizedString(R.string.amountText);
    }

    public String getText() {
        return text;
    }

    /**
     * If this returns a negative value then no color
     *
     * @return
     */
    public int getColor() {
        return color;
    }

    /**
     * Get the limit value that is representing something different
     * for every action
     *
     * @return 0 if no limit
     */
    public int getLimit(){
        return limit;
    }

    /**
     * @return 0 if no color
     */
    public int getDisplayColor() {
        return 0;
    }

    /**
     * @return 0 if no image
     */
    public int getItemImage() {
        return 0;
    }

    /**
     * @return 0 if no image
     */
    public int getItemNightImage() {
        return 0;
    }

    public ColorFacility getFacility() {
        // Ids of 0 or below mean no facility, and no lookup is done.
        if (facility <= 0) return null;
        Data data = CPApplication.getInstance().getData();
        if (data == null) return null;
        return data.getFacilityOfId(facility);

    }

    public ColorFacilityUpgrade getFacilityUpgrade() {
        if (facilityUpgrade <= 0) return null;
        Data data = CPApplication.getInstance().getData();
        if (data == null) return null;
        return data.getFacilityUpgradeOfId(facilityUpgrade);
    }

    public Monument getMonument() {
        // Needs both a team and a monument type, and type -1 means unset.
        if (team > 0 && type >= 0) {
            Data data = CPApplication.getInstance().getData();
            if (data == null) return null;
            ColorTeam t = data.getTeam(team);
            if (t == null) return null;
            return t.getMonumentOfType(type);
        }
        return null;
    }

    /**
     * Returns null if data is not loaded
     *
     * @return
     */
    public Crystal getCrystal() {
        Data data = CPApplication.getInstance().getData();
        if (data == null) return null;
        return data.getMassOfId(crystal);
    }

    /**
     * Returns null if data is not loaded
     *
     * @return
     */
    public Crystal getCrystalOfColor() {
        Data data = CPApplication.getInstance().getData();
        if (data == null) return null;
        return data.getMassOfColor(color);
    }


    /**
     * Returns null if data is not loaded
     *
     * @return
     */
    public ColorTransmitterPart getTransmitterPart() {
        Data data = CPApplication.getInstance().getData();
        if (data == null) return null;
        return data.getTransmitterPartOfId(transmitterPart);
    }

    /**
     * Returns null if data is not loaded
     *
     * @return
     */
    public ColorPortal getPortal() {
        Data data = CPApplication.getInstance().getData();
        if (data == null) return null;
        return data.getPortal(portal);
    }

    public ColorTransmitter getTransmitter() {
        Data data = CPApplication.getInstance().getData();
        if (data == null) return null;
        return data.getTransmitter(transmitter);

    }

    public ColorWorker getWorker() {
        Data data = CPApplication.getInstance().getData();
        if (data == null) return null;
        return data.getWorker(worker);
    }
    public long getWorkerId() { return worker; }

    public long[] getWorkerIds() { return workers; }

    public long getFountainId() {
        return fountain;
    }

    public long getUserId() {
        return user;
    }

    /**
     * If the action is linked to a treasure point it will return its id here.
     * Else 0.
     *
     * @return
     */
    public long getTreasureId() {
        return treasure;
    }


    /**
     * Overriden for convenience
     *
     * @return
     */
    public boolean isSelectable() {
        return true;
    }

    /**
     * Removes the cost of this action from the data.
     * Override if more is to be applied.
     */
    public void applyOnData(Data data) {
        // This is paired with revertOnData, which adds the full cost back. A subclass overriding
        // one should keep the other matching.
        if (cost != null) data.removeCostIfExist(cost);
    }

    /**
     * Override if this action needs reverting in the game state.
     */
    public void revertOnData(Data data) {
        if (cost != null) data.addCost(cost);
    }

    /**
     * @return Full Building or null
     */
    public Building getBuilding() {
        Data data = CPApplication.getInstance().getData();
        if (data == null) return null;
        return data.getBuildingFull(building);
    }

    /**
     * Override to true if you want to restrict the amount
     *
     * @return
     */
    public boolean requireAmount() {
        return false;
    }

    /**
     * Used to determine if the action can replace another of same type
     * while it is in the queue but not yet sent to server
     *
     * @param otherAction
     * @return true if this action can replace the other
     */
    public boolean replacesAction(Action otherAction) {
        return false;
    }

    /**
     * Used to stop or replace action in the dialog when all parameters are the same
     *
     * @param otherAction
     * @return true if action can not be sent and must be stopped
     */
    public boolean isTheSameAction(Action otherAction) {
        return false;
    }

    /**
     * If this returns above zero a number selector will be presented
     * to the user
     *
     * @return
     */
    public int maxAmountToSet() {
        return 0;
    }

    /**
     * @return A usefull number to begin with when dialog is created.
     */
    public int initialAmountToSet() {
        return 0;
    }

    public boolean requireColor() {
        return false;
    }

    public boolean requireContact() {
        return false;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order here must match Action(Parcel) exactly, so a new field goes at the same
        // position in both. The arrays, text and pos may be null, and these Parcel calls restore
        // null as null.
        out.writeInt(sendCounter);
        out.writeInt(title);
        out.writeInt(description);
        out.writeInt(image);
        out.writeInt(nightImage);
        out.writeString(inactiveMessage);
        out.writeByte(confirmed ? (byte) 1 : 0);
        out.writeByte(doubleConfirmed ? (byte) 1 : 0);
        out.writeLong(serial);
        out.writeInt(command);
        out.writeInt(limit);
        out.writeInt(type);
        out.writeInt(color);
        out.writeInt(amount);
        out.writeLong(worker);
        out.writeLongArray(workers);
        out.writeLong(fountain);
        out.writeLong(facility);
        out.writeLong(facilityUpgrade);
        out.writeLongArray(facilityUpgrades);
        out.writeLong(crystal);
        out.writeLong(tradeOffer);
        out.writeLong(transmitterPart);
        out.writeLongArray(transmitterParts);
        out.writeLong(transmitter);
        out.writeLong(treasure);
        out.writeLong(scoreAreaId);
        out.writeInt(scoreAreaSize);
        out.writeLong(portal);
        out.writeLong(user);
        out.writeLongArray(users);
        out.writeInt(team);
        out.writeLongArray(messages);
        out.writeInt(mission);
        out.writeIntArray(cost);
        out.writeString(text);
        out.writeParcelable(pos, flags);
        out.writeFloat(zoom);
        out.writeLong(building);
        out.writeLong(module);
        out.writeLong(created);
    }

    /**
     * Reads in the same order writeToParcel writes. It takes no new serial and does not recompute
     * inactiveMessage, which is restored as stored.
     */
    protected Action(Parcel par) {
        sendCounter = par.readInt();
        title = par.readInt();
        description = par.readInt();
        image = par.readInt();
        nightImage = par.readInt();
        inactiveMessage = par.readString();
        confirmed = par.readByte() != 0;
        doubleConfirmed = par.readByte() != 0;
        serial = par.readLong();
        command = par.readInt();
        limit = par.readInt();
        type = par.readInt();
        color = par.readInt();
        amount = par.readInt();
        worker = par.readLong();
        workers = par.createLongArray();
        fountain = par.readLong();
        facility = par.readLong();
        facilityUpgrade = par.readLong();
        facilityUpgrades = par.createLongArray();
        crystal = par.readLong();
        tradeOffer = par.readLong();
        transmitterPart = par.readLong();
        transmitterParts = par.createLongArray();
        transmitter = par.readLong();
        treasure = par.readLong();
        scoreAreaId = par.readLong();
        scoreAreaSize = par.readInt();
        portal = par.readLong();
        user = par.readLong();
        users = par.createLongArray();
        team = par.readInt();
        messages = par.createLongArray();
        mission = par.readInt();
        cost = par.createIntArray();
        text = par.readString();
        pos = par.readParcelable(LatLng.class.getClassLoader());
        zoom = par.readFloat();
        building = par.readLong();
        module = par.readLong();
        created = par.readLong();
    }

    /**
     * @return true if it was created more than 15 seconds ago
     */
    public boolean isOld() {
        // Example: an action created at 10000 ms becomes old once the clock passes 25000 ms.
        return created < (System.currentTimeMillis() - 15000L);
    }

    /**
     * Override if you need other text than cancel.
     */
    public int confirmNegativeButton() {
        return R.string.dialogCancel;
    }

    /**
     * Override if you need other text than ok.
     */
    public int confirmPositiveButton() {
        return R.string.dialogOk;
    }

}
