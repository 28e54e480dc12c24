/*
 * Parses the XML response into CityGroupInfo entries, one per CityGroup element anywhere under the
 * root. Each entry gets a CityGroupTimeInfo built from the All text and the StartRfc and EndRfc
 * dates. External DTD and entity loading are turned off before parsing. A null input returns null
 * and a SAXParseException goes to the caller. Any other failure is printed and gives null, and a
 * response without CityGroup elements gives an empty list.
 */
package valdatra.updater.blackout;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * 
 * xml->pojoへTeidenApi返り値のxmlをパースする
 * 
 * 
 */
public class CityGroupInfoXmlParser
{

    private static final String ROOT = "TeidenAPI";
    private static final String RESULT = "Result";
    private static final String CITY_GROUP = "CityGroup";
    private static final String PREFECTURE = "Prefecture";
    private static final String CITY_NAME1 = "CityName1";
    private static final String CITY_NAME2 = "CityName2";
    private static final String GROUP = "Group";
    private static final String SUB_GROUP = "SubGroup";
    private static final String ALL = "All";
    private static final String COUNT = "Count";
    private static final String START_RFC = "StartRfc";
    private static final String END_RFC = "EndRfc";
    private static final String DEFAULT_ENCODING = "utf8";
    /**
     * RFC 2822 style date pattern; it is parsed with an English locale so day and month names are
     * read in English.
     */
    private static final String rfc2822Pattern = "EEE, dd MMM yyyy HH:mm:ss Z";

    public static List<CityGroupInfo> XMLToCityGroupInformation(String xml) throws SAXParseException,UnsupportedEncodingException
    {
        String xmlData = xml;
        if (xmlData == null)
        {
            return null;
        }
        try
        {
            // Round trip through UTF-8 bytes; text that is valid Unicode comes back unchanged.
            xmlData = new String(xmlData.getBytes(DEFAULT_ENCODING), DEFAULT_ENCODING);
        } catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
        }
        List<CityGroupInfo> result = new ArrayList<CityGroupInfo>();
        try
        {
            DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
            // 外部エンティティを読み込まない
            dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbfactory.setExpandEntityReferences(false);
            DocumentBuilder builder = dbfactory.newDocumentBuilder();
            StringReader sr = new StringReader(xmlData);
            InputSource is = new InputSource(sr);
            Document doc = builder.parse(is);

            Element root = doc.getDocumentElement();
            //root == TeidenApi が帰ってくる　本当はRootを確認したい　

            NodeList resultInfo = root.getElementsByTagName(CITY_GROUP);
            for (int i = 0; i < resultInfo.getLength(); i++)
            {
                Element element = (Element) resultInfo.item(i);
                String prefecture = getChildren(element, PREFECTURE);
                String cityName1 = getChildren(element, CITY_NAME1);
                String cityName2 = getChildren(element, CITY_NAME2);
                String group = getChildren(element, GROUP);
                String subGroup = getChildren(element, SUB_GROUP);
                String all = getChildren(element, ALL);
                String count = getChildren(element, COUNT);
                String startrfc = getChildren(element, START_RFC);
                String endrfc = getChildren(element, END_RFC);
                CityGroupInfo info= new CityGroupInfo();
                info.setPrefecture(prefecture);
                info.setCityName1(cityName1);
                info.setCityName2(cityName2);
                info.setGroup(group);
                info.setSubGroup(subGroup);
                
                
                
                CityGroupTimeInfo timeInfo = new CityGroupTimeInfo();
                timeInfo.setAll(all);
                // A date problem affects only this entry: the exception is printed and the entry
                // is still added without dates.
                try{
                DateFormat dateFormat = new SimpleDateFormat(rfc2822Pattern, Locale.ENGLISH);
                // A StartRfc of six characters or fewer means no dates are parsed. A missing
                // StartRfc is null here and throws, and the catch absorbs that the same way.
                // EndRfc is parsed only together with it.
                if (startrfc.length() > 6)
                {
                    Date startrfcDate = dateFormat.parse(startrfc);
                    Date endrfcDate = dateFormat.parse(endrfc);
                
                    timeInfo.setStartRfc(startrfcDate);
                    timeInfo.setEndRfc(endrfcDate);
                }
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
                info.setTimeInfo(timeInfo);
                result.add(info);
            }

            return result;
        } catch (SAXParseException sae)
        {
            throw sae;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the text of the first descendant named tagName, or null when there is none or it has
     * no child node. Only the first child node is read, so text split by a comment or a CDATA
     * section is cut short.
     */
    private static String getChildren(Element element, String tagName)
    {
        NodeList list = element.getElementsByTagName(tagName);
        Element cElement = (Element) list.item(0);
        if (cElement != null && cElement.getFirstChild() != null)
        {
            return cElement.getFirstChild().getNodeValue();
        }
        return null;
    }
}
