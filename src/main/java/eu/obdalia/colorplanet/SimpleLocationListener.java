/*
 * Tracks the device position by listening to the location service, dropping mock fixes on
 * platforms that can flag them, and passing each accepted fix to CPApplication's
 * onLocationChanged. Null is passed instead when the GPS provider is disabled or tracking is
 * turned off. enable() discards a cached fix older than two minutes, stops early on older
 * platforms that allow mock locations, checks permission, registers for GPS updates and seeds from
 * the last known GPS fix. Network updates are added only when no fresh fix is held. lastLocation
 * is shared between enable() and the callbacks, and isBetterLocation keeps a GPS fix from being
 * replaced by a non-GPS one.
 */
package eu.obdalia.colorplanet;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

public class SimpleLocationListener implements LocationListener {

    /**
     * Allow old location for two minutes
     */
    final long ACCEPTABLE_LOCATION_MILLISECONDS = 2*60*1000; //millisec
    /**
     * Two minutes, which is 120,000 ms or 120,000,000,000 ns, for comparing against
     * elapsed-realtime timestamps.
     */
    final long ACCEPTABLE_LOCATION_NANOSECONDS = ACCEPTABLE_LOCATION_MILLISECONDS*1000000; //nanosec
    Location lastLocation;

    /**
     * Returns false only when l1 is null, or when l2 came from GPS and l1 did not. For example, a
     * network fix never replaces a GPS fix, but a GPS fix replaces anything.
     */
    protected boolean isBetterLocation(Location l1, Location l2) {
        if (l1==null) return false;
        if (l2==null) return true;
        if (l2.getProvider().equals(LocationManager.GPS_PROVIDER)
            && !l1.getProvider().equals(LocationManager.GPS_PROVIDER)) {
            return false;
        }
        return true;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // On older platforms a fix cannot be checked for a mock source, so it is accepted.
            if (location.isFromMockProvider()) return;
        }
        if (isBetterLocation(location, lastLocation)) {
            lastLocation = location;
            CPApplication.getInstance().onLocationChanged(location);
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
        if (s.equals(LocationManager.GPS_PROVIDER)) {
            // Null tells the application that no position is available.
            CPApplication.getInstance().onLocationChanged(null);
        }
    }

    public void disable() {
        CPApplication app = CPApplication.getInstance();
        LocationManager lm = (LocationManager) app.getSystemService( Context.LOCATION_SERVICE );
        lm.removeUpdates(this);
        // The application is told that no position is available after updates are removed.
        app.onLocationChanged(null);
    }

    public void enable(Activity activity) {
        if (lastLocation!=null) {

            // Remove last position if too old
            if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Elapsed realtime is not affected by wall-clock changes. Older platforms fall
                // back to getTime() against the system clock.
                if (lastLocation.getElapsedRealtimeNanos()+ACCEPTABLE_LOCATION_NANOSECONDS < SystemClock.elapsedRealtimeNanos()) {
                    // Last location is too old
                    lastLocation = null;
                }
            }
            else if (lastLocation.getTime()+ACCEPTABLE_LOCATION_MILLISECONDS<System.currentTimeMillis()) {
                // Last location is too old
                lastLocation = null;
            }
        }

        CPApplication app = CPApplication.getInstance();
        // If mock position not allowed, do nothing
        if (android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Any setting value other than "0" means mock locations are allowed. Tracking is then
            // refused and no updates are registered.
            if (!Settings.Secure.getString(app.getContentResolver(),
                    Settings.Secure.ALLOW_MOCK_LOCATION).equals("0")) {
                // Mock positions are allowed
                app.toastEverywhere(CPApplication.getInstance().getLocalizedString(R.string.mockLocationsNotAllowed));
                return;
            }
        }

        LocationManager lm = (LocationManager) CPApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(app, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // No location permission yet; ask for it and wait for the result
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Only fine location is requested, with request code 1. Nothing is registered on
                // this call, so enable() must run again once permission is granted.
                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
            return;
        }
        // The minimum interval is 1000 ms and the minimum distance is 5 m.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 5, this);

        Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (l!=null && android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (l.isFromMockProvider()) {
                l = null;
            }
        }
        if (l!=null && android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // For example, a fix 90 s old passes, but a fix 150 s old is ignored.
            if (l.getElapsedRealtimeNanos()+ACCEPTABLE_LOCATION_NANOSECONDS > SystemClock.elapsedRealtimeNanos()) {
                // Location is new
                if (lastLocation==null) {
                    lastLocation = l;
                } else {
                    if (isBetterLocation(l, lastLocation)) lastLocation = l;
                }
            }
        }

        if (lastLocation==null) {
            // Network updates are only a fallback while no fresh fix exists. When a fix is held,
            // it is sent to the application straight away instead.
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 5, this);
        } else {
            app.onLocationChanged(lastLocation);
        }
    }
}
