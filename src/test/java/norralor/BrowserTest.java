/*
 * Checks that help and the two exports produce their pages, and that help and the HTML export pass
 * a page to xdg-open. The script written before all tests appends its arguments to opened.txt
 * beside itself. lastOpened waits for that file, returns its last line and deletes it. The HTML
 * test fills both tables by hand, the XML test loads example.xml, and both go through the file
 * chooser and the overwrite prompt.
 */
package norralor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Help and the exports: pages reach the browser through stubs/rundll32 and a test xdg-open that notes them. */
class BrowserTest {
    static final File opened = new File("target/bin/opened.txt");

    @BeforeAll
    static void xdgOpen() throws Exception {
        File xdg = new File("target/bin/xdg-open");
        xdg.getParentFile().mkdirs();
        // dirname of $0 puts opened.txt next to the script, at the path held in opened.
        Files.writeString(xdg.toPath(), "#!/bin/sh\necho \"$@\" >> \"$(dirname \"$0\")/opened.txt\"\n");
        xdg.setExecutable(true);
        Gui.start();
    }

    static String lastOpened() throws Exception {
        Gui.await(opened::exists);
        List<String> lines = Files.readAllLines(opened.toPath());
        // Deleting the file makes the next call wait for a new open instead of reading this one
        // again.
        opened.delete();
        return lines.get(lines.size() - 1);
    }

    @Test
    void helpOpensTheHelpPage() throws Exception {
        Gui.act("help_s");
        String url = lastOpened();
        assertEquals("file://" + RS232Files.appdir + "help/help.html", url);
        assertTrue(Gui.read(url.substring(7)).contains("<code>#$0D</code>"));
    }

    @Test
    void makeHtmlListsTheAddressesInOrderAndOpensTheList() throws Exception {
        // Connecting once fills the gateway version that the page heading shows; the test then
        // disconnects again.
        Gui.connect();
        Gui.act("gw_disconnect");
        Gui.edt(() -> {
            RS232settingspane.cbBaudrate.setSelectedItem("19200");
            RS232receiveTable rec = RS232main.stringpanel.rectable;
            rec.clear();
            rec.add("2/0/1", 0, "B", "");
            rec.add("1/0/1", 0, "A0", "off");
            rec.add("1/0/1", 2, "A1", "any");
            rec.add("", 0, "none", "");
            RS232sendTable send = RS232main.stringpanel.sendtable;
            send.clear();
            send.add("3/0/1", "25", "LEVEL #CR", 2, "level");
        });
        File html = new File("target/list.html");
        html.delete();
        Gui.act("make_html");
        Gui.choose(html);
        assertEquals("file://" + html.getAbsolutePath(), lastOpened());
        String page = Gui.read(html.getPath());
        assertTrue(page.contains("<h2>SERIAL-GW group address list Version SERIAL-GW stand-in 1.0</h2>"));
        assertTrue(page.contains("<h2>Projekt : " + RS232main.project_name + "</h2>"));
        assertTrue(page.contains("<h3>Serial settings : 19200 Baud 8N1</h3>"));
        // Rows come out sorted by address, and 1/0/1 is numbered once: its second row has blank
        // number and address cells, value 0 is shown as ==0 and value 2 as any.
        assertTrue(page.contains("<tr><th>1</th><th>1/0/1</th><th>==0</th><th>off</th><th>A0</th>\n"
                + "<tr><th></th><th></th><th>any</th><th>any</th><th>A1</th>\n"
                + "<tr><th>2</th><th>2/0/1</th><th>==0</th><th></th><th>B</th>\n</tbody>"));
        assertFalse(page.contains("none"));
        assertTrue(page.contains("<tr><th>1</th><th>3/0/1</th><th>5.001</th><th>25</th><th>level</th><th>LEVEL #CR</th>"));

        // A second export to the same file hits the overwrite prompt; answered No, nothing is
        // opened.
        Gui.act("make_html");
        Gui.choose(html);
        assertEquals("The file exists already. Overwrite it?", Gui.answer(JOptionPane.NO_OPTION));
        Gui.edt(() -> { });
        assertFalse(opened.exists());
    }

    @Test
    void makeXmlExportsEachAddressOfEachTable() throws Exception {
        Gui.act("open_p");
        Gui.choose(new File(RS232Files.orguserdir, "example.xml"));
        File xml = new File("target/export.xml");
        // Writing the file first makes it exist, so the Yes below answers the overwrite prompt.
        Files.writeString(xml.toPath(), "old");
        Gui.act("make_xml");
        Gui.choose(xml);
        Gui.answer(JOptionPane.YES_OPTION);
        Gui.edt(() -> { });
        String export = Gui.read(xml.getPath());
        assertTrue(export.contains("<GroupAddress-Export xmlns=\"http://knx.org/xml/ga-export/01\">"));
        assertTrue(export.contains("<GroupAddress Name=\"To serial 0\" Address=\"1/0/1\" Description=\"Projector on\"/>"));
        assertTrue(export.contains("<GroupAddress Name=\"To serial 1\" Address=\"1/0/2\" Description=\"Input select\"/>"));
        assertTrue(export.contains("<GroupAddress Name=\"From serial 0\" Address=\"1/1/1\" Description=\"Projector is off\"/>"));
        assertEquals(3, export.split("<GroupAddress ").length - 1);
    }
}
