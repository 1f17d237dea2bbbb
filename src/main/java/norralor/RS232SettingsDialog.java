/*
 * Modal settings window with a system tab, a line-delimiter tab and a close button at the bottom.
 * Showing it loads the current values into the system tab. Hiding it, which is what the close
 * button does, reads them back. Every close therefore runs the system tab's get_values, which can
 * end the program after a language change.
 */
package norralor;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class RS232SettingsDialog extends JDialog {
    public RS232LineDelimDialog linetab;
    public RS232SystemsettingsDialog systemtab;

    public RS232SettingsDialog(Frame parent) {
        super(parent,RS232translator.get("SERIAL-Settings"), true);
        this.setLayout(new BorderLayout());
        JPanel swpane = new JPanel();
        add(swpane, BorderLayout.SOUTH);

        JButton exitb = new JButton(RS232translator.get("close"));
        exitb.setActionCommand("close");
        exitb.addActionListener(e -> {
                    if (e.getActionCommand().equals("close")) {
                        setVisible(false);
                    }
                }
        );
        swpane.add(exitb);
        JTabbedPane tabbedPane = new JTabbedPane();

        systemtab = new RS232SystemsettingsDialog();
        tabbedPane.addTab(RS232translator.get("systemsettings"), systemtab);

        linetab = new RS232LineDelimDialog();
        tabbedPane.addTab(RS232translator.get("linesettings"), linetab);

        add(tabbedPane, BorderLayout.CENTER);
        setSize(300, 300);
    }

    @Override
    public void setVisible(boolean b) {
        // The order matters: values are filled in before the dialog appears. Because the dialog is
        // modal, super.setVisible(true) blocks until the dialog is hidden again.
        if (b) {
            systemtab.set_values();
        }
        else {
            systemtab.get_values();
        }
        super.setVisible(b);
    }

}
