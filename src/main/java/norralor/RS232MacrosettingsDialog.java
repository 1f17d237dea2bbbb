/*
 * Panel with one checkbox whose state goes straight to the macro dialog's editable flag on every
 * change event, so there is no separate apply step.
 */
package norralor;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class RS232MacrosettingsDialog extends JPanel {

    public  JCheckBox m_edit_cb = null;

    public RS232MacrosettingsDialog() {
        setLayout(new GridLayout(0,1));
        JPanel cbpane = new JPanel(new GridLayout(0,1));
        m_edit_cb = new JCheckBox(RS232translator.get("EditMacros"));
        m_edit_cb.addChangeListener( e -> RS232main.m_dialog.set_editable(m_edit_cb.isSelected()) );
        cbpane.add(m_edit_cb);
        add(cbpane, BorderLayout.CENTER);
    }
}
