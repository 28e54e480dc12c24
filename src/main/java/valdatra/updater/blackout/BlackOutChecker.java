/*
 * Builds a query URL from a zip code, downloads the XML response with an HTTP GET and hands it to
 * one of two parsers. CityGroupInfoXmlParser yields a list of area groups and
 * TeidenApiResultInfoXmlParser yields a summary. getInformation does the download and returns an
 * empty string when the connection fails. Parse errors are logged and leave the result null, so
 * callers must handle a null return.
 */
package valdatra.updater.blackout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.SAXParseException;

/**
 * 
 * 停電実施予定のあるエリアを取得するサンプル
 * 
 * 
 */
public class BlackOutChecker
{
    /**
     * Base of every request; the zip is appended unchanged as the zn query value, with XML output
     * requested.
     */
    private static final String mukkuAddress = "http://mukku.org/v1.01/";

    public static void main(String args[])
    {
        new BlackOutChecker().main2();
    }

    /**
     * Fetches a fixed zn value and parses it, keeping nothing; only the log shows the outcome.
     */
    public void main2()
    {
        String address = mukkuAddress + "?input=zip&zn=2430203&output=xml";
        String data = getInformation(address);
        try
        {
            List<CityGroupInfo> info = CityGroupInfoXmlParser.XMLToCityGroupInformation(data);
        } catch (SAXParseException ex)
        {
            Logger.getLogger(BlackOutChecker.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedEncodingException ex)
        {
            Logger.getLogger(BlackOutChecker.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns null when the parser throws either of the two caught exceptions.
     */
    public BlackoutResultInfo getBlackoutResultInfo(String zip)
    {
        String address = mukkuAddress + "?input=zip&zn=" + zip + "&output=xml";
        String data = getInformation(address);
        BlackoutResultInfo info = null;
        try
        {
            info = TeidenApiResultInfoXmlParser.XMLToTeidenInformation(data);
        } catch (SAXParseException ex)
        {
            Logger.getLogger(BlackOutChecker.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedEncodingException ex)
        {
            Logger.getLogger(BlackOutChecker.class.getName()).log(Level.SEVERE, null, ex);
        }
        return info;
    }

    /**
     * Used by BlackoutInformationUpdater; returns null when parsing throws or the parser itself
     * returns null.
     */
    public List<CityGroupInfo> getBlackoutCityInfo(String zip)
    {
        String address = mukkuAddress + "?input=zip&zn=" + zip + "&output=xml";
        String data = getInformation(address);
        List<CityGroupInfo> info = null;
        try
        {
            info = CityGroupInfoXmlParser.XMLToCityGroupInformation(data);
        } catch (SAXParseException ex)
        {
            Logger.getLogger(BlackOutChecker.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedEncodingException ex)
        {
            Logger.getLogger(BlackOutChecker.class.getName()).log(Level.SEVERE, null, ex);
        }
        return info;
    }

    /**
     * Reads the whole body line by line, decoded as UTF-8, ending each line with a newline. A bad
     * URL or a failed connection is logged and leaves reader null. The try-with-resources accepts
     * a null resource and the null check skips the loop, so an empty string comes back.
     */
    public String getInformation(String address)
    {
        URL url = null;
        BufferedReader reader = null;

        try
        {
            url = new URL(address);

            HttpURLConnection http = (HttpURLConnection) url.openConnection();
            http.setRequestMethod("GET");
            http.connect();
            reader = new BufferedReader(new InputStreamReader(http.getInputStream(), "UTF-8"));
        } catch (MalformedURLException ex)
        {
            Logger.getLogger(BlackOutChecker.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex)
        {
            Logger.getLogger(BlackOutChecker.class.getName()).log(Level.SEVERE, null, ex);
        }
        String data = "";
        String line = "";
        // Closing in also closes the connection's input stream.
        try (BufferedReader in = reader)
        {
            // 接続に失敗した場合は空文字列を返す
            while (in != null && (line = in.readLine()) != null)
            {
                data += line + "\n";
            }
        } catch (IOException ex)
        {
            Logger.getLogger(BlackOutChecker.class.getName()).log(Level.SEVERE, null, ex);
        }
        return data;
    }
}
