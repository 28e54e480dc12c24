/*
 * Starts the whole application against the local server and drives its window through Swing. It
 * checks that the saved area and balloon flag appear at startup, then searches a second postal
 * code, selects the second area, turns the balloon on and saves. Finally it checks both the
 * updated labels and the settings reloaded from the file. Components are found by walking the
 * container tree by type or text, and the test is skipped where there is no display.
 */
package valdatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;


public class ValdaTraViewTest {

    /** ウィンドウ内の指定した型の部品をすべて返す */
    private static <T> List<T> find(Container container, Class<T> type) {
        // Walks the tree depth-first in component order, so get(0) on the result is the first
        // match in layout order, and matching containers are also searched inside.
        List<T> found = new ArrayList<T>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    private static boolean hasLabel(Container container, String text) {
        return find(container, JLabel.class).stream().anyMatch(l -> text.equals(l.getText()));
    }

    private static void click(Container container, String text) throws Exception {
        // Every button with the text is clicked, not just the first. invokeAndWait runs doClick on
        // the event thread and returns only after the listeners finish, so a synchronous handler
        // like searchCity is done when click returns.
        for (AbstractButton button : find(container, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                SwingUtilities.invokeAndWait(button::doClick);
            }
        }
    }

    @Test
    public void startsWithSavedSettingsAndSavesChosenArea() throws Exception {
        assumeFalse("ディスプレイがない", GraphicsEnvironment.isHeadless());
        TestSupport.start();
        String areas = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><TeidenAPI><Result>"
                + TestSupport.cityGroup("下荻野", "1", "A", "3月20日 09:20～13:00", "-", "-")
                + TestSupport.cityGroup("上荻野", "5", "B", "3月20日 12:20～16:00", "-", "-")
                + "</Result></TeidenAPI>";
        // Both postal codes are answered with the same two areas, so searching the second code
        // lists exactly two rows.
        TestSupport.put("http://mukku.org/v1.01/?input=zip&zn=2430203&output=xml", areas);
        TestSupport.put("http://mukku.org/v1.01/?input=zip&zn=2430204&output=xml", areas);
        SettingManager saved = new SettingManager();
        saved.setZip("2430203");
        saved.setCityGroupInfo(TestSupport.area("下荻野", "1", "A"));
        saved.setVisibleBaloon(false);
        // Written before the application starts so the view loads these values at construction.
        saved.saveProperties();

        ValdaTraApp.main(new String[0]);
        // waitUntil does not fail by itself; if no window appears, findFirst().get() on the next
        // line throws.
        TestSupport.waitUntil(() -> Arrays.stream(Frame.getFrames()).anyMatch(f -> f instanceof JFrame && f.isShowing()));
        Container frame = Arrays.stream(Frame.getFrames()).filter(f -> f instanceof JFrame && f.isShowing()).findFirst().get();
        // The blackout updater fills the address label in the background, so the test waits for it
        // before asserting.
        TestSupport.waitUntil(() -> hasLabel(frame, "神奈川県厚木市下荻野"));
        assertTrue(hasLabel(frame, "第1グループ A"));
        JTextField zip = find(frame, JTextField.class).stream().filter(f -> "2430203".equals(f.getText())).findFirst().get();
        // The settings panel has the only check box in the window, so index 0 is the balloon
        // option.
        JCheckBox baloon = find(frame, JCheckBox.class).get(0);
        assertFalse(baloon.isSelected());

        @SuppressWarnings("unchecked")
        JList<String> cities = find(frame, JList.class).get(0);
        SwingUtilities.invokeAndWait(() -> zip.setText("2430204"));
        click(frame, "検索");
        assertEquals(2, cities.getModel().getSize());
        // Index 1 is the second CityGroup in the served XML, since search results keep the served
        // order.
        assertEquals("神奈川県厚木市上荻野 第5グループ B", cities.getModel().getElementAt(1));
        SwingUtilities.invokeAndWait(() -> {
            cities.setSelectedIndex(1);
            baloon.setSelected(true);
        });
        click(frame, "保存");
        // Saving triggers a blackout update whose labels may change after click returns, so the
        // test waits for the new address.
        TestSupport.waitUntil(() -> hasLabel(frame, "神奈川県厚木市上荻野"));
        assertTrue(hasLabel(frame, "第5グループ B"));

        // A fresh manager reads the file that the save button wrote.
        SettingManager loaded = new SettingManager();
        loaded.loadProperties();
        assertEquals("2430204", loaded.getZip());
        assertEquals("上荻野", loaded.getCityGroupInfo().getCityName2());
        assertTrue(loaded.isVisibleBaloon());
    }
}
