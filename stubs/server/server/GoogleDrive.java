/*
 * Answers a small part of the Drive v3 REST API from in-memory accounts. Unlike Drive, it accepts
 * any bearer token, uses numeric offsets as page tokens, ignores most of the fields mask and uses
 * a fixed reason phrase in error status lines.
 */
package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Part of the stand-in server (see StandInServer): stands in for Google Drive's v3 REST API at
 * https://www.googleapis.com (port 443; TLS with the self-signed certificate of data/googleapis.p12, which test runs
 * trust through data/truststore.p12, password "standin"), for the calls of the app's Drive backup: about (the storage
 * quota), the files list (q "trashed = false", paged), creating a file or folder from its metadata, and the resumable
 * upload. Each account's files, kept in memory, are those of the request's bearer token (the account name). The same
 * socket and certificate answer https://www.bing.com's image search (Outside.bingImages).
 */
public final class GoogleDrive {
    static final int PORT = 443;
    static final String HOST = "www.googleapis.com";
    static final long LIMIT = 15L << 30;
    private static final int PAGE_SIZE = 100;

    /** A file or folder of one account. */
    public static final class DriveFile {
        public final String id, name, mimeType;
        public final List<String> parents;
        public final byte[] content;

        DriveFile(String id, String name, String mimeType, List<String> parents, byte[] content) {
            this.id = id;
            this.name = name;
            this.mimeType = mimeType;
            this.parents = parents;
            this.content = content;
        }
    }

    private static final class Upload {
        final String owner;
        final Map<String, Object> meta;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();

        Upload(String owner, Map<String, Object> meta) {
            this.owner = owner;
            this.meta = meta;
        }
    }

    private final Map<String, Map<String, DriveFile>> accounts = new ConcurrentHashMap<>();
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();
    private final SSLServerSocket socket;
    private final Outside outside;

    GoogleDrive(String address, Path dataDir, Outside outside) throws IOException {
        this.outside = outside;
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(dataDir.resolve("googleapis.p12"))) {
                keys.load(in, "standin".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "standin".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            socket = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName(address), PORT), 20);
        StandInServer.acceptEach(socket, "stand-in-drive", this::serve);
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** The files of an account, in the order they were made. */
    public List<DriveFile> files(String account) {
        return new ArrayList<>(account(account).values());
    }

    private Map<String, DriveFile> account(String owner) {
        return accounts.computeIfAbsent(owner, o -> java.util.Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    private void serve(Socket s) {
        try (s) {
            s.setSoTimeout(30000);
            OutputStream out = s.getOutputStream();
            StandInServer.Request r = StandInServer.read(new BufferedInputStream(s.getInputStream()), out);
            if (r == null) return;
            if (Outside.BING.equals(r.host)) {
                StandInServer.send(out, r, outside.bingImages(r));
                return;
            }
            String[] reply;
            try {
                reply = route(r);
            } catch (RuntimeException | IOException e) {
                reply = error(500, String.valueOf(e));
            }
            byte[] body = reply[1].getBytes(StandardCharsets.UTF_8);
            StringBuilder head = new StringBuilder("HTTP/1.1 " + reply[0] + "\r\n");
            for (int i = 2; i < reply.length; i += 2) head.append(reply[i]).append(": ").append(reply[i + 1]).append("\r\n");
            head.append("Content-Type: application/json; charset=UTF-8\r\nContent-Length: ").append(body.length)
                    .append("\r\nConnection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (IOException clientGone) {
            // the client closed the connection
        }
    }

    /** Status line, JSON body, then header name/value pairs. */
    private String[] route(StandInServer.Request r) throws IOException {
        String auth = r.headers.getOrDefault("authorization", "");
        if (!HOST.equals(r.host)) return error(404, "Not Found");
        // Drive checks an OAuth access token, but here any non-empty bearer string passes and is
        // itself the account name.
        if (!auth.startsWith("Bearer ") || auth.length() <= 7) return error(401, "Login Required");
        String owner = auth.substring(7);
        Map<String, DriveFile> files = account(owner);
        byte[] body = content(r);
        switch (r.method + " " + r.path) {
            case "GET /drive/v3/about": {
                long usage = 0;
                synchronized (files) {
                    for (DriveFile f : files.values()) usage += f.content.length;
                }
                return ok(Json.obj("kind", "drive#about",
                        "user", Json.obj("kind", "drive#user", "displayName", owner, "emailAddress", owner),
                        "storageQuota", Json.obj("limit", String.valueOf(LIMIT), "usage", String.valueOf(usage),
                                "usageInDrive", String.valueOf(usage), "usageInDriveTrash", "0")));
            }
            case "GET /drive/v3/files": {
                String q = r.param("q");
                // Drive accepts its whole query language, but this stub rejects any q other than
                // "trashed = false" (after whitespace is collapsed) with 400. It keeps no trash,
                // so it never applies that filter.
                if (q != null && !q.trim().replaceAll("\\s+", " ").equals("trashed = false")) return error(400, "Invalid Value");
                // The page token is the decimal offset of the next file rather than an opaque
                // Drive token, and a token that is not a number throws and comes back as 500.
                // Drive also limits pageSize to 1 to 1000, while this stub takes any size.
                int from = r.param("pageToken") == null ? 0 : Integer.parseInt(r.param("pageToken"));
                int size = r.param("pageSize") == null ? PAGE_SIZE : Integer.parseInt(r.param("pageSize"));
                List<DriveFile> all = new ArrayList<>(files.values());
                List<Object> page = new ArrayList<>();
                for (int i = from; i < Math.min(all.size(), from + size); i++) page.add(json(all.get(i), null));
                Map<String, Object> list = Json.obj("kind", "drive#fileList", "files", page);
                if (from + size < all.size()) list.put("nextPageToken", String.valueOf(from + size));
                return ok(list);
            }
            case "POST /drive/v3/files": {
                Map<String, Object> meta = Json.parseObject(new String(body, StandardCharsets.UTF_8));
                String missing = missingParent(files, meta);
                if (missing != null) return error(404, "File not found: " + missing);
                return ok(json(create(files, meta, new byte[0]), r.param("fields")));
            }
            case "POST /upload/drive/v3/files": {
                // Drive also takes media and multipart uploads, but this stub answers 400 to every
                // uploadType except resumable.
                if (!"resumable".equals(r.param("uploadType"))) return error(400, "Invalid upload type");
                Map<String, Object> meta = Json.parseObject(new String(body, StandardCharsets.UTF_8));
                String missing = missingParent(files, meta);
                if (missing != null) return error(404, "File not found: " + missing);
                String id = "u" + ids.incrementAndGet();
                uploads.put(id, new Upload(owner, meta));
                return new String[]{"200 OK", "", "Location", "https://" + HOST + "/upload/drive/v3/files?uploadType=resumable&upload_id=" + id};
            }
            case "PUT /upload/drive/v3/files": {
                Upload up = uploads.get(String.valueOf(r.param("upload_id")));
                if (up == null || !up.owner.equals(owner)) return error(404, "Upload not found");
                // Content-Range: bytes FIRST-LAST/TOTAL, or bytes */TOTAL to ask how much arrived
                String range = r.headers.getOrDefault("content-range", "bytes */*").substring(6);
                String total = range.substring(range.indexOf('/') + 1);
                if (!range.startsWith("*")) {
                    long first = Long.parseLong(range.substring(0, range.indexOf('-')));
                    if (first != up.received.size()) return error(400, "Unexpected range");
                    up.received.write(body);
                }
                if (!total.equals("*") && up.received.size() == Long.parseLong(total)) {
                    uploads.remove(r.param("upload_id"));
                    return ok(json(create(files, up.meta, up.received.toByteArray()), r.param("fields")));
                }
                return up.received.size() == 0 ? new String[]{"308 Resume Incomplete", ""}
                        : new String[]{"308 Resume Incomplete", "", "Range", "bytes=0-" + (up.received.size() - 1)};
            }
            default:
                return error(404, "Not Found");
        }
    }

    private static byte[] content(StandInServer.Request r) throws IOException {
        if (!"gzip".equalsIgnoreCase(r.headers.get("content-encoding"))) return r.body;
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(r.body))) {
            return in.readAllBytes();
        }
    }

    private static String missingParent(Map<String, DriveFile> files, Map<String, Object> meta) {
        for (Object p : Json.list(meta.get("parents"))) {
            if (!files.containsKey(Json.text(p))) return Json.text(p);
        }
        return null;
    }

    private DriveFile create(Map<String, DriveFile> files, Map<String, Object> meta, byte[] content) {
        List<String> parents = new ArrayList<>();
        for (Object p : Json.list(meta.get("parents"))) parents.add(Json.text(p));
        String mime = meta.get("mimeType") == null ? "application/octet-stream" : Json.text(meta.get("mimeType"));
        DriveFile f = new DriveFile("f" + ids.incrementAndGet(), Json.text(meta.get("name")), mime, parents, content);
        files.put(f.id, f);
        return f;
    }

    private static Map<String, Object> json(DriveFile f, String fields) {
        // Drive returns what the fields mask names, but this stub knows only the exact mask "id"
        // and gives its fixed four fields for any other mask.
        if ("id".equals(fields)) return Json.obj("id", f.id);
        return Json.obj("kind", "drive#file", "id", f.id, "name", f.name, "mimeType", f.mimeType);
    }

    private static String[] ok(Object json) {
        return new String[]{"200 OK", Json.write(json)};
    }

    private static String[] error(int code, String message) {
        // The status line always reads "<code> Error" instead of the standard reason phrase Drive
        // sends, such as "404 Not Found".
        return new String[]{code + " Error", Json.write(Json.obj("error", Json.obj("code", code, "message", message)))};
    }
}
