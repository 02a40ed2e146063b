package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network, checked before a request is sent.
 */
public class ConnectionChecker {

    private final Context context;

    private ConnectionChecker(Context context) {
        this.context = context;
    }

    public static ConnectionChecker getInstance(Context context) {
        return new ConnectionChecker(context);
    }

    /** True when there is an active network and it is connected. */
    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
