// Stand-in for com.google.android.gms.cast.framework.CastSession (Cast framework; the Cast device is not
// rebuilt): a connected device's session; what is sent to it is kept by its RemoteMediaClient.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {

    private final String deviceName;
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();

    CastSession(String deviceName) {
        this.deviceName = deviceName;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }

    /** Sends a text message on a custom channel (namespace) to the device: the client keeps it. */
    public void sendMessage(String namespace, String message) {
        remoteMediaClient.keep(namespace, message);
    }

    public String getDeviceName() {
        return deviceName;
    }
}
