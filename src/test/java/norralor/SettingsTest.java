/*
 * Drives the settings dialog: open sends settings_s and waits until the line tab shows, and close
 * clicks the button with the close command. The tests cover the address stage choice and the rules
 * of RS232gaeditor.reformat and RS232main.GaToInt. They also cover line settings kept in a saved
 * project, and a language change that rewrites words.txt and ends the program.
 */
package norralor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

class SettingsTest {
    RS232SettingsDialog dialog;

    void open() throws Exception {
        Gui.start();
        dialog = RS232main.settingsdialog;
        Gui.act("settings_s");
        Gui.find(RS232LineDelimDialog.class);
    }

    void close() {
        Gui.edt(Gui.button(dialog.getContentPane(), "close")::doClick);
    }

    @Test
    void groupAddressStagesChangeHowAddressesAreWritten() throws Exception {
        open();
        assertEquals("XX/Y/ZZZ", dialog.systemtab.stagescb.getSelectedItem());
        Gui.edt(() -> dialog.systemtab.stagescb.setSelectedItem("XX/ZZZZ"));
        close();
        assertEquals(0, RS232main.ga_stage);
        // With two stages the middle and last parts merge: 2*256 + 3 = 515, and the plain number
        // 2563 = 1*2048 + 515 gives the same.
        assertEquals("1/515", RS232gaeditor.reformat("1/2/3"));
        assertEquals("1/515", RS232gaeditor.reformat("2563"));

        open();
        // Index 1 is the three-stage form again.
        Gui.edt(() -> dialog.systemtab.stagescb.setSelectedIndex(1));
        close();
        assertEquals(1, RS232main.ga_stage);
        assertEquals("1/2/3", RS232gaeditor.reformat("1/515"));
    }

    @Test
    void groupAddressRules() throws Exception {
        Gui.start();
        // Each part is cut to its largest value, 31, 7 and 255; spaces work as separators, _init
        // passes unchanged and a plain word gives an empty string.
        assertEquals("31/7/255", RS232gaeditor.reformat("40/9/300"));
        assertEquals("1/0/0", RS232gaeditor.reformat("1/3000"));
        assertEquals("1/2/3", RS232gaeditor.reformat("1 2 3"));
        assertEquals("_init", RS232gaeditor.reformat("_init"));
        assertEquals("", RS232gaeditor.reformat("lamp"));
        // 2563 = 1*2048 + 2*256 + 3; a middle part of 9 or an empty address gives -1.
        assertEquals(2563, RS232main.GaToInt("1/2/3"));
        assertEquals(-1, RS232main.GaToInt("1/9/3"));
        assertEquals(-1, RS232main.GaToInt(""));
    }

    @Test
    void lineSettingsAreSavedInTheProjectAndReadBack() throws Exception {
        open();
        RS232LineDelimDialog line = dialog.linetab;
        Gui.edt(() -> {
            line.timeout_rb.setSelected(true);
            line.ign_cb.setSelected(true);
            line.linelen_sp.setValue(64);
            line.timeout_sp.setValue(200);
        });
        close();
        // Timeout mode with ignore on gives the config string timeoutign.
        assertEquals("timeoutign", line.get_lineconfig());
        File project = new File("target/line.xml");
        project.delete();
        Gui.act("save_asp");
        Gui.choose(project);
        // Other values are set after saving, so reading the project back must restore the saved
        // ones; the timeout choice reads back as selection 4.
        Gui.edt(() -> {
            line.set_selection(1);
            line.set_ign(false);
            line.set_linelen(32);
            line.set_timeout(10);
        });
        Gui.edt(() -> RS232main.stringpanel.readxmltable(project.getPath()));
        assertEquals(4, line.get_selection());
        assertTrue(line.get_ign());
        assertEquals(64, line.get_linelen());
        assertEquals(200, line.get_timeout());
    }

    @Test
    void aNewLanguageReplacesTheWordsAndEndsTheProgram() throws Exception {
        Path languages = new File(RS232Files.appdir, "languages").toPath();
        Path words = languages.resolve("words.txt");
        String english = Files.readString(words);
        Files.createDirectories(languages.resolve("Deutsch"));
        Files.writeString(languages.resolve("Deutsch/words.txt"), english.replace("=English", "=Deutsch"));
        open();
        // the language box is filled as the dialog fills it at start
        Gui.edt(() -> dialog.systemtab.languagecb.setModel(new DefaultComboBoxModel(RS232SystemsettingsDialog.GetLanguages().toArray())));
        Gui.trapExit(() -> {
            Gui.edt(() -> dialog.systemtab.languagecb.setSelectedItem("Deutsch"));
            // Run later, because close now opens a confirm prompt that blocks the event call.
            Gui.later(Gui.button(dialog.getContentPane(), "close")::doClick);
            assertEquals("Changes will be lost. Go on?", Gui.answer(JOptionPane.NO_OPTION));
            Gui.edt(() -> { });
            assertFalse(dialog.isShowing());
            assertNull(Gui.exitStatus);
            // No still closes the dialog, but nothing exits and words.txt is unchanged.
            assertEquals(english, Files.readString(words));

            open();
            assertEquals("English", dialog.systemtab.languagecb.getSelectedItem());
            Gui.edt(() -> dialog.systemtab.languagecb.setSelectedItem("Deutsch"));
            Gui.later(Gui.button(dialog.getContentPane(), "close")::doClick);
            Gui.answer(JOptionPane.YES_OPTION);
            Gui.edt(() -> { });
            assertEquals(0, Gui.exitStatus);
            // Yes writes the new language into words.txt and exits with 0.
            assertTrue(Files.readString(words).contains("current_language=Deutsch"));
        });
        // The English file and choice are restored for later tests.
        Files.writeString(words, english);
        Gui.edt(() -> dialog.systemtab.languagecb.setSelectedItem("English"));
        close();
    }
}
