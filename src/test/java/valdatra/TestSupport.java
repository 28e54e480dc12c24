/*
 * Runs a local HTTP server that the JVM uses as its HTTP proxy, so requests that honour the
 * http.proxyHost and http.proxyPort properties reach it with absolute URLs and get the body set
 * for that URL. start is safe to call from every test class; put sets or removes a body, and
 * REQUESTS records each URL asked for. Small builders make usage JSON, area objects and CityGroup
 * XML, and waitUntil polls a condition while background updaters work.
 */
package valdatra;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import valdatra.updater.blackout.CityGroupInfo;

/**
 * テスト用の補助クラス
 *
 * http.proxyHost / http.proxyPort でプロキシとして使われるHTTPサーバを起動し，URLごとに設定された本文を返す．
 */
public class TestSupport {

    /**
     * URLごとの応答本文
     */
    private static final Map<String, String> BODIES = new ConcurrentHashMap<String, String>();
    /**
     * 受け付けたURL
     */
    public static final List<String> REQUESTS = new CopyOnWriteArrayList<String>();
    /**
     * HTTPサーバ
     */
    private static HttpServer server = null;

    /**
     * サーバを起動し，JVMのプロキシ設定をサーバへ向ける（起動済みなら何もしない）
     */
    public static synchronized void start() throws IOException {
        // synchronized plus the null check mean only the first caller creates the server, so the
        // proxy port set below never changes during a run.
        if (server != null) {
            return;
        }
        // Port 0 lets the OS pick a free port; the real port is read after start for the proxy
        // property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getRawPath() + (query == null ? "" : "?" + query);
            // Every URL is recorded before the lookup, so URLs with no body set are also recorded.
            REQUESTS.add(url);
            String body = BODIES.get(url);
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            // An unknown URL gets 404 with no body. Length -1 means no body at all, so a body set
            // to "" is answered 200 with no content; sending a length of 0 would mean a chunked
            // body instead.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The properties are set after the server starts so the real port is known; start must run
        // before a test opens any connection.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", server.getAddress().getPort() + "");
    }

    /**
     * URLの応答本文を設定する（nullなら404を返す）
     */
    public static void put(String url, String body) {
        // A null body removes the entry, so the handler answers 404, which lets tests simulate a
        // failed fetch.
        if (body == null) {
            BODIES.remove(url);
        } else {
            BODIES.put(url, body);
        }
    }

    /**
     * 電力情報1件のJSONを返す
     */
    public static String usageJson(int year, int month, int day, int hour, int usage, int capacity, boolean saving) {
        // The keys match the PowerInformation fields, and the boolean is written unquoted as true
        // or false.
        return "{\"year\":" + year + ",\"month\":" + month + ",\"day\":" + day + ",\"hour\":" + hour
                + ",\"usage\":" + usage + ",\"capacity\":" + capacity + ",\"saving\":" + saving + "}";
    }

    /**
     * 神奈川県厚木市の地域情報を返す
     */
    public static CityGroupInfo area(String city2, String group, String subGroup) {
        // Prefecture and the first city name are fixed; only the second city name, group and
        // subgroup vary.
        CityGroupInfo area = new CityGroupInfo();
        area.setPrefecture("神奈川県");
        area.setCityName1("厚木市");
        area.setCityName2(city2);
        area.setGroup(group);
        area.setSubGroup(subGroup);
        return area;
    }

    /**
     * 神奈川県厚木市の地域1件のCityGroup要素を返す
     */
    public static String cityGroup(String city2, String group, String subGroup, String all, String start, String end) {
        return "<CityGroup><Prefecture>神奈川県</Prefecture><CityName1>厚木市</CityName1><CityName2>" + city2
                + "</CityName2><Group>" + group + "</Group><SubGroup>" + subGroup + "</SubGroup><All>" + all
                + "</All><StartRfc>" + start + "</StartRfc><EndRfc>" + end + "</EndRfc></CityGroup>";
    }

    /**
     * 条件が成り立つまで最大10秒待つ
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 100 checks 100 ms apart, about 10 seconds. It returns quietly on timeout, so
        // callers assert afterwards to report the failure.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }
}
