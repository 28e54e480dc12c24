/*
 * Turns a Teiden API XML response string into a BlackoutResultInfo holding a zip code, a total
 * count and two timestamps. It parses with a DOM builder that has external entity resolution
 * turned off. It then reads the text of the Zip, Total, PowerCutTime and GroupData elements under
 * each ResultInfo element, using a private helper that takes the first match.
 */
package valdatra.updater.blackout;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class TeidenApiResultInfoXmlParser {

		private final static String ROOT = "TeidenAPI";
		private final static String RESULT_INFO = "ResultInfo";

		private final static String ZIP = "Zip";
		private final static String TOTAL = "Total";
		private final static String LAST_UP_DATE = "LastUpDate";
		private final static String POWERCUTTIME = "PowerCutTime";
		private final static String GROUPDATA = "GroupData";

	    private static final String DEFAULT_ENCODING = "utf8";
		private static final String rfc2822Pattern = "EEE, dd MMM yyyy HH:mm:ss Z";

		/**
		 * Returns null for null input or for any failure other than a SAX parse error, which is
		 * rethrown to the caller. Each ResultInfo element writes into the same result object, so
		 * when there are several, the values from the last one win.
		 */
		public static BlackoutResultInfo XMLToTeidenInformation(String xml) throws SAXParseException, UnsupportedEncodingException {

			String xmlData = xml;

			if(xmlData == null){
				return null;
			}


			try {
			    // The string is encoded to UTF-8 bytes and decoded back; if that fails, the
			    // failure is only logged and the original text is used.
			    xmlData = new String(xmlData.getBytes(DEFAULT_ENCODING), DEFAULT_ENCODING);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

		    BlackoutResultInfo  result = new  BlackoutResultInfo();

		    try{
		        DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		        // Do not resolve external entities; ignore parsers that lack these features
		        try {
		            dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		        } catch (ParserConfigurationException ignored) {
		        }
		        try {
		            dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		        } catch (ParserConfigurationException ignored) {
		        }
		        dbfactory.setExpandEntityReferences(false);
		        DocumentBuilder builder = dbfactory.newDocumentBuilder();
		        StringReader sr = new StringReader(xmlData);
		        InputSource is = new InputSource(sr);
		        Document doc = builder.parse(is);
		        Element root = doc.getDocumentElement();
		        NodeList resultInfo = root.getElementsByTagName(RESULT_INFO);
		        for(int i = 0; i < resultInfo.getLength(); i++){
		            Element element = (Element)resultInfo.item(i);
		            //ZIP
		            String zip = getChildren(element, ZIP);
		            String total = getChildren(element, TOTAL);
		            String powerCutTime = getChildren(element, POWERCUTTIME);
		            String groupData = getChildren(element, GROUPDATA);


					// Zip is stored before the numeric and date parsing, so it is kept even when
					// those fail.
					result.setZip(zip);

		            // All three values are parsed before any setter runs, so total and both dates
		            // are updated together or not at all. A missing or malformed value is logged,
		            // and the fields keep their earlier values.
		            try {
						int totalInt = Integer.parseInt(total);
				        // An English locale lets day and month abbreviations parse whatever the
				        // default locale is.
				        DateFormat dateFormat = new SimpleDateFormat(rfc2822Pattern, Locale.ENGLISH);
						Date powerCutTimeDate = dateFormat.parse(powerCutTime);
						Date groupDataDate = dateFormat.parse(groupData);

						result.setTotal(totalInt);
						result.setPowerCutTime(powerCutTimeDate);
						result.setGroupData(groupDataDate);
					} catch (Exception e) {
						e.printStackTrace();
					}
		        }
		        return result;
		    }catch (SAXParseException e) {
				throw e;
			}catch(Exception e){
		        e.printStackTrace();
		        return null;
		    }
		}

		//子供コードを取得する
		private static String getChildren(Element element , String tagName){
		    // The search covers all descendants, not just direct children, and returns null when
		    // the tag is absent or the element is empty.
		    NodeList list = element.getElementsByTagName(tagName);
		    Element cElement = (Element)list.item(0);
		    if(cElement != null && cElement.getFirstChild() != null){
		        return cElement.getFirstChild().getNodeValue();
		    }
		    return null;
		}
	}
