package server;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.Catalogue.Link;
import server.Catalogue.Station;
import server.StandInServer.Reply;
import server.StandInServer.Request;

/**
 * Part of the stand-in server (see StandInServer): stands in for the stations' stream servers
 * (stream.example). /CODE/LINK.mp3 is an endless Icecast-style MP3 stream (data/tone.mp3 looped,
 * "HTTP/1.0 200 OK" with no length, lower-case icy-* headers; with "Icy-MetaData: 1" an icy-metaint
 * header and StreamTitle='Artist - Title'; blocks from the station's songs), sent as fast as asked
 * for its first seconds and then in real time. A link of form pls, m3u or asx is a playlist naming
 * that stream; a link of form hls is a live HLS playlist (.m3u8) of MP3 segments.
 */
final class Streams {
    static final int META_INT = 8192;
    private static final int BURST_SECONDS = 30;
    /** Each song of a station's list is on air this many seconds of audio. */
    private static final int SONG_SECONDS = 8;
    private static final int[] MPEG1_L3_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_L3_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    private final Catalogue cat;
    private final int bytesPerSecond;
    /** Length of the MP3 file, one HLS segment. */
    private final double seconds;

    Streams(Catalogue cat) {
        this.cat = cat;
        byte[] h = cat.mp3;
        if ((h[0] & 0xFF) != 0xFF || (h[1] & 0xE0) != 0xE0) throw new IllegalStateException("tone.mp3 must start with a frame header");
        int kbps = (((h[1] >> 3) & 3) == 3 ? MPEG1_L3_KBPS : MPEG2_L3_KBPS)[(h[2] >> 4) & 0xF];
        bytesPerSecond = kbps * 1000 / 8;
        seconds = (double) cat.mp3.length / bytesPerSecond;
    }

    Reply handle(Request r, OutputStream out) throws IOException {
        String[] p = r.path.replaceAll("/+", "/").substring(1).split("/");
        Station s = p.length >= 2 ? cat.station(p[0]) : null;
        if (s == null) return Reply.notFound();
        if (p.length == 3) { // an HLS segment: /CODE/LINK/SEQUENCE.mp3
            Link l = link(s, p[1]);
            return l != null && l.form.equals("hls") && p[2].matches("\\d+\\.mp3") ? new Reply(200, "audio/mpeg", cat.mp3) : Reply.notFound();
        }
        int dot = p[1].lastIndexOf('.');
        Link l = dot < 0 ? null : link(s, p[1].substring(0, dot));
        if (l == null) return Reply.notFound();
        String ext = p[1].substring(dot + 1).toLowerCase(Locale.ROOT);
        String direct = "http://" + Catalogue.STREAM_HOST + "/" + s.code + "/" + l.id + ".mp3";
        if (ext.equals("mp3")) {
            stream(s, "1".equals(r.headers.get("icy-metadata")), out);
            return Reply.STREAMED;
        }
        if (!ext.equals(l.ext())) return Reply.notFound();
        switch (ext) {
            case "pls":
                return Reply.text("audio/x-scpls", "[playlist]\nNumberOfEntries=1\nTitle1=" + s.name + "\nLength1=-1\nVersion=2\nFile1=" + direct + "\n");
            case "m3u":
                return Reply.text("audio/x-mpegurl", "#EXTM3U\n#EXTINF:-1," + s.name + "\n" + direct + "\n");
            case "asx":
                return Reply.text("video/x-ms-asf", "<asx version=\"3.0\">\n<title>" + s.name + "</title>\n<entry>\n<title>" + s.name
                        + "</title>\n<ref href=\"" + direct + "\"/>\n</entry>\n</asx>\n");
            default:
                return hls(s, l);
        }
    }

    private static Link link(Station s, String id) {
        for (Link l : s.links) {
            if (String.valueOf(l.id).equals(id)) return l;
        }
        return null;
    }

    private String title(Station s, long audioBytes) {
        List<String[]> songs = s.songs;
        if (songs.isEmpty()) return "";
        String[] song = songs.get((int) (audioBytes / ((long) bytesPerSecond * SONG_SECONDS) % songs.size()));
        return song[0] + " - " + song[1];
    }

    /** A live window of three segments, each the MP3 file, numbered by the wall clock. */
    private Reply hls(Station s, Link l) {
        long sequence = (long) (System.currentTimeMillis() / 1000.0 / seconds);
        long first = Math.max(0, sequence - 2);
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + (int) Math.ceil(seconds)
                + "\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
        for (long k = first; k <= sequence; k++) {
            b.append(String.format(Locale.ROOT, "#EXTINF:%.3f,%s\n%d/%d.mp3\n", seconds, title(s, (long) (k * seconds * bytesPerSecond)), l.id, k));
        }
        return Reply.text("application/vnd.apple.mpegurl", b.toString());
    }

    private void stream(Station s, boolean icy, OutputStream out) throws IOException {
        Map<String, String> genre = Catalogue.find(cat.genres, "genre_id", s.genreId);
        StringBuilder head = new StringBuilder("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n")
                .append("icy-name: ").append(s.name).append("\r\n")
                .append("icy-genre: ").append(Catalogue.name(genre, "en")).append("\r\n")
                .append("icy-br: ").append(bytesPerSecond * 8 / 1000).append("\r\n")
                .append("icy-description: ").append(s.slogan).append("\r\n")
                .append("icy-url: http://www.").append(s.code).append(".example/\r\n")
                .append("Country: ").append(s.country).append("\r\n")
                .append("Cache-Control: no-cache\r\n");
        if (icy) head.append("icy-metaint: ").append(META_INT).append("\r\n");
        // header values in plain ASCII, which every HTTP client reads alike
        String ascii = Normalizer.normalize(head.append("\r\n"), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        out.write(ascii.getBytes(StandardCharsets.US_ASCII));
        byte[] mp3 = cat.mp3;
        long start = System.nanoTime();
        long sent = 0;
        int pos = 0;
        while (true) {
            double ahead = sent / (double) bytesPerSecond - (System.nanoTime() - start) / 1e9 - BURST_SECONDS;
            if (ahead > 0) {
                try {
                    Thread.sleep((long) (ahead * 1000) + 1);
                } catch (InterruptedException e) {
                    return;
                }
            }
            for (int left = META_INT; left > 0; ) {
                int n = Math.min(left, mp3.length - pos);
                out.write(mp3, pos, n);
                pos = (pos + n) % mp3.length;
                left -= n;
            }
            sent += META_INT;
            if (icy) out.write(metadataBlock(title(s, sent - META_INT)));
            out.flush();
        }
    }

    /** Length byte N, then N*16 bytes of zero-padded StreamTitle text. */
    static byte[] metadataBlock(String title) {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = (text.length + 15) / 16;
        byte[] block = new byte[1 + blocks * 16];
        block[0] = (byte) blocks;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }
}
