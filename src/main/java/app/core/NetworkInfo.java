/*
 * Answers three questions about the device's active network: internet capability, Wi-Fi transport
 * and cellular transport. Each check calls capabilities, which goes from the context to
 * ConnectivityManager, then to the active Network and its NetworkCapabilities. A missing step at
 * any point gives null. No state is kept, so every call queries the system again.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * The state of the active network. Every check answers false when the connectivity service gives
 * no answer, e.g. without the network state permission.
 */
public final class NetworkInfo {

    private NetworkInfo() {
    }

    /**
     * Null covers three cases: there is no connectivity service, there is no active network, or a
     * RuntimeException was thrown, such as the SecurityException raised without the permission.
     */
    private static NetworkCapabilities capabilities(Context context) {
        try {
            ConnectivityManager manager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return null;
            }
            Network network = manager.getActiveNetwork();
            return network == null ? null : manager.getNetworkCapabilities(network);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * True when the active network reaches the internet.
     */
    public static boolean isConnected(Context context) {
        NetworkCapabilities caps = capabilities(context);
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isWifi(Context context) {
        NetworkCapabilities caps = capabilities(context);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public static boolean isMobile(Context context) {
        NetworkCapabilities caps = capabilities(context);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }
}
