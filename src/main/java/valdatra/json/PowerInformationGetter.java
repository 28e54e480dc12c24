/*
 * Fetches hourly power information as JSON over HTTP and decodes it with JSONIC into
 * PowerInformation objects. getInformation performs the GET and returns the body as one string, or
 * an empty string if connecting fails. The two typed methods build a path, call getInformation and
 * decode the result, returning null on failure. PowerChartCreater uses the per-day method to fill
 * its chart.
 */
package valdatra.json;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.arnx.jsonic.JSON;

/**
 * 東京電力の需要情報を取得するクラス
 *
 */
public class PowerInformationGetter {

    private static final String informationAddress = "http://tepco-usage-api.appspot.com/";
    private static final String latestInformationAddress = informationAddress + "latest.json";

    public String getInformation(String address) {
        URL url = null;
        BufferedReader reader = null;

        //HTTPサーバへ接続，レスポンスを取得する
        try {
            //URLのパース
            url = new URL(address);
            //http接続
            HttpURLConnection http = (HttpURLConnection) url.openConnection();
            http.setRequestMethod("GET");
            http.connect();
            // getInputStream throws IOException for an error status, so such responses also end as
            // an empty string.
            reader = new BufferedReader(new InputStreamReader(http.getInputStream()));
        } catch (MalformedURLException ex) {
            Logger.getLogger(PowerInformationGetter.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(PowerInformationGetter.class.getName()).log(Level.SEVERE, null, ex);
        }

        String data = "";
        String line = "";
        //接続に失敗した場合は空文字列を返す
        if (reader == null) {
            return data;
        }
        // Closing the reader also closes the connection's input stream. A read failure returns
        // whatever was read so far.
        try (BufferedReader in = reader) {
            while ((line = in.readLine()) != null) {
                data += line;
            }
        } catch (IOException ex) {
            Logger.getLogger(PowerInformationGetter.class.getName()).log(Level.SEVERE, null, ex);
        }

        return data;
    }

    public PowerInformation getLatestTodenInformation() {
        String info = getInformation(latestInformationAddress);
        PowerInformation information = null;
        try {
            // Returns null if the fetch or the decode fails. JSONIC decodes an empty body into an
            // empty object, so the empty string of a failed fetch is not decoded.
            if (info.length() > 0) {
                information = JSON.decode(info, PowerInformation.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return information;
    }

    public PowerInformation[] getDayTodenInformation(int year, int month, int day) {
        String info = getInformation(informationAddress + year + "/" + month + "/" + day + ".json");
        PowerInformation[] information = null;
        try {
            // The body is decoded even when empty, and any exception is printed and leaves null as
            // the result.
            information = JSON.decode(info, PowerInformation[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return information;
    }
}
