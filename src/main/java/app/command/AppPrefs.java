/*
 * Static getters and setters over one private SharedPreferences store, which holds the user name,
 * API base URL, device id, satellite type, dev-URL flag and token. Every call fetches the store
 * through the app context, so that context must exist before any accessor runs. Writes use apply,
 * which saves asynchronously.
 */
package app.command;

import android.content.Context;
import android.content.SharedPreferences;

import com.toro.lynxhandheld.AppDelegate;

import java.util.UUID;

public class AppPrefs {
    private static String userNameKey = "CurrentUserName";
    private static String useDevUrlKey = "UseDevURL";
    private static String baseApiUrlKey = "CurrentBaseAPIURL";
    private static String deviceIdKey = "LocalDeviceID";
    private static String tokenKey = "HHRIToken";
    private static String satelliteTypeKey = "SatelliteType";

    // Properties
    public static String getBaseApiUrl() {
        return prefs().getString(baseApiUrlKey, null);
    }

    /**
     * Returns a single space, not null, when no name has been stored.
     */
    public static String getUserName() { return prefs().getString(userNameKey, " "); }

    public static String getDeviceId() {
        String rv = prefs().getString(deviceIdKey, null);
        // The first read with nothing stored creates a random UUID and saves it, so later reads
        // return the same id.
        if (rv == null) {
            rv = UUID.randomUUID().toString();
            setDeviceId(rv);
        }
        return rv;
    }

    public static int getSatelliteType() {
        return prefs().getInt(satelliteTypeKey, 0);
    }

    public static void setBaseApiUrl(String url) {
        prefs().edit().putString(baseApiUrlKey, url).apply();
    }

    public static void setUserName(String name) {
        prefs().edit().putString(userNameKey, name).apply();
    }

    public static void setDeviceId(String deviceId) {
        prefs().edit().putString(deviceIdKey, deviceId).apply();
    }

    public static void setSatelliteType(int satType) {
        prefs().edit().putInt(satelliteTypeKey, satType).apply();
    }

    public static void setUseDevUrl(boolean useDevUrl) {
        prefs().edit().putBoolean(useDevUrlKey, useDevUrl).apply();
    }

    public static void setToken(String token) {
        // A null token removes the key, so getToken falls back to its null default again.
        if (token == null) {
            prefs().edit().remove(tokenKey).apply();
        } else {
            prefs().edit().putString(tokenKey, token).apply();
        }
    }

    public static SharedPreferences prefs() {
        Context ctx = AppDelegate.getContext();
        return ctx.getSharedPreferences("com.toro.lynx.hhri", Context.MODE_PRIVATE);
    }

    public static String getToken() {
        return prefs().getString(tokenKey, null);
    }
}
