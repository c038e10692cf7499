/*
 * Serves as the base for actions that send something through the player's home gate.
 * calcInactiveMessage blocks the action while data is loading, when there is no home gate, or
 * while the gate is busy, and the busy message includes the gate's busy time. applyOnData marks
 * the gate busy unless the recipient is in the player's team.
 */
package eu.obdalia.colorplanet.actions;

import android.os.Parcel;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;
import eu.obdalia.colorplanet.data.ColorFacility;
import eu.obdalia.colorplanet.data.Data;

@SuppressWarnings("UnusedDeclaration")
public abstract class TransmitAction extends Action {

    public TransmitAction(int actionId) {
        super(actionId);
    }

    @Override
    public void calcInactiveMessage() {
        super.calcInactiveMessage();

        CPApplication cp = CPApplication.getInstance();
        Data data = cp.getData();
        if ( data == null ){
            inactiveMessage = cp.getLocalizedString(R.string.loading);
            return;
        }

        // facility type 5: home gate
        ColorFacility transmitGate = data.getFacilityType(5);
        if ( transmitGate == null ){
            inactiveMessage = cp.getLocalizedString(R.string.actionTransmitNoHomeGate);
        } else if ( transmitGate.isBusy() ){
            inactiveMessage = cp.getLocalizedString(R.string.actionTransmitHomeGateBusy, transmitGate.busyTime());
        }
    }

    /* Parcelable */
    protected TransmitAction(Parcel in) {
        super(in);
    }


    @Override
    public void applyOnData(Data data) {
        super.applyOnData(data);
        ColorFacility transmitGate = data.getFacilityType(5);

        // transmitting to a team member does not occupy the home gate
        Data d = CPApplication.getInstance().getData();
        // Team membership is checked against the application's current data, while the gate comes
        // from the data passed in.
        if (d != null && d.getMyTeam() != null && d.getMyTeam().isMember(user)) return;

        // Without a gate there is nothing to mark busy.
        if ( transmitGate != null ) transmitGate.increaseBusyCount();
    }
}
