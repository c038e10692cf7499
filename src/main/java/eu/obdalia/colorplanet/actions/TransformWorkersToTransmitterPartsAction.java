/*
 * Builds the action that turns idle workers into transmitter parts. It can be made from a given
 * list of workers, whose ids are copied at once. It can also be made from a color and a limit, in
 * which case the player picks an amount later and setAmount takes that many ids from the matching
 * idle workers. Applying the action removes those workers from the local idle list. The title
 * shows the worker count once the ids are known.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;
import android.os.Parcelable;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorWorker;
import eu.obdalia.colorplanet.data.Data;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class TransformWorkersToTransmitterPartsAction extends Action implements ActionWithReturningParts {

    /**
     * Shared defaults for both public constructors; the day and night images are the same.
     */
    private TransformWorkersToTransmitterPartsAction() {
        super(12);
        title = R.string.actionTransformWorkers;
        description = R.string.actionTransformWorkersDesc;
        image = R.drawable.tra_transmitter;
        nightImage = R.drawable.tra_transmitter;
    }

    /**
     * Keeps only the worker ids. The inactive message is computed here, but the color constructor
     * does not compute it.
     */
    public TransformWorkersToTransmitterPartsAction(List<ColorWorker> wList){
        this();
        long[] ids = new long[wList.size()];
        for ( int i = 0; i < wList.size(); i ++ ){
            ids[i] = wList.get(i).id;
        }
        workers = ids;
        calcInactiveMessage();
    }

    public TransformWorkersToTransmitterPartsAction(int col, int amount) {
        this();
        this.color = col;
        // Stores the filter for getSimilarIdleWorkers. workers stays null, so requireAmount
        // returns true until an amount is set.
        this.limit = amount;
    }

    @Override
    public String getTitle() {
        // Before any ids are known there is no count to show, so a generic title is used.
        if (workers != null) {
            CPApplication cp = CPApplication.getInstance();
            return cp.getLocalizedString(R.string.actionTransformWorkers, workers.length);
        } else {
            CPApplication cp = CPApplication.getInstance();
            return cp.getLocalizedString(R.string.actionTransformWorkersMany);
        }
    }

    @Override
    public void applyOnData(Data data) {
        super.applyOnData(data);
        // Skips the update while the idle worker list is not loaded.
        if (data.idleWorkers == null) return;

        data.removeIdleWorkersIfExist(workers);
    }

    @Override
    public String getPostText() {
        CPApplication cp = CPApplication.getInstance();
        return cp.getLocalizedString(R.string.actionTransformWorkersPostText);
    }

    @Override
    public String getPostTitle() {
        CPApplication cp = CPApplication.getInstance();
        return cp.getLocalizedString(R.string.actionTransformWorkersPostTitle);
    }

    @Override
    public boolean requireAmount() {
        return workers == null;
    }

    @Override
    public int initialAmountToSet() {
        return 0;
    }

    @Override
    public int maxAmountToSet() {
        Data data = CPApplication.getInstance().getData();
        if (data == null) return 0;

        // The cap is the number of idle workers matching the color and limit.
        return data.getSimilarIdleWorkers(color, limit).size();
    }

    @Override
    public void setAmount(int newAmount) {
        Data data = CPApplication.getInstance().getData();
        if (data == null) return;

        // Takes the first newAmount matching workers in list order. newAmount must not exceed
        // maxAmountToSet. If data is null, workers keeps its previous value.
        long[] wList = new long[newAmount];
        ArrayList<ColorWorker> similarWorkers = data.getSimilarIdleWorkers(color, limit);
        for (int i = 0; i < newAmount; i++) {
            wList[i] = similarWorkers.get(i).id;
        }
        workers = wList;

        // Large batches need confirmation: 51 workers sets confirmed to false, while 50 leaves it
        // as it was.
        if ( newAmount > 50 ){
            confirmed = false;
        }
    }

    /* Parcelable */
    public static final Parcelable.Creator<TransformWorkersToTransmitterPartsAction> CREATOR
            = new Parcelable.Creator<TransformWorkersToTransmitterPartsAction>() {
        public TransformWorkersToTransmitterPartsAction createFromParcel(Parcel in) {
            return new TransformWorkersToTransmitterPartsAction(in);
        }

        public TransformWorkersToTransmitterPartsAction[] newArray(int size) {
            return new TransformWorkersToTransmitterPartsAction[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected TransformWorkersToTransmitterPartsAction(Parcel in) {
        super(in);
    }
}
