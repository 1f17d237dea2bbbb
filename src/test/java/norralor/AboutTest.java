/*
 * Opens the About dialog through the action listener, checks its title and its first label, then
 * clicks the first button found in it and expects the dialog to be gone.
 */
package norralor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

class AboutTest {
    @Test
    void aboutShowsTheAboutLinesAndClosesOnOk() throws Exception {
        Gui.start();
        Gui.act("about_s");
        JLabel first = Gui.find(JLabel.class);
        assertEquals("About", RS232main.about.getTitle());
        assertEquals("SERIAL-GW Configurator", first.getText());
        Gui.edt(() -> Gui.search(RS232main.about, JButton.class).doClick());
        assertFalse(RS232main.about.isShowing());
    }
}
