package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import server.StandInServer.Reply;
import server.StandInServer.Request;

/**
 * Part of the stand-in server (see StandInServer): stands in for the outside services the app
 * calls over http: ip-api.com (/json, /json/IP), the iTunes search (ax.itunes.apple.com wsSearch),
 * Last.fm (ws.audioscrobbler.com/2.0/ track.getInfo), Google's image searches (the AJAX API on
 * ajax.googleapis.com, the HTML page on www.google.com), Bing's image search (www.bing.com, over https through
 * GoogleDrive's socket), and the image hosts (flags, genre images,
 * station logos, covers: a small PNG drawn from the image's path). Songs come from data/songs.tsv,
 * addresses from data/iplocations.tsv.
 */
final class Outside {
    static final String BING = "www.bing.com";
    private final Catalogue cat;

    Outside(Catalogue cat) {
        this.cat = cat;
    }

    /** ip-api.com: the caller's (or the named) address looked up in the address table. */
    Reply ipApi(Request r) {
        if (!r.path.startsWith("/json")) return Reply.notFound();
        String ip = r.path.length() > 6 ? r.path.substring(6) : r.remote;
        for (Map<String, String> row : cat.ips) {
            String a = row.get("ip");
            if (a.equals(ip) || (a.endsWith(".") && ip.startsWith(a))) {
                return Reply.json(Json.obj("status", "success", "country", row.get("country"), "countryCode", row.get("countryCode"),
                        "region", row.get("region"), "regionName", row.get("regionName"), "city", row.get("city"), "zip", row.get("zip"),
                        "lat", Double.valueOf(row.get("lat")), "lon", Double.valueOf(row.get("lon")), "timezone", row.get("timezone"),
                        "isp", row.get("isp"), "org", row.get("org"), "as", row.get("as"), "query", ip));
            }
        }
        return Reply.json(Json.obj("status", "fail", "message", "reserved range", "query", ip));
    }

    /** iTunes search: songs holding every word of term. */
    Reply itunes(Request r) {
        if (!r.path.endsWith("/wsSearch")) return Reply.notFound();
        List<Object> results = new ArrayList<>();
        for (String[] song : match(r.param("term"), 1.0)) {
            if (results.size() == 50) break;
            results.add(Json.obj("wrapperType", "track", "kind", "song", "artistName", song[0], "collectionName", song[2],
                    "trackName", song[1], "artworkUrl60", cover(song, "60x60"), "artworkUrl100", cover(song, "100x100")));
        }
        return Reply.json(Json.obj("resultCount", results.size(), "results", results));
    }

    /** Last.fm track.getInfo: the song of that artist and title, or error 6. */
    Reply lastFm(Request r) {
        if (!"track.getInfo".equalsIgnoreCase(r.param("method"))) {
            return Reply.json(Json.obj("error", 3, "message", "Invalid Method - No method with that name in this package"));
        }
        String artist = r.params.getOrDefault("artist", "").trim(), track = r.params.getOrDefault("track", "").trim();
        for (String[] song : cat.songs) {
            if (song[0].equalsIgnoreCase(artist) && song[1].equalsIgnoreCase(track)) {
                List<Object> images = new ArrayList<>();
                String[][] sizes = {{"small", "34x34"}, {"medium", "64x64"}, {"large", "174x174"}, {"extralarge", "300x300"}};
                for (String[] size : sizes) images.add(Json.obj("#text", cover(song, size[1]), "size", size[0]));
                return Reply.json(Json.obj("track", Json.obj("name", song[1], "duration", "0",
                        "artist", Json.obj("name", song[0]), "album", Json.obj("artist", song[0], "title", song[2], "image", images))));
            }
        }
        return Reply.json(Json.obj("error", 6, "message", "Track not found", "links", new ArrayList<>()));
    }

    /** The old Google AJAX image search: up to four covers of the songs that best match q. */
    Reply googleAjax(Request r) {
        if (!r.path.equals("/ajax/services/search/images")) return Reply.notFound();
        List<Object> results = new ArrayList<>();
        for (String[] song : match(r.param("q"), 0.6)) {
            if (results.size() == 4) break;
            results.add(Json.obj("url", cover(song, "500x500"), "tbUrl", cover(song, "100x100"), "titleNoFormatting", song[0] + " - " + song[2]));
        }
        return Reply.json(Json.obj("responseData", Json.obj("results", results), "responseDetails", null, "responseStatus", 200));
    }

    /** Google's image result page: one .rg_meta block ({"ou": image}) per cover of the songs that best match q. */
    Reply googleImages(Request r) {
        if (!r.path.equals("/search")) return Reply.notFound();
        StringBuilder b = new StringBuilder("<!doctype html><html><head><title>Images</title></head><body>\n");
        int n = 0;
        for (String[] song : match(r.param("q"), 0.6)) {
            if (n++ == 20) break;
            b.append("<div class=\"rg_meta\">").append(Json.write(Json.obj("ou", cover(song, "500x500"), "ow", 500, "oh", 500,
                    "pt", song[0] + " - " + song[2])).replace("&", "&amp;").replace("<", "&lt;")).append("</div>\n");
        }
        return Reply.text("text/html; charset=UTF-8", b.append("</body></html>\n").toString());
    }

    /**
     * Bing's image result page for "NAME radio logo": one .mimg image, the logo of the first station whose name is
     * NAME once both lose the word "radio", as My radios searches; no image when no station has that name.
     */
    Reply bingImages(Request r) {
        if (!r.path.equals("/images/search")) return Reply.notFound();
        String name = bare(String.valueOf(r.param("q")).replaceAll("(?i)radio\\W+logo\\W*$", ""));
        StringBuilder b = new StringBuilder("<!doctype html><html><head><title>Images</title></head><body>\n");
        for (Catalogue.Station s : cat.stations) {
            if (!name.isEmpty() && bare(s.name).equals(name)) {
                b.append("<a class=\"iusc\"><img class=\"mimg\" src=\"").append(s.logo()).append("\"></a>\n");
                break;
            }
        }
        return Reply.text("text/html; charset=UTF-8", b.append("</body></html>\n").toString());
    }

    private static String bare(String name) {
        return name.toLowerCase(Locale.ROOT).replace("radio", " ").replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    /**
     * Songs holding at least share (0..1) of the query's words, best first. A word is a run of
     * letters or digits, so "Artist - Title" and "Artist+Title" search alike.
     */
    private List<String[]> match(String query, double share) {
        List<String> words = new ArrayList<>();
        for (String w : (query == null ? "" : query).toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!w.isEmpty()) words.add(w);
        }
        List<String[]> found = new ArrayList<>();
        List<Integer> scores = new ArrayList<>();
        for (String[] song : cat.songs) {
            String text = " " + String.join(" ", song).toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ") + " ";
            int score = 0;
            for (String w : words) {
                if (text.contains(" " + w + " ")) score++;
            }
            if (!words.isEmpty() && score >= Math.ceil(share * words.size()) && score > 0) {
                int at = 0;
                while (at < scores.size() && scores.get(at) >= score) at++;
                found.add(at, song);
                scores.add(at, score);
            }
        }
        return found;
    }

    private static String cover(String[] song, String size) {
        String slug = (song[0] + "-" + song[1]).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
        return "http://" + Catalogue.IMAGE_HOST + "/covers/" + slug + "/" + size + "bb.png";
    }

    /** Any image path (flags/xx.png, genres/ID.png, logos/CODE.png, covers/…): a 16x16 PNG of three bands coloured from the path. */
    Reply image(Request r) {
        String p = r.path.toLowerCase(Locale.ROOT);
        if (!p.endsWith(".png") && !p.endsWith(".jpg") && !p.endsWith(".jpeg") && !p.endsWith(".gif")) return Reply.notFound();
        int h = r.path.hashCode();
        return new Reply(200, "image/png", png(new int[]{h & 0xFFFFFF, (h >>> 8) ^ 0x5A5A5A, (h * 31) & 0xFFFFFF}));
    }

    private static byte[] png(int[] bands) {
        int size = 16;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < size; y++) {
                    z.write(0);
                    int rgb = bands[Math.min(2, y * 3 / size)];
                    for (int x = 0; x < size; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(t);
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
