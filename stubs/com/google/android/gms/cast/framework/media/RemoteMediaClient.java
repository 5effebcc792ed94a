// Stand-in for com.google.android.gms.cast.framework.media.RemoteMediaClient (Cast framework; the Cast
// device is not rebuilt): keeps the messages sent to the connected device, for the host's part to read.
package com.google.android.gms.cast.framework.media;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {

    private final List<String> messages = new ArrayList<>();

    /** Called by the session; each message is kept as "namespace: message". */
    public synchronized void keep(String namespace, String message) {
        messages.add(namespace + ": " + message);
    }

    /** For the host's part only: the messages sent so far, oldest first. */
    public synchronized List<String> getMessages() {
        return new ArrayList<>(messages);
    }
}
