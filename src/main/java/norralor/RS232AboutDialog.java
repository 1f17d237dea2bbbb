/*
 * Builds a modal About box that shows each semicolon-separated part of the translated ABOUTS text
 * as its own centered line, with an Ok button that only hides the dialog.
 */
package norralor;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class RS232AboutDialog extends JDialog {
    public RS232AboutDialog(Frame parent){
	super(parent, RS232translator.get("About"),true);
	
	JPanel b=new JPanel(new BorderLayout());
	JPanel b2=new JPanel(new GridLayout(0, 1));
	// Text without semicolons yields a single label; GridLayout(0, 1) stacks however many labels
	// result in one column.
	String[] abouts=RS232translator.get("ABOUTS").split(";");
	for(String s:abouts){
	    b2.add(new JLabel(s,SwingConstants.CENTER));
	}
	b.add(b2,BorderLayout.CENTER);
	
	b2=new JPanel();
	
	JButton ok=new JButton("Ok");
	b2.add(ok);	
	b.add(b2,BorderLayout.SOUTH);
	this.add(b);
	ok.addActionListener(evt->{
	    setVisible(false);
	});
	setSize(250, 150);
    }
}
