/*
 * Runs the program against the Python gateway script that Gui.connect starts, and checks the lines
 * that script prints for each command: connect and disconnect, send all, save, setting the
 * physical address and sending one table row. Tests wait on the connect button's action command,
 * which reads gw_disconnect while connected. The AfterEach hook disconnects and waits, so each
 * test begins disconnected. One test uses a pseudo terminal with nothing behind it, and one drives
 * RS232Compiler directly through its static outqueue.
 */
package norralor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Cursor;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GatewayTest {
    static boolean connected() {
        return RS232commpanel.connectb.getActionCommand().equals("gw_disconnect");
    }

    @AfterEach
    void disconnect() throws Exception {
        if (connected()) Gui.act("gw_disconnect");
        Gui.await(() -> !connected());
    }

    @Test
    void connectReadsVersionAndPhysicalAddressAndDisconnects() throws Exception {
        Gui.connect();
        assertTrue(connected());
        assertTrue(RS232commpanel.sendallb.isEnabled());
        assertTrue(RS232commpanel.saveb.isEnabled());
        assertEquals("Version SERIAL-GW stand-in 1.0", RS232main.gw_version);
        assertEquals("connected", RS232commpanel.label.getText());
        Gui.act("gw_disconnect");
        Gui.await(() -> !connected());
        assertFalse(RS232commpanel.sendallb.isEnabled());
        assertEquals("disconnected", RS232commpanel.label.getText());
    }

    @Test
    void aPortWithoutGatewayIsLeftAgain() throws Exception {
        Gui.start();
        String silent = new File("target/ttySilent").getAbsolutePath();
        // The Python one-liner opens a pseudo terminal, replaces any old entry at the path with a
        // symlink to its terminal side and sleeps for a minute, so the port exists but never
        // answers.
        Process pty = new ProcessBuilder("python3", "-c", "import os,pty,sys,time; m,s=pty.openpty(); "
                + "os.path.lexists(sys.argv[1]) and os.remove(sys.argv[1]); os.symlink(os.ttyname(s), sys.argv[1]); time.sleep(60)", silent).start();
        try {
            Gui.await(() -> new File(silent).exists());
            Gui.connect(silent);
            assertEquals("No SERIAL-GW answers on this port.", Gui.answer(JOptionPane.OK_OPTION));
            Gui.await(() -> !connected());
            // Gui.connect(port) set gw_phys to -1, and with no answer it stays there.
            assertEquals(-1, RS232main.gw_phys);
        } finally {
            pty.destroy();
        }
    }

    @Test
    void sendAllSendsSystemMacrosAndTablesThenReadsTheMemory() throws Exception {
        String macros = RS232Files.macrodir + "macros.txt";
        // A one-macro file and a dialog rebuilt from it make send all include the macro; the last
        // two lines restore an empty file and dialog for later tests.
        Files.writeString(new File(macros).toPath(), ": beep\n7 emit\n;\n");
        Gui.edt(() -> RS232main.m_dialog = new RS232MacroDialog(macros, RS232main.window));
        Gui.act("open_p");
        Gui.choose(new File(RS232Files.orguserdir, "example.xml"));
        Gui.connect();
        Gui.act("gw_sendall");
        Gui.await(() -> RS232commpanel.pc_label.getText().endsWith(" / 1"));
        // A copy, since the reader thread may still add lines to received.
        List<String> got = List.copyOf(Gui.received);
        // The first six lines are the serial and line settings, 2 allocaddrtable, the macro split
        // over two lines, then the first table string.
        assertEquals(List.of("9600 mode_8N1 0 setserial", "cr 32 10 setline", "2 allocaddrtable", ": beep", "7 emit ;",
                "80 87 82 32 79 70 70 13 8 0 tx232string t0"), got.subList(0, 6));
        assertTrue(got.contains("' t1 ' t0 1/0/1 tx_register"));
        assertTrue(got.indexOf("' t2 ' t2 1/0/2 tx_register") < got.indexOf("80 87 82 61 48 49 13 7 1/1/1 0 1"));
        assertEquals(List.of("here userstart !", "' s0 ,", "' s1 ,", "0 ,", "oninit", "\"DONE\" type", "memstat"),
                got.subList(got.size() - 7, got.size()));
        Gui.edt(() -> { });
        assertEquals(Cursor.DEFAULT_CURSOR, RS232main.window.getCursor().getType());
        Files.writeString(new File(macros).toPath(), "");
        Gui.edt(() -> RS232main.m_dialog = new RS232MacroDialog(macros, RS232main.window));
    }

    @Test
    void sendAllGoesThroughAnEmptyReceiveTableAndEscapesThatAreNotHex() throws Exception {
        Gui.connect();
        RS232receiveTable rec = RS232main.stringpanel.rectable;
        RS232sendTable send = RS232main.stringpanel.sendtable;
        Gui.edt(() -> {
            rec.clear();
            send.clear();
            send.add("1/1/1", "1", "PWR #$zz", 0, "");
        });
        // Both tables are empty here, so the popup's remove acts on row 0 of an empty receive
        // table before the send.
        TablesTest.popup(rec, 0, "remove");
        Gui.act("gw_sendall");
        Gui.await(() -> Gui.received.contains("memstat"));
        // #$zz is no hex escape, so it goes out as the quoted word ' $zz.
        assertTrue(Gui.received.containsAll(List.of("80 87 82 3 1/1/1 0 1", "' $zz 0", "1 rx232string s0")));
        Gui.received.clear();
        // a receive string with such an escape, sent by its row
        Gui.edt(() -> rec.add("1/0/1", 0, "ON #$zz", ""));
        TablesTest.popup(rec, 0, "send");
        Gui.await(() -> Gui.received.size() == 5);
        // Sending one row defines t0, sets act_val from the row value 0, runs t0 and forgets it
        // again.
        assertEquals(List.of("79 78 2 ' $zz 0", "1 tx232string t0", "0 act_val !", "t0", "forget t0"), Gui.received);
    }

    @Test
    void definesThatReferToThemselvesOrToEachOtherAreExpandedOnce() throws Exception {
        Gui.start();
        RS232Compiler c = new RS232Compiler();
        RS232Compiler.outqueue.clear();
        // _on refers to itself, _a and _b refer to each other, and _x refers only to itself; each
        // name is replaced at most once, so the line becomes _on 1 _a _x.
        for (String line : List.of("#define _on _on 1", "#define _a _b", "#ifndefdefine _b _a", "#define _x _x", "_on _a _x"))
            c.CompileLine(line);
        // Runs of white space are folded before comparing; the queue is static, so it is cleared
        // before and after.
        assertEquals("_on 1 _a _x", RS232Compiler.outqueue.get(0).trim().replaceAll("\\s+", " "));
        RS232Compiler.outqueue.clear();
    }

    @Test
    void sendAllStopsOnATableError() throws Exception {
        Gui.connect();
        Gui.edt(() -> {
            RS232main.stringpanel.sendtable.clear();
            RS232main.stringpanel.rectable.clear();
            RS232main.stringpanel.rectable.add("1/2/3", 0, "ON", "");
            // A string of only a space counts as empty.
            RS232main.stringpanel.rectable.add("1/2/4", 0, " ", "");
        });
        Gui.act("gw_sendall");
        assertEquals("String is empty", ((JDialog) SwingUtilities.getWindowAncestor(Gui.find(JOptionPane.class))).getTitle());
        assertEquals("Error in row 2\n", Gui.answer(JOptionPane.OK_OPTION));
        Gui.edt(() -> { });
        // The error in row 2 stops the whole send, so not even row 1 reaches the gateway.
        assertEquals(List.of(), Gui.received);
    }

    @Test
    void saveToGatewaySavesResetsAndDisconnects() throws Exception {
        Gui.connect();
        Gui.act("gw_save");
        Gui.await(() -> !connected() && Gui.received.size() == 2);
        assertEquals(List.of("fsave", "reset"), Gui.received);
    }

    @Test
    void setPhysicalAddressSendsItAndRefusesABadOne() throws Exception {
        Gui.connect();
        Gui.act("set_phys");
        assertEquals("1.1.1", Gui.find(JOptionPane.class).getInitialSelectionValue());
        Gui.answer("1.1.20");
        Gui.await(() -> !connected() && Gui.received.size() == 1);
        // 1.1.20 goes out as one number: 1*4096 + 1*256 + 20 = 4372.
        assertEquals(List.of("4372 knxsetphys"), Gui.received);

        Gui.connect();
        Gui.act("set_phys");
        assertEquals("1.1.20", Gui.find(JOptionPane.class).getInitialSelectionValue());
        Gui.answer("1.1");
        // 1.1 has only two parts, so it is refused; the program stays connected and sends nothing.
        assertEquals("Bad physical address.", Gui.answer(JOptionPane.OK_OPTION));
        assertTrue(connected());
        assertEquals(List.of(), Gui.received);
    }

    @Test
    void sendOfOneRowFromEitherTable() throws Exception {
        Gui.connect();
        RS232receiveTable rec = RS232main.stringpanel.rectable;
        RS232sendTable send = RS232main.stringpanel.sendtable;
        Gui.edt(() -> {
            rec.clear();
            rec.add("1/0/1", 1, "ON #CR", "");
            send.clear();
            send.add("2/0/5", "100", "LEVEL #CR", 2, "");
        });
        // The receive table's send button opens an input prompt, so it is clicked through later,
        // and the answer 1 comes back as 1 act_val !.
        Gui.later(() -> {
            rec.setRowSelectionInterval(0, 0);
            Gui.button(rec, "send").doClick();
        });
        Gui.answer("1");
        TablesTest.popup(send, 0, "send");
        Gui.await(() -> Gui.received.size() == 5);
        assertEquals(List.of("79 78 13 3 0 tx232string t0", "1 act_val !", "t0", "forget t0", "100 1 2/0/5 sendtel"), Gui.received);
    }
}
