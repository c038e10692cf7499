/*
 * Reacts to connectivity broadcasts by asking ConnectivityManager for the active network. When
 * that network is connected or connecting, it calls networkEnabled on CPApplication;
 * disconnections are ignored.
 */
package eu.obdalia.colorplanet.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import eu.obdalia.colorplanet.CPApplication;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        CPApplication app = CPApplication.getInstance();
        final ConnectivityManager connMgr = (ConnectivityManager)
                app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active, and that case falls through with no call.
        final NetworkInfo network = connMgr.getActiveNetworkInfo();
        if (network != null && network.isConnectedOrConnecting()) {
            // Connected.
            app.networkEnabled();
        }
    }
}
