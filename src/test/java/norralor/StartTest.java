/*
 * Starts the GUI through Gui.start, then checks that nothing was printed during start and that the
 * window title, menus, table column headers and the connect button carry the expected texts.
 */
package norralor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void startShowsTheWindowWithEveryTextFromWords() throws Exception {
        Gui.start();
        assertEquals("", Gui.startOutput, "missing words or errors printed at start");
        assertEquals("SERIAL-GW Configurator", RS232main.window.getTitle().trim());
        JMenuBar bar = RS232main.window.getJMenuBar();
        assertEquals("File", bar.getMenu(0).getText());
        assertEquals("System", bar.getMenu(1).getText());
        assertEquals("String to serial", RS232main.stringpanel.rectable.getColumnName(4));
        assertEquals("String from serial", RS232main.stringpanel.sendtable.getColumnName(1));
        assertEquals("Connect", RS232commpanel.connectb.getText());
        // Before any connection is made, the send-all button is expected to be disabled.
        assertFalse(RS232commpanel.sendallb.isEnabled());
    }
}
