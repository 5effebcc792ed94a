/*
 * Accepts SMTP connections on port 25, each served on its own thread through
 * StandInServer.acceptEach. Each session answers commands line by line and, when DATA ends, adds
 * the sender, the recipients and the unstuffed message to received.
 */
package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the stand-in server (see StandInServer): stands in for the mail server the app sends its
 * sign-up mail to (util.SendMailTLS, smtp.cloudradio.example:25). Plain SMTP without TLS or login;
 * keeps each mail it receives (from, to, the message as sent) instead of delivering it.
 */
final class SmtpSink {
    static final int PORT = 25;
    final List<Map<String, String>> received = new CopyOnWriteArrayList<>();
    private final ServerSocket socket;

    SmtpSink(String address) throws IOException {
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName(address), PORT), 20);
        StandInServer.acceptEach(socket, "stand-in-smtp", this::session);
    }

    void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private void session(Socket s) {
        try (s) {
            s.setSoTimeout(30000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            OutputStream out = s.getOutputStream();
            reply(out, "220 smtp.cloudradio.example ESMTP stand-in");
            String from = "";
            List<String> to = new ArrayList<>();
            String line;
            while ((line = in.readLine()) != null) {
                String verb = line.length() < 4 ? line.toUpperCase(Locale.ROOT) : line.substring(0, 4).toUpperCase(Locale.ROOT);
                switch (verb) {
                    case "EHLO":
                        reply(out, "250-smtp.cloudradio.example\r\n250 8BITMIME");
                        break;
                    case "MAIL":
                        from = address(line);
                        to.clear();
                        reply(out, "250 OK");
                        break;
                    case "RCPT":
                        // Unlike a real SMTP server, any recipient is accepted and commands may
                        // come in any order, so RCPT or DATA before MAIL still gets a 250 reply.
                        to.add(address(line));
                        reply(out, "250 OK");
                        break;
                    case "DATA":
                        reply(out, "354 End data with <CR><LF>.<CR><LF>");
                        StringBuilder data = new StringBuilder();
                        while ((line = in.readLine()) != null && !line.equals(".")) {
                            data.append(line.startsWith(".") ? line.substring(1) : line).append("\r\n");
                        }
                        received.add(Map.of("from", from, "to", String.join(",", to), "data", data.toString()));
                        reply(out, "250 OK kept");
                        break;
                    case "QUIT":
                        reply(out, "221 Bye");
                        return;
                    case "HELO":
                    case "RSET":
                    case "NOOP":
                        reply(out, "250 OK");
                        break;
                    default:
                        reply(out, "502 Command not implemented");
                }
            }
        } catch (IOException clientGone) {
            // the client closed the connection
        }
    }

    private static String address(String line) {
        int lt = line.indexOf('<'), gt = line.indexOf('>');
        return lt >= 0 && gt > lt ? line.substring(lt + 1, gt) : line.substring(line.indexOf(':') + 1).trim();
    }

    private static void reply(OutputStream out, String text) throws IOException {
        out.write((text + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }
}
