/*
 * Answers whether there is a connected active network, using the Context that DeviceUtil.init
 * stored. No active network gives false, which the handler test uses to make a tap only log.
 */
package sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtil {

    /**
     * Whether the device has a connected network; DeviceUtil.init hands in the Context.
     */
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) DeviceUtil.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
