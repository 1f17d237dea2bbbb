/*
 * A cell editor for the send table's value column, built on a formatted text field. Enter commits
 * the text and fires the field's action. When editing stops, the text is clamped to the range of
 * the selected row's type before it is stored.
 */
package norralor;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;

public class RS232valeditor extends DefaultCellEditor {
    static final long serialVersionUID = 2334373L;
    JFormattedTextField ftf;
    RS232sendTable table;
    
    public RS232valeditor(RS232sendTable tbl) {
        super(new JFormattedTextField());
	table = tbl;

        ftf = (JFormattedTextField) getComponent();
        ftf.setFormatterFactory(new DefaultFormatterFactory());
	ftf.setHorizontalAlignment(SwingConstants.TRAILING);
        // PERSIST keeps the typed text when focus is lost, instead of reverting it.
        ftf.setFocusLostBehavior(JFormattedTextField.PERSIST);

	// Enter commits and ends the edit. If the commit fails to parse, the exception is swallowed
	// and editing stays open.
	ftf.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
        ftf.getActionMap().put("check", new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
		    try {
			ftf.commitEdit();
			ftf.postActionEvent();
		    } catch(ParseException ex) {}
		}});

    }

    @Override
    public boolean stopCellEditing() {
        JFormattedTextField sftf = (JFormattedTextField) this.getComponent();
	String stringtotest = sftf.getText();		
	sftf.setText(reformat(stringtotest));
	return super.stopCellEditing();
    }

    /**
     * Upper limits for types 0 to 3, by index.
     */
    int[] maxval = {1,15,255,65535};

    private String reformat(String in) {
	int val = 0;
	// The type is taken from the selected row, so the row being edited must be the selected one.
	int row = table.getSelectedRow();
	int type = table.getType(row);

	try {
	    switch (type) {
		case 0:
		    val = Integer.parseInt(in);
		    if (val > maxval[0]) val = maxval[0];
		    break;
		case 1:
		    val = Integer.parseInt(in);
		    if (val > maxval[1]) val = maxval[1];		
		    break;
		case 2:
		    val = Integer.parseInt(in);
		    if (val > maxval[2]) val = maxval[2];
		    // Type 2 keeps values from -128 to 255: "300" gives "255" and "-200" gives "-128".
		    // Types 0 and 1 clamp only from above, so "20" with type 1 gives "15".
		    if (val < -128) val = -128;
		    break;
		case 3:
		    val = Integer.parseInt(in);
		    if (val > maxval[3]) val = maxval[3];
		    if (val < -32768) val = -32768;
		    break;
		case 4:
		    val = Integer.parseInt(in);
		    // Type 4 keeps values from 0 to 16777215.
		    if (val > 16777215) val = 16777215;
		    if (val < 0) val = 0;
		    break;
		case 5:
		    val = Integer.parseInt(in);
		    if (val > Integer.MAX_VALUE) val = Integer.MAX_VALUE;
		    if (val < Integer.MIN_VALUE) val = Integer.MIN_VALUE;
		    break;
		case 6:
		    // Type 6 is free text. A 15-character text comes back as its first 13 characters,
		    // while 14 characters pass unchanged.
		    if (in.length() > 14) {
			return in.substring(0, 13);
		    } 
		return in;
	    }
	} catch (NumberFormatException e) {return "";}
	return "" + val;
    }
}
