/*
 * Keeps the Context that init stores for this package's utilities, and from it reads the newest
 * location and a per-install id. getLocation, getUuid and NetworkUtil all dereference that
 * Context, so init must run first.
 */
package sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import java.util.UUID;

/**
 * 设备信息：位置与安装标识
 */
public class DeviceUtil {

    static Context context;

    /**
     * The app hands in its Context once, before the utilities of this package (NetworkUtil too) are used.
     */
    public static void init(Context context) {
        // The application Context is kept, so passing an Activity does not hold that Activity.
        DeviceUtil.context = context.getApplicationContext();
    }

    /**
     * The newest last known location of the enabled providers, or null where there is none or no
     * permission.
     */
    public static Location getLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // Keeps the fix with the largest time, so 2000 wins over 1000. A SecurityException
                // from any provider makes the whole call return null.
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return newest;
    }

    /**
     * One id for this install: made on the first call, the same ever after.
     */
    public static synchronized String getUuid() {
        SharedPreferences preferences = context.getSharedPreferences("sdk_device", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // synchronized keeps two first calls in one process from making two ids. Clearing the
            // app's data makes a new one.
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
