/*
 * Holds the schedule of one area entry: the All text, which BlackoutInformationUpdater shows
 * unless it is under five characters, and start and end dates, which stay null when the parser
 * found no usable StartRfc.
 */
package valdatra.updater.blackout;

import java.util.Date;

public class CityGroupTimeInfo {
    private String all;
    /**
     * Drives the countdown label in BlackoutInformationUpdater.
     */
    private Date startRfc;
    private Date endRfc;

    public String getAll() {
        return all;
    }

    public void setAll(String all) {
        this.all = all;
    }

    public Date getEndRfc() {
        return endRfc;
    }

    public void setEndRfc(Date endRfc) {
        this.endRfc = endRfc;
    }

    public Date getStartRfc() {
        return startRfc;
    }

    public void setStartRfc(Date startRfc) {
        this.startRfc = startRfc;
    }

    @Override
    public String toString() {
        return "CityGroupTimeInfo{" + "all=" + all + " startRfc=" + startRfc + " endRfc=" + endRfc + '}';
    }
    
}
