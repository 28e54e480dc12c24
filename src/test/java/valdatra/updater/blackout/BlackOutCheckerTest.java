/*
 * Checks the blackout lookup against canned TeidenAPI XML. The first test registers a response for
 * the per-postal-code URL through TestSupport, then reads it back through BlackOutChecker. The
 * other tests call CityGroupInfoXmlParser directly on literal XML. Expected dates come from
 * parsing the same strings with RFC, so the checks compare instants rather than text.
 */
package valdatra.updater.blackout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.xml.sax.SAXParseException;

import valdatra.TestSupport;

public class BlackOutCheckerTest {

    private static final String START = "Mon, 21 Mar 2011 09:20:00 +0900";
    private static final String END = "Mon, 21 Mar 2011 13:00:00 +0900";

    /**
     * The English locale lets abbreviations such as Mon and Mar parse whatever the machine's
     * default locale is.
     */
    private static final SimpleDateFormat RFC = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

    @Test
    public void resultInfoOfPostalCode() throws Exception {
        TestSupport.start();
        // PowerCutTime and GroupData carry START and END, which the assertions below expect back
        // as parsed Date values.
        TestSupport.put("http://mukku.org/v1.01/?input=zip&zn=1000001&output=xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<TeidenAPI><ResultInfo><Zip>1000001</Zip><Total>2</Total><PowerCutTime>" + START
                + "</PowerCutTime><GroupData>" + END + "</GroupData></ResultInfo></TeidenAPI>");
        BlackoutResultInfo info = new BlackOutChecker().getBlackoutResultInfo("1000001");
        assertEquals("1000001", info.getZip());
        assertEquals(2, info.getTotal());
        assertEquals(RFC.parse(START), info.getPowerCutTime());
        assertEquals(RFC.parse(END), info.getGroupData());
    }

    @Test
    public void parsesEveryCityGroupAndLeavesShortDatesNull() throws Exception {
        List<CityGroupInfo> info = CityGroupInfoXmlParser.XMLToCityGroupInformation("<TeidenAPI><Result>"
                + TestSupport.cityGroup("下荻野", "1", "A", "3月21日 09:20～13:00", START, END)
                + TestSupport.cityGroup("上荻野", "5", "B", "なし", "Mon, 2", END)
                + "</Result></TeidenAPI>");
        assertEquals(2, info.size());
        assertEquals("下荻野", info.get(0).getCityName2());
        assertEquals("A", info.get(0).getSubGroup());
        assertEquals("3月21日 09:20～13:00", info.get(0).getTimeInfo().getAll());
        assertEquals(RFC.parse(START), info.get(0).getTimeInfo().getStartRfc());
        assertEquals(RFC.parse(END), info.get(0).getTimeInfo().getEndRfc());
        assertEquals("5", info.get(1).getGroup());
        // The second group's StartRfc is cut short, yet both its start and its end are expected
        // null, even though its EndRfc is the full END date.
        assertNull(info.get(1).getTimeInfo().getStartRfc());
        assertNull(info.get(1).getTimeInfo().getEndRfc());
    }

    @Test(expected = SAXParseException.class)
    public void brokenXmlThrows() throws Exception {
        // The root and Result elements are never closed, so parsing fails.
        CityGroupInfoXmlParser.XMLToCityGroupInformation("<TeidenAPI><Result>");
    }
}
