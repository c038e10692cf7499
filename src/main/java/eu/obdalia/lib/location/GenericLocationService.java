/*
 * Foreground service that streams high-accuracy fused location updates, requested every second,
 * into a GenericLocationSingleton. A subclass implements onCreate() by calling
 * onCreate(locationSingleton), which sets up the client, callback and request that startUpdates
 * and stopUpdates rely on.
 */
package eu.obdalia.lib.location;

import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class GenericLocationService extends TimeControlledForegroundService {

    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 1000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 500;

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    private LocationRequest mLocationRequest;

    @Override
    public abstract void onCreate();

    /**
     * The singleton is captured by the callback, so every later location goes to the instance
     * passed here.
     */
    public void onCreate(GenericLocationSingleton locationSingleton) {
        super.onCreate();

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Null results and locations flagged as coming from a mock provider are dropped
                // before they reach the singleton or trigger handleAutoRun.
                if (locationResult == null) return; // Ignore missing results
                if (locationResult != null && locationResult.getLastLocation().isFromMockProvider()) return; // Ignore mocked locations
                locationSingleton.setLocation(locationResult.getLastLocation());
                handleAutoRun();
            }

        };

        // Create the location request to start receiving updates
        mLocationRequest = new LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, UPDATE_INTERVAL_IN_MILLISECONDS).build();
    }

    @Override
    public void startUpdates() {
        try {
            // Callbacks run on the looper of the thread calling startUpdates; a missing location
            // permission throws SecurityException, which is ignored, leaving the service without
            // updates.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
        } catch (SecurityException unlikely) {
            // Ignore
        }
    }

    @Override
    public void stopUpdates() {
        try {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        } catch (SecurityException e) {
            try {
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch(Exception e2) {}
            // The exception is reported to Crashlytics inside its own guard, so a Crashlytics
            // failure does not stop the log line that follows.
            Log.e("LOCATION", "Lost location permission. Could not remove updates. " + e);
        }
    }

    @Override
    int getMyForegroundServiceType() {
        // The location foreground service type is used on Android 10 and above; earlier versions
        // get 0.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION : 0;
    }
}
