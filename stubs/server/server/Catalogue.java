/*
 * Loads the tab-separated tables of a data folder into memory once, at construction, and builds
 * the station maps a backend reply carries. The constructor reads the plain tables first, because
 * stations then look up their city and region rows, links attach to stations by code, and songs
 * attach to stations while also filling a catalogue-wide list that keeps one entry per artist and
 * title. Lookups by key compare case-insensitively against the trimmed sought value and return the
 * first match or null. The json method turns a station into a map with genre and language names in
 * the request's language, falling back to English, optionally keeping only the listed link ids and
 * encrypting each listen URL with a key.
 */
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in server (see StandInServer): the backend's read-only tables (countries,
 * regions, cities, genres, languages, stations, listen links, song titles, accounts, ip locations), loaded
 * from the tab-separated files in stubs/server/data, and the station object the backend sends.
 */
final class Catalogue {
    static final String STREAM_HOST = "stream.example";
    static final String IMAGE_HOST = "cloudradio.example";
    /** The name keys of a country (util.Database.Languages). */
    static final String[] NAME_KEYS = {"en-US", "de-DE", "fr-FR", "it-IT", "nl-NL", "sv-SE", "zh-CN", "zh-TW", "pt-PT", "ja-JP",
            "ru-RU", "da-DK", "fi-FI", "cs-CZ", "pl-PL", "ko-KR", "ar-SA", "el-GR", "tr-TR", "hu-HU", "es-ES"};

    static final class Station {
        int id;
        String code, name, slogan, frequency, band, country, languageId, genreId, network, tz, tzOffset, classification;
        Map<String, String> city, region;
        long added, updated;
        final List<Link> links = new ArrayList<>();
        final List<String[]> songs = new ArrayList<>();

        String logo() {
            return "http://" + IMAGE_HOST + "/logos/" + code + ".png";
        }
    }

    static final class Link {
        int id;
        Station station;
        String form, bitrate;

        String ext() {
            return form.equals("hls") ? "m3u8" : form;
        }

        String url() {
            return "http://" + STREAM_HOST + "/" + station.code + "/" + id + "." + ext();
        }
    }

    final List<Map<String, String>> countries, regions, cities, genres, languages, users, ips;
    final List<Station> stations = new ArrayList<>();
    final Map<Integer, Link> links = new LinkedHashMap<>();
    final List<String[]> songs = new ArrayList<>();
    final byte[] mp3;

    Catalogue(Path dir) throws IOException {
        countries = read(dir.resolve("countries.tsv"));
        regions = read(dir.resolve("regions.tsv"));
        cities = read(dir.resolve("cities.tsv"));
        genres = read(dir.resolve("genres.tsv"));
        languages = read(dir.resolve("languages.tsv"));
        users = read(dir.resolve("users.tsv"));
        ips = read(dir.resolve("iplocations.tsv"));
        mp3 = Files.readAllBytes(dir.resolve("tone.mp3"));
        for (Map<String, String> r : read(dir.resolve("stations.tsv"))) {
            Station s = new Station();
            s.id = Integer.parseInt(r.get("id"));
            s.code = r.get("station_code");
            s.name = r.get("name");
            s.slogan = r.get("slogan");
            s.frequency = r.get("frequency");
            s.band = r.get("band");
            s.country = r.get("countryCode");
            s.city = find(cities, "city_id", r.get("city_id"));
            s.region = find(regions, "region_id", s.city.get("region_id"));
            s.languageId = r.get("language_id");
            s.genreId = r.get("genre_id");
            s.network = r.get("network");
            s.tz = r.get("tz");
            s.tzOffset = r.get("tz_offset");
            s.classification = r.get("content_classification");
            s.added = Long.parseLong(r.get("added"));
            s.updated = Long.parseLong(r.get("updated"));
            stations.add(s);
        }
        for (Map<String, String> r : read(dir.resolve("links.tsv"))) {
            Link l = new Link();
            l.id = Integer.parseInt(r.get("link_id"));
            l.station = station(r.get("station_code"));
            l.form = r.get("form");
            l.bitrate = r.get("bitrate");
            l.station.links.add(l);
            links.put(l.id, l);
        }
        for (Map<String, String> r : read(dir.resolve("songs.tsv"))) {
            String[] song = {r.get("artist"), r.get("title"), r.get("album")};
            station(r.get("station_code")).songs.add(song);
            if (songs.stream().noneMatch(x -> x[0].equals(song[0]) && x[1].equals(song[1]))) songs.add(song);
        }
    }

    /** Rows of a data file: '#' lines are comments, the first other line names the columns. */
    static List<Map<String, String>> read(Path file) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] head = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.isEmpty()) continue;
            String[] cells = line.split("\t", -1);
            if (head == null) {
                head = cells;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int k = 0; k < head.length; k++) row.put(head[k], k < cells.length ? cells[k] : "");
            rows.add(row);
        }
        return rows;
    }

    static Map<String, String> find(List<Map<String, String>> table, String column, String value) {
        for (Map<String, String> r : table) {
            if (r.get(column).equalsIgnoreCase(value.trim())) return r;
        }
        return null;
    }

    Station station(String code) {
        for (Station s : stations) {
            if (s.code.equalsIgnoreCase(code.trim())) return s;
        }
        return null;
    }

    /** A table's name in the language of a request ("de_DE", "fr-FR"…), English when missing. */
    static String name(Map<String, String> row, String language) {
        String two = language == null || language.length() < 2 ? "en" : language.substring(0, 2).toLowerCase(Locale.ROOT);
        String n = row.get(two);
        return n == null || n.isEmpty() ? row.get("en") : n;
    }

    String countryName(String iso, String language) {
        Map<String, String> c = find(countries, "iso", iso);
        return c == null ? iso : name(c, language);
    }

    /** The station object of the backend, its listen URLs encrypted with listenKey (null: plain). */
    Map<String, Object> json(Station s, String language, String listenKey, List<Integer> onlyLinks) {
        List<Object> listen = new ArrayList<>();
        for (Link l : s.links) {
            if (onlyLinks != null && !onlyLinks.contains(l.id)) continue;
            listen.add(Json.obj("link_id", l.id, "listen_url", listenKey == null ? l.url() : Crypto.encrypt(l.url(), listenKey), "bitrate", l.bitrate,
                    "media_type", l.form.equals("hls") ? "hls" : "mp3", "is_direct", l.form.equals("mp3") || l.form.equals("hls") ? "1" : "0"));
        }
        Map<String, String> genre = find(genres, "genre_id", s.genreId);
        Map<String, String> lang = find(languages, "language_id", s.languageId);
        String cityName = s.city.get("city");
        return Json.obj("id", s.id, "station_code", s.code, "name", s.name, "slogan", s.slogan, "frequency", s.frequency,
                "band", s.band, "url", "http://www." + s.code + ".example/", "twitter_id", s.code.replace("-", "_"),
                "logo", s.logo(), "location", cityName, "countryCode", s.country,
                "description", s.name + " - " + s.slogan + " (" + cityName + ")", "email", "studio@" + s.code + ".example",
                "phone", "+00 " + (100000 + s.id * 7919), "mailing_address", cityName + ", " + countryName(s.country, "en"),
                "language", name(lang, language), "language_id", s.languageId, "genre_id", s.genreId, "genre_name", name(genre, language),
                "region_id", s.region.get("region_id"), "region_name", s.region.get("region"), "tz", s.tz, "tz_offset", s.tzOffset,
                "content_classification", s.classification, "city", cityName, "listen", listen);
    }
}
