/*
 * Polls PowerInformationGetter in a background loop and shows the latest usage, capacity, usage
 * rate, saving status and fetch time in labels, and also puts the rate in the tray tooltip. After
 * a successful fetch the loop waits updatePeriod seconds before the next one; after a failed fetch
 * it waits only two minutes. The wait ticks once a second and ends early when
 * updateButtonAction(true) sets the shared volatile flag. A tray balloon appears only when usage
 * differs from the previous fetch and the setting allows balloons.
 */
package valdatra.updater;

import java.awt.Color;
import java.awt.TrayIcon;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;

import valdatra.SettingManager;
import valdatra.json.PowerInformation;
import valdatra.json.PowerInformationGetter;

public class PowerInformationUpdater implements Runnable
{
    private JLabel timeLabel;
    private JLabel powerRateLabel;
    private JLabel powerLabel;
    private JLabel capacityLabel;
    private JLabel savingLabel;
    private JLabel infoLabel;
    private TrayIcon tray;
    /**
     * 600 ticks of one second gives a fetch every ten minutes.
     */
    private int updatePeriod = 600; // 秒単位
    private int updateCount = updatePeriod;
    /**
     * Usage from the last shown fetch; because it starts at zero, the first fetch with nonzero
     * usage counts as a change.
     */
    private int lastTimePower = 0;
    private PowerInformationGetter infoGetter = null;
    private Thread thread = null;
    private SettingManager settingManager = null;
    private volatile boolean updateButtonInfo = false;

    /**
     * Passing true makes the worker stop waiting after its current one-second sleep; passing false
     * clears a pending request.
     */
    public void updateButtonAction(boolean updateButtonInfo)
    {
        this.updateButtonInfo = updateButtonInfo;
    }
    
    public PowerInformationUpdater(JLabel timeLabel, JLabel powerRateLabel, JLabel powerLabel, JLabel capacityLabel, JLabel savingLabel, JLabel infoLabel, TrayIcon tray,SettingManager settingManager)
    {
        this.timeLabel = timeLabel;
        this.powerRateLabel = powerRateLabel;
        this.powerLabel = powerLabel;
        this.capacityLabel = capacityLabel;
        this.savingLabel = savingLabel;
        this.infoLabel = infoLabel;
        this.tray = tray;
        this.settingManager = settingManager;
        infoGetter = new PowerInformationGetter();
    }

    public void start()
    {
        thread = new Thread(this);
        thread.start();
    }

    public void run()
    {
        while (true)
        {
            PowerInformation info = infoGetter.getLatestTodenInformation();
            if (info != null)
            {
                updateCount = updatePeriod;
                String currentTime = Calendar.getInstance().getTime().toString();
                infoLabel.setText("最新情報を取得しました(" + currentTime +"現在)");
                String date = info.getYear() + "年" + info.getMonth() + "月" + info.getDay() + "日" + info.getHour() + "時現在の情報";
                timeLabel.setText(date);

                // Usage rate as a percentage rounded to one decimal. For example, usage 3500 and
                // capacity 4500 give 77.777..., rounded to 77.8, which is shown in blue because it
                // is above 60 but not above 80.
                double powerRate = info.getUsage() / (double) info.getCapacity();
                powerRate *= 100;
                BigDecimal powerRateDecimal = new BigDecimal(powerRate).setScale(1, RoundingMode.HALF_DOWN);
                double power = powerRateDecimal.doubleValue();
                if (power > 80)
                {
                    powerRateLabel.setForeground(Color.RED);
                } else if (power > 60){
                    powerRateLabel.setForeground(Color.BLUE);
                } else {
                    powerRateLabel.setForeground(Color.GREEN);
                }
                powerRateLabel.setText(power + "%");
                powerLabel.setText(info.getUsage() + "万kW");
                capacityLabel.setText(info.getCapacity() + "万kW");

                if (info.isSaving())
                {
                    savingLabel.setText("現在実施中");
                } else {
                    savingLabel.setText("実施なし");
                }
                if (tray != null)
                {
                    String baloonString = "現在の電力使用率 " + power + "% (Toden Power Information)";
                    tray.setToolTip(baloonString);
                    // The change check and the lastTimePower update run only when a tray icon was
                    // given.
                    if (lastTimePower != info.getUsage()) // 値が変った場合バルーンを表示
                    {
                        if(settingManager.isVisibleBaloon())
                        {
                            tray.displayMessage("電力使用状況 最新情報", baloonString, TrayIcon.MessageType.INFO);
                        }
                    }
                    lastTimePower = info.getUsage();
                }
            } else {
                // A failed fetch is retried after 120 seconds instead of the full period.
                updateCount = 2 * 60;
            }
            try
            {
                while (updateCount > 0)
                {
                    // The sleep comes before the flag check, so a request is answered within about
                    // one second.
                    Thread.sleep(1 * 1000);
                    updateCount--;
                    if (updateButtonInfo)
                    {
                        updateButtonInfo = false;
                        break;
                    }
                }
            } catch (InterruptedException ex)
            {
                // An interrupt abandons the wait and the loop fetches again.
                Logger.getLogger(PowerInformationUpdater.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }

}
