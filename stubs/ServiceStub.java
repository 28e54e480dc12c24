/*
 * Stand-in for the two web services that ValdaTra reads and that can't be reached here:
 *  - the power usage service (tepco-usage-api.appspot.com): latest.json and YEAR/MONTH/DAY.json,
 *    made from stubs/usage.csv;
 *  - the blackout area service (mukku.org): v1.01/?input=zip&zn=ZIP&output=xml, made from
 *    stubs/areas.csv.
 * Both files are read again on each request. The program reaches this server as its HTTP proxy,
 * and the Host of each request tells the two services apart.
 * Run from the project root: java stubs/ServiceStub.java [port]   (127.0.0.1, 8089 by default)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceStub {

    private static final Path DIR = Path.of("stubs");
    private static final String[] USAGE_KEYS = {"year", "month", "day", "hour", "usage", "capacity", "saving"};
    private static final String[] AREA_TAGS = {"Prefecture", "CityName1", "CityName2", "Group", "SubGroup", "All", "StartRfc", "EndRfc"};
    private static final Pattern DAY_PATH = Pattern.compile("/(\\d+)/(\\d+)/(\\d+)\\.json");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ServiceStub::handle);
        server.start();
        System.out.println("ServiceStub listening on 127.0.0.1:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String body = null;
        int status = 200;
        try {
            if (host != null && host.startsWith("tepco-usage-api.appspot.com")) {
                body = usage(exchange.getRequestURI().getPath());
            } else if (host != null && host.startsWith("mukku.org")) {
                body = areas(exchange.getRequestURI().getRawQuery());
            }
        } catch (Exception e) {
            status = 500;
            body = e.toString();
        }
        if (body == null) {
            status = 404;
            body = "not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("<?xml") ? "text/xml; charset=UTF-8" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Lines of a data file that are neither blank nor comments, split into fields. */
    private static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(DIR.resolve(file), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            // A field in double quotes may hold commas, as the RFC 2822 dates do.
            String[] fields = line.trim().split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
            for (int i = 0; i < fields.length; i++) {
                fields[i] = fields[i].replaceAll("^\"|\"$", "");
            }
            rows.add(fields);
        }
        return rows;
    }

    /** latest.json: the newest record; YEAR/MONTH/DAY.json: that day's records in hour order. */
    private static String usage(String path) throws IOException {
        List<String[]> rows = rows("usage.csv");
        Comparator<String[]> byTime = Comparator.comparingLong(r ->
                ((Long.parseLong(r[0]) * 100 + Long.parseLong(r[1])) * 100 + Long.parseLong(r[2])) * 100 + Long.parseLong(r[3]));
        if (path.equals("/latest.json")) {
            return rows.isEmpty() ? null : json(Collections.max(rows, byTime));
        }
        Matcher m = DAY_PATH.matcher(path);
        if (!m.matches()) {
            return null;
        }
        StringJoiner day = new StringJoiner(",", "[", "]");
        rows.stream()
                .filter(r -> Integer.parseInt(r[0]) == Integer.parseInt(m.group(1))
                        && Integer.parseInt(r[1]) == Integer.parseInt(m.group(2))
                        && Integer.parseInt(r[2]) == Integer.parseInt(m.group(3)))
                .sorted(byTime)
                .forEach(r -> day.add(json(r)));
        return day.toString();
    }

    private static String json(String[] row) {
        StringJoiner object = new StringJoiner(",", "{", "}");
        for (int i = 0; i < USAGE_KEYS.length; i++) {
            object.add("\"" + USAGE_KEYS[i] + "\":" + row[i].trim());
        }
        return object.toString();
    }

    /** The areas of the postal code zn as a TeidenAPI document. */
    private static String areas(String query) throws IOException {
        String zip = "";
        for (String param : (query == null ? "" : query).split("&")) {
            if (param.startsWith("zn=")) {
                zip = param.substring(3);
            }
        }
        SimpleDateFormat rfc2822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        String updated = rfc2822.format(Files.getLastModifiedTime(DIR.resolve("areas.csv")).toMillis());
        StringBuilder groups = new StringBuilder();
        int total = 0;
        for (String[] row : rows("areas.csv")) {
            if (!row[0].equals(zip)) {
                continue;
            }
            total++;
            groups.append("<CityGroup>");
            for (int i = 0; i < AREA_TAGS.length; i++) {
                groups.append(element(AREA_TAGS[i], row[i + 1]));
            }
            groups.append("</CityGroup>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<TeidenAPI><ResultInfo>"
                + element("Zip", zip) + element("Total", total + "")
                + element("PowerCutTime", updated) + element("GroupData", updated)
                + "</ResultInfo><Result>" + groups + "</Result></TeidenAPI>\n";
    }

    private static String element(String tag, String text) {
        return "<" + tag + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + tag + ">";
    }
}
