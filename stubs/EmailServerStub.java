/*
 * Stand-in for the e-mail server behind Common.POST_EMAIL_URL, which can't be had here. It takes
 * the app's multipart/form-data POST (fields "recipients" and "photo"), writes each message into
 * an outbox folder (recipients.txt and the photo) instead of mailing it, and answers 200; a POST
 * that lacks either field gets 400. Point the app at it with the JVM's proxy setting:
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 *
 * Run: java stubs/EmailServerStub.java [port] [outbox]   (defaults 8025, outbox)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class EmailServerStub {

    public static HttpServer start(int port, final File outbox) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> handle(exchange, outbox));
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File outbox) throws IOException {
        Map<String, byte[]> fields = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equals(exchange.getRequestMethod()) && type != null && type.contains("boundary=")) {
            fields = parseMultipart(exchange.getRequestBody().readAllBytes(),
                    type.substring(type.indexOf("boundary=") + 9));
        }
        byte[] recipients = fields.get("recipients");
        byte[] photo = fields.get("photo");
        int code = 400;
        if (recipients != null && recipients.length > 0 && photo != null && photo.length > 0) {
            File message = new File(outbox, System.currentTimeMillis() + "-" + System.nanoTime());
            message.mkdirs();
            Files.write(new File(message, "recipients.txt").toPath(), recipients);
            Files.write(new File(message, "photo.jpg").toPath(), photo);
            code = 200;
        }
        byte[] answer = (code == 200 ? "sent" : "recipients and photo are required").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** Splits a multipart/form-data body into its named parts; ISO-8859-1 keeps the bytes as they are. */
    static Map<String, byte[]> parseMultipart(byte[] body, String boundary) {
        Map<String, byte[]> fields = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameStart = part.indexOf("name=\"");
            if (headerEnd < 0 || nameStart < 0 || nameStart > headerEnd) {
                continue;
            }
            String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            fields.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return fields;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8025;
        File outbox = new File(args.length > 1 ? args[1] : "outbox");
        start(port, outbox);
        System.out.println("E-mail server stand-in on 127.0.0.1:" + port + ", outbox " + outbox.getAbsolutePath());
    }
}
