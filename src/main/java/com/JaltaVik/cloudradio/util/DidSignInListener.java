package com.JaltaVik.cloudradio.util;

/**
 * Interface used to provide log in feedback
 */
public interface DidSignInListener {
    void onSignInStarted();

    void onSignInFailed();

    void onSignInEnded();
}
