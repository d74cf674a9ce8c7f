// Stand-in for the message service that the screens fetch from (smsbank-service.example), which
// can't be had here: a small HTTP server on the JDK's own com.sun.net.httpserver. It answers
// GET /service/message/<category> with the messages of <category>.txt in its folder, one message
// a line, each followed by " sms_end ", the format of the screens' offlineMessages; a category
// with no file answers 404.
// Start: java stubs/service/smsbank/service/MessageService.java [folder] (port 80; the default
// folder is stubs/service/messages).
package smsbank.service;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class MessageService {

    static final String PREFIX = "/service/message/";

    public static void main(String[] args) throws IOException {
        start(80, Paths.get(args.length > 0 ? args[0] : "stubs/service/messages"));
    }

    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext(PREFIX, exchange -> {
            // getPath() is decoded, so good%20night names "good night.txt"
            String category = exchange.getRequestURI().getPath().substring(PREFIX.length());
            Path file = folder.resolve(category + ".txt");
            int status = 200;
            StringBuilder body = new StringBuilder();
            if (Files.isRegularFile(file)) {
                for (String message : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    body.append(message).append(" sms_end ");
                }
            } else {
                status = 404;
                body.append("No messages for ").append(category);
            }
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }
}
