/*
 * Stand-in for the game's stats server (a game's server, not part of this project): a small HTTP
 * server on 127.0.0.1 at a free port. index.php?action=register issues a new id, action=login
 * answers for an id it issued and refuses any other; it keeps what each request was sent.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StatsServer {
    private final HttpServer                server;
    private final Set<String>               issued   = new HashSet<String>();
    private final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public StatsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to give PGSStat as its SERVER_ADDRESS. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/projects/mermaid/";
    }

    /** The query parameters of every request, in the order they came. */
    public List<Map<String, String>> received() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        received.add(query);
        int status = 200;
        String answer;
        synchronized (issued) {
            if ("register".equals(query.get("action"))) {
                // 19 characters with the first ':' at the fifth
                String id = String.format("%04d:", issued.size() + 1) + UUID.randomUUID().toString().replace("-", "").substring(0, 14);
                issued.add(id);
                answer = "OK ID " + id;
            } else if ("login".equals(query.get("action")) && issued.contains(query.get("uniqueID"))) {
                answer = "OK LOGIN " + query.get("uniqueID");
            } else {
                status = 403;
                answer = "REFUSED";
            }
        }
        byte[] body = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
