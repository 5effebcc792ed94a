package com.JaltaVik.cloudradio.data;

import java.util.Map;

/**
 * Live metadata of the playing stream, keyed as in the ICY block (e.g. StreamTitle='...').
 * With no metadata, or no StreamTitle in it, the title is empty.
 */
public class StreamLiveInfo {
    private Map<String, String> rawMetadata;

    public StreamLiveInfo(Map<String, String> rawMetadata) {
        this.rawMetadata = rawMetadata;
    }

    public String getTitle() {
        if (rawMetadata == null || rawMetadata.get("StreamTitle") == null)
            return "";
        return rawMetadata.get("StreamTitle");
    }
}
