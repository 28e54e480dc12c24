/*
 * Holds the application's settings in memory and saves them to a properties file inside a
 * properties directory under the working directory. loadProperties reads that file into one shared
 * Properties object and copies the balloon flag, the zip value and five area fields into the bean
 * fields. saveProperties writes those fields back into the same Properties object and stores it.
 * Because that one Properties object is reused, keys from an earlier load survive into a later
 * save unless they are overwritten or removed.
 */
package valdatra;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import valdatra.updater.blackout.CityGroupInfo;

/**
 * 設定管理クラス
 *
 */
public class SettingManager {

    /**
     * プロパティファイルの格納ディレクトリ名
     */
    public static final String PROPERTIES_DIRECTORY = "properties";
    /**
     * 基本設定ファイル名
     */
    public static final String BASIC_SETTING_FILENAME = "setting.properties";
    /**
     * プロパティ管理オブジェクト
     */
    private Properties property = null;
    /**
     * バルーンの表示・非表示フラグ
     */
    private boolean visibleBaloon = true;
    /**
     * 地域情報
     */
    private CityGroupInfo cityGroupInfo = null;
    /**
     * 地域情報（郵便番号）
     */
    private String zip = null;

    /**
     * 地域情報を取得する
     *
     * @return 地域情報
     */
    public CityGroupInfo getCityGroupInfo() {
        return cityGroupInfo;
    }

    /**
     * 地域情報を設定する
     *
     * @param cityGroupInfo 地域情報
     */
    public void setCityGroupInfo(CityGroupInfo cityGroupInfo) {
        this.cityGroupInfo = cityGroupInfo;
    }

    /**
     * バルーンの表示・非表示フラグを取得する
     *
     * @return バルーンの表示・非表示フラグ
     */
    public boolean isVisibleBaloon() {
        return visibleBaloon;
    }

    /**
     * バルーンの表示・非表示フラグを設定する
     *
     * @param visibleBaloon バルーンの表示・非表示フラグ
     */
    public void setVisibleBaloon(boolean visibleBaloon) {
        this.visibleBaloon = visibleBaloon;
    }

    /**
     * 地域情報（郵便番号）を取得する
     *
     * @return 地域情報（郵便番号）
     */
    public String getZip() {
        return zip;
    }

    /**
     * 地域情報（郵便番号）を設定する
     *
     * @param zip 地域情報（郵便番号）
     */
    public void setZip(String zip) {
        this.zip = zip;
    }

    /**
     * プロパティファイルを読み込む
     *
     * @throws FileNotFoundException プロパティファイルが存在しなかった場合
     * @throws IOException プロパティファイルの読み込みに失敗した場合
     */
    public void loadProperties() throws FileNotFoundException, IOException {
        // The Properties object is created once and reused by load and save, so a second load
        // merges into the keys already held instead of replacing them.
        if (property == null) {
            property = new Properties();
        }
        // A missing file throws FileNotFoundException before any field changes, and
        // try-with-resources closes the stream even if load fails.
        try (FileInputStream in = new FileInputStream("./" + PROPERTIES_DIRECTORY + "/" + BASIC_SETTING_FILENAME)) {
            property.load(in);
        }

        // getProperty returns null for absent keys, and these nulls pass into the fields
        // unchanged, except for the balloon flag.
        String baloon = property.getProperty("baloon");
        String zip = property.getProperty("zip");
        String pref = property.getProperty("pref");
        String city1 = property.getProperty("city1");
        String city2 = property.getProperty("city2");
        String group = property.getProperty("group");
        String subGroup = property.getProperty("subgroup");
        try {
            // Boolean.parseBoolean gives true only for "true" in any case, so a missing or
            // misspelled key turns balloon display off, unlike the field's initial true.
            this.visibleBaloon = Boolean.parseBoolean(baloon);
            this.setZip(zip);
            // Each load replaces any earlier area info with a fresh object, even when all five
            // keys are absent.
            CityGroupInfo groupInfo = new CityGroupInfo();
            groupInfo.setPrefecture(pref);
            groupInfo.setCityName1(city1);
            groupInfo.setCityName2(city2);
            groupInfo.setGroup(group);
            groupInfo.setSubGroup(subGroup);
            this.setCityGroupInfo(groupInfo);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    /**
     * プロパティファイルへ設定を保存する
     *
     * @throws IOException プロパティファイルへの書き込みに失敗した場合
     */
    public void saveProperties() throws IOException {
        // mkdir creates only the last directory level. An existing directory is used as is, and a
        // failed creation aborts the save before the file is touched.
        File logDir = new File("./" + PROPERTIES_DIRECTORY);
        if (!logDir.exists() && !logDir.mkdir()) {
            throw new IOException(PROPERTIES_DIRECTORY + "ディレクトリを作成できませんでした．");
        }
        if (property == null) {
            property = new Properties();
        }
        // The flag is written as "true" or "false", the form that loadProperties parses back.
        property.setProperty("baloon", this.visibleBaloon + "");
        // A null zip leaves the zip key untouched, so a value read by an earlier load is written
        // out again.
        if (zip != null) {
            property.setProperty("zip", zip);
        }
        // With no area info set, all five area keys keep whatever the Properties object already
        // holds.
        if (cityGroupInfo != null) {
            setAreaProperty("pref", cityGroupInfo.getPrefecture());
            setAreaProperty("city1", cityGroupInfo.getCityName1());
            setAreaProperty("city2", cityGroupInfo.getCityName2());
            setAreaProperty("group", cityGroupInfo.getGroup());
            setAreaProperty("subgroup", cityGroupInfo.getSubGroup());
        }
        try (FileOutputStream out = new FileOutputStream("./" + PROPERTIES_DIRECTORY + "/" + BASIC_SETTING_FILENAME)) {
            // With a null comment, store still writes its timestamp comment line before the
            // entries.
            property.store(out, null);
        }
    }

    /**
     * 地域情報の値を設定する．Propertiesはnullを受け付けないため，値のないキーは取り除く
     *
     * @param key キー
     * @param value 値
     */
    private void setAreaProperty(String key, String value) {
        // Removing the key, rather than skipping it, keeps a value from a previous load out of the
        // saved file.
        if (value == null) {
            property.remove(key);
        } else {
            property.setProperty(key, value);
        }
    }
}
