// Stand-in for com.google.android.gms.cast.framework.SessionManager (Cast framework; the Cast device is not
// rebuilt): no session until the host's part (a test, the start harness) connects a device.
package com.google.android.gms.cast.framework;

public class SessionManager {

    private volatile CastSession currentCastSession;

    SessionManager() {
    }

    public CastSession getCurrentCastSession() {
        return currentCastSession;
    }

    /** For the host's part only (a test, the start harness): a device named deviceName connects. */
    public CastSession connectDevice(String deviceName) {
        currentCastSession = new CastSession(deviceName);
        return currentCastSession;
    }

    /** For the host's part only: the connected device goes away, and with it the session. */
    public void disconnectDevice() {
        currentCastSession = null;
    }
}
