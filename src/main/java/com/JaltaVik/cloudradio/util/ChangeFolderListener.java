/*
 * Single no-argument callback that implementers receive when a folder change is signalled.
 */
package com.JaltaVik.cloudradio.util;

public interface ChangeFolderListener {
    void onChangeFolder();
}
