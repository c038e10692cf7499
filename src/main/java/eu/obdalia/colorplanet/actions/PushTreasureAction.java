/*
 * Shared base for moving a treasure sideways by a chosen amount. It stores the treasure id and the
 * player's position and offers amounts from 0 to 500, asking again until one of at least 1 is set.
 * It blocks the action while data is loading or the treasure is missing, and checks the player's
 * distance through requireMaxUserRadius. Subclasses supply the type code, texts, icons and
 * CREATOR.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorTreasure;
import eu.obdalia.colorplanet.data.Data;

public abstract class PushTreasureAction extends Action {

    public PushTreasureAction(int type, ColorTreasure treasur){
        super(type);
        this.treasure = treasur.getId();
        pos = CPApplication.getInstance().getPlayerPos();
        calcInactiveMessage();
    }

    @Override
    public boolean requireAmount(){
        // An amount of 0 or less still counts as unchosen, so the selector stays required.
        return amount < 1;
    }

    @Override
    public String getSelectAmountString() {
        return CPApplication.getInstance().getLocalizedString(R.string.amountMetersText);
    }


    @Override
    public int initialAmountToSet() {
        return 0;
    }

    @Override
    public int maxAmountToSet(){
        return 500;
    }

    @Override
    public void calcInactiveMessage(){
        super.calcInactiveMessage();
        Data data = CPApplication.getInstance().getData();
        // Both a null Data and a Data without a user produce the loading message.
        if ((data != null ? data.getUser() : null) == null){
            inactiveMessage = CPApplication.getInstance().getLocalizedString(R.string.loading);
            return;
        }

        ColorTreasure treas = data.getTreasure(treasure);
        if (treas == null){
            inactiveMessage = CPApplication.getInstance().getLocalizedString(R.string.treasureIsGone);
            return;
        }

        // Passes the treasure position and 800.0F; this is reached only once the user and the
        // treasure both exist.
        requireMaxUserRadius(treas.getLatLng(), 800.0F);

        if (pos == null){
            pos = CPApplication.getInstance().getPlayerPos();
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected PushTreasureAction(Parcel in) {
        super(in);
    }

}
