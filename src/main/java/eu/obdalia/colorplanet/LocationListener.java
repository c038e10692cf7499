/*
 * Callback with no arguments, signalling that the location has changed.
 */
package eu.obdalia.colorplanet;

public interface LocationListener {
    void onLocationChanged();
}
