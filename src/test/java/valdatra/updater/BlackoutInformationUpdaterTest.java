/*
 * Starts a BlackoutInformationUpdater on fresh labels with a SettingManager built in memory and
 * checks what it writes into its four labels. The cases are a matching area with a future start
 * time, a matching area with no plan, no area set, and an area that matches nothing served. One
 * postal code is served with two areas, and the first starts two hours after class setup so the
 * countdown can be checked within a range.
 */
package valdatra.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

import valdatra.SettingManager;
import valdatra.TestSupport;

public class BlackoutInformationUpdaterTest {

    private final JLabel group = new JLabel();
    private final JLabel address = new JLabel();
    private final JLabel schedule = new JLabel();
    private final JLabel countdown = new JLabel();

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.start();
        // Times are formatted in English, like "Sun, 20 Mar 2011 09:20:00 +0900", and the same
        // instant two hours ahead is used for both start and end.
        SimpleDateFormat rfc = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        String start = rfc.format(new Date(System.currentTimeMillis() + 2 * 60 * 60 * 1000));
        TestSupport.put("http://mukku.org/v1.01/?input=zip&zn=2430203&output=xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<TeidenAPI><Result>"
                + TestSupport.cityGroup("下荻野", "1", "A", "3月20日 09:20～13:00", start, start)
                + TestSupport.cityGroup("上荻野", "5", "B", "なし", "-", "-")
                + "</Result></TeidenAPI>");
    }

    private void show(String zip, String city2, String group, String subGroup) throws Exception {
        SettingManager setting = new SettingManager();
        setting.setZip(zip);
        // A null city2 leaves the area unset, which covers the "not set" case.
        if (city2 != null) {
            setting.setCityGroupInfo(TestSupport.area(city2, group, subGroup));
        }
        new BlackoutInformationUpdater(this.group, address, schedule, countdown, setting).start();
        // The updater writes the labels in the background, so the test waits until the countdown
        // label holds text. JUnit creates a new instance for each test, so each test starts with
        // empty labels.
        TestSupport.waitUntil(() -> !countdown.getText().isEmpty());
    }

    @Test
    public void showsTheSetAreaWithCountdown() throws Exception {
        show("2430203", "下荻野", "1", "A");
        assertEquals("神奈川県厚木市下荻野", address.getText());
        assertEquals("第1グループ A", group.getText());
        assertEquals("3月20日 09:20～13:00", schedule.getText());
        // The countdown should be two hours minus the time since setup. For example, 30 seconds
        // later it reads 01時間59分30秒. The pattern accepts 01時間59分00秒 through 02時間00分00秒, so up to
        // about a minute may pass.
        assertTrue(countdown.getText(), countdown.getText().matches("(01時間59分[0-5]\\d|02時間00分00)秒"));
    }

    @Test
    public void shortScheduleShowsNoPlan() throws Exception {
        show("2430203", "上荻野", "5", "B");
        assertEquals("第5グループ B", group.getText());
        assertEquals("実施予定なし", schedule.getText());
        // With no plan the countdown is zero.
        assertEquals("00時間00分00秒", countdown.getText());
    }

    @Test
    public void noAreaOrNoMatchShowsNotSet() throws Exception {
        show("2430203", null, null, null);
        assertEquals("地域情報は設定されていません", address.getText());
        assertEquals("設定されていません", schedule.getText());
        assertEquals("設定されていません", group.getText());
        assertEquals("設定されていません", countdown.getText());
        // Cleared by hand so the wait in the next show call waits for the new updater's output,
        // not the old text.
        countdown.setText("");
        // Group 2 matches neither served area (下荻野 is group 1), so the result is the same as
        // having no area set.
        show("2430203", "下荻野", "2", "A");
        assertEquals("地域情報は設定されていません", address.getText());
        assertEquals("設定されていません", countdown.getText());
    }
}
