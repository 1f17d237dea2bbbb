/*
 * Builds the menu bar with a File menu and a System menu. Each label is looked up through
 * RS232translator by a key, and the mnemonic is the first character of the translation for that
 * key with "_Acc" appended. Every item gets its own action command string and the one shared
 * listener RS232main.actionlistener, so the command string is what tells items apart there. The
 * constructor must run after RS232main.actionlistener is assigned.
 */
package norralor;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class RS232menu extends JMenuBar
{
	public RS232menu()
	{
		JMenuItem menuItem;
		char c;
		
		JMenu menu = new JMenu(RS232translator.get("File")); // main menu
		// charAt(0) throws StringIndexOutOfBoundsException if the translation of an "_Acc" key is
		// empty.
		c=RS232translator.get("File_Acc").charAt(0);
        menu.setMnemonic(c);
		// This accessible description is a fixed English string and is not passed through the
		// translator.
		menu.getAccessibleContext().setAccessibleDescription("Anything goes");
		add(menu);
	
		//a group of JMenuItems
		
		menuItem = new JMenuItem(RS232translator.get("Open_P"));
		c=RS232translator.get("Open_P_Acc").charAt(0);
		menuItem.setMnemonic(c); //bind to ALT+Key
		// The listener receives these command strings, so renaming one must be matched wherever
		// the commands are handled.
		menuItem.setActionCommand("open_p");
		menuItem.addActionListener(RS232main.actionlistener);
		menu.add(menuItem);
		
		//last files
		JMenu lastOpened=new JMenu(RS232translator.get("last_opened"));
		menu.add(lastOpened);
		// The recent-files submenu is passed to RS232Files.make_menu and sits between Open and
		// Import.
		RS232Files.make_menu(lastOpened);	
				
		menu.add(lastOpened);
		
		//another item
		menuItem = new JMenuItem(RS232translator.get("Import_P"));
		c=RS232translator.get("Import_P_Acc").charAt(0);
		menuItem.setMnemonic(c);
		menuItem.setActionCommand("import_p");
		menuItem.addActionListener(RS232main.actionlistener);
		menu.add(menuItem);

		//another item
		
		menuItem = new JMenuItem(RS232translator.get("Save_P"));
		c=RS232translator.get("Save_P_Acc").charAt(0);
		menuItem.setMnemonic(c);
		menuItem.setActionCommand("save_p");
		menuItem.addActionListener(RS232main.actionlistener);
		menu.add(menuItem);
		
		//another item
		
		menuItem = new JMenuItem(RS232translator.get("Save_ASP"));
		c=RS232translator.get("Save_ASP_Acc").charAt(0);
		menuItem.setMnemonic(c);
		menuItem.setActionCommand("save_asp");
		menuItem.addActionListener(RS232main.actionlistener);
		menu.add(menuItem);

		// The separators set the export items and Exit apart from the project file commands.
		menu.addSeparator();

		menuItem = new JMenuItem(RS232translator.get("MakeHTML"));
        c=RS232translator.get("MakeHTML_Acc").charAt(0);
		menuItem.setMnemonic(c);
		menuItem.setActionCommand("make_html");
		menuItem.addActionListener(RS232main.actionlistener);
		menu.add(menuItem);

		menuItem = new JMenuItem(RS232translator.get("MakeXML"));
        c=RS232translator.get("MakeXML_Acc").charAt(0);
		menuItem.setMnemonic(c);
		menuItem.setActionCommand("make_xml");
		menuItem.addActionListener(RS232main.actionlistener);
		menu.add(menuItem);


		menu.addSeparator();
		
		//another item
		
		menuItem = new JMenuItem(RS232translator.get("Exit_P"));
        c=RS232translator.get("Exit_P_Acc").charAt(0);
		menuItem.setMnemonic(c);
		menuItem.setActionCommand("p_exit");
		menuItem.addActionListener(RS232main.actionlistener);
		// Exit is the only item with an icon, loaded through RS232main.ImageIcon from the images
		// folder.
		menuItem.setIcon(RS232main.ImageIcon("quit.gif"));
		menu.add(menuItem);

		
		// Reusing the variable is harmless because the File menu was already added to the bar.
		menu =new JMenu(RS232translator.get("System")); // main menu
        c=RS232translator.get("System_Acc").charAt(0);
        menu.setMnemonic(c);
		add(menu);
		
		menuItem = new JMenuItem(RS232translator.get("Settings_S"));
        c=RS232translator.get("Settings_S_Acc").charAt(0);
		menuItem.setMnemonic(c);
		menuItem.setActionCommand("settings_s");
		menuItem.addActionListener(RS232main.actionlistener);
		menu.add(menuItem);

		menuItem = new JMenuItem(RS232translator.get("Macros_S"));
        c=RS232translator.get("Macros_S_Acc").charAt(0);
		menuItem.setMnemonic(c);
		menuItem.setActionCommand("macros_s");
		menuItem.addActionListener(RS232main.actionlistener);
		menu.add(menuItem); 
		
		menuItem = new JMenuItem(RS232translator.get("About_S"));
        c=RS232translator.get("About_S_Acc").charAt(0);
		menuItem.setMnemonic(c);
		menuItem.setActionCommand("about_s");
		menuItem.addActionListener(RS232main.actionlistener);
		menu.add(menuItem);

		menuItem = new JMenuItem(RS232translator.get("SetPhys"));
		c=RS232translator.get("SetPhys_Acc").charAt(0);
		menuItem.setMnemonic(c);
		// Like the other System items, this only sends its command string and builds no dialog of
		// its own here.
		menuItem.setActionCommand("set_phys");
		menuItem.addActionListener(RS232main.actionlistener);
		menu.add(menuItem);		
		
		menuItem = new JMenuItem(RS232translator.get("Help_S"));
        c=RS232translator.get("Help_S_Acc").charAt(0);
		menuItem.setMnemonic(c);
		menuItem.setActionCommand("help_s");
		menuItem.addActionListener(RS232main.actionlistener);
		menu.add(menuItem);
		 
	}
	
		
}
