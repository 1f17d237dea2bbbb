/*
 * Builds a panel of five mutually exclusive line options, an ignore checkbox, a timeout spinner
 * that is shown only while the timeout option is chosen, and a line length spinner. get_selection
 * and set_selection map the options to codes 0 to 4. get_lineconfig turns the current choice into
 * a keyword such as cr or timeoutign.
 */
package norralor;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class RS232LineDelimDialog extends JPanel {
    static final long serialVersionUID=2156343;

    public JRadioButton cr_rb=null;
    public JRadioButton lf_rb=null;
    public JRadioButton etx_rb=null;
    public JRadioButton null_rb=null;
    public JRadioButton timeout_rb=null;
    public JCheckBox ign_cb=null;
    
    public JSpinner linelen_sp=null;
    public JSpinner timeout_sp=null;
    
    public RS232LineDelimDialog(){
	this.setLayout(new GridLayout(0,1));	
	JPanel cbpane=new JPanel(new GridLayout(0,1));
	ButtonGroup group = new ButtonGroup();

	//radio buttons
	cr_rb=new JRadioButton(RS232translator.get("CR"));
	cr_rb.setSelected(true);
	cbpane.add(cr_rb);
	group.add(cr_rb);
	
	lf_rb=new JRadioButton(RS232translator.get("LF"));
	cbpane.add(lf_rb);
	group.add(lf_rb);

	etx_rb=new JRadioButton(RS232translator.get("ETX"));
	cbpane.add(etx_rb);
	group.add(etx_rb);

	null_rb=new JRadioButton(RS232translator.get("NULL"));
	cbpane.add(null_rb);
	group.add(null_rb);

	timeout_rb=new JRadioButton(RS232translator.get("TIMEOUT"));
	// Keeps the timeout spinner's visibility in step with the timeout option; the initial
	// visibility is set once the spinner exists below.
	timeout_rb.addChangeListener(e->{timeout_sp.setVisible(timeout_rb.isSelected());}); 
	cbpane.add(timeout_rb);
	group.add(timeout_rb);

	// Timeout starts at 10 and is limited to 5 through 1000 in steps of 1.
	timeout_sp=new JSpinner(new SpinnerNumberModel(10, 5, 1000, 1));
	timeout_sp.setVisible(timeout_rb.isSelected());
	cbpane.add(timeout_sp);
	
	ign_cb=new JCheckBox(RS232translator.get("IGNORE_SM"));
	cbpane.add(ign_cb);

	JLabel label =new JLabel(RS232translator.get("LINE_LEN"));
	cbpane.add(label);

	// Line length starts at 32 and is limited to 16 through 127.
	linelen_sp=new JSpinner(new SpinnerNumberModel(32, 16, 127, 1));
	cbpane.add(linelen_sp);
	this.add(cbpane, BorderLayout.CENTER);
    }
    
    /**
     * The codes follow the order of cfg: cr 0, lf 1, etx 2, null 3, timeout 4. Null is the
     * fallback when no other button is selected.
     */
    public int get_selection(){
	if(cr_rb.isSelected())return 0;
	if(lf_rb.isSelected())return 1;
	if(etx_rb.isSelected())return 2;
	if(timeout_rb.isSelected())return 4;
	return 3;
    }	
    
    /**
     * Any index outside 0 to 4 leaves the current choice unchanged.
     */
    public void set_selection(int index){
	switch (index){
	case 0:					    
	    cr_rb.setSelected(true);
	    break;
	case 1:					    
	    lf_rb.setSelected(true);
	    break;
	case 2:					    
	    etx_rb.setSelected(true);
	    break;
	case 3:					    
	    null_rb.setSelected(true);
	    break;
	case 4:					    
	    timeout_rb.setSelected(true);
	    break;
	}
    }	
 
    /**
     * Indexed by get_selection, so its order must match those codes.
     */
    static String[] cfg={"cr","lf","etx","null","timeout"};
    public String get_lineconfig(){
	// For example, LF selected with the ignore box ticked gives cfg[1] plus ign, that is lfign.
	String s=cfg[get_selection()];	
	if(get_ign())s+="ign";
	return s;
    }
		    
    public boolean get_ign(){
	return ign_cb.isSelected();
    }	
    
    public void set_ign(boolean b){
	ign_cb.setSelected(b);
    }
    
    public void set_linelen(int len){
	linelen_sp.setValue(len);
    }	    
    public int get_linelen(){
	// The cast holds because the number models are built from int arguments and so carry Integer
	// values.
	return (int)linelen_sp.getValue();
    }
    
    public void set_timeout(int timeout){
	timeout_sp.setValue(timeout);
    }
    public int get_timeout(){
	return (int)timeout_sp.getValue();
    }    
}
