/*
 * Handles menu and button commands by dispatching on the action command string to project file
 * handling, dialogs, help, gateway connection and export. It shares state through RS232main. dirty
 * is set to true before dispatch; the load and save paths clear it, while a cancelled Save As and
 * an unknown command restore the earlier value. Projects are written as XML through a SAX
 * TransformerHandler, with a Collection root whose content comes from stringpanel.writedata. One
 * JFileChooser, created in the constructor, is reused by every file dialog.
 */
package norralor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;

public class RS232actions implements ActionListener {

    // menu and button handler
    @Override
    public void actionPerformed(ActionEvent e) {
        String action = e.getActionCommand();
        int ret;
        // olddirty keeps the state from before this command. p_exit uses it to ask about unsaved
        // changes, and the cancel paths use it to put the flag back.
        boolean olddirty = RS232main.dirty;
        RS232main.dirty = true;

        if (action.equals("open_p")) {
            fc.setCurrentDirectory(new File(RS232Files.userdir));
            ret = fc.showOpenDialog(RS232main.window);
            if (ret == JFileChooser.APPROVE_OPTION) {
                // Loading replaces the project, so it starts out unchanged.
                RS232main.dirty = false;
                RS232main.projectfile = fc.getSelectedFile().getAbsolutePath();
                // The project name is the file name up to its first dot: "house.xml" gives
                // "house", and "my.house.xml" gives "my".
                RS232main.set_pr_name(fc.getSelectedFile().getName().split("\\.")[0]);
                RS232main.stringpanel.readxmltable(RS232main.projectfile);
                // record new project File
                RS232Files.new_file(RS232main.projectfile);
            }
        }
        else if (action.startsWith("open_f:")){
            RS232main.dirty = false;
            // Commands of the form "open_f:<name>" carry a project name. substring(7) drops the
            // seven characters of "open_f:", so "open_f:kitchen" yields "kitchen", and its file
            // path is then looked up by that name.
            RS232main.set_pr_name(action.substring(7));
            RS232main.projectfile = RS232Files.act_get_project_file(RS232main.project_name);
            RS232main.stringpanel.readxmltable(RS232main.projectfile);
            // record new project File
            RS232Files.new_file(RS232main.projectfile);
        }
        else if (action.equals("import_p")) {
            fc.setCurrentDirectory(new File(RS232Files.userdir));
            ret = fc.showOpenDialog(RS232main.window);
            if (ret == JFileChooser.APPROVE_OPTION) {
                RS232main.dirty = true;
                // Import keeps projectfile as it is and leaves the project marked as changed.
                RS232main.stringpanel.importFile(fc.getSelectedFile().getAbsolutePath());
            }
        }
        else if (action.equals("save_asp") || (action.equals("save_p") && RS232main.projectfile == null)) {
            // With no project file yet, the chooser starts in the user directory; otherwise it
            // preselects the current file.
            if (RS232main.projectfile == null)
                fc.setCurrentDirectory(new File(RS232Files.userdir));
            else
                fc.setSelectedFile(new File(RS232main.projectfile));
            ret = fc.showSaveDialog(RS232main.window);
            if (ret == JFileChooser.APPROVE_OPTION) {
                if (fc.getSelectedFile().exists()) {
                    int n = JOptionPane.showConfirmDialog(
                            RS232main.window,
                            RS232translator.get("save_anyway"),
                            RS232translator.get("file_exists"),
                            JOptionPane.YES_NO_OPTION);
                    // Declining to overwrite returns before anything is written and leaves dirty
                    // set to true.
                    if (n != JOptionPane.YES_OPTION)
                        return;
                }

                // The project name and path switch to the new file before writing, so they change
                // even if the write then throws.
                try {
                    // set file names
                    RS232main.set_pr_name(fc.getSelectedFile().getName().split("\\.")[0]);
                    RS232main.projectfile = fc.getSelectedFile().getAbsolutePath();
                    FileOutputStream outstream = new FileOutputStream(new File(RS232main.projectfile));
                    StreamResult streamResult = new StreamResult(outstream);
                    SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
                    // SAX2.0 ContentHandler.
                    TransformerHandler hd = tf.newTransformerHandler();
                    Transformer serializer = hd.getTransformer();
                    // Output is declared as ISO-8859-1 and indented. The save_p branch uses the
                    // same settings, so both paths produce the same file format.
                    serializer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
                    serializer.setOutputProperty(OutputKeys.INDENT, "yes");
                    hd.setResult(streamResult);
                    // Events must come in this order: startDocument, the Collection start tag, the
                    // panel's elements, the end tag, then endDocument, which completes the output.
                    hd.startDocument();
                    // write XML data:
                    hd.startElement("", "", "Collection", null);
                        RS232main.stringpanel.writedata(hd);
                    hd.endElement("", "", "Collection");
                    hd.endDocument();
                    // dirty is cleared only after endDocument returns. Any exception skips both
                    // this and the recent-file update.
                    RS232main.dirty = false;
                    RS232Files.new_file(RS232main.projectfile);
                }
                catch(IOException | SAXException | TransformerConfigurationException ex ) {
                    ex.printStackTrace(System.out);
                }
            }
            else
                RS232main.dirty = olddirty;
        }
        else if (action.equals("save_p")) {
            // Reached only with a known projectfile, because the null case is taken by the Save As
            // branch above.
            try {
                FileOutputStream outstream = new FileOutputStream(RS232main.projectfile);
                StreamResult streamResult = new StreamResult(outstream);
                SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
                // SAX2.0 ContentHandler.
                TransformerHandler hd = tf.newTransformerHandler();
                Transformer serializer = hd.getTransformer();
                serializer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
                serializer.setOutputProperty(OutputKeys.INDENT, "yes");
                hd.setResult(streamResult);
                hd.startDocument();
                // write XML data:
                hd.startElement("", "", "Collection", null);
                    RS232main.stringpanel.writedata(hd);
                hd.endElement("", "", "Collection");
                hd.endDocument();
                RS232main.dirty = false;
            }
            catch(IOException | SAXException | TransformerConfigurationException ex) {
                ex.printStackTrace(System.out);
            }
        }
        // File / Exit
        else if (action.equals("p_exit")) {
            // Uses the flag from before this command, since dirty has just been forced to true.
            if (olddirty) {
                int n = JOptionPane.showConfirmDialog(
                        null,
                        RS232translator.get("changes_lost"),
                        RS232translator.get("Exit_P"),
                        JOptionPane.YES_NO_OPTION);
                if (n != JOptionPane.YES_OPTION)
                    return;
            }
            System.exit(0);
        }
        // SETTINGS / SETTINGS
        else if (action.equals("settings_s")) {
            // call settings dialog
            RS232main.settingsdialog.setLocationRelativeTo(RS232main.window);
            RS232main.settingsdialog.setVisible(true);
        }
        // SETTINGS / MACROS
        else if (action.equals("macros_s")){
            RS232main.m_dialog.setLocationRelativeTo(RS232main.window);
            RS232main.m_dialog.setVisible(true);
        }
        // HELP / ABOUT
        else if (action.equals("about_s")){
            RS232main.about.setLocationRelativeTo(RS232main.window);
            RS232main.about.setVisible(true);
        }
        // HELP / HELP
        else if (action.equals("help_s")) {
            // Builds a file URL from the application's help folder and the translated help file
            // name. Backslashes become forward slashes so that Windows paths form a valid URL.
            String url = "file://" + RS232Files.appdir + "help" + File.separator + RS232translator.get("Help_File");
            url = url.replace("\\", "/");
            try  {
                // Passes the URL to the Windows rundll32 FileProtocolHandler, which opens it with
                // the default handler. If the process cannot start, a warning dialog shows the
                // URL.
                new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", url).start();
            }
            catch (IOException ex) {
                // tell the user the help page could not be opened
                ex.printStackTrace(System.out);
                JOptionPane.showMessageDialog(
                        RS232main.window,
                        "\n\n The system failed to invoke your default web browser while attempting to access: \n\n "
                                + url + "\n\n", "Browser Error", JOptionPane.WARNING_MESSAGE);
            }
        }

        // Gateway connect
        else if (action.equals("gw_connect")){
            // Connects using the port name currently selected in the comm panel's combo box.
            RS232main.usbcomm.connect((String) RS232main.commpanel.usb_combo.getSelectedItem());
        }
        // disconnect
        else if (action.equals("gw_disconnect")){
            RS232main.usbcomm.disconnect();
        }
        // send project
        else if (action.equals("gw_sendall")){
            RS232Compiler c = new RS232Compiler();
            c.Compile();
        }
        // save to gateway
        else if (action.equals("gw_save")){
            // The busy flag covers the save-and-reset pair. The two-second pause separates fsave
            // from reset, and an interrupt only cuts the pause short. The link is closed after the
            // reset.
            RS232main.setbusy(true);
            RS232main.rs232send("fsave\n");
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ignored) {
            }
            RS232main.rs232send("reset\n");
            RS232main.setbusy(false);
            RS232main.usbcomm.disconnect();
        }

        // Make html
        else if (action.equals("make_html")) {
            rs232makehtml html = new rs232makehtml();
            html.make();
        }

        // Make xml
        else if (action.equals("make_xml")) {
            rs232makexml newxml = new rs232makexml();
            newxml.make();
        }

        // Set physical address
        else if (action.equals("set_phys")) {
             // The prompt is prefilled with the current address formatted by IntToPhys. A null
             // result means the user cancelled, and an empty string is ignored.
             String s = JOptionPane.showInputDialog(RS232main.window, RS232translator.get("Enterphys"), RS232main.IntToPhys(RS232main.gw_phys));
            if ((s != null) && (s.length() > 0)) {
                // PhysToInt returns a negative value for an address it cannot read, and that value
                // leads to the BadAddress message.
                int phys = RS232main.PhysToInt(s);
                // check address
                if (phys >= 0) {
                    // The command is sent only when the address actually changes. The number comes
                    // first, as in "<number> knxsetphys", and the link is dropped afterwards.
                    if (phys != RS232main.gw_phys){
                        RS232main.rs232send(phys + " knxsetphys\n");
                        RS232main.usbcomm.disconnect();
                            }
                }
                else {
                    JOptionPane.showMessageDialog(RS232main.window, RS232translator.get("BadAddress"));
                        }
                    }
                }
        else {
            // An unrecognized command is reported and leaves dirty as it was.
            JOptionPane.showMessageDialog(RS232main.window, "Unknown action: " + action );
            RS232main.dirty = olddirty;
        }
    }

    // file chooser
    public JFileChooser fc = null;

    // creator
    public RS232actions() {
        // The single chooser is reused, so the selected file and directory from one dialog carry
        // into the next unless a branch resets them.
        fc = new JFileChooser();
    }
}
