/*
 * Drives PowerInformationUpdater against a locally served latest.json. It checks the label texts,
 * the colour bands of the usage rate, recovery after a failed fetch, and the tray tooltip and
 * balloon rules. start waits for the background fetch to fill the rate label. press replaces the
 * served JSON, calls updateButtonAction(true) and waits for the expected rate text. The labels
 * belong to each test instance, so every test starts with empty labels.
 */
package valdatra.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.Color;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Test;

import valdatra.SettingManager;
import valdatra.TestSupport;

public class PowerInformationUpdaterTest {

    private static final String LATEST = "http://tepco-usage-api.appspot.com/latest.json";

    private final JLabel time = new JLabel();
    private final JLabel rate = new JLabel();
    private final JLabel usage = new JLabel();
    private final JLabel capacity = new JLabel();
    private final JLabel saving = new JLabel();
    private final JLabel info = new JLabel();

    @BeforeClass
    public static void startServer() throws Exception {
        TestSupport.start();
    }

    private PowerInformationUpdater start(TrayIcon tray, SettingManager setting) throws Exception {
        PowerInformationUpdater updater = new PowerInformationUpdater(time, rate, usage, capacity, saving, info, tray, setting);
        updater.start();
        // The first fetch runs in the background, so the test waits until the rate label holds
        // text.
        TestSupport.waitUntil(() -> !rate.getText().isEmpty());
        return updater;
    }

    /** latest.jsonを置き換えて更新ボタンを押し，使用率の表示が変わるまで待つ */
    private void press(PowerInformationUpdater updater, int use, int cap, String expectedRate) throws Exception {
        TestSupport.put(LATEST, TestSupport.usageJson(2011, 3, 20, 15, use, cap, false));
        updater.updateButtonAction(true);
        // waitUntil times out quietly, so the assertEquals below is what reports a wrong or
        // missing rate.
        TestSupport.waitUntil(() -> rate.getText().equals(expectedRate));
        assertEquals(expectedRate, rate.getText());
    }

    @Test
    public void showsLatestInformation() throws Exception {
        TestSupport.put(LATEST, TestSupport.usageJson(2011, 3, 20, 14, 3512, 4830, true));
        start(null, new SettingManager());
        assertEquals("2011年3月20日14時現在の情報", time.getText());
        // 3512 / 4830 = 0.72712…, shown with one decimal place as 72.7%.
        assertEquals("72.7%", rate.getText());
        assertEquals(Color.BLUE, rate.getForeground());
        assertEquals("3512万kW", usage.getText());
        assertEquals("4830万kW", capacity.getText());
        assertEquals("現在実施中", saving.getText());
        assertTrue(info.getText().startsWith("最新情報を取得しました("));
    }

    @Test
    public void updateButtonFetchesAgainAndRateColourChangesAtBounds() throws Exception {
        TestSupport.put(LATEST, TestSupport.usageJson(2011, 3, 20, 14, 500, 1000, false));
        PowerInformationUpdater updater = start(null, new SettingManager());
        assertEquals("実施なし", saving.getText());
        // The boundary cases map the colours out: 80.0% stays blue and 80.1% turns red; 60.0% is
        // green and 60.1% is blue. So at most 60 is green, above 60 up to 80 is blue, and above 80
        // is red.
        press(updater, 800, 1000, "80.0%");
        assertEquals(Color.BLUE, rate.getForeground());
        press(updater, 801, 1000, "80.1%");
        assertEquals(Color.RED, rate.getForeground());
        press(updater, 600, 1000, "60.0%");
        assertEquals(Color.GREEN, rate.getForeground());
        press(updater, 601, 1000, "60.1%");
        assertEquals(Color.BLUE, rate.getForeground());
    }

    @Test
    public void failedFetchLeavesLabelsAndUpdaterGoesOn() throws Exception {
        // A null body makes the server answer 404, so the first fetch fails.
        TestSupport.put(LATEST, null);
        PowerInformationUpdater updater = new PowerInformationUpdater(time, rate, usage, capacity, saving, info, null, new SettingManager());
        updater.start();
        // The pause gives the failed first fetch time to finish; the rate label still being empty
        // shows that the labels were not changed.
        Thread.sleep(1500);
        assertEquals("", rate.getText());
        // A later button press still updates the labels, so the failed fetch did not stop the
        // updater.
        press(updater, 500, 1000, "50.0%");
    }

    @Test
    public void trayShowsRateAndBalloonOnlyWhenUsageChangesAndBalloonIsOn() throws Exception {
        assumeTrue("システムトレイがない", SystemTray.isSupported());
        final List<String> balloons = new ArrayList<String>();
        // The subclass records balloon texts instead of showing them, and it is never added to the
        // system tray.
        TrayIcon tray = new TrayIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB)) {
            @Override
            public void displayMessage(String caption, String text, MessageType messageType) {
                balloons.add(text);
            }
        };
        SettingManager setting = new SettingManager();
        TestSupport.put(LATEST, TestSupport.usageJson(2011, 3, 20, 14, 500, 1000, false));
        PowerInformationUpdater updater = start(tray, setting);
        // The tooltip carries the current rate with one decimal place.
        assertEquals("現在の電力使用率 50.0% (Toden Power Information)", tray.getToolTip());
        // The first successful fetch shows exactly one balloon.
        assertEquals(1, balloons.size());
        // 使用電力が同じなら表示しない
        press(updater, 500, 2000, "25.0%");
        assertEquals("現在の電力使用率 25.0% (Toden Power Information)", tray.getToolTip());
        assertEquals(1, balloons.size());
        // バルーン非表示の設定なら表示しない
        setting.setVisibleBaloon(false);
        press(updater, 600, 2000, "30.0%");
        assertEquals(1, balloons.size());
        setting.setVisibleBaloon(true);
        press(updater, 700, 2000, "35.0%");
        // The balloon text is the same string as the tooltip for the new rate.
        assertEquals("現在の電力使用率 35.0% (Toden Power Information)", balloons.get(1));
    }
}
