/*
 * System tab for macro editing, interface language and the address display style. The language
 * list is built from the subfolders of the application's languages directory. set_values copies
 * the current state into the controls before the tab is shown. get_values writes the stage choice
 * back to RS232main.ga_stage, which RS232gaeditor.reformat reads to choose between two-part and
 * three-part output. Choosing a different language, once confirmed, copies that language's
 * words.txt over the active one and then exits the program.
 */
package norralor;

import java.io.File;
import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class RS232SystemsettingsDialog extends JPanel {
    public  JCheckBox m_edit_cb;
    public  JComboBox languagecb;
    public  JComboBox stagescb;
    /**
     * Display patterns for the two address styles. Only the selected index is stored, so index 0
     * gives two-part output and index 1 gives three-part output in RS232gaeditor.reformat.
     */
    String[] stageslist = new String[] {"XX/ZZZZ", "XX/Y/ZZZ"};

    public  RS232SystemsettingsDialog() {
        //Create a group layout manager.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);

        JLabel label1 = new JLabel(RS232translator.get( "EditMacros"));
        m_edit_cb = new JCheckBox();
        // Mirrors the checkbox in RS232MacrosettingsDialog: each change sets the macro dialog's
        // editable state directly.
        m_edit_cb.addChangeListener(e -> RS232main.m_dialog.set_editable(m_edit_cb.isSelected()) );

        JLabel label2 = new JLabel(RS232translator.get("language"), SwingConstants.LEFT);
        // Items are folder names, and get_values copies words.txt from the chosen folder, so each
        // folder is expected to hold that file.
        languagecb = new JComboBox(GetLanguages().toArray());

        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        JLabel label3 = new JLabel(RS232translator.get("stages"), SwingConstants.LEFT);
        stagescb = new JComboBox(stageslist);

        // Horizontally, one column holds the three labels and a second column holds the three
        // controls, both left aligned.
        layout.setHorizontalGroup(
                layout.createSequentialGroup()
                        .addGroup(layout.createSequentialGroup()
                                          .addGroup(layout.createParallelGroup(
                                                  GroupLayout.Alignment.LEADING)
                                                            .addComponent(label1)
                                                            .addComponent(label2)
                                                            .addComponent(label3))
                                          .addGroup(layout.createParallelGroup(
                                                  GroupLayout.Alignment.LEADING)
                                                            .addComponent(m_edit_cb)
                                                            .addComponent(languagecb)
                                                            .addComponent(stagescb))
                        ));

        // Vertically, each label shares a baseline-aligned row with its control: macro editing
        // first, then language, then stages.
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(
                                GroupLayout.Alignment.BASELINE)
                                          .addGroup(layout.createParallelGroup(
                                                  GroupLayout.Alignment.LEADING)
                                                            .addGroup(layout.createSequentialGroup()
                                                                              .addGroup(layout.createParallelGroup(
                                                                                      GroupLayout.Alignment.BASELINE)
                                                                                                .addComponent(label1)
                                                                                                .addComponent(m_edit_cb))
                                                                              .addGroup(layout.createParallelGroup(
                                                                                      GroupLayout.Alignment.BASELINE)
                                                                                                .addComponent(label2)
                                                                                                .addComponent(languagecb))
                                                                              .addGroup(layout.createParallelGroup(
                                                                                      GroupLayout.Alignment.BASELINE)
                                                                                                .addComponent(label3)
                                                                                                .addComponent(stagescb))))));

    }

    /**
     * Returns only directory names, so plain files in the languages folder, such as the active
     * words.txt, are skipped. If the folder is missing, listFiles gives null and the loop throws.
     * The catch prints the trace and an empty list is returned.
     */
    static List<String> GetLanguages()
    {
        List<String> languages = new ArrayList<>();
        try {
            // appdir is joined directly to "languages", so it must already end with a separator.
            File directory = new File(RS232Files.appdir + "languages" + File.separator);
            // get all the files from a directory
            File[] fList = directory.listFiles();
            for (File f : fList) {
                 if (f.isDirectory()) {
                    languages.add(f.getName() ) ;
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace(System.out);
        }
        return languages;
    }

    public void set_values() {
        // Selects the entry equal to the translator's current_language value. A combo box that is
        // not editable ignores an item missing from its list and keeps its previous selection.
        languagecb.setSelectedItem(RS232translator.get("current_language"));
        // ga_stage is used as an index here, so it has to be 0 or 1 to match stageslist.
        stagescb.setSelectedIndex(RS232main.ga_stage);
    }

    public void get_values() {
        // An unchanged language skips the whole block and goes straight to storing the stage.
        if (!languagecb.getSelectedItem().equals(RS232translator.get("current_language"))) {
            int n = JOptionPane.showConfirmDialog(
                    RS232main.window,
                    RS232translator.get("changes_lost"),
                    RS232translator.get("Exit_P"),
                    JOptionPane.YES_NO_OPTION);
            // Declining returns early, so a stage choice made in the same visit is not stored
            // either.
            if (n == JOptionPane.YES_OPTION) {
                Path FROM = Paths.get(RS232Files.appdir + "languages" + File.separator + languagecb.getSelectedItem() + File.separator + "words.txt");
                Path TO = Paths.get(RS232Files.appdir + "languages" + File.separator + "words.txt");
                // REPLACE_EXISTING lets the copy overwrite the active words.txt, and
                // COPY_ATTRIBUTES carries the source file's attributes along with it.
                CopyOption[] options = new CopyOption[]{StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES};
                try {
                    Files.copy(FROM, TO, options);
                }
                catch(IOException ex) {
                    ex.printStackTrace(System.out);
                }
                // Exits after the copy attempt whether or not the copy succeeded; a failed copy
                // only prints its stack trace.
                System.exit(0);
            }
            else
                return;
        }

        RS232main.ga_stage = stagescb.getSelectedIndex();
    }
}
