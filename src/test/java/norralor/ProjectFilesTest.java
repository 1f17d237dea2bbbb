/*
 * Checks opening, recent-project listing, importing and saving projects through the file menu
 * commands. Before each test example.xml is opened through open_p and the file chooser. Each test
 * therefore starts from its three receive rows, two send rows, 9600 baud and title. The recent
 * list is kept in sys.lastopened in the application directory. Saved projects are checked both as
 * XML text and by reading them back with readxmltable.
 */
package norralor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProjectFilesTest {
    static final File example = new File(RS232Files.orguserdir, "example.xml");
    RS232receiveTable rec;
    RS232sendTable send;

    @BeforeEach
    void openExample() throws Exception {
        Gui.start();
        rec = RS232main.stringpanel.rectable;
        send = RS232main.stringpanel.sendtable;
        Gui.act("open_p");
        Gui.choose(example);
    }

    @Test
    void openFillsTablesSettingsTitleAndLastOpened() throws Exception {
        assertEquals(3, rec.getsize());
        assertEquals("1/0/2", rec.get_ga(2));
        assertEquals(2, rec.get_val(2));
        assertEquals("PWR #SP OFF #CR", rec.get_string(0));
        assertEquals("Projector off", rec.get_remark(0));
        assertEquals(2, send.getsize());
        assertEquals("1/1/1", send.get_ga(1));
        assertEquals("0", send.get_val(1));
        assertEquals("9600", RS232main.getbaud());
        assertTrue(RS232main.window.getTitle().endsWith("example"));
        assertEquals(example.getPath(), RS232main.projectfile);
        // Each recent project is a name followed by a tab on its own line.
        assertTrue(Gui.read(RS232Files.appdir + "sys.lastopened").contains("example.xml\t\n"));
    }

    @Test
    void lastOpenedListIsKeptAcrossStartsAndOpens() throws Exception {
        File other = new File(RS232Files.orguserdir, "other.xml");
        Files.copy(example.toPath(), other.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Gui.act("open_p");
        Gui.choose(other);
        // An entry for a file that does not exist is appended by hand.
        Files.writeString(new File(RS232Files.appdir + "sys.lastopened").toPath(),
                Gui.read(RS232Files.appdir + "sys.lastopened") + "gone.xml\t\n");
        // a new start reads the list again; a project that no longer exists is left out
        RS232Files.pr_names.clear();
        RS232Files.pr_dirs.clear();
        // pr_names and pr_dirs were emptied, so the new menu bar reads the list from the file
        // again; the second item of the first menu is the recent-project submenu.
        Gui.edt(() -> RS232main.window.setJMenuBar(RS232main.Menubar = new RS232menu()));
        JMenu last = (JMenu) RS232main.Menubar.getMenu(0).getItem(1);
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < last.getItemCount(); i++) listed.add(last.getItem(i).getActionCommand());
        // The project opened last comes first.
        assertEquals(List.of("open_f:other.xml", "open_f:example.xml"), listed.subList(0, 2));
        assertFalse(listed.contains("open_f:gone.xml"));

        Gui.edt(() -> { rec.clear(); send.clear(); });
        Gui.edt(() -> last.getItem(1).doClick());
        assertEquals(example.getPath(), RS232main.projectfile);
        assertEquals(3, rec.getsize());
        // Reopening example.xml moves it back to the top.
        assertEquals("open_f:example.xml", last.getItem(0).getActionCommand());
    }

    @Test
    void importAddsTheRowsOfATabSeparatedFile() throws Exception {
        File in = new File("target/import.txt");
        // Fields are tab-separated: direction, address, value, remark and string. The out row
        // gives its address a ,2 suffix that becomes send type 2, and the empty line adds no row.
        Files.writeString(in.toPath(), "in\t1/2/3\t1\tLamp\tLAMP #SP ON\n\nout\t2/0/5,2\t100\tLevel\tLEVEL #CR\n");
        Gui.act("import_p");
        Gui.choose(in);
        Gui.edt(() -> { });
        // Imported rows are appended after the three receive and two send rows of the example.
        assertEquals(4, rec.getsize());
        assertEquals("1/2/3", rec.get_ga(3));
        assertEquals(1, rec.get_val(3));
        assertEquals("LAMP #SP ON", rec.get_string(3));
        assertEquals("Lamp", rec.get_remark(3));
        assertEquals(3, send.getsize());
        assertEquals(2, send.get_type(2));
        assertEquals("100", send.get_val(2));
        assertEquals("LEVEL #CR", send.get_string(2));
    }

    @Test
    void saveWritesTheProjectAndSaveAsAsksBeforeOverwriting() throws Exception {
        File copy = new File("target/copy.xml");
        copy.delete();
        Gui.act("save_asp");
        Gui.choose(copy);
        Gui.edt(() -> { });
        assertEquals(copy.getAbsolutePath(), RS232main.projectfile);
        assertTrue(RS232main.window.getTitle().endsWith("copy"));
        // Save as points projectfile and the title at the new file and clears dirty.
        assertFalse(RS232main.dirty);

        // Column 3 is the remark, as the saved XML shows.
        Gui.edt(() -> rec.getModel().setValueAt("Beamer off", 0, 3));
        Gui.act("save_p");
        Gui.edt(() -> { });
        String saved = Gui.read(copy.getPath());
        assertTrue(saved.contains("<Collection>"));
        assertTrue(saved.contains("<system baud=\"9600\""));
        assertTrue(saved.contains("<remark>Beamer off</remark>"));
        // a save that fails leaves the project changed
        RS232main.projectfile = new File("target/missing/copy.xml").getAbsolutePath();
        Gui.act("save_p");
        Gui.edt(() -> { });
        assertTrue(RS232main.dirty);

        Gui.edt(() -> {
            rec.getModel().setValueAt("changed", 0, 3);
            // Markup characters in a string must survive the XML round trip checked below.
            rec.getModel().setValueAt("IN <1> & OUT", 0, 4);
        });
        Gui.act("save_asp");
        Gui.choose(copy);
        assertEquals("The file exists already. Overwrite it?", Gui.answer(JOptionPane.NO_OPTION));
        // Answering No leaves the file exactly as the earlier save wrote it.
        assertEquals(saved, Gui.read(copy.getPath()));

        Gui.act("save_asp");
        Gui.choose(copy);
        Gui.answer(JOptionPane.YES_OPTION);
        Gui.edt(() -> { });
        Gui.edt(() -> RS232main.stringpanel.readxmltable(copy.getPath()));
        assertEquals("changed", rec.get_remark(0));
        assertEquals("IN <1> & OUT", rec.get_string(0));
        assertEquals(2, send.getsize());
    }
}
