/*
 * Writes debug and error lines under TAG, which the tests read back through ShadowLog.
 */
package sdk.util;

import android.util.Log;

/**
 * The library's log lines, all under one tag.
 */
public class LogUtil {

    public static final String TAG = "AdSdk";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
