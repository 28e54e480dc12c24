/*
 * A command-line check that fetches one fixed day's hourly usage JSON from a remote HTTP service
 * and prints the raw body. It then decodes the body into PowerInformation objects and prints each
 * one. The fetch mirrors PowerInformationGetter.getInformation: it returns the body with line
 * breaks removed, or an empty string when the connection fails.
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
public class PowerInfomationTest {

    private static final String informationAddress = "http://tepco-usage-api.appspot.com/";
    private static final String latestInformationAddress = informationAddress + "latest.json";

    public String getTodenInformation(String address) {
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
            // The reader decodes the body with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(http.getInputStream()));
        } catch (MalformedURLException ex) {
            Logger.getLogger(PowerInfomationTest.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(PowerInfomationTest.class.getName()).log(Level.SEVERE, null, ex);
        }

        String data = "";
        String line = "";
        //接続に失敗した場合は空文字列を返す
        if (reader == null) {
            return data;
        }
        try (BufferedReader in = reader) {
            while ((line = in.readLine()) != null) {
                // Lines are joined without separators. The JSON stays valid because line breaks
                // between tokens are only whitespace.
                data += line;
            }
        } catch (IOException ex) {
            Logger.getLogger(PowerInfomationTest.class.getName()).log(Level.SEVERE, null, ex);
        }

        return data;
    }

    public static final void main(String[] args) {
        // main only delegates to an instance so that main2 can call the instance fetch method.
        new PowerInfomationTest().main2(args);
    }

    public void main2(String[] args) {

        String info = getTodenInformation(informationAddress + "2011/3/20.json");
        System.out.println(info);
        try {
            // If decoding fails or yields null, the exception is caught below and its stack trace
            // printed, so no records are printed.
            PowerInformation[] information = JSON.decode(info, PowerInformation[].class);
            for (int i = 0; i < information.length; i++) {
                System.out.println(information[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
