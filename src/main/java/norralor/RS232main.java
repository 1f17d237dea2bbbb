/*
 * Builds the application's single Swing window and keeps the shared state that other classes reach
 * through static fields: the translator, the action listener, the panels, the dialogs and the
 * serial connection. main has to run before anything else. It creates the translator from
 * words.txt before any labelled widget, and the action listener before the menu, which attaches
 * that listener to its items. The static helpers do four jobs: they read and set the settings
 * pane's combo boxes, pass text to the USB connection, toggle the busy cursor, and convert between
 * 16-bit addresses and their dotted physical or slash-separated group text.
 */
package norralor;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

public class RS232main
{
	public static String project_name=""; // project name, shown in the window title
	public static String gw_version="";
        public static RS232translator trans=null;
	public static RS232actions actionlistener=null;
	public static RS232menu Menubar;
	public static RS232settingspane settingspanel;
	public static RS232stringpanel stringpanel=null;
	public static boolean dirty=false;	// something changed?
	public static String projectfile=null;		// file name of project
	public static RS232SettingsDialog settingsdialog=null;
	public static RS232MacroDialog m_dialog=null;
	public static RS232AboutDialog about=null;
	public static RS232usbcom usbcomm=null;
	public static JFrame window=null;
	public static JComboBox usbPort=null;
	public static RS232commpanel commpanel=null;
	public static int ga_stage=1; // group address notation: >0 three-level, otherwise two-level
	public static int gw_phys=-1; // Physical address of SerialGW	
	


	public static void main(String[] args)
	{
		JPanel content = new JPanel( );
		
        // Use the system LookAndFeel
   	   	try {UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());}
   	   	catch(Exception e) {} 
   	
   	   	content.setLayout(new BorderLayout());
   
	   	trans=new RS232translator(RS232Files.appdir+"languages"+File.separator+"words.txt");
	
		actionlistener=new RS232actions(); // Action Listener
		settingspanel=new RS232settingspane();
		commpanel=new RS232commpanel();
		// Width 130 sets the left pane's starting share of the split; the height of 0 is
		// overridden by the layout.
		commpanel.setPreferredSize(new Dimension(130,0));
		JSplitPane spane=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		spane.add(commpanel,JSplitPane.LEFT);
		stringpanel=new RS232stringpanel();
		spane.add(stringpanel,JSplitPane.RIGHT);

		content.add(settingspanel,BorderLayout.NORTH);
		content.add(spane,BorderLayout.CENTER);
		
		usbcomm=new RS232usbcom();

		window=new JFrame(RS232translator.get("SERIAL-GW-Configurator"));
   		window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
   		window.setIconImage(ImageIcon("arcus-serialgw.gif").getImage());
	
	
	
		// The dialogs take window as owner, so the frame must exist before they are built.
		settingsdialog=new RS232SettingsDialog(window);
		// The menu reads RS232main.actionlistener for every item, so it must be built after that
		// field is assigned above.
		Menubar=new RS232menu();

		m_dialog=new RS232MacroDialog(RS232Files.macrodir+"macros.txt",window);
		about=new RS232AboutDialog(window);
		
		
		
		
		
   		window.setJMenuBar(Menubar);
		
		window.setContentPane(content);
		window.setSize(640,480);
		window.setLocation(100,100);
		window.setVisible(true);
	}
	
	
	
	/**
	 * The path is relative to the current working directory, not to the class or jar location.
	 */
	public static ImageIcon ImageIcon(String name)
	{
		return new ImageIcon("images"+File.separator+ name);
	}
	
	public static void setport(String s)
	{
		// The setters select by value in the static combo boxes of RS232settingspane, and the
		// getters cast the current selection back to String.
		RS232settingspane.cbPort.setSelectedItem(s);
	}
	
	public static void setbaud(String s)
	{
		RS232settingspane.cbBaudrate.setSelectedItem(s);
	}
	
	public static void setSettings(String s)
	{
		RS232settingspane.cbSettings.setSelectedItem(s);	
	}
	
	public static String  getport(){
		return (String)RS232settingspane.cbPort.getSelectedItem();
	}
	
	public static String  getbaud(){
		return  (String)RS232settingspane.cbBaudrate.getSelectedItem();
	}
	
	public static String  getSettings(){
		return (String)RS232settingspane.cbSettings.getSelectedItem();	
	}
	
	public static void rs232send(String s){
		usbcomm.usbsend(s);
	}


	public static void setbusy(boolean b) 
	{
		Cursor cursor = new Cursor(b?Cursor.WAIT_CURSOR:Cursor.DEFAULT_CURSOR);
		window.setCursor(cursor);	 
	}


	public static void setgwversion(String gwversion) {
		gw_version=gwversion;
	}


	/**
	 * Splits 16 bits into a 4-bit area, a 4-bit line and an 8-bit device. For example, 4355
	 * (0x1103) gives "1.1.3". Values outside 0..65535 return the placeholder "x.y.z".
	 */
	static String IntToPhys(int addr) {
		String ret="x.y.z";
		if (addr<65536 && addr>=0)
			ret=""+(addr>>12)+"."+((addr>>8)&15)+"."+(addr&0xFF);
		return ret;
	}

	/**
	 * Inverse of IntToPhys. For example, "1.1.3" gives 4096+256+3 = 4355. It returns -1 for a
	 * wrong part count or an out-of-range part, and parseInt throws NumberFormatException on
	 * non-numeric parts.
	 */
	static int PhysToInt(String phy) {
		int ret=-1;
		String[] parts=phy.split("\\.");
		if (parts.length==3) {
			int p1=Integer.parseInt(parts[0]);
			int  p2=Integer.parseInt(parts[1]);
			int  p3=Integer.parseInt(parts[2]);
			if (p1>=0 && p1<16 && p2>=0 && p2<16 && p3>=0 && p3<256)
				ret=(p1<<12)+(p2<<8)+p3;
		}
		return ret;
	}
	
	static String IntToGA(int addr) {
		String ret="x/y/z";
		if (addr<65536 && addr>=0) {
			// The top 5 bits are the main group. Three-level notation splits the rest into 3 and 8
			// bits, so 2305 (0x0901) gives "1/1/1". Two-level notation keeps the low 11 bits, so
			// 2305 gives "1/257".
			if (ga_stage>0)
				ret=""+(addr>>11)+"/"+((addr>>8)&7)+"/"+(addr&0xFF);
			else
				ret=""+(addr>>11)+"/"+(addr&2047);					
		}
		return ret;
	}

	/**
	 * Accepts either notation whatever ga_stage is set to, so "1/1/1" and "1/257" both yield 2305.
	 * It returns -1 on a bad shape or range, and non-numeric parts throw from parseInt.
	 */
	static int GaToInt(String ga) 
	{
		int ret=-1;
		String[] parts=ga.split("/");
		if (parts.length==3) 	{
			int p1=Integer.parseInt(parts[0]);
			int  p2=Integer.parseInt(parts[1]);
			int  p3=Integer.parseInt(parts[2]);
			if (p1>=0 && p1<32 && p2>=0 && p2<8 && p3>=0 && p3<256)
				ret=(p1<<11)+(p2<<8)+p3;
		}
		else if (parts.length==2) 	
		{
			int p1=Integer.parseInt(parts[0]);
			int  p2=Integer.parseInt(parts[1]);
			if (p1>=0 && p1<32 && p2>=0 && p2<2048)
					ret=(p1<<11)+p2;
		}
		return ret;
	}


	static void set_pr_name(String newn) 
	{
		project_name=newn;
		// The title is the translated program name, two spaces, then the new project name.
		window.setTitle(RS232translator.get("SERIAL-GW-Configurator")+"  "+newn);
	}


}
