package network;

import android.os.Handler;
import android.os.Looper;

import com.toro.lynxhandheld.AppDelegate;
import com.toro.lynxhandheld.activities.MainActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

import app.command.AppPrefs;
import app.command.HhriUtils;

/**
 * Speaks JSON over HTTP to the command server at AppPrefs.getBaseApiUrl(). Requests run on their
 * own thread; callbacks are made on the main thread.
 */
public class CommandClient {

    public interface CommandCallback {
        /**
         * The request failed: the server asked for a login, it timed out, or neither (any other
         * failure).
         */
        public void onResult(boolean loginRequired, boolean timeout);

        /**
         * The server answered: for a command, whether the controller received it; for a login,
         * whether the credentials were accepted.
         */
        public void onSent(boolean success);
    }

    private static CommandClient instance = null;

    public static CommandClient getInstance() {
        if (instance == null) instance = new CommandClient();
        return instance;
    }

    /**
     * Connect and read timeout of each request, in milliseconds.
     */
    public int timeoutMillis = 15000;

    /**
     * Bound to the main looper, so callbacks run where views may be touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A login that is accepted stores the token and the satellite type that the server answers.
     */
    public void login(final String userName, final String password, final CommandCallback callback) {
        // Each call starts its own thread; answers to overlapping requests can arrive in either
        // order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // post gives null when the server answers 401, that is, when it refuses the
                    // credentials.
                    final JSONObject answer = post("login", request(userName).put("Password", password));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (answer != null) {
                                // Stored before onSent, so the callback already reads the new
                                // token and satellite type; a missing Token is stored as "" and a
                                // missing SatelliteType as 0.
                                AppPrefs.setToken(answer.optString("Token"));
                                AppPrefs.setSatelliteType(answer.optInt("SatelliteType"));
                            }
                            callback.onSent(answer != null);
                        }
                    });
                } catch (Exception e) {
                    fail(e, callback);
                }
            }
        }).start();
    }

    public void sendCommand(final String code, final CommandCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The stored user name goes with each command, not a name that is being typed.
                    final JSONObject answer = post("command", request(AppPrefs.getUserName()).put("Command", code));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (answer == null) {
                                // A 401 drops the stored token and reports that a login is
                                // required.
                                AppPrefs.setToken(null);
                                callback.onResult(true, false);
                            } else {
                                // optBoolean gives false when "Received" is missing, so such an
                                // answer counts as not received.
                                callback.onSent(answer.optBoolean("Received"));
                            }
                        }
                    });
                } catch (Exception e) {
                    fail(e, callback);
                }
            }
        }).start();
    }

    /**
     * Empties the history list that the screens show and the history file.
     */
    public void clearHistory() {
        // Cleared in place, so anything holding this same list sees it empty.
        MainActivity.history.clear();
        // The file is emptied too, so the next read gives no records and the two stay the same.
        HhriUtils.writeText(AppDelegate.getContext(), MainActivity.HISTORY_FILE, "");
    }

    private JSONObject request(String userName) throws JSONException {
        // With no token the "Token" key is left out, because org.json's put with a null value
        // removes the key.
        return new JSONObject()
                .put("UserName", userName)
                .put("DeviceId", AppPrefs.getDeviceId())
                .put("Token", AppPrefs.getToken());
    }

    /**
     * Posts the body and returns the server's answer, or null when the server asks for a login.
     */
    private JSONObject post(String path, JSONObject body) throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection)new URL(AppPrefs.getBaseApiUrl() + "/" + path).openConnection();
        try {
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream os = conn.getOutputStream();
            os.write(body.toString().getBytes("UTF-8"));
            os.close();
            // Only 401 gives null; other error codes make getInputStream throw an IOException,
            // which reaches fail.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) return null;
            // The "\A" delimiter reads the whole body as one token; an empty body gives "", which
            // JSONObject rejects with a JSONException.
            Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
            return new JSONObject(scanner.hasNext() ? scanner.next() : "");
        } finally {
            // Runs on every path, timeouts and parse errors included.
            conn.disconnect();
        }
    }

    private void fail(final Exception e, final CommandCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only a SocketTimeoutException counts as a timeout; loginRequired is always false
                // here.
                callback.onResult(false, e instanceof SocketTimeoutException);
            }
        });
        // Logged on the worker thread, after the callback has been posted.
        HhriUtils.logError(e);
    }
}
