package eu.obdalia.lib.devicecheck;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;

import eu.obdalia.lib.preferences.Preferences;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Static helpers for requesting a Play Integrity token. All run state is held in static fields, so
 * there is at most one run per process.
 */
public class PlayIntegrity {

    public interface Listener {
        void onPlayIntegritySuccess(String token, long timestamp);
        /**
         * e is null when the token request was cancelled.
         */
        void onPlayIntegrityError(Exception e);
    }

    /**
     * Start time of the previous run and a count of starts less than a second apart, used to
     * refuse bursts.
     */
    static long lastRun = 0;
    static int recentRuns = 0;

    static boolean isRunning = false;
    static boolean debug = false;
    public static void setDebug (boolean d) {
        debug = d;
    }

    /** Will start a Play Integrity token run if not running already.
     * The listener is guaranteed to be called exactly once for a successful run.
     * For non-running or error situations, listener might not be called at all.
     * @param context Context
     * @param nonce String identifying the call. A part should be generated for each installation, or once per user and then the other part should be a timestamp that changes for each call.
     * @param timestamp : Timestamp used in the callback Listener.
     * @param listener : Listener called for a success or an error.
     * */
    public static void runIfNotRunning (Context context, String nonce, long timestamp, Listener listener) {
        if (nonce == null) throw new RuntimeException("nonce is null");
        if (debug) Log.d("INTEGRITY","Starting test");
        // The flag is tested and set under the class lock so two callers cannot both start a run.
        // Every exit path below must clear it again, or no later run can start.
        synchronized (PlayIntegrity.class) {
            if (isRunning) {
                if (debug) Log.d("INTEGRITY","Already running");
                return;
            }
            isRunning = true;
        }

        // Limit repeated runs within a short time
        long now = System.currentTimeMillis();
        // After a start more than a second after the previous one, the counter is 1. The check
        // sees 1 and leaves 2, so another start within the second raises it to 3, fails the check
        // and throws.
        if (now < lastRun + 1000) {
            // Less than a second ago
            ++recentRuns;
        } else {
            recentRuns = 1;
        }
        lastRun = now;
        if (recentRuns++ > 2) {
            // Clear the flag before throwing so later calls are not blocked.
            isRunning = false;
            throw new RuntimeException("too many dev.ch.");
        }

        try {
            IntegrityManager integrityManager = IntegrityManagerFactory.create(context.getApplicationContext());


            // The nonce is sent as Base64 of its UTF-8 bytes.
            String tmpNonce = Base64.encodeToString(nonce.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);

            Task<IntegrityTokenResponse> integrityTokenResponse = integrityManager
                    .requestIntegrityToken(IntegrityTokenRequest.builder()
                            .setNonce(tmpNonce)
                            .build());

            integrityTokenResponse.addOnSuccessListener(response -> {
                if (debug) Log.d("INTEGRITY", "Success");
                // The flag is cleared in finally, so a listener that throws still lets the next
                // run start.
                try {
                    listener.onPlayIntegritySuccess(response.token(), timestamp);
                } finally {
                    isRunning = false;
                }
            });

            integrityTokenResponse.addOnFailureListener(exception -> {
                if (debug) Log.d("INTEGRITY", "Fail:" + exception.getMessage(), exception);
                try {
                    listener.onPlayIntegrityError(exception);
                } finally {
                    isRunning = false;
                }
            });

            integrityTokenResponse.addOnCanceledListener(() -> {
                if (debug) Log.d("INTEGRITY", "Cancelled");
                try {
                    // Cancellation is reported as an error with a null exception.
                    listener.onPlayIntegrityError(null);
                } finally {
                    isRunning = false;
                }
            });
        } catch (Exception e) {
            // Synchronous failures while creating the manager or the request release the flag and
            // reach the caller.
            isRunning = false;
            throw e;
        }
    }

    /**
     * Connects to a fixed host on the DNS port with a 1.5 second timeout and calls onConnected
     * only if that succeeds. On failure nothing is called. onConnected runs on the background
     * worker thread.
     */
    abstract static class InternetCheck extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Socket sock = new Socket();
                SocketAddress sockaddr = new InetSocketAddress("8.8.8.8", 53);

                sock.connect(sockaddr, 1500);
                sock.close();
                onConnected();
            } catch (IOException e) {
            }
            return null;
        }

        abstract void onConnected();

    }


    /* Will avoid doing a check if it has been done recently.
     @param context Context
     @param devicePref Name of a preference file for storing the first key.
     @param deviceCheck key in the preference file storing a timestamp of the last time we did the dev.ch. (or 0).
     @param deviceKey key in the preference file storing the installationKey.
     @param force set it so that the last check is ignored and integrity check done for sure.
     @param listener called on success or error
     @param onRun called when a run is actually going to start. (For pre run UI).
    * */
    public static void checkDeviceIfNeeded (Context context, final String devicePref, final String deviceCheck, final String deviceKey, boolean force, final Listener listener, final Runnable onRun) {
        long last = Preferences.getLongUserPreference(context, devicePref, deviceCheck, 0);
        long now = System.currentTimeMillis();
        // Expire every 2 days. Or when forced.
        if (force || now > last + 1000 * 60 * 60 * 24 * 2) {
            new InternetCheck() {
                @Override
                void onConnected() {
                    // The check time is saved before the run starts, so a failed or refused run
                    // still suppresses the next one for two days unless forced.
                    Preferences.setLongUserPreference(context, devicePref, deviceCheck, System.currentTimeMillis(), true);
                    if (onRun != null) new Handler(Looper.getMainLooper()).post(onRun);
                    long timeStamp = System.currentTimeMillis()/1000;
                    // Nonce combines the installation key and the timestamp in seconds
                    try {
                        String nonce = Preferences.getInstallationKey(context, devicePref, deviceKey) + " " + timeStamp;
                        runIfNotRunning(context, nonce, timeStamp, listener);
                    } catch (Exception e) {
                        // A null nonce, the burst limit and synchronous request failures all
                        // arrive here as an error callback. A run already in progress returns
                        // without any callback.
                        listener.onPlayIntegrityError(e);
                    }
                }
            }.execute();
        }
    }

    /**
     * Flattens the stack trace onto one line by turning each newline into |, e.g.
     * "pre|java.io.IOException: x|\tat ...|".
     */
    public static String getErrorToString(String prefixText, Exception e) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return prefixText + "|" + sw.toString().replace("\n", "|");
    }

}
