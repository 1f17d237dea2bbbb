/*
 * Runs p_exit inside trapExit so System.exit only records its status: with unsaved changes No
 * keeps the program running and Yes exits with 0, and with dirty cleared it exits with 0 without
 * asking.
 */
package norralor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

class ExitTest {
    @Test
    void exitAsksOnlyWhenSomethingChanged() throws Exception {
        Gui.start();
        Gui.trapExit(() -> {
            RS232main.dirty = true;
            Gui.act("p_exit");
            assertEquals("Changes will be lost. Go on?", Gui.answer(JOptionPane.NO_OPTION));
            assertNull(Gui.exitStatus);

            Gui.act("p_exit");
            Gui.answer(JOptionPane.YES_OPTION);
            Gui.edt(() -> { });
            assertEquals(0, Gui.exitStatus);

            RS232main.dirty = false;
            // Cleared so the last check sees a new exit.
            Gui.exitStatus = null;
            Gui.act("p_exit");
            Gui.edt(() -> { });
            assertEquals(0, Gui.exitStatus);
        });
    }
}
