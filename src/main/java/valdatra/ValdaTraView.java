/*
 * Builds the main window from four panels that share one SettingManager: the latest power figures
 * at the top, a chart for a chosen date in the centre, and a bottom row split evenly between the
 * blackout panel and the settings panel. Settings are loaded first, and both updaters are then
 * created and started while their panels are built, so each starts from the loaded values. A
 * postal-code search fills cityList and cityGroupInfos in the same order, so a list index picks
 * the matching area. Saving writes the chosen area and the balloon flag into the shared
 * SettingManager and then asks the blackout updater to refresh.
 */
package valdatra;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

import valdatra.chart.PowerChartCreater;
import valdatra.updater.BlackoutInformationUpdater;
import valdatra.updater.PowerInformationUpdater;
import valdatra.updater.blackout.BlackOutChecker;
import valdatra.updater.blackout.CityGroupInfo;

/**
 * メインウィンドウ
 */
public class ValdaTraView extends FrameView {

    /**
     * 設定管理クラス
     */
    private SettingManager setting = null;
    /**
     * 電力情報更新クラス
     */
    private PowerInformationUpdater powerUpdater = null;
    /**
     * 停電情報更新クラス
     */
    private BlackoutInformationUpdater blackoutUpdater = null;
    /**
     * チャート作成クラス
     */
    private PowerChartCreater chartCreater = null;
    /**
     * チャート表示日
     */
    private JSpinner dateSpinner = null;
    /**
     * 郵便番号
     */
    private JTextField zipField = null;
    /**
     * 検索した地域の一覧
     */
    private JList<String> cityList = null;
    /**
     * 検索した地域情報
     */
    private List<CityGroupInfo> cityGroupInfos = new ArrayList<CityGroupInfo>();
    /**
     * バルーンの表示・非表示
     */
    private JCheckBox baloonCheckBox = null;

    /**
     * コンストラクタ
     *
     * @param app アプリケーション
     */
    public ValdaTraView(SingleFrameApplication app) {
        super(app);
        // Settings are loaded before any panel is built, because createSettingPanel reads the zip
        // and balloon flag from them and both updaters receive this same SettingManager.
        setting = new SettingManager();
        try {
            setting.loadProperties();
        } catch (FileNotFoundException ex) {
            // 初回起動時は設定ファイルがないため既定値のまま
        } catch (IOException ex) {
            // Any other IO error is only logged, so the window still opens with whatever values
            // SettingManager holds by default.
            Logger.getLogger(ValdaTraView.class.getName()).log(Level.SEVERE, null, ex);
        }
        // GridLayout(1, 2) gives the blackout panel and the settings panel equal halves of the
        // bottom row.
        JPanel southPanel = new JPanel(new GridLayout(1, 2));
        southPanel.add(createBlackoutPanel());
        southPanel.add(createSettingPanel());
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(createPowerPanel(), BorderLayout.NORTH);
        mainPanel.add(createChartPanel(), BorderLayout.CENTER);
        mainPanel.add(southPanel, BorderLayout.SOUTH);
        setComponent(mainPanel);
    }

    /**
     * 最新の電力使用状況のパネルを作成し，電力情報更新クラスを開始する
     *
     * @return パネル
     */
    private JPanel createPowerPanel() {
        JLabel timeLabel = new JLabel();
        JLabel powerRateLabel = new JLabel();
        JLabel powerLabel = new JLabel();
        JLabel capacityLabel = new JLabel();
        JLabel savingLabel = new JLabel();
        JLabel infoLabel = new JLabel();
        JPanel panel = createTitledPanel("最新の電力使用状況");
        addRow(panel, "時刻", timeLabel);
        addRow(panel, "使用率", powerRateLabel);
        addRow(panel, "使用電力", powerLabel);
        addRow(panel, "供給可能電力", capacityLabel);
        addRow(panel, "節電", savingLabel);
        JButton updateButton = new JButton("更新");
        // The lambda reads powerUpdater only when the button is clicked, so assigning the field
        // further down is enough for the button to work.
        updateButton.addActionListener(e -> powerUpdater.updateButtonAction(true));
        panel.add(updateButton);
        panel.add(infoLabel);
        // createTrayIcon may return null (no system tray, or adding failed), and that null is
        // passed on as is.
        powerUpdater = new PowerInformationUpdater(timeLabel, powerRateLabel, powerLabel, capacityLabel, savingLabel, infoLabel, createTrayIcon(), setting);
        powerUpdater.start();
        return panel;
    }

    /**
     * システムトレイにアイコンを追加する
     *
     * @return トレイアイコン（システムトレイが使えない場合はnull）
     */
    private TrayIcon createTrayIcon() {
        // Without system tray support, no icon is created at all.
        if (!SystemTray.isSupported()) {
            return null;
        }
        // アイコン画像はないため空の画像で代用する
        TrayIcon tray = new TrayIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "ValdaTra");
        // Auto-sizing lets the tray scale the 16x16 image to the size the platform uses.
        tray.setImageAutoSize(true);
        try {
            SystemTray.getSystemTray().add(tray);
        } catch (AWTException ex) {
            Logger.getLogger(ValdaTraView.class.getName()).log(Level.SEVERE, null, ex);
            // If the icon could not be added to the tray, null is returned instead of an icon that
            // would never appear.
            return null;
        }
        return tray;
    }

    /**
     * チャートのパネルを作成し，今日のチャートを表示する
     *
     * @return パネル
     */
    private JPanel createChartPanel() {
        chartCreater = new PowerChartCreater();
        // SpinnerDateModel starts at the current date and time, so the first chart drawn below is
        // for today.
        dateSpinner = new JSpinner(new SpinnerDateModel());
        // Only year, month and day are shown, and only those three fields are read in showChart.
        dateSpinner.setEditor(new JSpinner.DateEditor(dateSpinner, "yyyy/MM/dd"));
        JButton showButton = new JButton("表示");
        showButton.addActionListener(e -> showChart());
        JPanel datePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        datePanel.add(dateSpinner);
        datePanel.add(showButton);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(datePanel, BorderLayout.NORTH);
        panel.add(chartCreater.createChartPanel(), BorderLayout.CENTER);
        // Runs once during construction, so the chart already holds data for the spinner's initial
        // date when the window opens.
        showChart();
        return panel;
    }

    /**
     * 選択した日のチャートを表示する
     */
    private void showChart() {
        Calendar cal = Calendar.getInstance();
        cal.setTime((Date) dateSpinner.getValue());
        // Calendar.MONTH is zero-based, so 1 is added. For example, a spinner value of 2011/03/20
        // gives MONTH 2 and leads to updateInformation(2011, 3, 20).
        chartCreater.updateInformation(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 計画停電情報のパネルを作成し，停電情報更新クラスを開始する
     *
     * @return パネル
     */
    private JPanel createBlackoutPanel() {
        JLabel groupLabel = new JLabel();
        JLabel addressLabel = new JLabel();
        JLabel blackoutInfoLabel = new JLabel();
        JLabel countdownTimeLabel = new JLabel();
        JPanel panel = createTitledPanel("計画停電");
        addRow(panel, "地域", addressLabel);
        addRow(panel, "グループ", groupLabel);
        addRow(panel, "予定", blackoutInfoLabel);
        addRow(panel, "開始まで", countdownTimeLabel);
        // The updater takes the group label before the address label, while the panel shows 地域
        // before グループ, so keep the arguments matched by name, not by row order.
        blackoutUpdater = new BlackoutInformationUpdater(groupLabel, addressLabel, blackoutInfoLabel, countdownTimeLabel, setting);
        blackoutUpdater.start();
        return panel;
    }

    /**
     * 地域設定のパネルを作成する
     *
     * @return パネル
     */
    private JPanel createSettingPanel() {
        // The field starts with the saved zip and is 8 columns wide.
        zipField = new JTextField(setting.getZip(), 8);
        JButton searchButton = new JButton("検索");
        searchButton.addActionListener(e -> searchCity());
        cityList = new JList<String>();
        // Four rows are visible; the scroll pane added below handles longer results.
        cityList.setVisibleRowCount(4);
        baloonCheckBox = new JCheckBox("バルーンを表示する", setting.isVisibleBaloon());
        JButton saveButton = new JButton("保存");
        saveButton.addActionListener(e -> saveSetting());
        JPanel zipPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        zipPanel.add(new JLabel("郵便番号"));
        zipPanel.add(zipField);
        zipPanel.add(searchButton);
        JPanel savePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        savePanel.add(baloonCheckBox);
        savePanel.add(saveButton);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder("設定"));
        panel.add(zipPanel, BorderLayout.NORTH);
        panel.add(new JScrollPane(cityList), BorderLayout.CENTER);
        panel.add(savePanel, BorderLayout.SOUTH);
        return panel;
    }

    /**
     * 郵便番号の地域を検索して一覧に表示する
     */
    private void searchCity() {
        // Each search replaces the whole result list. A null result becomes an empty list, so the
        // loop here and the get in saveSetting never see null.
        List<CityGroupInfo> info = new BlackOutChecker().getBlackoutCityInfo(zipField.getText());
        cityGroupInfos = (info == null) ? new ArrayList<CityGroupInfo>() : info;
        DefaultListModel<String> model = new DefaultListModel<String>();
        for (CityGroupInfo c : cityGroupInfos) {
            // Builds one row per area. For example, prefecture 神奈川県, cities 厚木市 and 上荻野, group 5
            // and subgroup B give "神奈川県厚木市上荻野 第5グループ B".
            model.addElement(c.getPrefecture() + c.getCityName1() + c.getCityName2() + " 第" + c.getGroup() + "グループ " + c.getSubGroup());
        }
        // The list model and cityGroupInfos are replaced together, so list index i always refers
        // to cityGroupInfos.get(i).
        cityList.setModel(model);
    }

    /**
     * 設定を保存し，停電情報をすぐに更新する
     */
    private void saveSetting() {
        // The zip is taken as typed; the area is changed only when a row is selected, and
        // otherwise the area already in the settings stays as it is.
        setting.setZip(zipField.getText());
        if (cityList.getSelectedIndex() >= 0) {
            setting.setCityGroupInfo(cityGroupInfos.get(cityList.getSelectedIndex()));
        }
        setting.setVisibleBaloon(baloonCheckBox.isSelected());
        try {
            // If saving fails the error is only logged, but the in-memory settings have already
            // changed, so the update below still uses the new values.
            setting.saveProperties();
        } catch (IOException ex) {
            Logger.getLogger(ValdaTraView.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Calling update right after saving makes the blackout labels show the newly chosen area.
        blackoutUpdater.update();
    }

    /**
     * 見出し付きの2列のパネルを作成する
     *
     * @param title 見出し
     * @return パネル
     */
    private JPanel createTitledPanel(String title) {
        // Zero rows with two columns means any number of rows. Each addRow fills one row, and a
        // single add, like the button and info label in createPowerPanel, takes one cell in order.
        JPanel panel = new JPanel(new GridLayout(0, 2));
        panel.setBorder(BorderFactory.createTitledBorder(title));
        return panel;
    }

    /**
     * パネルに項目名と値の行を追加する
     *
     * @param panel パネル
     * @param caption 項目名
     * @param value 値
     */
    private void addRow(JPanel panel, String caption, JComponent value) {
        // The caption is added first so it lands in the left column, provided the panel holds an
        // even number of cells before this call.
        panel.add(new JLabel(caption));
        panel.add(value);
    }
}
