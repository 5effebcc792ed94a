/*
 * getCurrentConnectionType asks ConnectivityManager about the active network. startListening
 * registers a receiver for connectivity broadcasts that reads the type again on each one and
 * passes the callback a connected flag with the type. Only one receiver is kept, and stopListening
 * must get a context the receiver was registered on.
 */
package com.JaltaVik.cloudradio.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the connection is metered (mobile data) or not (Wi-Fi), and reports its changes.
 */
public class ConnectivityChecker {

    public enum ConnectionType { NOT_METERED, METERED }

    public interface ConnectivityCallback {
        void onConnectivityChanged(boolean isConnected, ConnectionType type);
    }

    private BroadcastReceiver receiver;

    /** The type of the active connection, or null when there is none. */
    public static ConnectionType getCurrentConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No manager, no active network, or a network that is not connected all give null. The
        // receiver turns that into isConnected false with a null type.
        if (info == null || !info.isConnected()) {
            return null;
        }
        // The metered flag decides, not the transport, so a metered Wi-Fi network counts as
        // METERED.
        return manager.isActiveNetworkMetered() ? ConnectionType.METERED : ConnectionType.NOT_METERED;
    }

    public void startListening(Context context, final ConnectivityCallback callback) {
        // Calling again replaces the receiver instead of registering a second one.
        stopListening(context);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectionType type = getCurrentConnectionType(context);
                callback.onConnectivityChanged(type != null, type);
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stopListening(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Clearing the field makes a second stopListening do nothing; unregistering a receiver
            // that is no longer registered would throw IllegalArgumentException.
            receiver = null;
        }
    }
}
