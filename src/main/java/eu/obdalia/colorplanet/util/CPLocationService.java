/*
 * Creates the generic location service with the app-wide CPLocationSingleton as the owner of its
 * location updates.
 */
package eu.obdalia.colorplanet.util;

import eu.obdalia.lib.location.GenericLocationService;

/**
 * The app's location service: feeds its fixes into CPLocationSingleton.
 */
public class CPLocationService extends GenericLocationService {

    @Override
    public void onCreate() {
        onCreate(CPLocationSingleton.getInstance());
    }
}
