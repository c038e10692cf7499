/*
 * A base class for location holders, with one lazily created instance per subclass.
 * setupLocationHandling has to run first: it keeps the application context and finds the first
 * service declared in the app's manifest that extends GenericLocationService. The start and stop
 * methods start or stop that service, and setLocation publishes fixes through a LiveData that
 * observers read through getUserLocation. Start and stop do nothing until setup has found both a
 * context and a service.
 */
package eu.obdalia.lib.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;

/**
 * Holds the user's location, one instance per subclass. Its updates come from the app's
 * GenericLocationService, which it starts and stops; the service is found in the manifest.
 */
public abstract class GenericLocationSingleton {

    /**
     * Keyed by the concrete subclass, so each subclass gets its own instance.
     */
    private static final HashMap<Class<?>, GenericLocationSingleton> instances = new HashMap<>();

    /**
     * Synchronized so that two threads cannot create two instances of the same class; the class
     * needs a no-argument constructor reachable by reflection, or an IllegalStateException is
     * thrown.
     */
    protected static synchronized <T extends GenericLocationSingleton> T getInstance(Class<T> cls) {
        GenericLocationSingleton instance = instances.get(cls);
        if (instance == null) {
            try {
                instance = cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + cls.getName(), e);
            }
            instances.put(cls, instance);
        }
        return cls.cast(instance);
    }

    private final MutableLiveData<Location> userLocation = new MutableLiveData<>();
    private Context context;
    private Class<?> serviceClass;

    protected abstract int getUserRange();

    protected abstract CharSequence getInRangeWarningTime(Context context, long timeToGo);

    protected abstract CharSequence getInRangeWarningDistance(Context context, float distance, double target_range);

    /**
     * Keeps the application context and looks up the app's location service. Safe to repeat.
     */
    public void setupLocationHandling(Context context) {
        // The application context is kept so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        // The manifest is scanned only once; later calls only refresh the context.
        if (serviceClass != null)
            return;
        try {
            PackageInfo info = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), PackageManager.GET_SERVICES);
            // Null when the manifest declares no services; the service class then stays unset.
            if (info.services == null)
                return;
            for (ServiceInfo service : info.services) {
                // Loaded without running static initializers, only to test the class type.
                Class<?> cls = Class.forName(service.name, false, getClass().getClassLoader());
                // The first matching service in manifest order wins; a service class that cannot
                // be loaded ends the search.
                if (GenericLocationService.class.isAssignableFrom(cls)) {
                    serviceClass = cls;
                    return;
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            Log.e("LOCATION", "No location service found: " + e);
        }
    }

    /**
     * Starts the location service. Without location permission nothing is started.
     */
    public void startLocationUpdates() {
        if (context == null || serviceClass == null || !hasLocationPermissions(context))
            return;
        // Started as a foreground service; the service itself has to go foreground once it runs.
        ContextCompat.startForegroundService(context, new Intent(context, serviceClass));
    }

    public void stopLocationUpdates() {
        if (context == null || serviceClass == null)
            return;
        context.stopService(new Intent(context, serviceClass));
    }

    public LiveData<Location> getUserLocation() {
        return userLocation;
    }

    public boolean hasLocationPermissions(Context context) {
        // Either permission is enough, so coarse location alone still starts updates.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void setLocation(Location location) {
        // On the main thread the value is set at once; from other threads it is posted, and when
        // several posts come before the main thread runs, observers see only the last one.
        if (Looper.myLooper() == Looper.getMainLooper())
            userLocation.setValue(location);
        else
            userLocation.postValue(location);
    }
}
