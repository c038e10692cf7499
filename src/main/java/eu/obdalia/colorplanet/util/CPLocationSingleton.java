/*
 * Location singleton that fixes the user range at 0 and builds the in-range warnings as plain
 * strings, a wait time in seconds or the distance against the target range.
 */
package eu.obdalia.colorplanet.util;

import android.content.Context;

import eu.obdalia.lib.location.GenericLocationSingleton;

public class CPLocationSingleton extends GenericLocationSingleton {

    public static CPLocationSingleton getInstance() {
        // Passes its own class so the base getInstance returns a CPLocationSingleton.
        return getInstance(CPLocationSingleton.class);
    }

    @Override
    protected int getUserRange() {
        return 0;
    }

    @Override
    protected CharSequence getInRangeWarningTime(Context context, long timeToGo) {
        return "wait "+timeToGo+"s"; //TODO localize
    }

    @Override
    protected CharSequence getInRangeWarningDistance(Context context, float distance, double target_range) {
        // For example, distance 12.5 and target range 10.0 yield "12.5 > 10.0".
        return distance+" > "+target_range; //TODO localize
    }

}
