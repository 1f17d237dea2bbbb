/*
 * Table cell editor for group address text. When editing stops, the typed text is normalized by
 * reformat, which parses one, two or three numbers into a single 16-bit value. It then prints the
 * value in the style set by RS232main.ga_stage: two parts when the stage is 0 and three parts
 * otherwise. Text starting with an underscore passes through unchanged.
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

public class RS232gaeditor extends DefaultCellEditor {
    /**
     * Instance initializers run after the super constructor, so getComponent already returns the
     * JFormattedTextField passed to super.
     */
    JFormattedTextField ftf = (JFormattedTextField)getComponent();

    public RS232gaeditor() {
        super(new JFormattedTextField());
        ftf.setFormatterFactory(new DefaultFormatterFactory());
        ftf.setHorizontalAlignment(SwingConstants.TRAILING);
        // PERSIST keeps the typed text when focus leaves, neither reverting nor committing it, so
        // stopCellEditing sees what the user entered.
        ftf.setFocusLostBehavior(JFormattedTextField.PERSIST);

        // React when the user presses Enter while the editor is
        // active.
        ftf.getInputMap().put(KeyStroke.getKeyStroke(
                KeyEvent.VK_ENTER, 0),
                "check");
        // Enter commits the text and fires the action event that DefaultCellEditor treats as the
        // end of editing. A ParseException is swallowed, and the editor stays open.
        ftf.getActionMap().put("check", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ftf.commitEdit();
                    ftf.postActionEvent();
                } catch (ParseException exc) { }
            }
        });
    }

    /**
     * Rewrites the text into its normalized form before the base class takes the value, so the
     * table stores the formatted address.
     */
    public boolean stopCellEditing() {
        JFormattedTextField sftf = (JFormattedTextField)getComponent();
        String stringtotest = sftf.getText();
        sftf.setText(reformat(stringtotest));
        return super.stopCellEditing();
    }

    public static String reformat(String in) {
        int ga = 0;
        if (in.startsWith("_")) return in;
        String[] arr = in.split("/");
        if (arr.length != 3  && arr.length != 2)
            arr = in.split(" ");
        switch (arr.length) {
            case 1:
                // A lone number is taken as the raw value; anything unparsable empties the cell.
                try {
                    ga = Integer.parseInt( in );
                } catch (NumberFormatException ex) {
                    return "";
                }
                break;
            case 2:
                int hg;
                int ug;
                try {
                    hg = Integer.parseInt(arr[0]);
                } catch (NumberFormatException ex) {
                    hg = 0;
                }
                try {
                    ug = Integer.parseInt(arr[1]);
                } catch (NumberFormatException ex) {
                    ug = 0;
                }
                // In the two-part form, a ug above 2048 drops to 0, and unparsable parts also
                // count as 0. For example, "1/515" gives 1*2048+515 = 2563.
                if(ug > 2048) ug = 0;
                ga = hg * 2048 + ug;
                break;
            case 3:
                try {
                    hg = Integer.parseInt( arr[0] );
                } catch (NumberFormatException ex) {
                    hg = 0;
                }
                int mg;
                try {
                    mg = Integer.parseInt( arr[1] );
                } catch (NumberFormatException ex) {
                    mg = 0;
                }
                try {
                    ug = Integer.parseInt( arr[2] );
                } catch (NumberFormatException ex) {
                    ug = 0;
                }
                // The three parts are clamped to 31, 7 and 255 and packed with hg from bit 11 up,
                // mg in bits 8 to 10, and ug in the low byte. For example, "1/2/3" gives
                // 2048+512+3 = 2563.
                if(ug > 255) ug = 255;
                if(mg > 7)   mg = 7;
                if(hg > 31)  hg = 31;
                ga = (hg << 11) + ug + (mg << 8);
                break;
            default:
                return "";
        }
        // Only the low 16 bits are kept before the value is split back. For 2563 that gives ug 3,
        // mg 2 and hg 1, printed as "1/515" for stage 0 or "1/2/3" otherwise.
        ga = ga & 0xffff;
        int ug = (ga & 0xff);
        int mg = (ga >> 8) & 7;
        int hg = ga >> 11;
        if (RS232main.ga_stage == 0) {
            return "" + hg + "/" + ((mg << 8) + ug);
        }
        else {
           return "" + hg + "/" + mg + "/" + ug;
        }
    }
}
