/*
 * Drives the macro dialog using the edit checkbox of the settings system tab. It adds two macros
 * through New and its name prompt and saves them to macros.txt. It then rebuilds the dialog from
 * that file to check what send_active_macros queues, deletes both macros and checks the file
 * again.
 */
package norralor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

class MacrosTest {
    static final String file = RS232Files.macrodir + "macros.txt";

    void edit(boolean on) {
        // The checkbox shows the save button and makes the text editable, as checked below.
        Gui.edt(() -> RS232main.settingsdialog.systemtab.m_edit_cb.setSelected(on));
    }

    @Test
    void newSaveAndDeleteWriteMacrosTxtThatIsReadBack() throws Exception {
        Gui.start();
        Gui.act("macros_s");
        JTextArea text = Gui.find(JTextArea.class);
        assertFalse(RS232main.m_dialog.saveb.isVisible());
        edit(true);
        assertTrue(RS232main.m_dialog.saveb.isVisible());
        assertTrue(text.isEditable());

        Gui.later(RS232main.m_dialog.newb::doClick);
        Gui.answer("crlf");
        Gui.edt(() -> text.setText("13 emit 10 emit"));
        // a new macro keeps the edits of the one shown before it
        Gui.later(RS232main.m_dialog.newb::doClick);
        Gui.answer("beep");
        Gui.edt(() -> text.setText("7 emit"));
        Gui.edt(RS232main.m_dialog.saveb::doClick);
        // Each macro is saved as a colon line with its name, its body and a closing ; line.
        assertTrue(Gui.read(file).contains(": crlf\n13 emit 10 emit\n ;\n: beep\n7 emit\n ;\n"));
        Gui.edt(() -> RS232main.m_dialog.setVisible(false));

        // the next start reads the file back
        edit(false);
        Gui.edt(() -> RS232main.m_dialog = new RS232MacroDialog(file, RS232main.window));
        RS232Compiler.outqueue.clear();
        RS232main.m_dialog.send_active_macros();
        // Read back, each body is queued on one line with its closing ;.
        assertEquals(List.of(": crlf\n", "13 emit 10 emit ; \n", ": beep\n", "7 emit ; \n"), RS232Compiler.outqueue);
        RS232Compiler.outqueue.clear();

        Gui.act("macros_s");
        Gui.find(JTextArea.class);
        edit(true);
        // One delete per macro; afterwards the file holds no colon.
        Gui.edt(RS232main.m_dialog.delb::doClick);
        Gui.edt(RS232main.m_dialog.delb::doClick);
        Gui.edt(() -> RS232main.m_dialog.setVisible(false));
        edit(false);
        assertFalse(Gui.read(file).contains(":"));
    }
}
