// Stand-in for the remote config host, which can't be reached here: a small HTTP server on a free
// loopback port. GET /sl/custom_config/new?field=NAME answers with the file it was given for NAME, in
// the form RemoteConfig reads: Base64 of the UTF-8 text {"code":200,"data":"<the file's text>"}. A
// field with no file answers 404. Point the app at it with the system property theme.config.url.
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

public class ConfigServer implements Closeable {
    private final Map<String, File> files;
    private final HttpServer server;

    /** Starts serving each field's file. */
    public ConfigServer(Map<String, File> files) throws IOException {
        this.files = files;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sl/custom_config/new", this::answer);
        server.start();
    }

    /** The base URL for theme.config.url. */
    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    private void answer(HttpExchange exchange) throws IOException {
        File file = null;
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("field=")) {
                file = files.get(pair.substring("field=".length()));
            }
        }
        int status = 404;
        byte[] body = "no such field".getBytes(StandardCharsets.UTF_8);
        if (file != null && file.isFile()) {
            try {
                String data = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                String reply = new JSONObject().put("code", 200).put("data", data).toString();
                body = Base64.getEncoder().encode(reply.getBytes(StandardCharsets.UTF_8));
                status = 200;
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
