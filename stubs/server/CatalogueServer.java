// Stand-in for the app's catalogue storage host (the bucket behind APIFactory, ManagerStorage and
// Amplify Storage): a small HTTP server on this machine that serves the files of stubs/server/data.
// The URL path is decoded, so "/API%2Fg3.camerag%2Fmusic.json" reads data/API/g3.camerag/music.json;
// query strings are ignored. "GET /list?prefix=P" answers the keys (paths relative to data) of all
// files whose key starts with P, one per line.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CatalogueServer {
    private static HttpServer server;

    /** Starts the server once (later calls reuse it) and returns its base URL. */
    public static synchronized String start(int port) throws IOException {
        if (server == null) {
            Path root = Paths.get(System.getProperty("catalogue.data", "stubs/server/data")).toAbsolutePath().normalize();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", exchange -> handle(exchange, root));
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8765));
    }

    private static void handle(HttpExchange exchange, Path root) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            if (path.equals("/list")) {
                String query = exchange.getRequestURI().getRawQuery();
                String prefix = "";
                if (query != null) {
                    for (String pair : query.split("&")) {
                        if (pair.startsWith("prefix=")) prefix = URLDecoder.decode(pair.substring(7), "UTF-8");
                    }
                }
                String start = prefix.startsWith("/") ? prefix.substring(1) : prefix;
                try (Stream<Path> files = Files.walk(root)) {
                    body = files.filter(Files::isRegularFile)
                            .map(p -> root.relativize(p).toString().replace('\\', '/'))
                            .filter(key -> key.startsWith(start))
                            .sorted()
                            .collect(Collectors.joining("\n"))
                            .getBytes(StandardCharsets.UTF_8);
                }
            } else {
                Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
                if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                body = Files.readAllBytes(file);
            }
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }
}
