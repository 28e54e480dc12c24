/*
 * Serves three days of usage data and checks how PowerChartCreater fills one chart for each day.
 * Dataset 0 holds actual demand and dataset 1 capacity, per hour category, and foreground domain
 * markers sit on the hours whose record has saving set. The test also checks that switching days
 * resets values and markers, and that a non-JSON response leaves no demand columns and zero
 * capacity.
 */
package valdatra.chart;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.CategoryMarker;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Marker;
import org.jfree.ui.Layer;
import org.junit.Test;

import valdatra.TestSupport;

public class PowerChartCreaterTest {

    private static final String DAY = "http://tepco-usage-api.appspot.com/2011/3/";

    private static List<Object> markedHours(CategoryPlot plot) {
        List<Object> hours = new ArrayList<Object>();
        // getDomainMarkers may return null when there are no markers, and that case is treated as
        // an empty list.
        if (plot.getDomainMarkers(Layer.FOREGROUND) != null) {
            for (Object marker : plot.getDomainMarkers(Layer.FOREGROUND)) {
                // Each marker's key is the hour category as a string, such as "9".
                hours.add(((CategoryMarker) marker).getKey());
            }
        }
        return hours;
    }

    @Test
    public void showsEachHourOfTheChosenDay() throws Exception {
        TestSupport.start();
        TestSupport.put(DAY + "20.json", "[" + TestSupport.usageJson(2011, 3, 20, 9, 3070, 3500, true) + ","
                + TestSupport.usageJson(2011, 3, 20, 10, 3080, 3500, false) + "]");
        TestSupport.put(DAY + "21.json", "[" + TestSupport.usageJson(2011, 3, 21, 18, 3390, 3650, true) + "]");
        TestSupport.put(DAY + "22.json", "<html>error</html>");
        PowerChartCreater creater = new PowerChartCreater();
        // The plot is taken once and reused, so each update below has to change this same plot in
        // place for the asserts to see it.
        CategoryPlot plot = ((ChartPanel) creater.createChartPanel()).getChart().getCategoryPlot();

        creater.updateInformation(2011, 3, 20);
        assertEquals(3070, plot.getDataset(0).getValue("Actual Demand", "9").intValue());
        assertEquals(3080, plot.getDataset(0).getValue("Actual Demand", "10").intValue());
        // Hour 11 has no record, yet its category reads 0 instead of being absent.
        assertEquals(0, plot.getDataset(0).getValue("Actual Demand", "11").intValue());
        assertEquals(3500, plot.getDataset(1).getValue("Capacity", "9").intValue());
        // Category "23" exists with value 0, so capacity has categories for hours 0 to 23.
        assertEquals(0, plot.getDataset(1).getValue("Capacity", "23").intValue());
        assertEquals(List.of("9"), markedHours(plot));

        // 前に表示した日のマーカは残らない
        creater.updateInformation(2011, 3, 21);
        // Day 21 has no hour 9 record, so a 0 here shows that the previous day's value was
        // cleared.
        assertEquals(0, plot.getDataset(0).getValue("Actual Demand", "9").intValue());
        assertEquals(3390, plot.getDataset(0).getValue("Actual Demand", "18").intValue());
        // Only hour 18 is marked; the marker on hour 9 from day 20 is gone.
        assertEquals(List.of("18"), markedHours(plot));

        // JSONでない応答では値は0のまま
        creater.updateInformation(2011, 3, 22);
        // After a non-JSON body the demand dataset has no columns, while capacity still lists all
        // 24 hours at 0, as the loop below checks.
        assertEquals(0, plot.getDataset(0).getColumnCount());
        for (int i = 0; i < 24; i++) {
            assertEquals(0, plot.getDataset(1).getValue("Capacity", i + "").intValue());
        }
        assertEquals(List.of(), markedHours(plot));
    }
}
