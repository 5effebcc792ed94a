package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Predicate;

import server.Catalogue.Link;
import server.Catalogue.Station;
import server.StandInServer.Reply;
import server.StandInServer.Request;

/**
 * Part of the stand-in server (see StandInServer): stands in for the app's backend scripts
 * /stations/Android_*.php on host-a … host-i.example (mirrors; util.Database.SERVERS). Each answers
 * as the app's callers send and read it: util.Database.getJson (form: field, language, Page; answer
 * encrypted with Database.Key), Database.SendJsonObject (one field holding the JSON encrypted with
 * Database.Key; plain JSON answer), Database.CheckMaintenance (only "language": plain
 * {"SERVER_MESSAGE"}) and the OkHttp forms of Login, Sign_in, the Forgot fragments, SyncData,
 * LastStationChecker and SynchroFirebaseMessagingService. Accounts, favourites, bookmarks, custom
 * radios, tokens, plays and reports are kept in memory for the run.
 */
final class Backend {
    /** util.Database.Key: getJson answers and SendJsonObject requests. */
    static final String KEY = "CHANGE_ME_KEY_16";
    /** util.SyncData.PAYLOADKEY: the sync forms and their answers, the user id of SyncData's bookmark download. */
    static final String SYNC_KEY = "PAYLOAD_KEY_HERE";
    /** Station lists are sent in pages of this many stations; Page counts from 0. */
    static final int PAGE_SIZE = 10;
    private static final String HTML = "text/html; charset=UTF-8";

    private static final class Account {
        long id;
        String username, email, passwordMd5, confirmCode;
        boolean active;
    }

    /** What a user keeps on the server: favourite link ids, bookmarked songs or custom radios. */
    private static final class Store {
        final List<Object> items = new ArrayList<>();
        long lastUpdate;
    }

    private final Catalogue cat;
    private final Map<String, Function<Request, Reply>> scripts = new HashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<Long, Store> favourites = new HashMap<>(), bookmarks = new HashMap<>(), customs = new HashMap<>();
    private final Map<String, Map<String, Object>> tokens = new LinkedHashMap<>();
    private final List<Map<String, Object>> plays = new ArrayList<>(), reports = new ArrayList<>(), radar = new ArrayList<>(),
            submittedRadios = new ArrayList<>();
    final List<Map<String, String>> outbox = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    volatile String maintenance = "";

    Backend(Catalogue cat) {
        this.cat = cat;
        for (Map<String, String> r : cat.users) {
            Account a = new Account();
            a.id = Long.parseLong(r.get("user_id"));
            a.username = r.get("username");
            a.email = r.get("email");
            a.passwordMd5 = r.get("password_md5");
            a.active = r.get("active").equals("1");
            a.confirmCode = r.get("confirm_code");
            accounts.add(a);
        }
        // accounts
        scripts.put("Android_login.php", this::login);
        scripts.put("Android_sign_in.php", this::signUp);
        scripts.put("Android_forgot.php", this::forgot);
        scripts.put("Android_forgot_validation.php", this::resendActivation);
        // browsing (getJson)
        scripts.put("Android_country.php", this::countries);
        scripts.put("Android_region.php", this::regions);
        scripts.put("Android_city.php", this::cities);
        scripts.put("Android_All_Genre.php", this::genres);
        scripts.put("Android_All_Langs.php", this::languages);
        scripts.put("Android_Station_by_country.php", this::byCountry);
        scripts.put("Android_Station_by_region.php", r -> list(r, byField(r, "regionCode", s -> s.region.get("region_id")), REGION_CITY_LISTEN));
        scripts.put("Android_Station_by_city.php", r -> list(r, byField(r, "CityCode", s -> s.city.get("city_id")), REGION_CITY_LISTEN));
        scripts.put("Android_Station_By_Genre.php", r -> list(r, byField(r, "genre", s -> s.genreId), STATION_LISTEN));
        scripts.put("Android_Station_By_Lang.php", r -> list(r, byField(r, "lang_id", s -> s.languageId), STATION_LISTEN));
        scripts.put("Android_Station_By_Network.php", r -> list(r, byField(r, "network", s -> s.network), STATION_LISTEN));
        scripts.put("Android_Search_Station.php", this::search);
        scripts.put("Android_Search_Station3.php", this::search);
        scripts.put("Android_Trending.php", r -> list(r, trending(r.param("CountryCode"), now() - 86400), EXPLORE_TRENDING_LISTEN));
        scripts.put("Android_Trending_Top.php", r -> list(r, trending(r.param("CountryCode"), 0), TOP_TRENDING_LISTEN));
        scripts.put("Android_Streams_By_Code.php", this::streamsByCode);
        scripts.put("Android_station_day.php", this::stationOfTheDay);
        scripts.put("Android_Updator_Checker.php", this::version);
        scripts.put("Android_Last_Station_Checker.php", this::lastStationCheck);
        scripts.put("Android_Last_Station_Grabber.php", this::lastStations);
        // favourites, bookmarks, custom radios
        scripts.put("Android_Synchro.php", this::uploadFavourites);
        scripts.put("Android_favourite_stations.php", r -> storedFavourites(r, FAVOURITES_LISTEN));
        scripts.put("Android_Sync_Station_Auto.php", r -> storedFavourites(r, SYNC_LISTEN));
        scripts.put("Android_UpGrade_Fav_Station.php", this::upgradeFavourites);
        scripts.put("Android_Synchro_BookMark.php", this::uploadBookmarks);
        scripts.put("Android_down_bookmarks.php", this::downloadBookmarks);
        scripts.put("Android_Synchro_Custom_Station.php", this::uploadCustomRadios);
        scripts.put("Android_Synchro_Custom_Station_Download.php", this::downloadCustomRadios);
        scripts.put("Android_Custom_Radio.php", r -> received(r, "radiodata", submittedRadios));
        scripts.put("Android_Sync_Station.php", r -> sync(r, "synchro_fav_stations", "StationsId", "last_update", favourites));
        scripts.put("Android_Sync_Bookmark.php", r -> sync(r, "synchro_bookmark", "Songs", "last_update_bookmark", bookmarks));
        scripts.put("Android_Sync_Custom_Radio.php", r -> sync(r, "synchro_custom", "StationsId", "last_update_custom_radio", customs));
        scripts.put("Android_Token_Register.php", this::registerToken);
        // reports from the player
        scripts.put("Android_Send_Trending.php", this::play);
        scripts.put("Android_Radar.php", r -> received(r, "radar", radar));
        scripts.put("Android_Report.php", r -> received(r, "report", reports));
        scripts.put("Android_Smart_Suggestion.php", this::suggestions);
        scripts.put("Android_Discover_Suggestion.php", this::suggestions);
    }

    // Keys the callers decrypt listen_url with (placeholders as they stand in the code).
    /** StationActivity (country by "countryCode", genre, language, network, new stations). */
    private static final String STATION_LISTEN = "YOUR_DECRYPT_KEY";
    /** StationActivity2 (country by "Country_iso"). */
    private static final String COUNTRY_LISTEN = "YOUR_16_BYTE_KEY";
    /** StationActivity3 (region, city), StreamQ (streams of a station). */
    private static final String REGION_CITY_LISTEN = "DECRYPT_KEY_HERE";
    /** ExploreFragmentV2, DailyTrendingActivity and DailyTrendingFragment (the same answer). */
    private static final String EXPLORE_TRENDING_LISTEN = "DECRYPTION_KEY_PLACEHOLDER";
    /** TopStationsFragment. */
    private static final String TOP_TRENDING_LISTEN = "YOUR_16_CHAR_KEY";
    /** Search. */
    private static final String SEARCH_LISTEN = "YOUR_STREAM_KEY";
    /** FavouriteStationsV2 (download), SmartSuggestionActivity. */
    private static final String FAVOURITES_LISTEN = "YOUR_16_CHAR_KEY";
    /** The favourites upgrade (SplashScreen, FavouriteStationsV2). */
    private static final String UPGRADE_LISTEN = "AES_KEY_PLACEHOLDER";
    /** SyncData (PAYLOADKEY_DECODE10). */
    private static final String SYNC_LISTEN = "LISTEN_KEY_HERE_";

    synchronized Reply handle(Request r) {
        String path = r.path.replaceAll("/+", "/");
        if (!path.startsWith("/stations/")) return Reply.notFound();
        String script = path.substring("/stations/".length());
        if (script.equals("Android_Account_Activation.php")) return activate(r);
        Function<Request, Reply> f = scripts.get(script);
        if (f == null) return Reply.notFound();
        // Database.CheckMaintenance sends nothing but "language"; Database.OnLineStatus sends nothing.
        if (r.params.keySet().stream().allMatch("language"::equals)) return Reply.json(Json.obj("SERVER_MESSAGE", maintenance));
        return f.apply(r);
    }

    /** A copy of what a user keeps here: kind "favourites" (link ids), "bookmarks", "customs" (radios), "tokens", or "radiodata" (radios sent to us, any user). */
    synchronized List<Object> kept(String kind, long userId) {
        if (kind.equals("radiodata")) return new ArrayList<>(submittedRadios);
        if (kind.equals("tokens")) {
            List<Object> out = new ArrayList<>();
            tokens.forEach((k, v) -> {
                if (k.startsWith(userId + "/")) out.add(v);
            });
            return out;
        }
        Map<Long, Store> stores = kind.equals("favourites") ? favourites : kind.equals("bookmarks") ? bookmarks : customs;
        return stores.containsKey(userId) ? new ArrayList<>(stores.get(userId).items) : new ArrayList<>();
    }

    // ---------------------------------------------------------------- helpers

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A getJson answer: the JSON encrypted with Database.Key. */
    private static Reply encrypted(Object value) {
        return Reply.text(HTML, Crypto.encrypt(Json.write(value), KEY));
    }

    /** The JSON object a SendJsonObject request carries in field, or null. */
    private static Map<String, Object> payload(Request r, String field) {
        return decryptObject(r.param(field), KEY);
    }

    private static Map<String, Object> decryptObject(String text, String key) {
        String plain = Crypto.decrypt(text, key);
        if (plain == null) return null;
        try {
            return Json.parseObject(plain);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Account account(Object userId) {
        long id = Json.number(userId, -1);
        for (Account a : accounts) {
            if (a.id == id) return a;
        }
        return null;
    }

    private Account accountByEmail(String email) {
        for (Account a : accounts) {
            if (a.email.equalsIgnoreCase(email.trim())) return a;
        }
        return null;
    }

    private Store store(Map<Long, Store> stores, Account a) {
        return stores.computeIfAbsent(a.id, k -> new Store());
    }

    private static int page(Request r) {
        return (int) Math.max(0, Json.number(r.param("Page"), 0));
    }

    private List<Station> where(Predicate<Station> p) {
        List<Station> l = new ArrayList<>();
        for (Station s : cat.stations) {
            if (p.test(s)) l.add(s);
        }
        l.sort(Comparator.comparing(s -> s.name.toLowerCase(Locale.ROOT)));
        return l;
    }

    private List<Station> byField(Request r, String field, Function<Station, String> column) {
        String v = r.param(field);
        return v == null ? new ArrayList<>() : where(s -> column.apply(s).equalsIgnoreCase(v.trim()));
    }

    /** One page of stations as {"Station":[…]}, encrypted. */
    private Reply list(Request r, List<Station> stations, String listenKey) {
        return encrypted(Json.obj("Station", pageOf(r, stations, s -> cat.json(s, r.param("language"), listenKey, null))));
    }

    private static <T> List<Object> pageOf(Request r, List<T> items, Function<T, Object> json) {
        List<Object> out = new ArrayList<>();
        int from = page(r) * PAGE_SIZE;
        for (int k = from; k < Math.min(items.size(), from + PAGE_SIZE); k++) out.add(json.apply(items.get(k)));
        return out;
    }

    /** Link ids as the app sends them (StationsId), known ones only. */
    private List<Integer> linkIds(Object array) {
        List<Integer> ids = new ArrayList<>();
        for (Object o : Json.list(array)) {
            Object v = o instanceof Map ? ((Map<?, ?>) o).get("link_id") : o;
            int id = (int) Json.number(v, -1);
            if (cat.links.containsKey(id) && !ids.contains(id)) ids.add(id);
        }
        return ids;
    }

    /** The stations of these links, each with only these links. */
    private List<Object> stationsOf(List<?> linkIds, String language, String listenKey) {
        Map<Station, List<Integer>> grouped = new LinkedHashMap<>();
        for (Object o : linkIds) {
            Link l = cat.links.get((int) Json.number(o, -1));
            if (l != null) grouped.computeIfAbsent(l.station, k -> new ArrayList<>()).add(l.id);
        }
        List<Object> out = new ArrayList<>();
        grouped.forEach((s, ids) -> out.add(cat.json(s, language, listenKey, ids)));
        return out;
    }

    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String code(int length) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < length; k++) b.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
        return b.toString();
    }

    private void mail(String to, String subject, String body) {
        outbox.add(Map.of("to", to, "subject", subject, "body", body));
    }

    // ---------------------------------------------------------------- accounts

    /** Login: username and password encrypted with YOUR_16_CHAR_KEY; answer {Result 0 = refused | 1, User_id} encrypted alike. */
    private Reply login(Request r) {
        String key = "YOUR_16_CHAR_KEY";
        String user = Crypto.decrypt(r.param("username"), key);
        String password = Crypto.decrypt(r.param("password"), key);
        Account found = null;
        if (user != null && password != null) {
            for (Account a : accounts) {
                if ((a.username.equalsIgnoreCase(user.trim()) || a.email.equalsIgnoreCase(user.trim()))
                        && a.passwordMd5.equals(md5(password)) && a.active) found = a;
            }
        }
        Map<String, Object> answer = found == null ? Json.obj("Result", 0, "User_id", -1) : Json.obj("Result", 1, "User_id", found.id);
        return Reply.text(HTML, Crypto.encrypt(Json.write(answer), key));
    }

    /**
     * Sign_in: username, email, password = MD5 hex. Result_code 1 (account made, not active until
     * confirmed; Confirm_code), -1 user name taken, -2 e-mail taken, -3 no password, -4 password not
     * an MD5 of a non-empty one, 0 user name or e-mail missing or malformed.
     */
    private Reply signUp(Request r) {
        String user = r.params.getOrDefault("username", "").trim();
        String email = r.params.getOrDefault("email", "").trim();
        String password = r.params.get("password");
        int result;
        if (user.length() < 4 || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) result = 0;
        else if (accounts.stream().anyMatch(a -> a.username.equalsIgnoreCase(user))) result = -1;
        else if (accountByEmail(email) != null) result = -2;
        else if (password == null || password.isEmpty()) result = -3;
        else if (!password.matches("[0-9a-fA-F]{32}") || password.equalsIgnoreCase(md5(""))) result = -4;
        else result = 1;
        if (result != 1) return Reply.json(Json.obj("Result_code", result));
        Account a = new Account();
        a.id = accounts.stream().mapToLong(x -> x.id).max().orElse(0) + 1;
        a.username = user;
        a.email = email;
        a.passwordMd5 = password.toLowerCase(Locale.ROOT);
        a.confirmCode = code(8);
        accounts.add(a);
        return Reply.json(Json.obj("Result_code", 1, "Confirm_code", a.confirmCode));
    }

    /** The link of the confirmation mail: ?code=Confirm_code activates the account. */
    private Reply activate(Request r) {
        String code = r.params.getOrDefault("code", "").trim();
        for (Account a : accounts) {
            if (!code.isEmpty() && a.confirmCode.equals(code)) {
                a.active = true;
                return Reply.text(HTML, "<html><body><p>Account " + a.username + " is activated.</p></body></html>");
            }
        }
        return Reply.text(HTML, "<html><body><p>Unknown activation code.</p></body></html>");
    }

    /** ForgotFragment: e-mail; a new password is mailed. Result_code 1, -1 unknown e-mail, -2 not activated, 0 no e-mail. */
    private Reply forgot(Request r) {
        String email = r.params.getOrDefault("email", "").trim();
        if (email.isEmpty()) return Reply.json(Json.obj("Result_code", 0));
        Account a = accountByEmail(email);
        if (a == null) return Reply.json(Json.obj("Result_code", -1));
        if (!a.active) return Reply.json(Json.obj("Result_code", -2));
        String password = code(10).toLowerCase(Locale.ROOT);
        a.passwordMd5 = md5(password);
        mail(a.email, "Cloud Radio - new password", "User " + a.username + ", your new password: " + password);
        return Reply.json(Json.obj("Result_code", 1));
    }

    /** ForgotFragmentValidation: e-mail; the activation link is mailed again. Result_code 1, -1 unknown e-mail, -2 already active. */
    private Reply resendActivation(Request r) {
        Account a = accountByEmail(r.params.getOrDefault("email", ""));
        if (a == null) return Reply.json(Json.obj("Result_code", -1));
        if (a.active) return Reply.json(Json.obj("Result_code", -2));
        mail(a.email, "Cloud Radio - Account Activation", "http://host-a.example//stations/Android_Account_Activation.php?code=" + a.confirmCode);
        return Reply.json(Json.obj("Result_code", 1));
    }

    // ---------------------------------------------------------------- browsing

    /** continent = "" for all, else a continent code; all countries in one answer, names under each language key. */
    private Reply countries(Request r) {
        String continent = r.params.getOrDefault("continent", "").trim();
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> c : cat.countries) {
            if (continent.isEmpty() || c.get("continent").equalsIgnoreCase(continent)) rows.add(c);
        }
        rows.sort(Comparator.comparing(c -> Catalogue.name(c, r.param("language"))));
        List<Object> out = new ArrayList<>();
        for (Map<String, String> c : rows) {
            Map<String, Object> o = Json.obj("iso", c.get("iso"), "country_id", c.get("country_id"));
            for (String k : Catalogue.NAME_KEYS) o.put(k, Catalogue.name(c, k));
            out.add(o);
        }
        return encrypted(Json.obj("Countries", out));
    }

    /** The name under "region" (StationActivity2) and under each language key (Regions_activity). */
    private Reply regions(Request r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> g : cat.regions) {
            if (!g.get("country_id").equals(r.params.getOrDefault("Country_id", "").trim())) continue;
            long n = cat.cities.stream().filter(c -> c.get("region_id").equals(g.get("region_id"))).count();
            Map<String, Object> o = Json.obj("region_id", g.get("region_id"), "country_id", g.get("country_id"), "NBCities", String.valueOf(n), "region", g.get("region"));
            for (String k : Catalogue.NAME_KEYS) o.put(k, g.get("region"));
            out.add(o);
        }
        return encrypted(Json.obj("regions", out));
    }

    /** The name under "city" (StationActivity3) and under each language key (CityActivity). */
    private Reply cities(Request r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> c : cat.cities) {
            if (c.get("region_id").equals(r.params.getOrDefault("region_id", "").trim())) {
                Map<String, Object> o = Json.obj("city_id", c.get("city_id"), "region_id", c.get("region_id"), "city", c.get("city"));
                for (String k : Catalogue.NAME_KEYS) o.put(k, c.get("city"));
                out.add(o);
            }
        }
        return encrypted(Json.obj("cities", out));
    }

    private Reply genres(Request r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> g : cat.genres) out.add(Json.obj("genre_id", g.get("genre_id"), "lang", Catalogue.name(g, r.param("language"))));
        return encrypted(Json.obj("genres", out));
    }

    private Reply languages(Request r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> l : cat.languages) out.add(Json.obj("language_id", l.get("language_id"), "lang", Catalogue.name(l, r.param("language"))));
        return encrypted(Json.obj("languages", out));
    }

    /** StationActivity2 sends Country_iso, StationActivity countryCode; each reads the links with its own key. */
    private Reply byCountry(Request r) {
        if (r.param("Country_iso") != null) return list(r, byField(r, "Country_iso", s -> s.country), COUNTRY_LISTEN);
        return list(r, byField(r, "countryCode", s -> s.country), STATION_LISTEN);
    }

    /** searchData = {Words, filter_enabled, GetCountry, GetCodeLang, GetCodeGenre} encrypted with YOUR_REQUEST_KEY. */
    private Reply search(Request r) {
        Map<String, Object> q = decryptObject(r.param("searchData"), "YOUR_REQUEST_KEY");
        if (q == null) return encrypted(Json.obj("Station", new ArrayList<>()));
        String[] words = Json.text(q.get("Words")).toLowerCase(Locale.ROOT).trim().split("\\s+");
        boolean filter = Json.text(q.get("filter_enabled")).equals("true");
        String country = Json.text(q.get("GetCountry")), lang = Json.text(q.get("GetCodeLang")), genre = Json.text(q.get("GetCodeGenre"));
        List<Station> found = where(s -> {
            if (filter && !any(country) && !s.country.equalsIgnoreCase(country)) return false;
            if (filter && !any(lang) && !s.languageId.equalsIgnoreCase(lang)) return false;
            if (filter && !any(genre) && !s.genreId.equalsIgnoreCase(genre)) return false;
            Map<String, String> g = Catalogue.find(cat.genres, "genre_id", s.genreId);
            String text = String.join(" ", s.name, s.slogan, s.city.get("city"), s.region.get("region"), s.network, s.frequency,
                    cat.countryName(s.country, "en"), Catalogue.name(g, "en"), Catalogue.name(g, r.param("language"))).toLowerCase(Locale.ROOT);
            for (String w : words) {
                if (!text.contains(w)) return false;
            }
            return true;
        });
        return list(r, found, SEARCH_LISTEN);
    }

    /** "" and "0" stand for "all" in the search filter. */
    private static boolean any(String filterValue) {
        return filterValue.isEmpty() || filterValue.equals("0");
    }

    /** Stations played by listeners of a country since a time (most played first), then that country's others. */
    private List<Station> trending(String countryCode, long since) {
        String cc = countryCode == null ? "" : countryCode.trim();
        Map<Station, Integer> count = new HashMap<>();
        for (Map<String, Object> p : plays) {
            Station s = cat.station(Json.text(p.get("code")));
            if (s != null && Json.text(p.get("countryCode")).equalsIgnoreCase(cc) && Json.number(p.get("time"), 0) >= since) {
                count.merge(s, 1, Integer::sum);
            }
        }
        List<Station> out = new ArrayList<>(count.keySet());
        out.sort(Comparator.comparing((Station s) -> -count.get(s)).thenComparing(s -> s.name));
        for (Station s : where(s -> s.country.equalsIgnoreCase(cc))) {
            if (!out.contains(s)) out.add(s);
        }
        return out;
    }

    /** Station_of_day: one station a day, the stations taking turns by name, whatever Page; listen_url plain. */
    private Reply stationOfTheDay(Request r) {
        List<Station> all = where(s -> true);
        List<Object> day = new ArrayList<>();
        if (!all.isEmpty()) day.add(cat.json(all.get((int) (now() / 86400 % all.size())), r.param("language"), null, null));
        return encrypted(Json.obj("Station", day));
    }

    /** StreamQ: the listen links of one station. */
    private Reply streamsByCode(Request r) {
        Station s = cat.station(r.params.getOrDefault("station_code", ""));
        Object listen = s == null ? new ArrayList<>() : cat.json(s, r.param("language"), REGION_CITY_LISTEN, null).get("listen");
        return encrypted(Json.obj("listen", listen));
    }

    /** The data version: the time of the latest station change; a new one makes SplashScreen refresh the favourites. */
    private Reply version(Request r) {
        long v = 0;
        for (Station s : cat.stations) v = Math.max(v, Math.max(s.added, s.updated));
        return encrypted(Json.obj("version", String.valueOf(v)));
    }

    private List<Station> changedSince(long ts) {
        List<Station> l = where(s -> s.added > ts || s.updated > ts);
        l.sort(Comparator.comparing((Station s) -> -Math.max(s.added, s.updated)));
        return l;
    }

    /** LastStationChecker: {timestamp} encrypted with YOUR_SECRET_KEY_; answer {insert, update, last_update (0 = nothing new)}. */
    private Reply lastStationCheck(Request r) {
        String key = "YOUR_SECRET_KEY_";
        Map<String, Object> q = decryptObject(r.param("last_station_checker"), key);
        long ts = q == null ? now() : Json.number(q.get("timestamp"), now());
        int insert = 0, update = 0;
        long last = 0;
        for (Station s : changedSince(ts)) {
            if (s.added > ts) insert++;
            else update++;
            last = Math.max(last, Math.max(s.added, s.updated));
        }
        return Reply.text(HTML, Crypto.encrypt(Json.write(Json.obj("insert", insert, "update", update, "last_update", String.valueOf(last))), key));
    }

    /** StationActivity (last_stations): {timestamp} encrypted with YOUR_ENCRYPT_KEY; the stations new or changed since then. */
    private Reply lastStations(Request r) {
        Map<String, Object> q = decryptObject(r.param("last_station_check"), "YOUR_ENCRYPT_KEY");
        long ts = q == null ? now() : Json.number(q.get("timestamp"), now());
        List<Station> changed = changedSince(ts);
        long last = ts;
        for (Station s : changed) last = Math.max(last, Math.max(s.added, s.updated));
        List<Object> page = pageOf(r, changed, s -> {
            Map<String, Object> o = cat.json(s, r.param("language"), STATION_LISTEN, null);
            o.put("new_station", "1");
            o.put("insert_or_update", s.added > ts ? "1" : "2");
            return o;
        });
        return encrypted(Json.obj("last_time_stamp", String.valueOf(last), "Station", page));
    }

    // ---------------------------------------------------------------- favourites, bookmarks, custom radios

    /** Favourites upload {user_id, StationsId:[link_id], clear}: Code 1 + Count, -1 unknown user (refused), -2 no stations (nothing to synchronise). */
    private Reply uploadFavourites(Request r) {
        Map<String, Object> p = payload(r, "synchro");
        Account a = p == null ? null : account(p.get("user_id"));
        if (a == null) return Reply.json(Json.obj("Result", "unknown user", "Code", -1));
        if (Json.list(p.get("StationsId")).isEmpty()) return Reply.json(Json.obj("Result", "no stations", "Code", -2));
        List<Integer> ids = linkIds(p.get("StationsId"));
        Store f = store(favourites, a);
        if (Json.number(p.get("clear"), 0) == 1) f.items.clear();
        for (Integer id : ids) {
            if (!f.items.contains(id)) f.items.add(id);
        }
        return Reply.json(Json.obj("Result", "done", "Code", 1, "Count", ids.size()));
    }

    /** {user_id[, StationsId]}: the user's favourites kept on the server. */
    private Reply storedFavourites(Request r, String listenKey) {
        Map<String, Object> p = payload(r, "synchroDownload");
        Account a = p == null ? null : account(p.get("user_id"));
        List<Object> ids = a == null ? new ArrayList<>() : store(favourites, a).items;
        return Reply.json(Json.obj("Station", stationsOf(ids, r.param("language"), listenKey)));
    }

    /** {user_id, StationsId}: today's data of these favourites. */
    private Reply upgradeFavourites(Request r) {
        Map<String, Object> p = payload(r, "synchroDownload");
        List<Integer> ids = p == null ? new ArrayList<>() : linkIds(p.get("StationsId"));
        return Reply.json(Json.obj("Station", stationsOf(ids, r.param("language"), UPGRADE_LISTEN)));
    }

    /** Bookmarks upload {user_id, Songs:[{song_name, server_name, station_code, artwork_link, added_at}], clear}. */
    private Reply uploadBookmarks(Request r) {
        Map<String, Object> p = payload(r, "synchro_bookmark");
        Account a = p == null ? null : account(p.get("user_id"));
        if (a == null) return Reply.json(Json.obj("Result", "unknown user", "Code", -1));
        if (Json.list(p.get("Songs")).isEmpty()) return Reply.json(Json.obj("Result", "no songs", "Code", -2));
        Store b = store(bookmarks, a);
        if (Json.number(p.get("clear"), 0) == 1) b.items.clear();
        List<Object> songs = Json.list(p.get("Songs"));
        for (Object song : songs) merge(b.items, song, "song_name", "station_code");
        return Reply.json(Json.obj("Result", "done", "Code", 1, "Count", songs.size()));
    }

    /** Adds an object unless one with the same values under these keys is kept already. */
    @SuppressWarnings("unchecked")
    private static void merge(List<Object> items, Object item, String... keys) {
        if (!(item instanceof Map)) return;
        Map<String, Object> m = (Map<String, Object>) item;
        items.removeIf(o -> {
            for (String k : keys) {
                if (!Json.text(((Map<String, Object>) o).get(k)).equals(Json.text(m.get(k)))) return false;
            }
            return true;
        });
        items.add(m);
    }

    /** user_id = the id encrypted (BookMarkSongsFragmentV2: YOUR_16_BYTE_KEY, SyncData: PAYLOAD_KEY_HERE, SynchroDialogBookmark: YOUR_16_CHAR_KEY). */
    @SuppressWarnings("unchecked")
    private Reply downloadBookmarks(Request r) {
        Account a = null;
        for (String key : new String[]{"YOUR_16_BYTE_KEY", SYNC_KEY, "YOUR_16_CHAR_KEY"}) {
            String id = Crypto.decrypt(r.param("user_id"), key);
            if (id != null && id.trim().matches("-?\\d+")) {
                a = account(id);
                break;
            }
        }
        List<Object> out = new ArrayList<>();
        if (a != null) {
            for (Object o : store(bookmarks, a).items) {
                Map<String, Object> s = (Map<String, Object>) o;
                out.add(Json.obj("song", Json.text(s.get("song_name")), "station_code", Json.text(s.get("station_code")),
                        "radioname", Json.text(s.get("server_name")), "artwork_link", Json.text(s.get("artwork_link")),
                        "added_at", Json.text(s.get("added_at"))));
            }
        }
        return encrypted(Json.obj("bookmarks", out));
    }

    /** Custom radios upload {user_id, StationsId:[CustomRadio], clear}. */
    private Reply uploadCustomRadios(Request r) {
        Map<String, Object> p = payload(r, "synchro");
        Account a = p == null ? null : account(p.get("user_id"));
        if (a == null) return Reply.json(Json.obj("Result", "unknown user", "Code", -1));
        if (Json.list(p.get("StationsId")).isEmpty()) return Reply.json(Json.obj("Result", "no stations", "Code", -2));
        Store c = store(customs, a);
        if (Json.number(p.get("clear"), 0) == 1) c.items.clear();
        List<Object> radios = Json.list(p.get("StationsId"));
        for (Object radio : radios) merge(c.items, radio, "url");
        return Reply.json(Json.obj("Result", "done", "Code", 1, "Count", radios.size()));
    }

    @SuppressWarnings("unchecked")
    private Reply downloadCustomRadios(Request r) {
        Map<String, Object> p = payload(r, "synchroDownload");
        Account a = p == null ? null : account(p.get("user_id"));
        List<Object> out = new ArrayList<>();
        if (a != null) {
            for (Object o : store(customs, a).items) {
                Map<String, Object> c = (Map<String, Object>) o;
                Map<String, Object> s = new LinkedHashMap<>();
                for (String k : new String[]{"url", "name", "location", "region", "city", "genre", "language", "description", "bitrate", "logourl"}) {
                    s.put(k, Json.text(c.get(k)));
                }
                s.put("media_type", Json.text(c.containsKey("mediatype") ? c.get("mediatype") : c.get("media_type")));
                s.put("website", Json.text(c.get("website")));
                out.add(s);
            }
        }
        return Reply.json(Json.obj("Station", out));
    }

    /**
     * SyncData's automatic sync (form field encrypted with PAYLOAD_KEY_HERE, answer alike):
     * Code -5 user unknown or not activated (sync disabled), 2 the device's copy is newer and is
     * kept, 1 the server's is newer (last_update; the app then downloads it), 0 both the same.
     */
    private Reply sync(Request r, String field, String listKey, String updateKey, Map<Long, Store> stores) {
        Map<String, Object> p = decryptObject(r.param(field), SYNC_KEY);
        Account a = p == null ? null : account(p.get("user_id"));
        Map<String, Object> answer;
        if (a == null || !a.active) {
            answer = Json.obj("Code", "-5");
        } else {
            Store s = store(stores, a);
            long device = Json.number(p.get(updateKey), 0);
            if (device > s.lastUpdate) {
                s.items.clear();
                if (stores == favourites) s.items.addAll(linkIds(p.get(listKey)));
                else s.items.addAll(Json.list(p.get(listKey)));
                s.lastUpdate = device;
                answer = Json.obj("Code", "2");
            } else if (device < s.lastUpdate) {
                answer = Json.obj("Code", "1", "last_update", String.valueOf(s.lastUpdate));
            } else {
                answer = Json.obj("Code", "0");
            }
        }
        return Reply.text(HTML, Crypto.encrypt(Json.write(answer), SYNC_KEY));
    }

    /** Push token {user_id, uuid, token, package, os, release}; SyncData encrypts with PAYLOAD_KEY_HERE, the messaging service with YOUR_SYNC_KEY_16. */
    private Reply registerToken(Request r) {
        for (String key : new String[]{SYNC_KEY, "YOUR_SYNC_KEY_16"}) {
            Map<String, Object> p = decryptObject(r.param("synchro_data"), key);
            if (p == null) continue;
            Account a = account(p.get("user_id"));
            if (a != null) tokens.put(a.id + "/" + Json.text(p.get("uuid")), p);
            return Reply.text(HTML, Crypto.encrypt(Json.write(Json.obj("Code", a == null ? "-1" : "1")), key));
        }
        return Reply.text(HTML, "");
    }

    // ---------------------------------------------------------------- from the player

    /** PlayerService.SendTrending: {name, code, link_id, package, os, version, countryCode, country, city, timezone}; counts for trending. */
    private Reply play(Request r) {
        Map<String, Object> p = payload(r, "trending");
        if (p == null || cat.station(Json.text(p.get("code"))) == null) return Reply.json(Json.obj("done", "0"));
        p.put("time", now());
        plays.add(p);
        return Reply.json(Json.obj("done", "1"));
    }

    List<Map<String, Object>> playerReports(String kind) {
        synchronized (this) {
            return new ArrayList<>(kind.equals("trending") ? plays : kind.equals("radar") ? radar : reports);
        }
    }

    /** Reports kept as sent: report {station_id, stream, information, email}, radar {name, code, link_id, listen_url}, radiodata (a custom radio). */
    private Reply received(Request r, String field, List<Map<String, Object>> into) {
        Map<String, Object> p = payload(r, field);
        if (p == null) return Reply.json(Json.obj("done", "0"));
        p.put("time", now());
        into.add(p);
        return Reply.json(Json.obj("done", "1"));
    }

    /** {GenreId:[genre ids]}: one section per genre, or (no GenreId) per genre that has stations; most played first. */
    private Reply suggestions(Request r) {
        Map<String, Object> p = payload(r, "smart");
        List<String> genreIds = new ArrayList<>();
        if (p != null && p.containsKey("GenreId")) {
            for (Object g : Json.list(p.get("GenreId"))) {
                if (!genreIds.contains(Json.text(g).toLowerCase(Locale.ROOT))) genreIds.add(Json.text(g).toLowerCase(Locale.ROOT));
            }
        } else {
            for (Map<String, String> g : cat.genres) genreIds.add(g.get("genre_id"));
        }
        Map<Station, Integer> count = new HashMap<>();
        for (Map<String, Object> play : plays) {
            Station s = cat.station(Json.text(play.get("code")));
            if (s != null) count.merge(s, 1, Integer::sum);
        }
        List<Object> sections = new ArrayList<>();
        for (String id : genreIds) {
            Map<String, String> g = Catalogue.find(cat.genres, "genre_id", id);
            List<Station> l = where(s -> s.genreId.equalsIgnoreCase(id));
            if (g == null || l.isEmpty()) continue;
            l.sort(Comparator.comparing((Station s) -> -count.getOrDefault(s, 0)));
            List<Object> json = new ArrayList<>();
            for (Station s : l.subList(0, Math.min(PAGE_SIZE, l.size()))) json.add(cat.json(s, r.param("language"), FAVOURITES_LISTEN, null));
            // the title carries the genre id as "{{id}}", which RecyclerViewDataAdapter cuts out for its "more" button
            sections.add(Json.obj(Catalogue.name(g, r.param("language")) + " {{" + id + "}}", json));
        }
        return Reply.json(Json.obj("Station", sections));
    }

}
