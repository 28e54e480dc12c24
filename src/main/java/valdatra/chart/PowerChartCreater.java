/*
 * Builds a bar chart of hourly power use with a capacity line on top, and refills it in place when
 * another day is requested. createChartPanel must run first, because it creates the chart and both
 * datasets that updateInformation relies on. An update fetches that day's records into
 * powerInformation and clears the saving markers. It then reuses the two create methods, which
 * clear and refill the datasets the plot already holds, so the chart redraws without new objects.
 * Hours are the category keys "0" to "23", matched against each record's hour as text.
 */
package valdatra.chart;

import java.awt.Color;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryMarker;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.Layer;

import valdatra.json.PowerInformation;
import valdatra.json.PowerInformationGetter;

/**
 * チャート作成クラス
 */
public class PowerChartCreater {

    /**
     * チャートパネル
     */
    private JPanel chartPanel = null;
    /**
     * チャート
     */
    private JFreeChart chart = null;
    /**
     * データセット（使用電力）
     */
    private CategoryDataset powerUseDataset = null;
    /**
     * データセット（供給可能電力）
     */
    private CategoryDataset capacityDataset = null;
    /**
     * カテゴリ（時間）
     */
    private String[] category = null;
    /**
     * 電力情報取得クラス
     */
    private PowerInformationGetter infoGetter = null;
    /**
     * 電力情報
     */
    private PowerInformation[] powerInformation = null;

    /**
     * コンストラクタ
     */
    public PowerChartCreater() {
        this.init();
    }

    /**
     * 初期化
     */
    private void init() {
        // Both datasets and the markers address hours by these same fixed strings.
        category = new String[24];
        for (int i = 0; i < 24; i++) {
            category[i] = i + "";
        }

        infoGetter = new PowerInformationGetter();
    }

    /**
     * チャートパネルを作成して返す
     *
     * @return チャートパネル
     */
    public JPanel createChartPanel() {
        // On this first call powerUseDataset is null and nothing has been fetched yet, so the bars
        // start empty and no marker is added. This matters because chart is not assigned until the
        // next statement.
        powerUseDataset = this.createPowerDataSet();
        chart = ChartFactory.createBarChart(
                "Use of Electric Power",
                "Time [hour]",
                "Power [10 thousand kW]",
                powerUseDataset,
                PlotOrientation.VERTICAL,
                true,
                true,
                false);

        CategoryPlot cplot = chart.getCategoryPlot();

        // Renderer index 1 draws the capacity series as lines with shapes over the bars of dataset
        // 0, with tooltips of its own.
        LineAndShapeRenderer renderer2 = new LineAndShapeRenderer();
        cplot.setRenderer(1, renderer2);
        renderer2.setToolTipGenerator(new StandardCategoryToolTipGenerator());
        capacityDataset = createCapacityDataset();
        // The plot and later updates share this one object.
        cplot.setDataset(1, capacityDataset);
        // Binding dataset 1 to range axis 0 puts capacity and use on one scale.
        cplot.mapDatasetToRangeAxis(1, 0);

        chartPanel = new ChartPanel(chart);
        chartPanel.setLayout(new GridBagLayout());

        return chartPanel;
    }

    /**
     * 電力情報を更新する
     *
     * @param year 取得情報の年
     * @param month 取得情報の月
     * @param day 取得情報の日
     */
    public void updateInformation(int year, int month, int day) {
        // createChartPanel must have run before this, since chart is dereferenced on the next
        // step.
        this.updatePowerInformation(year, month, day);
        // 前に表示した日の節電マーカを消してから付け直す
        chart.getCategoryPlot().clearDomainMarkers();
        // The return values are ignored because each method clears and refills the dataset the
        // plot already holds. Markers for saving hours are added during this call.
        this.createPowerDataSet();
        this.createCapacityDataset();
    }

    /**
     * 指定日の電力情報を取得する
     *
     * @param year 取得情報の年
     * @param month 取得情報の月
     * @param day 取得情報の日
     */
    private void updatePowerInformation(int year, int month, int day) {
        // A failed fetch leaves null here, which the create methods treat as no data.
        powerInformation = infoGetter.getDayTodenInformation(year, month, day);
    }

    /**
     * データセット（使用電力）を作成する
     *
     * @return データセット（使用電力）
     */
    private CategoryDataset createPowerDataSet() {
        String series1 = "Actual Demand";
        DefaultCategoryDataset dataset = (DefaultCategoryDataset) powerUseDataset;

        // Only the first call creates a dataset. Later calls clear the shared one so the plot sees
        // the change.
        if (powerUseDataset == null) {
            dataset = new DefaultCategoryDataset();
        } else {
            dataset.clear();
        }
        // addValue overwrites an hour already present, so each hour ends with the matching
        // record's usage, or 0 if no record matches. For hour 3 with records for hours 0 to 23,
        // records 0, 1 and 2 write 0, then record 3 overwrites with its usage and the loop breaks.
        // An empty array adds no values, and null leaves the bars empty.
        if (powerInformation != null) {
            for (int i = 0; i < 24; i++) {
                for (PowerInformation info : powerInformation) {
                    if (!category[i].equals(info.getHour() + "")) {
                        dataset.addValue(0, series1, category[i]);
                        continue;
                    }
                    dataset.addValue(info.getUsage(), series1, category[i]);
                    // A saving hour gets a translucent green marker in front of its bar.
                    if (info.isSaving()) {
                        addCategoryMarker(category[i], new Color(0, 255, 0, 100));
                    }
                    break;
                }
            }
        }
        return dataset;
    }

    /**
     * データセット（供給可能電力）を作成する
     *
     * @return データセット（供給可能電力）
     */
    private CategoryDataset createCapacityDataset() {
        String series1 = "Capacity";
        DefaultCategoryDataset dataset = (DefaultCategoryDataset) capacityDataset;
        if (capacityDataset == null) {
            dataset = new DefaultCategoryDataset();
        } else {
            dataset.clear();
        }
        // Every hour is first set to 0, so capacity has 24 points even when the information is
        // null or empty.
        for (int i = 0; i < 24; i++) {
            dataset.addValue(0, series1, category[i]);
        }
        if (powerInformation != null) {
            for (int i = 0; i < 24; i++) {
                // Records that do not match write 0 until the matching record writes its capacity
                // over that hour, the same end result as the use data.
                for (PowerInformation info : powerInformation) {
                    if (category[i].equals(info.getHour() + "")) {
                        dataset.addValue(info.getCapacity(), series1, category[i]);
                        break;
                    }
                    dataset.addValue(0, series1, category[i]);
                }
            }
        }
        return dataset;
    }

    /**
     * チャートにカテゴリマーカを追加する
     *
     * @param category カテゴリ（時刻）
     * @param color マーカの表示色
     */
    private void addCategoryMarker(String category, Color color) {
        CategoryPlot cplot = chart.getCategoryPlot();
        CategoryMarker target = new CategoryMarker(category);
        target.setPaint(color);
        // Layer.FOREGROUND draws the marker over the bars rather than behind them.
        cplot.addDomainMarker(target, Layer.FOREGROUND);
    }
}
