/*
 * Holds a summary result for one zip: the zip, a total count and two dates.
 * BlackOutChecker.getBlackoutResultInfo returns it after parsing. The getters and setters do no
 * checks, so unset fields stay null or zero.
 */
package valdatra.updater.blackout;

import java.util.Date;

public class BlackoutResultInfo {

    private String zip;
    private int total;
    private Date powerCutTime;
    private Date groupData;

    public Date getGroupData() {
        return groupData;
    }

    public void setGroupData(Date groupData) {
        this.groupData = groupData;
    }

    public Date getPowerCutTime() {
        return powerCutTime;
    }

    public void setPowerCutTime(Date powerCutTime) {
        this.powerCutTime = powerCutTime;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    /**
     * Lists each value after its getter name, in the order group data, power cut time, total, zip.
     */
    @Override
    public String toString() {
        return new StringBuilder().append("BlackoutResultInfo [").
                append("getGroupData ").append(getGroupData()).append(" ").
                append("getPowerCutTime ").append(getPowerCutTime()).append(" ").
                append("getTotal ").append(getTotal()).append(" ").
                append("getZip ").append(getZip()).
                append("]").toString();
    }
    
    
}
