/*
 * Stand-in for the servers that the app downloads from, which can't be reached here:
 * port 80 serves the files under the data folder by request path, for both feed hosts, and
 * port 443 answers the sunrise-sunset API's /json?lat=..&lng=..&date=today&formatted=0 with
 * times that commons-suncalc computes for that place and today's UTC date.
 * Arguments: the data folder, the PKCS12 key store holding the HTTPS key, and its password.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.shredzone.commons.suncalc.SunTimes;

public class FeedServer {

    private static final DateTimeFormatter ISO_UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'+00:00'");

    public static void main(String[] args) throws Exception {
        Path data = Paths.get(args[0]).toAbsolutePath().normalize();
        InetAddress loopback = InetAddress.getLoopbackAddress();

        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        http.createContext("/", exchange -> {
            Path file = data.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (file.startsWith(data) && Files.isRegularFile(file)) {
                reply(exchange, 200, Files.readString(file));
            } else {
                reply(exchange, 404, "Not found");
            }
        });
        http.start();

        char[] password = args[2].toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/json", FeedServer::sunriseSunset);
        https.start();
    }

    /** The day's rise and set, searched from local mean midnight so that both fall on that day. */
    private static void sunriseSunset(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        double lat = Double.parseDouble(query.get("lat"));
        double lng = Double.parseDouble(query.get("lng"));
        // The date argument is not read: times are always for today's UTC date, where the real API
        // takes any date.
        ZonedDateTime midnight = LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).minusSeconds(Math.round(lng / 15 * 3600));
        SunTimes times = SunTimes.compute().on(midnight).at(lat, lng).execute();
        // Only sunrise and sunset are returned; the real API's results also hold solar noon, day
        // length and twilight times.
        reply(exchange, 200, "{\"results\":{\"sunrise\":\"" + utc(times.getRise()) + "\",\"sunset\":\""
                + utc(times.getSet()) + "\"},\"status\":\"OK\"}");
    }

    private static String utc(ZonedDateTime time) {
        return ISO_UTC.format(time.withZoneSameInstant(ZoneOffset.UTC));
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
