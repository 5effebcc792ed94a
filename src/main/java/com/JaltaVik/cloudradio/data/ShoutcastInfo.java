/*
 * Reads the station name, genre, homepage, bitrate and sample rate from a map of response headers,
 * and fills in the channel count and any missing rate from icy-audio-info. header finds the first
 * value of a header by name, and number turns that value into an int.
 */
package com.JaltaVik.cloudradio.data;

import java.util.List;
import java.util.Map;

/**
 * Station data a Shoutcast/Icecast server sends in its icy-* response headers. Header names are
 * matched without regard to case; a missing or unreadable number stays 0.
 */
public class ShoutcastInfo {
    public String serverName;
    public String genre;
    public String homepage;
    public int bitrate;
    public int sampleRate;
    public int channels;

    public ShoutcastInfo(Map<String, List<String>> headers) {
        serverName = header(headers, "icy-name");
        genre = header(headers, "icy-genre");
        homepage = header(headers, "icy-url");
        bitrate = number(header(headers, "icy-br"));
        sampleRate = number(header(headers, "icy-sr"));
        // icy-audio-info looks like "ice-samplerate=44100;ice-bitrate=128;ice-channels=2"
        String audioInfo = header(headers, "icy-audio-info");
        if (audioInfo != null) {
            // Each part is split only at its first '='. ice-channels always sets the channel
            // count, but ice-samplerate and ice-bitrate apply only while icy-sr and icy-br left
            // the field at 0. For example, icy-br "128" with ice-bitrate=96 keeps 128.
            for (String part : audioInfo.split(";")) {
                String[] pair = part.split("=", 2);
                if (pair.length < 2) continue;
                if (pair[0].trim().equalsIgnoreCase("ice-channels")) channels = number(pair[1]);
                else if (sampleRate == 0 && pair[0].trim().equalsIgnoreCase("ice-samplerate")) sampleRate = number(pair[1]);
                else if (bitrate == 0 && pair[0].trim().equalsIgnoreCase("ice-bitrate")) bitrate = number(pair[1]);
            }
        }
    }

    private static String header(Map<String, List<String>> headers, String name) {
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            // A null header key never matches, because equalsIgnoreCase(null) is false. A header
            // that is present but has no values is skipped as if it were absent.
            if (name.equalsIgnoreCase(entry.getKey()) && entry.getValue() != null && !entry.getValue().isEmpty())
                return entry.getValue().get(0);
        }
        return null;
    }

    private static int number(String value) {
        try {
            // A null value throws on trim, and any unreadable text such as "abc" throws on
            // parsing. Both are caught and give 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
