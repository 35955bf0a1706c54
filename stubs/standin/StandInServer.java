// Stand-in for the two servers the app reads and that can't be had here: the more-apps list server
// (a_MoreApps, reached as a plain HTTP proxy through http.proxyHost and http.proxyPort) and the ads
// data server (a_Ads_init and a_MoreAppAd, reached through the ads.server setting). It serves
// data.json beside it, applying the query the app sends, and the images in images/. A list or
// table given there as anything but its JSON form (a string, say) is sent back as it is.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    public static final File DEFAULT_DATA = new File("stubs/standin/data.json");

    private static final Pattern TABLE = Pattern.compile("/[^/]+/[^/]+/data/([^/]+)");
    private static final Pattern WHERE = Pattern.compile("(\\w+)\\s*(!=|=)\\s*'([^']*)'");

    private final HttpServer server;
    private final File dataFile;

    /**
     * Starts serving dataFile on the given port of the loopback address (0 picks a free one).
     */
    public StandInServer(int port, File dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Points the app at this server: the ads data server's base address, and the proxy that the
     * list server's and the images' http URLs go through.
     */
    public void pointAppHere() {
        System.setProperty("ads.server", "http://127.0.0.1:" + getPort() + "/");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Through the proxy the request line holds the whole URL; only its path and query count.
        String path = exchange.getRequestURI().getPath();
        try {
            Matcher table = TABLE.matcher(path);
            if (path.startsWith("/images/")) {
                File image = new File(dataFile.getParentFile(), path.substring(1));
                if (!image.isFile()) {
                    send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                }
            } else if (path.startsWith("/app/api/all/applist/")) {
                sendText(exchange, 200, data().get("applist").toString());
            } else if (table.matches()) {
                Object rows = data().getJSONObject("tables").opt(table.group(1));
                if (rows == null) {
                    sendText(exchange, 404, "{\"message\":\"Table not found\"}");
                } else if (rows instanceof JSONArray) {
                    sendText(exchange, 200, query((JSONArray) rows, parseQuery(exchange.getRequestURI().getRawQuery())).toString());
                } else {
                    sendText(exchange, 200, rows.toString());
                }
            } else {
                sendText(exchange, 404, "{\"message\":\"Not found\"}");
            }
        } catch (IllegalArgumentException e) {
            sendText(exchange, 400, "{\"message\":\"" + e.getMessage() + "\"}");
        } catch (Exception e) {
            sendText(exchange, 500, "{\"message\":\"" + e + "\"}");
        }
    }

    private JSONObject data() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseQuery(String rawQuery) throws Exception {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    /**
     * The rows that the where clause keeps (Field='value' or Field!='value'), ordered by sortBy
     * (Field asc or Field desc), at most pageSize of them.
     */
    static JSONArray query(JSONArray rows, Map<String, String> query) throws Exception {
        List<JSONObject> result = new ArrayList<>();
        String where = query.get("where");
        Matcher clause = where == null ? null : WHERE.matcher(where.trim());
        if (clause != null && !clause.matches()) {
            throw new IllegalArgumentException("Unsupported where clause");
        }
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (clause == null || row.optString(clause.group(1)).equals(clause.group(3)) == clause.group(2).equals("=")) {
                result.add(row);
            }
        }
        String sortBy = query.get("sortBy");
        if (sortBy != null) {
            String[] parts = sortBy.trim().split("\\s+");
            final String field = parts[0];
            Comparator<JSONObject> order = Comparator.comparingDouble(row -> row.optDouble(field, Double.MAX_VALUE));
            Collections.sort(result, parts.length > 1 && parts[1].equalsIgnoreCase("desc") ? order.reversed() : order);
        }
        int pageSize = query.containsKey("pageSize") ? Integer.parseInt(query.get("pageSize")) : result.size();
        return new JSONArray(result.subList(0, Math.min(pageSize, result.size())));
    }

    private static void sendText(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Serves until stopped: arguments are the port (default 8085) and the data file.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        File data = args.length > 1 ? new File(args[1]) : DEFAULT_DATA;
        new StandInServer(port, data);
        System.out.println("Stand-in server on 127.0.0.1:" + port + " serving " + data);
    }
}
