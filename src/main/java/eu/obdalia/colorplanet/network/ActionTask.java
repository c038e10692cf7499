/*
 * Sends the queued game actions to the server in one JSON POST on a background thread, then
 * applies the reply as the new game Data. getPostData gathers identity tokens, position, app
 * version, the last seen message ids and every sendable action. handleRequest posts that JSON,
 * follows one 307 redirect, and returns the body text, or null on failure. doInBackground parses
 * the body and stores the session token, command results and Data on CPApplication. Its finally
 * block always clears actionRunning and then either continues the action queue or resets its
 * counters. A static timeout shared by every instance grows after socket timeouts and shrinks
 * after runs of successful replies.
 */
package eu.obdalia.colorplanet.network;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import eu.obdalia.colorplanet.CPActivity;
import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.actions.Action;
import eu.obdalia.colorplanet.data.Data;
import eu.obdalia.colorplanet.util.RandomString;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionTask extends AsyncTask<Void, Void, Void>
{
    String userName;
    Data data;
    /**
     * Default server address, used only when the "serverUrl" user preference is not set.
     */
    final String URL = "https://game.example/cpr/actiong.php";

    // Read/Connect variables get modified according to network condition.
    static int currentTimeOut = 4000;
    /**
     * Bounds in milliseconds for currentTimeOut. Each timeout adds 3000, so the start value 4000
     * becomes 7000, 10000, 13000 and then stays capped at 15000. Success runs take off 1000 at a
     * time while the value is above 2000.
     */
    static final int minTimeOut = 2000;
    static final int maxTimeOut = 15000;

    /**
     * Counts successful replies since the last timeout or the last timeout reduction.
     */
    static int successfull;

    public ActionTask() {
    }

    /**
     * The name is sent as "n" in the next request only, because getPostData clears it afterwards.
     */
    public ActionTask(String name) { userName=name; }

    JSONObject getPostData() throws JSONException {
        // Get the data from app.
        CPApplication app = CPApplication.getInstance();

        Data data = app.getData();

        // Create a JSON object and add the person to it.
        JSONObject json = new JSONObject();

        // Person
        JSONObject person = new JSONObject();
        // "atoken" is added only when the app asks for sign-in, while "as" goes out whenever a
        // session token is stored.
        if (app.getSendSignInToken()) {
            person.put("atoken", app.getSelectedAccount().getIdToken());
        }
        String sessToken = app.getSessionToken();
        if (sessToken != null) {
            person.put("as", sessToken);
        }
        person.put("k", app.getInstallationKey());

        String deviceToken = app.getPlayIntegrityToken();
        // The null check comes first, so the send-device-test flag is only read and reset when a
        // token exists.
        if (deviceToken != null && app.getAndResetSendDeviceTest()) {
            person.put("ch", deviceToken);
        }

        LatLng pos = app.getPlayerPos();
        if (pos != null)
        {
            person.put("lat", pos.latitude);
            person.put("lng", pos.longitude);
        }
        else
        {
            Log.d("DEBUG", "Sending actions, no pos");
        }

        if (userName != null) {
            person.put("n", userName);
        }
        // Cleared so that a retry or a later request does not repeat the name.
        userName = null;
        json.put("u", person);

        // Add app version
        int versionCode = 0;
        try {
            // If the package lookup fails, version 0 is sent.
            versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        json.put("ver", versionCode);

        // Check the latest messages.
        JSONObject checkIds = new JSONObject();
        // Before any data has loaded, 0 is sent for both the chat id and the message id.
        long chat = (data == null ? 0 : data.getLastChatMessageId());
        checkIds.put("g", chat);
        long msg = (data == null ? 0 : data.getLastMsgMessageId());
        checkIds.put("q", msg);
        json.put("ii", checkIds);

        // Prepare commands.
        JSONArray cmds = new JSONArray();
        for (Action a:app.getActionQueue()) {
            // Only actions whose canBeSent is true are included, and each one has its send counter
            // increased. Nothing is removed from the queue here.
            if (a.canBeSent()) {
                cmds.put(a.toJSON());
                a.addToSendCounter();
            }
        }
        json.put("c",cmds);

        // Log the number of actions and whether a position was sent
        Log.d("DEBUG", "Sending "+cmds.length()+" actions, pos:"+(pos != null));

        return json;
    }

    /**
     * Stays 0 when no reply is parsed, and the finally block of doInBackground treats 0 as a
     * reason to continue the queue.
     */
    int userLoginStatus = 0;
    JSONObject resp = null;

    protected String handleRequest() throws JSONException, MalformedURLException {
        String responseString=null;

        URL url;
        CPApplication app = CPApplication.getInstance();
        url = new URL(app.getStringUserPreference("serverUrl", URL));

        // Transform to json.
        JSONObject postData = getPostData();

        String json = postData.toString();
        // Content-Length must count UTF-8 bytes, not characters; "é" is one char but two bytes.
        byte[] jsonStr = json.getBytes(Charset.forName("UTF-8"));
        int jsonLen = jsonStr.length;

        InputStream in = null;
        try {
            // Open connection.
            URLConnection conn = url.openConnection();
            ((HttpURLConnection) conn).setReadTimeout(currentTimeOut);
            ((HttpURLConnection) conn).setConnectTimeout(currentTimeOut);
            ((HttpURLConnection) conn).setRequestMethod("POST");
            ((HttpURLConnection) conn).setDoInput(true);
            ((HttpURLConnection) conn).setDoOutput(true);
            ((HttpURLConnection) conn).setRequestProperty("User-Agent", "Mozilla/5.0 CPR " + RandomString.getString());
            ((HttpURLConnection) conn).setRequestProperty("Content-Type", "application/json");
            ((HttpURLConnection) conn).setRequestProperty("charset", "utf-8");
            ((HttpURLConnection) conn).setRequestProperty("Content-Length", Integer.toString(jsonLen));
            ((HttpURLConnection) conn).setUseCaches(false);
            ((HttpURLConnection) conn).connect();

            DataOutputStream wr = new DataOutputStream(
                    conn.getOutputStream ());
            wr.write( jsonStr );

            int code = ((HttpURLConnection) conn).getResponseCode();
            // A 307 redirect is followed only once. The connection is rebuilt toward the Location
            // header with the same settings, and the same body is posted again. A second redirect
            // falls through to the non-200 check below.
            if (code == 307) {
                String niceUrl = conn.getHeaderField("Location");
                ((HttpURLConnection) conn).disconnect();

                url = new URL(niceUrl);
                conn = url.openConnection();
                ((HttpURLConnection) conn).setReadTimeout(currentTimeOut);
                ((HttpURLConnection) conn).setConnectTimeout(currentTimeOut);
                ((HttpURLConnection) conn).setRequestMethod("POST");
                ((HttpURLConnection) conn).setDoInput(true);
                ((HttpURLConnection) conn).setDoOutput(true);
                ((HttpURLConnection) conn).setRequestProperty("User-Agent", "Mozilla/5.0 CPR " + RandomString.getString());
                ((HttpURLConnection) conn).setRequestProperty("Content-Type", "application/json");
                ((HttpURLConnection) conn).setRequestProperty("charset", "utf-8");
                ((HttpURLConnection) conn).setRequestProperty("Content-Length", Integer.toString(jsonLen));
                ((HttpURLConnection) conn).setUseCaches(false);
                ((HttpURLConnection) conn).connect();

                wr = new DataOutputStream(
                        conn.getOutputStream());
                wr.write(jsonStr);
            }

            // Here we might have moved to a new location.
            if (((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                // For any status other than 200, a toast appears only if an activity is active.
                // Returning null makes doInBackground skip parsing.
                final CPActivity t = CPApplication.getActiveActivity();
                final int respCode = ((HttpURLConnection) conn).getResponseCode();
                if (t != null)
                {
                // Give a warning and return
                t.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Toasts must be shown on the UI thread, so the code posts them through
                        // runOnUiThread.
                        Toast.makeText(CPApplication.getInstance(), "NETWORK Error code:" + respCode, Toast.LENGTH_LONG).show();
                    }
                });
                }
                return null;
            }
            in = conn.getInputStream();

            // Read the data.
            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder builder = new StringBuilder();
            try {
                while ((line = reader.readLine()) != null) {
                    // Lines are appended without separators, so the body reaches the JSON parser
                    // with its line breaks removed.
                    builder.append(line);
                }
            } catch (OutOfMemoryError e) {
                builder = new StringBuilder();
                System.gc();
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            }
            responseString = builder.toString();
        } catch (SocketTimeoutException te) {
            // Each timeout lengthens both timeouts by 3000 ms, up to maxTimeOut, and restarts the
            // success count.
            currentTimeOut += 3000;
            if (currentTimeOut > maxTimeOut) currentTimeOut = maxTimeOut;
            successfull = 0;
            Log.d("DEBUG", "Timeout in ActionTask");
            Log.w("NETW", "Socket timeout exception");
            CPActivity activeActivity = CPApplication.getActiveActivity();
            if (activeActivity != null) {
                // Give a warning and return
                final CPActivity t = activeActivity;
                SharedPreferences sp = t.getSharedPreferences("user", 0);
                // Debug toasts appear only when the "pendingcount" flag in the "user" preferences
                // is true.
                if (sp != null && sp.getBoolean("pendingcount", false)) {
                    t.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(t, "DEBUG:NETWORK TIMEOUT:" + currentTimeOut + " " + te.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        } catch (Exception e) {
            Log.d("DEBUG", "Error in ActionTask");
            e.printStackTrace();
            CPActivity activeActivity = CPApplication.getActiveActivity();
            if (activeActivity != null) {
                // Give a warning and return
                final CPActivity t = activeActivity;
                SharedPreferences sp = t.getSharedPreferences("user", 0);
                if (sp != null && sp.getBoolean("pendingcount", false)) {
                    t.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(t, "DEBUG:NETW OTHER ERROR:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {

                }
            }
        }
        // Null after any caught exception; a non-200 reply already returned null above.
        return responseString;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String response=null;
        CPApplication app = CPApplication.getInstance();
        try {
            // This is where we read and write from the network.
            response=handleRequest();
            // A null or empty body skips all parsing, leaving userLoginStatus at its previous
            // value.
            if (response != null && response.length()>0) {

                // Now apply the data to the game.
                resp = new JSONObject(response);

                userLoginStatus = resp.optInt("ul", 0);
                Log.d("DATA", "Got login status:" + userLoginStatus);
                // optString returns the null fallback when "ud" is absent, so the stored session
                // token is replaced only when the server sends one.
                String sessToken = resp.optString("ud", null);
                if (sessToken != null) {
                    app.setSessionToken(sessToken);
                }

                // Then transform to data..
                data = new Data(resp);

                JSONArray commandResults = resp.optJSONArray("cr");
                // Command results are handled before the new Data is set, and the login status
                // after it.
                app.handleCommandResults(commandResults);

                app.setData(data);
                app.handleLoginStatus(userLoginStatus, sessToken);
                // Calculate positive. We have a successful turn completed
                if (++successfull > 10) {
                    // After 10 successful calls. diminish time out.
                    if (currentTimeOut > minTimeOut) {
                        // Once more than 10 successes have been counted, each further success
                        // lowers the timeout by 1000 and restarts the count, so 7000 becomes 6000.
                        // At minTimeOut the count just keeps growing.
                        successfull = 0;
                        currentTimeOut -= 1000;
                    }
                }
            }
        }
        catch (MalformedURLException e) {
            // An unparsable server URL is turned into an unchecked exception; the finally block
            // still runs before it propagates.
            throw new RuntimeException("Can not parse url", e);
        }
        catch (JSONException je) {
            String errStr="[unknown]";
            String displayResponse = response;
            if (displayResponse == null) {
                displayResponse = "[null]";
            }
            // The reported response is cut to its first 200 characters.
            if (displayResponse.length() > 200) displayResponse = displayResponse.substring(0, 200);
            try {
                // Any failure while reading the user name leaves "[unknown]" in the report.
                errStr = CPApplication.getInstance().getData().getUser().name;
            } catch (Exception e) {
            }
            String crashDetails = "Error Parsing: " + errStr + " got data from server: " + displayResponse;
            app.crashEverywhere(crashDetails, je);

        } finally {
            // Runs on success, on failure and when the exception is rethrown. Login status 0 or 1
            // continues the action queue; any other value resets the action counters.
            app.actionRunning = false;
            if (userLoginStatus == 1 || userLoginStatus == 0) {
                app.handleActionQueue();
            }
            else {
                app.resetActionCounters();
            }
        }

        return null;
    }
}
