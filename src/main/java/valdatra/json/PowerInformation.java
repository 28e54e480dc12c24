/*
 * Holds one hour of power demand data: the date and hour, usage and capacity, and whether power
 * saving is in effect, each with a getter and setter. toString gives a fixed one-line form with a
 * space before each field, e.g. "PowerInformation{ year=2011 month=3 day=20 hour=9 usage=3070
 * capacity=3500 saving=true}".
 */
package valdatra.json;

/**
 * 電力需要情報（1時間分）
 *
 * JSONの各キー（year, month, day, hour, usage, capacity, saving）から値が設定される．
 */
public class PowerInformation {

    /**
     * 年
     */
    private int year;
    /**
     * 月
     */
    private int month;
    /**
     * 日
     */
    private int day;
    /**
     * 時
     */
    private int hour;
    /**
     * 使用電力（万kW）
     */
    private int usage;
    /**
     * 供給可能電力（万kW）
     */
    private int capacity;
    /**
     * 節電実施中フラグ
     */
    private boolean saving;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getUsage() {
        return usage;
    }

    public void setUsage(int usage) {
        this.usage = usage;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public boolean isSaving() {
        return saving;
    }

    public void setSaving(boolean saving) {
        this.saving = saving;
    }

    @Override
    public String toString() {
        // SampleMainTest matches this exact text, including the spaces and the field order, so
        // changing the format breaks that test.
        return "PowerInformation{"
                + " year=" + year
                + " month=" + month
                + " day=" + day
                + " hour=" + hour
                + " usage=" + usage
                + " capacity=" + capacity
                + " saving=" + saving
                + '}';
    }
}
