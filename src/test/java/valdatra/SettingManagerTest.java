/*
 * Checks that SettingManager writes its settings to its properties file and reads them back, and
 * that loading with no file throws FileNotFoundException. After the round trip, the save test
 * overwrites the file with only the balloon key, then loads, saves and loads again to show that
 * missing area keys are tolerated. Both tests work on the same file, so each leaves it in a
 * different state for whatever runs next.
 */
package valdatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class SettingManagerTest {

    @Test
    public void savedSettingsAreLoadedAgain() throws Exception {
        SettingManager saved = new SettingManager();
        saved.setZip("2430203");
        // TestSupport.area fixes the prefecture and the first city name, so the asserts below
        // cover all five area fields.
        saved.setCityGroupInfo(TestSupport.area("下荻野", "1", "A"));
        saved.setVisibleBaloon(false);
        saved.saveProperties();

        SettingManager loaded = new SettingManager();
        loaded.loadProperties();
        assertEquals("2430203", loaded.getZip());
        assertEquals("神奈川県", loaded.getCityGroupInfo().getPrefecture());
        assertEquals("厚木市", loaded.getCityGroupInfo().getCityName1());
        assertEquals("下荻野", loaded.getCityGroupInfo().getCityName2());
        assertEquals("1", loaded.getCityGroupInfo().getGroup());
        assertEquals("A", loaded.getCityGroupInfo().getSubGroup());
        assertFalse(loaded.isVisibleBaloon());

        // 地域情報のキーがないファイルを読み込んでも保存できる
        Files.write(Paths.get("./" + SettingManager.PROPERTIES_DIRECTORY + "/" + SettingManager.BASIC_SETTING_FILENAME),
                "baloon=true\n".getBytes());
        // The file now holds only baloon=true; a fresh manager has to load it, save without the
        // area keys, and load again.
        SettingManager partial = new SettingManager();
        partial.loadProperties();
        partial.saveProperties();
        partial.loadProperties();
        assertTrue(partial.isVisibleBaloon());
        // getCityGroupInfo still returns an object when no area keys were stored; only its fields
        // are null, so getPrefecture can be called here.
        assertNull(partial.getCityGroupInfo().getPrefecture());
    }

    @Test(expected = FileNotFoundException.class)
    public void missingFileThrows() throws Exception {
        // The file is deleted first so it is absent whatever ran before; the result of delete is
        // not checked.
        new File("./" + SettingManager.PROPERTIES_DIRECTORY + "/" + SettingManager.BASIC_SETTING_FILENAME).delete();
        new SettingManager().loadProperties();
    }
}
