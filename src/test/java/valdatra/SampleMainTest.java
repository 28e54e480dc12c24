/*
 * Runs two sample main methods against the local server from TestSupport and checks what they
 * produce. The first captures standard output while PowerInfomationTest.main prints a served day
 * of two records. The second collects every record published to BlackOutChecker's logger and
 * checks that BlackOutChecker.main asks for exactly one expected URL and logs nothing for an empty
 * Result element.
 */
package valdatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;

import valdatra.json.PowerInfomationTest;
import valdatra.updater.blackout.BlackOutChecker;

public class SampleMainTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Starting the server before any test also points the JVM's HTTP proxy at it, so the
        // requests below go to the local server.
        TestSupport.start();
    }

    @Test
    public void printsUsageRecordsOfTheDay() throws Exception {
        TestSupport.put("http://tepco-usage-api.appspot.com/2011/3/20.json", "[" + TestSupport.usageJson(2011, 3, 20, 9, 3070, 3500, true)
                + "," + TestSupport.usageJson(2011, 3, 20, 10, 3080, 3500, false) + "]");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Output is captured as UTF-8 with autoflush, and the finally block restores the real
        // stream even when main throws, so later tests print normally.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            PowerInfomationTest.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        String printed = out.toString("UTF-8");
        // The expected lines are exactly PowerInformation.toString for the two served records, so
        // printed.contains depends on that format.
        assertTrue(printed, printed.contains("PowerInformation{ year=2011 month=3 day=20 hour=9 usage=3070 capacity=3500 saving=true}"));
        assertTrue(printed, printed.contains("PowerInformation{ year=2011 month=3 day=20 hour=10 usage=3080 capacity=3500 saving=false}"));
    }

    @Test
    public void fetchesAndParsesAreasOfSamplePostalCode() throws Exception {
        String address = "http://mukku.org/v1.01/?input=zip&zn=2430203&output=xml";
        TestSupport.put(address, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><TeidenAPI><Result></Result></TeidenAPI>");
        final List<LogRecord> errors = new ArrayList<LogRecord>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                errors.add(record);
            }
            public void flush() {
            }
            public void close() {
            }
        };
        Logger.getLogger(BlackOutChecker.class.getName()).addHandler(handler);
        // REQUESTS is static and shared by all tests, so it is cleared just before the call under
        // test.
        TestSupport.REQUESTS.clear();
        try {
            BlackOutChecker.main(new String[0]);
        } finally {
            Logger.getLogger(BlackOutChecker.class.getName()).removeHandler(handler);
        }
        // The list must hold exactly the one postal-code URL: no extra or repeated requests.
        assertEquals(List.of(address), TestSupport.REQUESTS);
        // An empty Result must parse without any record reaching the handler.
        assertEquals(0, errors.size());
    }
}
