/*
 * Describes one area entry from a CityGroup element: prefecture, two city-name parts, group and
 * sub group as text, plus its schedule in timeInfo. The parser leaves a field null when its tag is
 * missing or empty. BlackoutInformationUpdater calls equals on the five strings of the saved entry
 * to find the matching returned entry.
 */
package valdatra.updater.blackout;

public class CityGroupInfo
{

    private String prefecture;
    private String cityName1;
    private String cityName2;
    private String group;
    private String subGroup;
    /**
     * The parser always sets this, though the dates inside may be null.
     */
    private CityGroupTimeInfo timeInfo;

    public String getCityName1()
    {
        return cityName1;
    }

    public void setCityName1(String cityName1)
    {
        this.cityName1 = cityName1;
    }

    public String getCityName2()
    {
        return cityName2;
    }

    public void setCityName2(String cityName2)
    {
        this.cityName2 = cityName2;
    }

    public String getGroup()
    {
        return group;
    }

    public void setGroup(String group)
    {
        this.group = group;
    }

    public String getPrefecture()
    {
        return prefecture;
    }

    public void setPrefecture(String prefecture)
    {
        this.prefecture = prefecture;
    }

    public String getSubGroup()
    {
        return subGroup;
    }

    public void setSubGroup(String subGroup)
    {
        this.subGroup = subGroup;
    }

    public CityGroupTimeInfo getTimeInfo()
    {
        return timeInfo;
    }

    public void setTimeInfo(CityGroupTimeInfo timeInfo)
    {
        this.timeInfo = timeInfo;
    }

    @Override
    public String toString()
    {
        return "CityGroupInfo{"
                + " prefecture=" + prefecture
                + " cityName1=" + cityName1
                + " cityName2=" + cityName2
                + " group=" + group
                + " subGroup=" + subGroup
                + " timeInfo=" + timeInfo
                + '}';
    }
}
