package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server: stands in for the app's own backend (host-a … host-i.example,
 * /stations/Android_*.php), its station streams (stream.example: MP3 with ICY titles, PLS, M3U,
 * ASX, HLS), its image hosts (flags, genre images, logos, covers) and the outside services the app
 * calls over http (ip-api.com, iTunes search, Last.fm, Google image search), and the mail server of
 * the sign-up mail (SmtpSink, port 25), and Google Drive's REST API and Bing's image search (GoogleDrive, https port 443). JDK only. Listens on
 * 127.0.0.1:80 (or -Dstandin.address), as the app's URLs carry no port; runs pass -Djdk.net.hosts.file=stubs/hosts so
 * those names reach it. Data: stubs/server/data (or -Dstandin.data=DIR).
 * Start: StandInServer.start() (once per JVM), or alone: java -cp … server.StandInServer.
 */
public final class StandInServer {
    public static final int PORT = 80;
    private static final Set<String> IMAGE_HOSTS = Set.of("cloudradio.example", "flags.example", "flags-host.example",
            "radio-assets.example", "app.example");
    private static StandInServer running;

    /** One HTTP request: host without port, path without query, query and form fields together. */
    static final class Request {
        String method, path, host, remote;
        final Map<String, String> headers = new HashMap<>();
        final Map<String, String> params = new LinkedHashMap<>();
        byte[] body;

        String param(String name) {
            return params.get(name);
        }
    }

    static final class Reply {
        /** Returned by a handler that wrote its answer itself (streams). */
        static final Reply STREAMED = new Reply(0, null, null);
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(String type, String text) {
            return new Reply(200, type, text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(Object value) {
            return text("application/json; charset=utf-8", Json.write(value));
        }

        static Reply notFound() {
            return new Reply(404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private final ServerSocket socket;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    private final Thread acceptor;
    final Catalogue data;
    final Backend backend;
    final Streams streams;
    final Outside outside;
    final SmtpSink smtp;
    public final GoogleDrive drive;

    private StandInServer(Path dataDir, int port) throws IOException {
        data = new Catalogue(dataDir);
        backend = new Backend(data);
        streams = new Streams(data);
        outside = new Outside(data);
        smtp = new SmtpSink(System.getProperty("standin.address", "127.0.0.1"));
        drive = new GoogleDrive(System.getProperty("standin.address", "127.0.0.1"), dataDir, outside);
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName(System.getProperty("standin.address", "127.0.0.1")), port), 100);
        acceptor = new Thread(this::acceptLoop, "stand-in-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Starts the server once per JVM; later calls return the running one. Robolectric loads this class
     * once per sandbox: a start from another sandbox closes the server of the one before (they run one
     * after the other), which the JVM-wide system properties hold as a Closeable.
     */
    public static synchronized StandInServer start() {
        Object current = System.getProperties().get(RUNNING_KEY);
        if (running == null || current != RUNNING_CLOSER) {
            if (current instanceof Closeable && current != RUNNING_CLOSER) {
                try {
                    ((Closeable) current).close();
                } catch (IOException ignored) {
                }
            }
            running = null;
            try {
                running = new StandInServer(dataDir(), PORT);
            } catch (IOException e) {
                throw new UncheckedIOException("stand-in server: " + e.getMessage(), e);
            }
            System.getProperties().put(RUNNING_KEY, RUNNING_CLOSER);
        }
        return running;
    }

    private static final String RUNNING_KEY = "standin.server.running";
    private static final Closeable RUNNING_CLOSER = StandInServer::stop;

    public static synchronized void stop() {
        System.getProperties().remove(RUNNING_KEY, RUNNING_CLOSER);
        if (running == null) return;
        running.smtp.close();
        running.drive.close();
        try {
            running.socket.close();
        } catch (IOException ignored) {
        }
        for (Socket s : running.clients) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        running = null;
    }

    /** The message the maintenance check answers ("" = no maintenance). */
    public void setMaintenance(String message) {
        backend.maintenance = message == null ? "" : message;
    }

    /** The mails the backend has sent (to, subject, body), oldest first. */
    public List<Map<String, String>> sentMails() {
        return backend.outbox;
    }

    /** What a user keeps on the backend: kind "favourites" (link ids), "bookmarks", "customs" (radios), "tokens", or "radiodata" (radios sent to us, any user). */
    public List<Object> kept(String kind, long userId) {
        return backend.kept(kind, userId);
    }

    /** The mails the app has sent to the SMTP sink (from, to, data = the message as sent), oldest first. */
    public List<Map<String, String>> receivedMails() {
        return smtp.received;
    }

    /** What the player has reported ("trending" plays, "radar" and "report" reports), oldest first. */
    public List<Map<String, Object>> playerReports(String kind) {
        return backend.playerReports(kind);
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer s = start();
        System.out.println("stand-in server on 127.0.0.1:" + PORT + ", data " + dataDir().toAbsolutePath());
        s.acceptor.join();
    }

    private static Path dataDir() {
        Path dir = Paths.get(System.getProperty("standin.data", "stubs/server/data"));
        if (!Files.isDirectory(dir)) throw new UncheckedIOException(new IOException("no data folder " + dir.toAbsolutePath()
                + " (run from the project folder or pass -Dstandin.data=DIR)"));
        return dir;
    }

    /** Serves each connection to the socket on a thread of its own, until the socket is closed. */
    static void acceptEach(ServerSocket socket, String name, java.util.function.Consumer<Socket> handler) {
        Thread t = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    Thread c = new Thread(() -> handler.accept(s), name + "-connection");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, name);
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                clients.add(s);
                Thread t = new Thread(() -> serve(s), "stand-in-server-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (s) {
            s.setSoTimeout(30000);
            OutputStream out = s.getOutputStream();
            Request r = read(new BufferedInputStream(s.getInputStream()), out);
            if (r == null) return;
            r.remote = s.getInetAddress().getHostAddress();
            Reply reply;
            try {
                reply = route(r, out);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            if (reply == Reply.STREAMED) return;
            send(out, r, reply);
        } catch (IOException clientGone) {
            // the client closed the connection
        } finally {
            clients.remove(s);
        }
    }

    static void send(OutputStream out, Request r, Reply reply) throws IOException {
        String head = "HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : reply.status == 404 ? " Not Found" : " Error")
                + "\r\nContent-Type: " + reply.type + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (!"HEAD".equals(r.method)) out.write(reply.body);
        out.flush();
    }

    private Reply route(Request r, OutputStream out) throws IOException {
        if (r.host.matches("host-[a-i]\\.example")) return backend.handle(r);
        if (IMAGE_HOSTS.contains(r.host)) return outside.image(r);
        switch (r.host) {
            case Catalogue.STREAM_HOST:
                return streams.handle(r, out);
            case "ip-api.com":
                return outside.ipApi(r);
            case "ax.itunes.apple.com":
                return outside.itunes(r);
            case "ws.audioscrobbler.com":
                return outside.lastFm(r);
            case "ajax.googleapis.com":
                return outside.googleAjax(r);
            case "www.google.com":
                return outside.googleImages(r);
            default:
                return Reply.notFound();
        }
    }

    static Request read(InputStream in, OutputStream out) throws IOException {
        String line = line(in);
        if (line == null || line.isEmpty()) return null;
        String[] parts = line.split(" ");
        if (parts.length < 2) return null;
        Request r = new Request();
        r.method = parts[0];
        String target = parts[1];
        if (target.startsWith("http://")) target = target.substring(target.indexOf('/', 7) < 0 ? target.length() : target.indexOf('/', 7));
        while ((line = line(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) r.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
        String host = r.headers.getOrDefault("host", "");
        r.host = (host.contains(":") ? host.substring(0, host.indexOf(':')) : host).toLowerCase(Locale.ROOT);
        int q = target.indexOf('?');
        r.path = q < 0 ? target : target.substring(0, q);
        if (q >= 0) fields(target.substring(q + 1), StandardCharsets.UTF_8, r.params);
        if ("100-continue".equalsIgnoreCase(r.headers.get("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        byte[] body = body(in, r.headers);
        r.body = body;
        String type = r.headers.getOrDefault("content-type", "");
        if (body.length > 0 && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            Charset cs = StandardCharsets.UTF_8;
            int at = type.toLowerCase(Locale.ROOT).indexOf("charset=");
            if (at >= 0) cs = Charset.forName(type.substring(at + 8).replace("\"", "").split(";")[0].trim());
            fields(new String(body, StandardCharsets.ISO_8859_1), cs, r.params);
        }
        return r;
    }

    private static void fields(String text, Charset cs, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, cs), URLDecoder.decode(value, cs));
        }
    }

    private static byte[] body(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            int size;
            while ((size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0) {
                b.write(in.readNBytes(size));
                line(in);
            }
            while (true) {
                String trailer = line(in);
                if (trailer == null || trailer.isEmpty()) break;
            }
        } else if (headers.containsKey("content-length")) {
            b.write(in.readNBytes(Integer.parseInt(headers.get("content-length").trim())));
        }
        return b.toByteArray();
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') break;
            if (c != '\r') b.append((char) c);
        }
        return c < 0 && b.length() == 0 ? null : b.toString();
    }
}
