/*
 * Runs a background loop that looks up the planned-outage entry matching the saved area setting
 * and writes its address, group and schedule text into four labels. A lookup runs every
 * updatePeriod seconds, or sooner when update() is called. Each lookup goes through
 * BlackOutChecker.getBlackoutCityInfo with the saved zip, and the saved CityGroupInfo is compared
 * with each returned entry field by field. Between lookups a one-second tick counts updateCount
 * down and refreshes the countdown label from the entry's start time. update() and run() share
 * only the volatile flag, so a request is seen on the next tick.
 */
package valdatra.updater;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;

import valdatra.SettingManager;
import valdatra.updater.blackout.BlackOutChecker;
import valdatra.updater.blackout.CityGroupInfo;

public class BlackoutInformationUpdater implements Runnable{
    private SettingManager setting = null;
    private JLabel groupLabel = null;
    private JLabel addressLabel = null;
    private JLabel blackoutInfoLabel = null;
    private JLabel countdownTimeLabel = null;
    private Thread thread = null;
    
    /**
     * 3600 ticks of one second gives one lookup per hour unless update() cuts the wait short.
     */
    private int updatePeriod = 3600; // 秒単位
    private int updateCount = updatePeriod; // 秒単位
    /**
     * Volatile so the worker thread sees a value set from another thread, such as a button
     * handler.
     */
    private volatile boolean updateNowFlag = false;

    public BlackoutInformationUpdater(JLabel groupLabel, JLabel addressLabel,JLabel blackoutInfoLabel, JLabel countdownTimeLabel,SettingManager setting) {
        this.groupLabel = groupLabel;
        this.addressLabel = addressLabel;
        this.blackoutInfoLabel = blackoutInfoLabel;
        this.countdownTimeLabel = countdownTimeLabel;
        this.setting = setting;
    }
    /**
     * Only raises the flag; the worker clears it at its next tick and starts a fresh lookup, so
     * several calls within one second count as one.
     */
    public void update()
    {
        updateNowFlag = true;
    }
    /**
     * Each call creates and starts a new thread running run(); two calls would run two loops
     * writing the same labels.
     */
    public void start() {
        thread = new Thread(this);
        thread.start();
    }
    /**
     * Formats the time left until date as zero-padded hours, minutes and seconds. For example,
     * 3,725,000 ms ahead gives 3725 s, which is 1 hour with 125 s left, then 2 minutes and 5
     * seconds, so the result is "01時間02分05秒". Hours are not capped at 24, and a null date gives
     * null.
     */
    private String toDiffDate(Date date)
    {
        if (date == null)
        {
            return null;
        }        
        Calendar nowcal = Calendar.getInstance();
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(date);
        long diffTime = dateCal.getTimeInMillis() - nowcal.getTimeInMillis();
        // Integer division drops the leftover milliseconds.
        long secondDiffTime = diffTime / 1000;
        long hour = secondDiffTime / (60*60); // 時間
        secondDiffTime -= hour * (60 * 60);
        long minute = secondDiffTime / 60; // 分
        secondDiffTime -= minute * 60;
        long second = secondDiffTime;
        String hourString = hour + "";
        String minuteString = minute +"";
        String secondString = second +"";
        // Pads only single-digit values, so three-digit hours keep all their digits.
        if (hourString.length() == 1)hourString ="0"+hourString;
        if (minuteString.length() == 1)minuteString ="0"+minuteString;
        if (secondString.length() == 1)secondString ="0"+secondString;
        return hourString +"時間" + minuteString +"分" +secondString+"秒";
    }

    @Override
    public void run() 
    {
        BlackOutChecker checker = new BlackOutChecker();
        while(true){
            updateCount = updatePeriod;
            CityGroupInfo checkInfo = null;
            // Any exception in the fetch or the match is printed and leaves checkInfo null, so the
            // labels fall back to the not-set texts below.
            try
            {
                if (setting != null)
                {
                    CityGroupInfo cityGroupInfo = setting.getCityGroupInfo();
                    String zip = setting.getZip();
                    // No request is made unless both a saved area and a zip exist.
                    if (cityGroupInfo != null && zip != null)
                    {
                        List<CityGroupInfo> info = checker.getBlackoutCityInfo(zip);
                        for(CityGroupInfo c : info)
                        {
                            // All five strings must be equal; the first matching entry in the
                            // returned order wins.
                            if (cityGroupInfo.getPrefecture().equals(c.getPrefecture()) &&
                                cityGroupInfo.getCityName1().equals(c.getCityName1())&&
                                cityGroupInfo.getCityName2().equals(c.getCityName2())&&
                                cityGroupInfo.getGroup().equals(c.getGroup())&&
                                cityGroupInfo.getSubGroup().equals(c.getSubGroup()))
                            {
                                checkInfo = c;
                                break;
                            }
                        }
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            if (checkInfo != null)
            {
                String address = checkInfo.getPrefecture() + checkInfo.getCityName1() + checkInfo.getCityName2();
                addressLabel.setText(address);
                // An All text shorter than five characters is shown as no scheduled outage instead
                // of the raw text.
                if(checkInfo.getTimeInfo().getAll().length()<5)
                    blackoutInfoLabel.setText("実施予定なし");
                else
                    blackoutInfoLabel.setText(checkInfo.getTimeInfo().getAll());
                groupLabel.setText("第" +checkInfo.getGroup()+"グループ "+checkInfo.getSubGroup());
            }
            else
            {
                // No setting, no matching entry and a failed lookup all show the same not-set
                // texts, countdown included.
                addressLabel.setText("地域情報は設定されていません");
                blackoutInfoLabel.setText("設定されていません");
                groupLabel.setText("設定されていません");
                countdownTimeLabel.setText("設定されていません");
            }
            try
            {
                // Each pass is one second; breaking out on the flag skips the rest of the wait and
                // goes straight to a new lookup.
                while(updateCount>0)
                {
                    if (updateNowFlag)
                    {
                        updateNowFlag = false;
                        break;
                    }
                    updateCount--;
                    
                    // The countdown is recomputed against the current clock on every tick rather
                    // than decremented.
                    if(checkInfo != null)
                    {
                        String diff = toDiffDate(checkInfo.getTimeInfo().getStartRfc());
                        if(diff!=null)
                        {
                            countdownTimeLabel.setText(diff);
                        }
                        else
                        {
                            // A missing start time is shown as zero time left.
                            countdownTimeLabel.setText("00時間00分00秒");
                        }
                    }
                    Thread.sleep(1 * 1000);
                }
            } catch (InterruptedException ex)
            {
                // An interrupt only ends the current wait; the outer loop then looks up again.
                Logger.getLogger(BlackoutInformationUpdater.class.getName()).log(Level.SEVERE, null, ex);
            }catch (Exception ex)
            {
                Logger.getLogger(BlackoutInformationUpdater.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
