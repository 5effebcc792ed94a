/*
 * Keeps the last ICY track name fetched for one stream URL; GetFullData returns the initial empty
 * text until refreshMeta succeeds, and each refresh replaces it.
 */
package com.JaltaVik.cloudradio;

import com.JaltaVik.cloudradio.util.IcyStreamMetaData;

import java.io.IOException;
import java.net.URL;

/**
 * The ICY title of one stream, read on refreshMeta() by util.IcyStreamMetaData.
 */
public class IcyStreamMeta {
    private final URL streamUrl;
    private String fullData = "";

    public IcyStreamMeta(URL streamUrl) {
        this.streamUrl = streamUrl;
    }

    public void refreshMeta() throws IOException {
        fullData = new IcyStreamMetaData().TrackName(streamUrl.toString());
    }

    public String GetFullData() throws IOException {
        return fullData;
    }
}
