/*
 * Builds a one-row panel with a label and combo boxes for baud rate, frame format and port type.
 * The combos are static, so other code reads the current selections through the class, and each
 * new panel replaces them.
 */
package norralor;

import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class RS232settingspane extends JPanel
{
  
    static final long serialVersionUID =   212373L;
    
    public static JComboBox cbBaudrate = null, cbSettings = null, cbPort = null;
    public static JLabel label = null;
    
    /**
     * Baud rates are added as text, so the selected item is a String such as "9600", not an int.
     */
    static int[] BaudRates = {1200, 2400, 4800, 9600, 19200, 38400, 57600, 115200 };
    static String[] settings = {"8N1", "8N1,5",  "8N2", "8E1", "8E1,5", "8E2", "8O1","8O1,5", "8O2"};
    static String[] ports = {"RS232","RS485"};
    
    public RS232settingspane()
    {
        setLayout(new GridLayout(1,0));
        cbBaudrate = new JComboBox();
        label = new JLabel(RS232translator.get("Serial_Conn:")); label.setBorder(new EmptyBorder(2,10,2,10));
        this.add(label);
        for(int i = 0; i < BaudRates.length; i++) cbBaudrate.addItem(""+BaudRates[i]);
        this.add(cbBaudrate);
        cbSettings = new JComboBox(settings);
        this.add(cbSettings);
        cbPort = new JComboBox(ports);
        this.add(cbPort);
    }
}
